package engine.rendering.mesh;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ModelLoaderGMMODTest {

	@Test
	public void stripsAndFansBecomeFrontFacingTrianglesMirroredInX() throws Exception {
		// A strip, a fan and a list, all clockwise seen from +z as GameMaker saves front faces
		File f = File.createTempFile("model", ".gmmod");
		f.deleteOnExit();
		Files.write(f.toPath(), ("100\n17\n0 5\n2 0 0 0\n2 0 1 0\n2 1 0 0\n2 1 1 0\n1\n"
				+ "0 6\n2 5 5 0\n2 5 6 0\n2 6 5 0\n2 5 4 0\n1\n0 4\n2 10 0 0\n2 10 1 0\n2 11 0 0\n1\n").getBytes());

		BufferedMesh mesh = ModelLoaderGMMOD.importStaticModel(f.getPath(), true);
		// The strip of 4 gives 2 triangles, the fan of 4 gives 2 and the list gives 1: 5
		// triangles, 15 vertices.
		assertEquals(15, mesh.getSize());
		for (Vertex v : mesh.getVertices())
			assertEquals(1f, v.getNormal()[2], 1e-6f);
		// The last vertex is at x = 11 in the file and is mirrored to -11.
		assertEquals(-11f, mesh.getVertices()[14].getXYZ()[0], 0f);
	}
}
