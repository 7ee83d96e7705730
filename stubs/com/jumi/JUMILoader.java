// Stand-in for the JUMI model importer (com.jumi), which is not served: reads Wavefront OBJ files.
package com.jumi;

import com.jumi.scene.JUMIScene;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JUMILoader {

	/**
	 * Reads v, vt, vn and f (polygons are fanned into triangles). Corners without
	 * a normal get the face normal. A missing file gives an empty scene.
	 */
	public static JUMIScene loadModel(String path) {
		JUMIScene scene = new JUMIScene(path);
		List<float[]> v = new ArrayList<float[]>(), vt = new ArrayList<float[]>(), vn = new ArrayList<float[]>();

		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] t = line.trim().split("\\s+");
				if (t[0].equals("v"))
					v.add(new float[] { f(t[1]), f(t[2]), f(t[3]) });
				else if (t[0].equals("vt"))
					vt.add(new float[] { f(t[1]), 1 - (t.length > 2 ? f(t[2]) : 0) });
				else if (t[0].equals("vn"))
					vn.add(new float[] { f(t[1]), f(t[2]), f(t[3]) });
				else if (t[0].equals("f"))
					for (int i = 2; i < t.length - 1; i++)
						triangle(scene, v, vt, vn, t[1], t[i], t[i + 1]);
			}
		} catch (IOException e) {
			System.err.println("JUMILoader: cannot read " + path + ": " + e);
		}
		return scene;
	}

	private static void triangle(JUMIScene scene, List<float[]> v, List<float[]> vt, List<float[]> vn, String... corners) {
		float[][] out = new float[3][];
		boolean[] normal = new boolean[3];
		for (int i = 0; i < 3; i++) {
			String[] idx = corners[i].split("/");
			float[] p = get(v, idx[0]);
			float[] uv = idx.length > 1 && !idx[1].isEmpty() ? get(vt, idx[1]) : new float[2];
			out[i] = new float[] { p[0], p[1], p[2], 0, 0, 0, uv[0], uv[1] };
			normal[i] = idx.length > 2;
			if (normal[i])
				System.arraycopy(get(vn, idx[2]), 0, out[i], 3, 3);
		}

		float ax = out[1][0] - out[0][0], ay = out[1][1] - out[0][1], az = out[1][2] - out[0][2];
		float bx = out[2][0] - out[0][0], by = out[2][1] - out[0][1], bz = out[2][2] - out[0][2];
		float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
		float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		for (int i = 0; i < 3; i++) {
			if (!normal[i]) {
				out[i][3] = nx / len;
				out[i][4] = ny / len;
				out[i][5] = nz / len;
			}
			scene.vertices.add(out[i]);
		}
	}

	// OBJ indices start at 1; negative ones count back from the last element read.
	private static float[] get(List<float[]> list, String index) {
		int i = Integer.parseInt(index);
		return list.get(i < 0 ? list.size() + i : i - 1);
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}
}
