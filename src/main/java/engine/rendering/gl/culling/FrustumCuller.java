package engine.rendering.gl.culling;

import engine.rendering.gl.Camera;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.ReadableVector3f;
import org.lwjgl.util.vector.Vector4f;

/**
 * Represents a view frustum.
 * Used for culling while rendering.
 */
public class FrustumCuller
{	
	private static final int NUM_PLANES = 6;
	
	private Matrix4f temp = new Matrix4f();
	private Plane[] planes = new Plane[NUM_PLANES];
	private float x, y, z, farPlane, farPlaneSqrd; //temp values for culling
	
	/**
	 * Initializes a new empty frustum.
	 */
	public FrustumCuller()
	{
		for(int i = 0; i < NUM_PLANES; i++)
		{
			planes[i] = new Plane();
		}
	}
	
	/**
	 * Updates the culler for the given camera.
	 */
	public void update(Camera camera)
	{
		// The larger of the near and far values is used as the cull distance.
		update(camera.getX(), camera.getY(), camera.getZ(), Math.max(camera.getNearPlane(), camera.getFarPlane()), camera.getProjectionMatrix(), camera.getViewMatrix());
	}
	
	/**
	 * Updates the list of planes that describe frustum
	 * @param x the camera's x value
	 * @param y the camera's y value
	 * @param z the camera's z value
	 * @param farPlane the camera's far plane
	 * @param matrices the camera's/projection's matrices
	 */
	public void update(float x, float y, float z, float farPlane, Matrix4f... matrices)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		
		this.farPlane = farPlane;
		this.farPlaneSqrd = farPlane * farPlane;
		
		float w = 1280, h = 720;
		int t = 32;
		int mx = 0, my = 0;
		
		//standard frustum extraction
		temp.load(matrices[0]);
		for(int i = 1; i < matrices.length; i++)
		{
			Matrix4f.mul(temp, matrices[i], temp);
		}
		
		// Each plane is the fourth matrix row plus or minus the x, y or z row. Normals point
		// inward, so a positive result means inside.
		planes[0].set(temp.m03 - temp.m00, temp.m13 - temp.m10, temp.m23 - temp.m20, temp.m33 - temp.m30); // right
		planes[1].set(temp.m03 + temp.m00, temp.m13 + temp.m10, temp.m23 + temp.m20, temp.m33 + temp.m30); // left
		planes[2].set(temp.m03 - temp.m01, temp.m13 - temp.m11, temp.m23 - temp.m21, temp.m33 - temp.m31); // top
		planes[3].set(temp.m03 + temp.m01, temp.m13 + temp.m11, temp.m23 + temp.m21, temp.m33 + temp.m31); // bottom
		
