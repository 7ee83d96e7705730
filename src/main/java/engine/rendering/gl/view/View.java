/*
 * Base for a viewpoint that holds view and projection matrices, their product, a position with
 * near and far depths, and a frustum culler. Subclasses set the fields, call
 * updateViewProjectionMatrix, then pass cachedMatrixArray to the culler.
 */
package engine.rendering.gl.view;

import engine.rendering.gl.culling.FrustumCuller;

import org.lwjgl.util.vector.Matrix4f;

public abstract class View {

	protected Matrix4f viewMatrix;
	protected Matrix4f projectionMatrix;

	protected Matrix4f viewProjectionMatrix;
	protected boolean isPerspectiveMatrix;
	protected Matrix4f[] cachedMatrixArray;
	protected float x, y, z;
	protected float nearZ, farZ;

	protected FrustumCuller culler;

	public View(Matrix4f viewMatrix, Matrix4f projectionMatrix, boolean isPerspectiveMatrix) {
		this.viewMatrix = viewMatrix;
		this.projectionMatrix = projectionMatrix;
		this.isPerspectiveMatrix = isPerspectiveMatrix;

		viewProjectionMatrix = new Matrix4f();
		// A one-element array around the same product object, so it stays current after each
		// updateViewProjectionMatrix without being rebuilt.
		cachedMatrixArray = new Matrix4f[] {viewProjectionMatrix};
		culler = new FrustumCuller();
	}

	protected void updateViewProjectionMatrix() {
		// Projection times view, written into the existing object so any reference returned by
		// getViewProjectionMatrix sees the new value.
		Matrix4f.mul(projectionMatrix, viewMatrix, viewProjectionMatrix);
	}

	public FrustumCuller getCuller() {
		return culler;
	}

	public Matrix4f getViewMatrix() {
		return viewMatrix;
	}

	public Matrix4f getProjectionMatrix() {
		return projectionMatrix;
	}

	public boolean isPerspectiveMatrix() {
		return isPerspectiveMatrix;
	}

	public Matrix4f getViewProjectionMatrix() {
		return viewProjectionMatrix;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public float getNearZ() {
		return nearZ;
	}

	public float getFarZ() {
		return farZ;
	}
}
