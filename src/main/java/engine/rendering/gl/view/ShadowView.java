/*
 * A View with caller-supplied matrices, kept by reference, so changes made to them take effect at
 * the next update. update recomputes the view-projection product, refreshes the culler, then
 * records the given position and clip planes.
 */
package engine.rendering.gl.view;

import org.lwjgl.util.vector.Matrix4f;

public class ShadowView extends View {

	public ShadowView(Matrix4f viewMatrix, Matrix4f projectionMatrix, boolean isPerspectiveMatrix) {
		super(viewMatrix, projectionMatrix, isPerspectiveMatrix);
	}

	public void update(float x, float y, float z, float nearZ, float farZ) {
		updateViewProjectionMatrix();
		culler.update(x, y, z, farZ, cachedMatrixArray);

		this.x = x;
		this.y = y;
		this.z = z;
		this.nearZ = nearZ;
		this.farZ = farZ;
	}
}
