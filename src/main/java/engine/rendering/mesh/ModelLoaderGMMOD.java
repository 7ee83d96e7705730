package engine.rendering.mesh;

import engine.sys.SysConsole;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads models saved by GameMaker's d3d_model_save: a line "100", the number of
 * entries, then one entry a line: a kind and its arguments. Triangle lists,
 * strips and fans become one triangle list; points, lines and the solid
 * shapes (kinds 10-15) are skipped.
 */
public class ModelLoaderGMMOD {
	private static final int PR_TRIANGLELIST = 4, PR_TRIANGLESTRIP = 5, PR_TRIANGLEFAN = 6;

	/**
	 * @param flip mirror x (x and nx negated), turning GameMaker's clockwise
	 *             front faces into counter-clockwise ones.
	 * @return the triangles of the model; a missing or empty model gives one
	 *         degenerate triangle, as physics can't take an empty mesh.
	 */
	public static BufferedMesh importStaticModel(String path, boolean flip) {
		List<float[]> triangles = new ArrayList<float[]>();
		List<float[]> primitive = new ArrayList<float[]>();
		int type = 0;

		BufferedReader read = FileIO.file_text_open_read(path);
		if (read == null) {
			SysConsole.warning("Cannot find model: " + path);
		} else {
			FileIO.file_text_read_line(read); // version
			FileIO.file_text_read_line(read); // number of entries
			String line;
			while ((line = FileIO.file_text_read_line(read)) != null) {
				String[] s = line.trim().split("\\s+");
				if (s[0].isEmpty())
					continue;
				float[] a = new float[11];
				for (int i = 0; i < s.length && i < a.length; i++)
					a[i] = Float.parseFloat(s[i]);

				switch ((int) a[0]) {
				case 0: // primitive_begin
					type = (int) a[1];
					primitive.clear();
					break;
				case 1: // primitive_end
					addPrimitive(triangles, primitive, type);
					break;
				case 2: case 3: // vertex, vertex_color
					primitive.add(new float[] { a[1], a[2], a[3], 0, 0, 0, 0, 0 });
					break;
				case 4: case 5: // vertex_texture, vertex_texture_color
					primitive.add(new float[] { a[1], a[2], a[3], 0, 0, 0, a[4], a[5] });
					break;
				case 6: case 7: // vertex_normal, vertex_normal_color
					primitive.add(new float[] { a[1], a[2], a[3], a[4], a[5], a[6], 0, 0 });
					break;
				case 8: case 9: // vertex_normal_texture, vertex_normal_texture_color
					primitive.add(new float[] { a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8] });
					break;
				}
			}
			FileIO.file_text_close(read);
		}

		if (triangles.isEmpty())
			for (int i = 0; i < 3; i++)
				triangles.add(new float[8]);

		BufferedMesh mesh = new BufferedMesh(triangles.size());
		for (int i = 0; i < triangles.size(); i += 3) {
			if (flip)
				for (int j = 0; j < 3; j++) {
					triangles.get(i + j)[0] *= -1;
					triangles.get(i + j)[3] *= -1;
				}
			fillNormals(triangles.get(i), triangles.get(i + 1), triangles.get(i + 2));
			for (int j = 0; j < 3; j++) {
				float[] v = triangles.get(i + j);
				mesh.setVertex(i + j, new Vertex(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]));
			}
		}
		return mesh;
	}

	// Appends the primitive's triangles, keeping the winding of its first triangle
	private static void addPrimitive(List<float[]> triangles, List<float[]> p, int type) {
		for (int i = 0; i + 2 < p.size(); i++) {
			if (type == PR_TRIANGLELIST && i % 3 == 0) {
				add(triangles, p.get(i), p.get(i + 1), p.get(i + 2));
			} else if (type == PR_TRIANGLESTRIP) {
				if (i % 2 == 0)
					add(triangles, p.get(i), p.get(i + 1), p.get(i + 2));
				else
					add(triangles, p.get(i + 1), p.get(i), p.get(i + 2));
			} else if (type == PR_TRIANGLEFAN) {
				add(triangles, p.get(0), p.get(i + 1), p.get(i + 2));
			}
		}
	}

	// Copies, as a vertex may be shared by several triangles of a strip or fan
	private static void add(List<float[]> triangles, float[]... v) {
		for (float[] f : v)
			triangles.add(f.clone());
	}

	// Vertices given without a normal (all zero) get the face normal of the counter-clockwise front
	private static void fillNormals(float[]... v) {
		float ax = v[1][0] - v[0][0], ay = v[1][1] - v[0][1], az = v[1][2] - v[0][2];
		float bx = v[2][0] - v[0][0], by = v[2][1] - v[0][1], bz = v[2][2] - v[0][2];
		float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
		float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		for (float[] f : v)
			if (f[3] == 0 && f[4] == 0 && f[5] == 0 && len > 0) {
				f[3] = nx / len;
				f[4] = ny / len;
				f[5] = nz / len;
			}
	}
}