		planes[4].set(temp.m03 - temp.m02, temp.m13 - temp.m12, temp.m23 - temp.m22, temp.m33 - temp.m32); // far
		planes[5].set(temp.m03 + temp.m02, temp.m13 + temp.m12, temp.m23 + temp.m22, temp.m33 + temp.m32); // near
	}
	
	/**
	 * The point sphere test that tests a sphere about a point for visibility
	 * against the frustum.
	 */
	public boolean pointVisible(ReadableVector3f position)
	{
		return sphereVisible(position.getX(), position.getY(), position.getZ(), 0);
	}
	
	/**
	 * The point sphere test that tests a sphere about a point for visibility
	 * against the frustum.
	 */
	public boolean pointVisible(float x, float y, float z)
	{
		return sphereVisible(x, y, z, 0);
	}
	
	/**
	 * The sphere collision test that tests a sphere about a point for visibility
	 * against the frustum.
	 */
	public boolean sphereVisible(ReadableVector3f position, float radius)
	{
		return sphereVisible(position.getX(), position.getY(), position.getZ(), radius);
	}
	
	/**
	 * The sphere collision test that tests a sphere about a point for visibility
	 * against the frustum.
	 */
	public boolean sphereVisible(Bounds3D bounds)
	{
		Vector4f center = bounds.center;
		return sphereVisible(center.x, center.y, center.z, bounds.radius);
	}
	
	/**
	 * The sphere collision test that tests a sphere about a point for visibility
	 * against the frustum.
	 */
	public boolean sphereVisible(float x, float y, float z, float radius)
	{		
		float dx = x - this.x;
		float dy = y - this.y;
		float dz = z - this.z;
		float distSqrd = dx*dx + dy*dy + dz*dz;
		
		// Distance pre-check: the sphere is rejected when its center is beyond farPlane + radius.
		// For example, farPlane 100 with radius 5 rejects a center at 106.
		float r = farPlane + radius;
		if (distSqrd > r*r)
			return false;
		
		// A sphere is outside a plane only when its center lies more than radius behind it; radius
		// 0 is the point test.
		float negativeRadius = -radius;
		for (int i = 0; i < NUM_PLANES; i++)
			if (planes[i].isOutside(x, y, z, negativeRadius))
				return false;
		return true;
	}
	
	/**
	 * The (maximum) axis aligned bounding boxes corner test that tests a
	 * boxes about a point for visibility against the frustum.
	 */
	public boolean boxVisible(Bounds3D bounds)
	{
		return boxVisible(bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ);
	}
	
	/**
	 * The (maximum) axis aligned bounding boxes corner test that tests a
	 * boxes about a point for visibility against the frustum.
	 */
	public boolean boxVisible(float x0, float y0, float z0, float x1, float y1, float z1)
	{
		// Clamping the eye into the box gives the box's nearest point; the box is rejected when
		// that point is at or past the far distance.
		if (calculateDistSqrd(clamp(x, x0, x1), clamp(y, y0, y1), clamp(z, z0, z1)) >= farPlaneSqrd)
			return false;
			
        for (int i = 0; i < NUM_PLANES; i++)
        {
        	Plane p = planes[i];
        	// Culled only when all 8 corners are behind the same plane. Boxes spanning a frustum
        	// corner can still report visible.
        	if (p.isOutside(x0, y0, z0, 0) && //000
        		p.isOutside(x0, y0, z1, 0) && //001
	        	p.isOutside(x0, y1, z0, 0) && //010
	        	p.isOutside(x0, y1, z1, 0) && //011
	        	p.isOutside(x1, y0, z0, 0) && //100
	        	p.isOutside(x1, y0, z1, 0) && //101
	        	p.isOutside(x1, y1, z0, 0) && //110
	        	p.isOutside(x1, y1, z1, 0) ) //111
	        {
	        	return false;
	        }
        }
        
        return true;
	}
	
	public boolean objectVisible(TransformedBounds3D transformedBounds)
	{
		Bounds3D aabb = transformedBounds.bounds;
		return objectVisible(transformedBounds.corners, aabb.minX, aabb.minY, aabb.minZ, aabb.maxX, aabb.maxY, aabb.maxZ);
	}
	
	/*
	 * The general case for a 'worst case corner' frustum culling.
	 * The points should be world space points, not local. This method relies
	 * on the min and max bounds of the object.
	 * 
	 * The brute force approach.
	 */
	public boolean objectVisible(Vector4f[] points, float x0, float y0, float z0, float x1, float y1, float z1)
	{
		// An empty point set is never visible.
		if (points.length == 0)
			return false;
		
		if (calculateDistSqrd(clamp(x, x0, x1), clamp(y, y0, y1), clamp(z, z0, z1)) >= farPlaneSqrd)
			return false;
			
		for(int i = 0; i < NUM_PLANES; i++)
        {
			Plane plane = planes[i];
			for (int j = 0; j < points.length; j++)
			{
				Vector4f point = points[j];
				// One point inside this plane is enough to move on to the next plane.
				if (!plane.isOutside(point.x, point.y, point.z, 0))
					break; //it's visible
				
				if (j == points.length-1) //all are outside
					return false; //the object cannot be seen, so return
			}
        }
		
		return true;
	}
	
	//UTIL
	private float clamp(float f, float min, float max)
	{		
		return f>max ? max : (f>min ? f : min);
	}
	
	private float calculateDistSqrd(float x, float y, float z)
	{
		float dx = x - this.x;
		float dy = y - this.y;
		float dz = z - this.z;
		return dx*dx + dy*dy + dz*dz;
	}
	
	//PLANES CLASS
	private class Plane
	{
		private float a;
		private float b;
		private float c;
		private float d;
		
		public void set(float a, float b, float c, float d)
		{
			// Normalized so the plane equation gives a true distance, comparable with a radius. A
			// zero-length normal gives NaN, and a NaN plane never reports outside.
			float length = (float) Math.sqrt(a*a + b*b + c*c);
			this.a = a/length;
			this.b = b/length;
			this.c = c/length;
			this.d = d/length;
		}
		
		public boolean isOutside(float x, float y, float z, float negativeRadius)
		{
			// A point exactly on the plane counts as outside.
			if (a*x + b*y + c*z + d <= negativeRadius)
				return true;
			return false;
		}
		
		@Override
		public String toString()
		{
			return "("+a+", "+b+", "+c+", "+d+")";
		}
	}
}
