// Stand-in for the JUMI model importer (com.jumi), which is not served: the scene read from an OBJ file.
package com.jumi.scene;

import java.util.ArrayList;
import java.util.List;

/**
 * All triangles of a model, merged: three entries per triangle, each
 * {x, y, z, nx, ny, nz, u, v} with v = 0 at the top of the texture.
 */
public class JUMIScene {
	public String name;
	public List<float[]> vertices = new ArrayList<float[]>();

	public JUMIScene(String name) {
		this.name = name;
	}
}
