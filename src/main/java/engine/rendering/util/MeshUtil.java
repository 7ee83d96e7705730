package engine.rendering.util;

import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.Vertex;

/**
 * Builds simple meshes. Faces are counter-clockwise seen from the front and
 * v = 0 is the top of the texture.
 */
public class MeshUtil {

	/**
	 * A quad from (x1, y1, z1) to (x2, y2, z2); z goes from z1 at y1 to z2 at y2.
	 * The texture repeats {@code uRepeat} times along x and {@code vRepeat} times
	 * along y, with its top at y2.
	 */
	public static BufferedMesh generateFloor(float x1, float y1, float z1, float x2, float y2, float z2, float uRepeat, float vRepeat) {
		BufferedMesh mesh = new BufferedMesh(6);
		quad(mesh, 0, new float[][] { { x1, y1, z1, 0, vRepeat }, { x2, y1, z1, uRepeat, vRepeat }, { x2, y2, z2, uRepeat, 0 }, { x1, y2, z2, 0, 0 } });
		return mesh;
	}

	/**
	 * A quad at z = 0 from (x1, y1) with uv (u1, v1) to (x2, y2) with uv (u2, v2).
	 */
	public static BufferedMesh generateQuad(float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2) {
		BufferedMesh mesh = new BufferedMesh(6);
		quad(mesh, 0, new float[][] { { x1, y1, 0, u1, v1 }, { x2, y1, 0, u2, v1 }, { x2, y2, 0, u2, v2 }, { x1, y2, 0, u1, v2 } });
		return mesh;
	}

	// Corners of each face (bit 0: +x, bit 1: +y, bit 2: +z), from the bottom left, counter-clockwise seen from outside
	private static final int[][] CUBE_FACES = { { 2, 0, 4, 6 }, { 1, 3, 7, 5 }, { 0, 1, 5, 4 }, { 3, 2, 6, 7 }, { 0, 2, 3, 1 }, { 4, 5, 7, 6 } };
	private static final float[][] FACE_UV = { { 0, 1 }, { 1, 1 }, { 1, 0 }, { 0, 0 } };

	/**
	 * A box of size {@code sx * sy * sz} centred on the origin, the texture once on each face.
	 */
	public static BufferedMesh generateCube(float sx, float sy, float sz) {
		BufferedMesh mesh = new BufferedMesh(36);
		for (int f = 0; f < 6; f++) {
			float[][] corners = new float[4][];
			for (int i = 0; i < 4; i++) {
				int c = CUBE_FACES[f][i];
				corners[i] = new float[] { (c & 1) != 0 ? sx / 2 : -sx / 2, (c & 2) != 0 ? sy / 2 : -sy / 2, (c & 4) != 0 ? sz / 2 : -sz / 2, FACE_UV[i][0], FACE_UV[i][1] };
			}
			quad(mesh, f * 6, corners);
		}
		return mesh;
	}

	/**
	 * A cone in the box (x1, y1) - (x2, y2): apex at z1, base ellipse at z2, made of {@code steps} sides.
	 */
	public static BufferedMesh generateCone(float x1, float y1, float z1, float x2, float y2, float z2, int steps) {
		BufferedMesh mesh = new BufferedMesh(steps * 3);
		float cx = (x1 + x2) / 2, cy = (y1 + y2) / 2, rx = (x2 - x1) / 2, ry = (y2 - y1) / 2;
		for (int i = 0; i < steps; i++) {
			double a1 = Math.PI * 2 * i / steps, a2 = Math.PI * 2 * (i + 1) / steps;
			triangle(mesh, i * 3, new float[][] {
					{ cx + rx * (float) Math.cos(a1), cy + ry * (float) Math.sin(a1), z2, (float) i / steps, 1 },
					{ cx + rx * (float) Math.cos(a2), cy + ry * (float) Math.sin(a2), z2, (float) (i + 1) / steps, 1 },
					{ cx, cy, z1, (i + 0.5f) / steps, 0 } });
		}
		return mesh;
	}

	// Two triangles of the quad p0-p1-p2-p3, each point {x, y, z, u, v}
	private static void quad(BufferedMesh mesh, int index, float[][] p) {
		triangle(mesh, index, new float[][] { p[0], p[1], p[2] });
		triangle(mesh, index + 3, new float[][] { p[2], p[3], p[0] });
	}

	// One triangle with its face normal, each point {x, y, z, u, v}
	private static void triangle(BufferedMesh mesh, int index, float[][] p) {
		float ax = p[1][0] - p[0][0], ay = p[1][1] - p[0][1], az = p[1][2] - p[0][2];
		float bx = p[2][0] - p[0][0], by = p[2][1] - p[0][1], bz = p[2][2] - p[0][2];
		float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
		float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		for (int i = 0; i < 3; i++)
			mesh.setVertex(index + i, new Vertex(p[i][0], p[i][1], p[i][2], nx / len, ny / len, nz / len, p[i][3], p[i][4]));
	}
}
