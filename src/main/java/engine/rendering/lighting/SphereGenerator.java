/*
 * Builds an icosphere. The 12 icosahedron corners are pushed onto the unit sphere, and each pass
 * splits every triangle into four through shared edge midpoints. The triangles are then rewound
 * and every vertex is scaled outward. The vertices and midpoints fields are scratch state that
 * holds only during create. Faces grow 20, 80, 320 per pass, and vertices grow 12, 42, 162, 642.
 * Up to 5 passes, at 10242 vertices, the indices fit in a short.
 */
package engine.rendering.lighting;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generates a subdivided icosahedron that encloses the unit sphere, with faces wound counter-clockwise seen from outside.
 */
public class SphereGenerator {
	
	/**
	 * T is the golden ratio. The points (±1, ±T, 0) and their cyclic permutations are the corners
	 * of a regular icosahedron.
	 */
	private static final float T = (float) ((1 + Math.sqrt(5)) / 2);
	private static final float[] ICOSAHEDRON_POSITIONS = {
		-1, T, 0,  1, T, 0,  -1, -T, 0,  1, -T, 0,
		0, -1, T,  0, 1, T,  0, -1, -T,  0, 1, -T,
		T, 0, -1,  T, 0, 1,  -T, 0, -1,  -T, 0, 1 };
	private static final int[] ICOSAHEDRON_INDICES = {
		0, 11, 5,  0, 5, 1,  0, 1, 7,  0, 7, 10,  0, 10, 11,
		1, 5, 9,  5, 11, 4,  11, 10, 2,  10, 7, 6,  7, 1, 8,
		3, 9, 4,  3, 4, 2,  3, 2, 6,  3, 6, 8,  3, 8, 9,
		4, 9, 5,  2, 4, 11,  6, 2, 10,  8, 6, 7,  9, 8, 1 };
	
	private float[] positions;
	private short[] indices;
	
	private ArrayList<float[]> vertices;
	/**
	 * Maps an edge to its midpoint vertex, so that the two triangles sharing an edge reuse one
	 * vertex instead of adding a duplicate.
	 */
	private HashMap<Long, Integer> midpoints;
	
	public void create(int subdivisions) {
		vertices = new ArrayList<float[]>();
		midpoints = new HashMap<Long, Integer>();
		for (int i = 0; i < ICOSAHEDRON_POSITIONS.length; i += 3) {
			addVertex(ICOSAHEDRON_POSITIONS[i], ICOSAHEDRON_POSITIONS[i + 1], ICOSAHEDRON_POSITIONS[i + 2]);
		}
		
		int[] faces = ICOSAHEDRON_INDICES;
		for (int s = 0; s < subdivisions; s++) {
			int[] next = new int[faces.length * 4];
			int n = 0;
			for (int i = 0; i < faces.length; i += 3) {
				int a = faces[i], b = faces[i + 1], c = faces[i + 2];
				int ab = midpoint(a, b), bc = midpoint(b, c), ca = midpoint(c, a);
				// The three corner triangles keep the parent's order, for example a, ab, ca; the
				// fourth is the center triangle ab, bc, ca.
				int[] tris = { a, ab, ca,  b, bc, ab,  c, ca, bc,  ab, bc, ca };
				System.arraycopy(tris, 0, next, n, 12);
				n += 12;
			}
			faces = next;
		}
		
		// Scale the unit-radius vertices so that the closest face plane touches the unit sphere
		float minDistance = 1;
		indices = new short[faces.length];
		for (int i = 0; i < faces.length; i += 3) {
			float[] a = vertices.get(faces[i]), b = vertices.get(faces[i + 1]), c = vertices.get(faces[i + 2]);
			float[] normal = cross(a, b, c);
			float length = (float) Math.sqrt(dot(normal, normal));
			// This is the signed distance of the face plane from the origin, along the normal
			// (b-a)×(c-a). A positive value means the face is counter-clockwise seen from outside.
			float distance = dot(normal, a) / length;
			
			indices[i] = (short) faces[i];
			if (distance < 0) {
				// Wrong winding, flip to counter-clockwise seen from outside
				indices[i + 1] = (short) faces[i + 2];
				indices[i + 2] = (short) faces[i + 1];
			} else {
				indices[i + 1] = (short) faces[i + 1];
				indices[i + 2] = (short) faces[i + 2];
			}
			// Starting at 1 holds because every face of a polyhedron with corners on the unit
			// sphere lies within 1 of the center. For the bare icosahedron the minimum is about
			// 0.795.
			minDistance = Math.min(minDistance, Math.abs(distance));
		}
		
		positions = new float[vertices.size() * 3];
		for (int i = 0; i < vertices.size(); i++) {
			for (int j = 0; j < 3; j++) {
				// Dividing by the smallest face distance moves the nearest face out to exactly
				// radius 1, so no face cuts inside the unit sphere.
				positions[i * 3 + j] = vertices.get(i)[j] / minDistance;
			}
		}
		// Releases the scratch state; it is rebuilt by the next create.
		vertices = null;
		midpoints = null;
	}
	
	private int addVertex(float x, float y, float z) {
		// Normalizing makes the sum p+q in midpoint land on the spherical midpoint of the edge.
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		vertices.add(new float[] { x / length, y / length, z / length });
		return vertices.size() - 1;
	}
	
	private int midpoint(int a, int b) {
		// The smaller index goes in the high 32 bits and the larger in the low bits. Indices are
		// never negative, so the OR does not sign-extend. For example, a=5 and b=3 gives
		// (3<<32)|5.
		long key = ((long) Math.min(a, b) << 32) | Math.max(a, b);
		Integer index = midpoints.get(key);
		if (index == null) {
			float[] p = vertices.get(a), q = vertices.get(b);
			index = addVertex(p[0] + q[0], p[1] + q[1], p[2] + q[2]);
			midpoints.put(key, index);
		}
		return index;
	}
	
	/**
	 * Returns the unnormalized (b-a)×(c-a).
	 */
	private static float[] cross(float[] a, float[] b, float[] c) {
		float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
		float vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
		return new float[] { uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx };
	}
	
	private static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}
	
	public float[] getPositions() {
		return positions;
	}
	
	public short[] getIndices() {
		return indices;
	}
}
