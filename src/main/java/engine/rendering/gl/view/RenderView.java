/*
 * A View whose matrices, position and clip planes are copied from a Camera on each update, along
 * with inverse and normal matrices that only the camera supplies. All matrix getters return null
 * until update has run once.
 */
package engine.rendering.gl.view;

import engine.rendering.gl.Camera;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;

public class RenderView extends View {

	private Matrix4f inverseViewMatrix;
	private Matrix4f inverseProjectionMatrix;
	private Matrix3f normalMatrix;
	
	public RenderView() {
		super(null, null, true);
	}

	public void update(Camera camera) {
		viewMatrix = camera.getViewMatrix();
		inverseViewMatrix = camera.getInverseViewMatrix();
		
		projectionMatrix = camera.getProjectionMatrix();
		inverseProjectionMatrix = camera.getInverseProjectionMatrix();
		// Must follow both matrix assignments, since it multiplies the fields just set; the
		// product lands in the object cachedMatrixArray holds, so the culler below sees the new
		// value.
		updateViewProjectionMatrix();
		
		normalMatrix = camera.getNormalMatrix();
		x = camera.getX();
		y = camera.getY();
		z = camera.getZ();
		nearZ = camera.getNearPlane();
		farZ = camera.getFarPlane();
		
		culler.update(x, y, z, farZ, cachedMatrixArray);
	}
	
	public Matrix4f getInverseViewMatrix() {
		return inverseViewMatrix;
	}
	
	public Matrix4f getInverseProjectionMatrix() {
		return inverseProjectionMatrix;
	}
	
	public Matrix3f getNormalMatrix() {
		return normalMatrix;
	}
}
