/*
 * Holds a world-space form of a Bounds3D under a transform: the eight box corners transformed by
 * the matrix, plus an axis-aligned box enclosing them. FrustumCuller.objectVisible takes both,
 * testing the box for distance and the corners against each plane.
 */
package engine.rendering.gl.culling;

import engine.rendering.util.MatrixUtils;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector4f;

public class TransformedBounds3D 
{
	public Bounds3D bounds = new Bounds3D();
	/**
	 * Corner index bits read x, y, z, with 1 meaning that axis's max.
	 */
	public Vector4f[] corners = new Vector4f[8];
	
	public TransformedBounds3D()
	{
		for(int i = 0; i < 8; i++)
		{
			corners[i] = new Vector4f();
		}
	}
	
	public void set(Matrix4f transform, Bounds3D b)
	{
        bounds.center.set(corners[0]);
        Vector4f.add(bounds.center, corners[7], bounds.center);
        bounds.center.scale(0.5f);

        // corners[0] is borrowed as scratch for the scale and reassigned below before being read
        // as a corner.
        Vector4f scale = corners[0]; //temp variable
        MatrixUtils.getScale(transform, scale);
        // Uses the smallest axis scale: radius 2 under scale (1, 3, 0.5) becomes 1.
        bounds.radius = b.radius * Math.min(scale.x, Math.min(scale.y, scale.z));

		corners[0].set(b.minX, b.minY, b.minZ); // 000
		corners[1].set(b.minX, b.minY, b.maxZ); // 001
		corners[2].set(b.minX, b.maxY, b.minZ); // 010
		corners[3].set(b.minX, b.maxY, b.maxZ); // 011
		corners[4].set(b.maxX, b.minY, b.minZ); // 100
		corners[5].set(b.maxX, b.minY, b.maxZ); // 101
		corners[6].set(b.maxX, b.maxY, b.minZ); // 110
		corners[7].set(b.maxX, b.maxY, b.maxZ); // 111
		// Transformed in place, so the local corner values are gone afterwards.
		for (int i = 0; i < 8; i++)
			Matrix4f.transform(transform, corners[i], corners[i]);
		
		//calculate the maximum bounds of the transformed corners
		bounds.set(corners[0], corners[0]);
		// Seeded with the first corner, the box grows to enclose the other seven.
		for (int i = 1; i < 8; i++)
			bounds.include(corners[i]);
	}
}
