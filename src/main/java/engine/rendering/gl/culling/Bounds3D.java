/*
 * Tracks an axis-aligned box and, after each change, recomputes its center and the radius of the
 * sphere through its corners.
 */
package engine.rendering.gl.culling;

import org.lwjgl.util.vector.Vector4f;

/**
 * An axis aligned bounding box with its bounding sphere.
 */
public class Bounds3D {
	public Vector4f center = new Vector4f(0, 0, 0, 1);
	public float radius;
	public float minX, minY, minZ, maxX, maxY, maxZ;
	
	public void set(Vector4f min, Vector4f max) {
		minX = min.x;
		minY = min.y;
		minZ = min.z;
		maxX = max.x;
		maxY = max.y;
		maxZ = max.z;
		update();
	}
	
	public void include(Vector4f p) {
		// Widens from the current bounds, so while the fields still hold their default 0 the box
		// keeps the origin.
		minX = Math.min(minX, p.x);
		minY = Math.min(minY, p.y);
		minZ = Math.min(minZ, p.z);
		maxX = Math.max(maxX, p.x);
		maxY = Math.max(maxY, p.y);
		maxZ = Math.max(maxZ, p.z);
		update();
	}
	
	private void update() {
		center.set((minX + maxX) * 0.5f, (minY + maxY) * 0.5f, (minZ + maxZ) * 0.5f, 1);
		float dx = maxX - minX, dy = maxY - minY, dz = maxZ - minZ;
		// The radius is half the box diagonal: a 2 x 2 x 1 box gives sqrt(4 + 4 + 1) / 2 = 1.5.
		radius = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 0.5f;
	}
}
