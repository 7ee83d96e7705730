/*
 * Orbit camera that circles a center point at a smoothed distance. updateMatrices builds the
 * inverse view matrix in four steps: it translates to the center, rotates by -yaw about ROT_Z,
 * rotates by -pitch about ROT_X, then steps out along local z by the smoother's current zoom. It
 * inverts that into the view matrix and transforms the origin to get the eye position. rotate,
 * move, zoom and the setters only change state; the matrices and getX/getY/getZ reflect those
 * changes after the next updateMatrices call.
 */
package engine.rendering.gl;

import engine.rendering.tween.ZoomSmoother;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

public class EditorCamera extends AbstractCamera
{
	//CONTROL
	private Vector3f centerPosition;
	/**
	 * Both angles are in radians; rotate clamps pitch to [pitchMin, pitchMax], but setOrientation,
	 * lookAt and lookTowards do not.
	 */
	private float yaw, pitch; //yaw = horizontal, pitch = vertical
	/**
	 * Target distance; the smoother, not this field, gives the distance used by updateMatrices.
	 */
	private double zoom = 10;
	private ZoomSmoother zoomSmoother;
	
	//INTERNAL TEMP
	private Vector3f centerOffset; //vector from the camera's center to the actual camera
	private Vector4f cameraPosition; //actual position of the camera
	private Matrix4f inverseViewMatrix; //inverse of viewMatrix
	private Matrix4f viewMatrix;
	private Vector3f deltaPosition;
	
	//BOUNDS
	private float pitchMin, pitchMax; //the vertical looking limits
	
	private static final double ZOOM_SPEED = 0.1;

	public EditorCamera()
	{
		centerPosition = new Vector3f(0,0,0);
		// Must exist before reset(), which hands the initial zoom to it.
		zoomSmoother = new ZoomSmoother(ZOOM_SPEED);
		
		reset();
		
		centerOffset = new Vector3f();
		cameraPosition = new Vector4f();
		
		viewMatrix = new Matrix4f();
		inverseViewMatrix = new Matrix4f();
		normalMatrix = new Matrix3f();
		deltaPosition = new Vector3f();
		
		// Runs only after every temp vector and matrix above is allocated, since updateMatrices
		// writes into all of them.
		updateMatrices();

		// Pitch may range from -π up to 0.
		setBounds(-(float)Math.PI, 0);
	}

	@Override
	public void updateMatrices()
	{
		// Each call advances the smoothing one step, so the distance approaches its target once
		// per update.
		zoomSmoother.update();
		
		inverseViewMatrix.setIdentity();
		inverseViewMatrix.translate(centerPosition);
		inverseViewMatrix.rotate(-yaw, ROT_Z);
		inverseViewMatrix.rotate(-pitch, ROT_X);
		
		centerOffset.set(0,0,zoomSmoother.getCurrentZoom());
		// Translating after both rotations pushes the eye along the rotated z axis, keeping it
		// exactly zoom units from the center.
		inverseViewMatrix.translate (centerOffset);
		Matrix4f.invert(inverseViewMatrix, viewMatrix);
		
		cameraPosition.set(0,0,0,1);
		// w = 1 makes the translation apply, so the origin becomes the eye's world position.
		Matrix4f.transform(inverseViewMatrix, cameraPosition, cameraPosition);
		
		updateNormalMatrix(viewMatrix);
	}
	
	@Override
	public void reset()
	{
		yaw = 0;
		pitch = 0;
		zoom = 10;
		zoomSmoother.setZoom(zoom);
	}

	public void setPosition(float x, float y, float z)
	{
		centerPosition.set(x,y,z);
	}
	
	public void setPosition(Vector3f loc)
	{
		centerPosition.set(loc.x, loc.y, loc.z);
	}

	public void setOrientation(double yaw, double pitch)
	{
		this.yaw = (float) yaw;
		this.pitch = (float) pitch;
	}
	
