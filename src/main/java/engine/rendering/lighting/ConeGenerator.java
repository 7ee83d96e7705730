package engine.rendering.lighting;

import org.lwjgl.util.vector.Vector3f;

/**
 * Generates a closed cone with its apex at the origin and its axis along +Z. The base ring at z = 1 encloses the unit
 * circle. Faces are wound counter-clockwise seen from outside.
 */
public class ConeGenerator {
	
	private Vector3f[] positions;
	private short[] indices;
	
	public void create(int subdivisions) {
		float radius = (float) (1 / Math.cos(Math.PI / subdivisions));
		
		// 0 = apex, 1 = base center, 2.. = base ring
		positions = new Vector3f[subdivisions + 2];
		positions[0] = new Vector3f(0, 0, 0);
		positions[1] = new Vector3f(0, 0, 1);
		for (int i = 0; i < subdivisions; i++) {
			double angle = 2 * Math.PI * i / subdivisions;
			positions[i + 2] = new Vector3f((float) Math.cos(angle) * radius, (float) Math.sin(angle) * radius, 1);
		}
		
		indices = new short[subdivisions * 6];
		for (int i = 0; i < subdivisions; i++) {
			short current = (short) (i + 2);
			short next = (short) ((i + 1) % subdivisions + 2);
			
			// Side
			indices[i * 6] = 0;
			indices[i * 6 + 1] = next;
			indices[i * 6 + 2] = current;
			
			// Base cap
			indices[i * 6 + 3] = 1;
			indices[i * 6 + 4] = current;
			indices[i * 6 + 5] = next;
		}
	}
	
	public Vector3f[] getPositions() {
		return positions;
	}
	
	public short[] getIndices() {
		return indices;
	}
}
