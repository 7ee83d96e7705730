/*
 * Holds the projection state that cameras share: the projection matrix and its inverse, the near
 * and far planes, and normal and move matrices. Subclasses refresh the normal and move matrices
 * from their view matrix through updateNormalMatrix. Each projection setter rebuilds the inverse
 * and records the planes, so the three stay consistent as long as callers go through the setters.
 */
package engine.rendering.gl;

import engine.rendering.util.MatrixUtils;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public abstract class AbstractCamera implements Camera 
{
	private Vector3f ZERO_VECTOR =  new Vector3f(0,0,0);
	
	protected Matrix3f normalMatrix;
	protected Matrix3f moveMatrix;
	
	protected Matrix4f projectionMatrix;
	protected Matrix4f inverseProjectionMatrix;

	private float znear, zfar;
	
	public AbstractCamera()
	{
		normalMatrix = new Matrix3f();
		moveMatrix = new Matrix3f();
		
		projectionMatrix = new Matrix4f();
		inverseProjectionMatrix = new Matrix4f();
	}
	
	protected void updateNormalMatrix(Matrix4f viewMatrix)
	{
		MatrixUtils.extract(viewMatrix, moveMatrix);
		// moveMatrix is the transpose of the 3x3 block that MatrixUtils.extract copies out of the
		// view matrix; for a pure rotation, that transpose is its inverse.
		moveMatrix.transpose();
		
		MatrixUtils.createNormalMatrix(viewMatrix, normalMatrix);
	}
	
	public void setProjectionMatrix(Matrix4f projectionMatrix, float znear, float zfar)
	{
		this.projectionMatrix.load(projectionMatrix);
		Matrix4f.invert(projectionMatrix, inverseProjectionMatrix);
		this.znear = znear;
		this.zfar = zfar;
	}
	
	public void orthographicalMatrix(float left, float right, float top, float bot, float znear, float zfar)
	{			
		MatrixUtils.createOrthographicMatrix(projectionMatrix, left, right, top, bot, znear, zfar);
		Matrix4f.invert(projectionMatrix, inverseProjectionMatrix);
		this.znear = znear;
		this.zfar = zfar;
	}
	
	public void perspectiveMatrix(float fov, float aspect, float znear, float zfar)
	{			
		MatrixUtils.createPerspectiveMatrix(projectionMatrix, fov, aspect, znear, zfar);
		Matrix4f.invert(projectionMatrix, inverseProjectionMatrix);
		this.znear = znear;
		this.zfar = zfar;
	}

	@Override
	public Matrix3f getNormalMatrix()
	{
		return normalMatrix;
	}

	@Override
	public Matrix4f getProjectionMatrix()
	{
		// The getters return the live matrices, so editing one directly skips the inverse update
		// that the setters do.
		return projectionMatrix;
	}

	@Override
	public Matrix4f getInverseProjectionMatrix()
	{
		return inverseProjectionMatrix;
	}

	@Override
	public float getNearPlane()
	{
		return znear;
	}

	@Override
	public float getFarPlane()
	{
		return zfar;
	}
}
