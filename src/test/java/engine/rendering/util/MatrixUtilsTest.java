package engine.rendering.util;

import static org.junit.Assert.assertEquals;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

import org.junit.Test;

public class MatrixUtilsTest {

	@Test
	public void lookAtAndPerspectiveProjectTheViewedPointsIntoClipSpace() {
		// Camera at (0,-10,0) looking at the origin, Z up as in the world
		Matrix4f view = MatrixUtils.createLookAtMatrix(new Matrix4f(), new Vector3f(0, -10, 0), new Vector3f(0, 0, 0), new Vector3f(0, 0, 1));
		Matrix4f viewProjection = Matrix4f.mul(MatrixUtils.createPerspectiveMatrix(new Matrix4f(), 90, 2, 1, 100), view, null);

		// For n = 1 and f = 100, depth d maps to (f+n)/(f-n) - 2fn/((f-n)d). At d = 10 that is
		// 101/99 - 200/99/10.
		assertProjects(viewProjection, new Vector3f(0, 0, 0), 0, 0, 101f / 99 - 200f / 99 / 10); // centre, at depth 10
		// At distance 1, the near plane, depth is -1.
		assertProjects(viewProjection, new Vector3f(0, -9, 0), 0, 0, -1); // near plane
		// With 90° and aspect 2, at depth 10 the view spans ±20 in x and ±10 in z, so (2, 1) maps
		// to 0.1 and 0.1.
		assertProjects(viewProjection, new Vector3f(2, 0, 1), 0.1f, 0.1f, 101f / 99 - 200f / 99 / 10); // right and up

		// 2D projection: y runs down from the top left corner
		Matrix4f ortho = MatrixUtils.createOrthographicMatrix(new Matrix4f(), 0, 800, 0, 600, 0, 128);
		// The top-left (0,0) maps to (-1, 1). z = 0 is the near end, -1.
		assertProjects(ortho, new Vector3f(0, 0, 0), -1, 1, -1);
		assertProjects(ortho, new Vector3f(800, 600, 0), 1, -1, -1);
	}

	private static void assertProjects(Matrix4f m, Vector3f p, float x, float y, float z) {
		Vector3f r = MatrixUtils.mulProject(p, m, new Vector3f());
		assertEquals(x, r.x, 1e-5f);
		assertEquals(y, r.y, 1e-5f);
		assertEquals(z, r.z, 1e-5f);
	}
}
