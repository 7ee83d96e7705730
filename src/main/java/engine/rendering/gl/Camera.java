/*
 * Declares what a renderer reads from a camera: view, projection and normal matrices with their
 * inverses, the position and the clip planes. It also holds shared axis vectors and float pi
 * constants; updateMatrices and reset are left to implementations.
 */
package engine.rendering.gl;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public interface Camera
{
	static final Vector3f ROT_X = new Vector3f(1, 0, 0);
	static final Vector3f ROT_Y = new Vector3f(0, 1, 0);
	static final Vector3f ROT_Z = new Vector3f(0, 0, 1);
	static final float PI = 3.1415927f;
	static final float HALF_PI = 1.5707964f;
	static final float PI2 = 6.2831855f;

	public void updateMatrices();

	public void reset();

	public Matrix4f getViewMatrix();
	
	public Matrix4f getInverseViewMatrix();
	
	public Matrix3f getNormalMatrix();
	
	public Matrix4f getProjectionMatrix();
	
	public Matrix4f getInverseProjectionMatrix();

	public float getX();

	public float getY();

	public float getZ();
	
	public float getNearPlane();
	
	public float getFarPlane();
}
