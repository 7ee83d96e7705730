package engine.rendering.mesh.collisions;

import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.Vertex;

public class CollisionHelper {

	/**
	 * Casts a ray against a mesh that is rotated by (xrot, yrot, zrot) degrees
	 * (about x, then y, then z) and placed at (mx, my, mz). Both faces of every
	 * triangle count.
	 * 
	 * @return the distance along the normalised direction (dx, dy, dz) from
	 *         (ox, oy, oz) to the nearest triangle in front of the origin, or
	 *         Float.MAX_VALUE on a miss.
	 */
	public static float collision_ray(BufferedMesh m, float xrot, float yrot, float zrot, float mx, float my, float mz, float ox, float oy, float oz, float dx, float dy, float dz) {
		// Take the ray into the mesh's space instead of moving every triangle
		float[] o = unrotate(new float[] { ox - mx, oy - my, oz - mz }, xrot, yrot, zrot);
		float[] d = unrotate(new float[] { dx, dy, dz }, xrot, yrot, zrot);

		float nearest = Float.MAX_VALUE;
		Vertex[] vertices = m.getVertices();
		for (int i = 0; i + 2 < vertices.length; i += 3) {
			float t = intersect(o, d, vertices[i].getXYZ(), vertices[i + 1].getXYZ(), vertices[i + 2].getXYZ());
			if (t > 0 && t < nearest)
				nearest = t;
		}
		return nearest;
	}

	// Moller-Trumbore; returns the ray parameter t, or -1 when the ray misses the triangle
	private static float intersect(float[] o, float[] d, float[] a, float[] b, float[] c) {
		float[] e1 = sub(b, a), e2 = sub(c, a);
		float[] p = cross(d, e2);
		float det = dot(e1, p);
		if (Math.abs(det) < 1e-8f)
			return -1;
		float[] s = sub(o, a);
		float u = dot(s, p) / det;
		if (u < 0 || u > 1)
			return -1;
		float[] q = cross(s, e1);
		float v = dot(d, q) / det;
		if (v < 0 || u + v > 1)
			return -1;
		return dot(e2, q) / det;
	}

	// Applies the inverse of the rotation x, then y, then z (degrees)
	private static float[] unrotate(float[] v, float xrot, float yrot, float zrot) {
		v = rotate(v, 0, 1, -zrot);
		v = rotate(v, 2, 0, -yrot);
		return rotate(v, 1, 2, -xrot);
	}

	// Rotates v in the plane of axes i and j, from i towards j
	private static float[] rotate(float[] v, int i, int j, float degrees) {
		double r = Math.toRadians(degrees);
		float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		float vi = v[i] * cos - v[j] * sin, vj = v[i] * sin + v[j] * cos;
		v[i] = vi;
		v[j] = vj;
		return v;
	}

	private static float[] sub(float[] a, float[] b) {
		return new float[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
	}

	private static float[] cross(float[] a, float[] b) {
		return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	private static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}
}