	public void move(float dx, float dy, float dz)
	{			
		deltaPosition.set(dx,dy,dz);
		// centerOffset.z holds the distance from the last updateMatrices, so panning scales with
		// it; dx = 1 at distance 10 moves the center 10 units.
		deltaPosition.scale(centerOffset.z);
		Matrix3f.transform(moveMatrix, deltaPosition, deltaPosition);
		centerPosition.x += deltaPosition.x;
		centerPosition.y += deltaPosition.y;
		centerPosition.z += deltaPosition.z;
	}

	public void setOffset(float zoom)
	{
		this.zoom = zoom;
		// Unlike zoom(), this sets the smoother through setZoom rather than setTargetZoom.
		zoomSmoother.setZoom(zoom);
	}
	
	public void zoom(float multiplier)
	{
		// Multipliers compound: from 10, two calls with 1.1 give 12.1, which becomes the
		// smoother's target.
		zoom *= multiplier;
		zoomSmoother.setTargetZoom(zoom);
	}

	public void setBounds(float min, float max)
	{
		pitchMin = min;
		pitchMax = max;
	}

	public void rotate(float dx, float dy)
	{			
		// Java's float % keeps the dividend's sign, so yaw stays within (-2π, 2π).
		yaw = (yaw + dx) % (2*(float)Math.PI);
		pitch += dy;
		
		if(pitch > pitchMax)
		{
			pitch = pitchMax;
		}
		// If min exceeds max, this second check wins and pitch ends at min.
		if(pitch < pitchMin)
		{
			pitch = pitchMin;
		}
	}

	@Override
	public Matrix4f getViewMatrix()
	{
		return viewMatrix;
	}
	
	@Override
	public Matrix4f getInverseViewMatrix()
	{
		return inverseViewMatrix;
	}

	public float getCenterX()
	{
		return centerPosition.x;
	}

	public float getCenterY()
	{
		return centerPosition.y;
	}
	
	public float getCenterZ()
	{
		return centerPosition.z;
	}

	@Override
	public float getX() 
	{
		return cameraPosition.x;
	}
	
	@Override
	public float getY()
	{
		return cameraPosition.y;
	}

	@Override
	public float getZ()
	{
		return cameraPosition.z;
	}

	public void lookAt(float x, float y, float z)
	{
		float dx = x - centerPosition.x;
		float dy = y - centerPosition.y;
		float dz = z - centerPosition.z;
		
		// A target straight down -z (dx 0, dz -5) gives yaw atan2(0, 5) = 0.
		yaw = (float) Math.atan2(dx, -dz);
		pitch = (float) Math.atan2(-dy, Math.sqrt(dx*dx + dz*dz));
	}
	
	public void lookTowards(float x, float y, float z, float speed)
	{
		float dx = x - centerPosition.x;
		float dy = y - centerPosition.y;
		float dz = z - centerPosition.z;
	
		float targetYaw = (float) Math.atan2(dx, -dz);
		float deltaYaw = targetYaw - yaw;
		// Wraps the difference into [-π, π] so the turn goes the short way: yaw 3.0 toward -3.0
		// gives -6.0 + 2π ≈ 0.28.
		if(deltaYaw > (float)Math.PI)
		{
			deltaYaw -= 2*(float)Math.PI;
		}
		if(deltaYaw < -(float)Math.PI)
		{
			deltaYaw += 2*(float)Math.PI;
		}
		// speed is the fraction of the remaining angle covered per call; 1 reaches the target at
		// once.
		yaw += deltaYaw * speed;
		
		float targetPitch = (float) Math.atan2(-dy, Math.sqrt(dx*dx + dz*dz));
		pitch += (targetPitch - pitch) * speed;
	}

	public float getYaw()
	{
		return yaw;
	}

	public float getPitch()
	{
		return pitch;
	}

	public float getOffset()
	{
		// Returns the target distance, which may differ from the smoothed one still in use.
		return (float) zoom;
	}
	
	public Vector3f getPosition()
	{
		return new Vector3f(cameraPosition);
	}
}
