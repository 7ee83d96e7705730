package engine.rendering.mesh.mm3d;

import static org.junit.Assert.assertEquals;

import engine.rendering.mesh.animation.AnimatedModel;

import org.junit.Test;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class Mm3dImporterTest {
	
	/** point_anim.mm3d: a box on joint "root", point "tip" at (1,0,0) on it, looping "move" (10 fps, 4 frames)
	 * keyed at frame 0 (rest) and frame 2 (rotated pi/2 about Z, moved 4 up) */
	@Test
	public void readsPointAndAnimation() {
		ModelMM3D m = new Mm3dImporter().importFromDirectory("src/test/resources/models/", "point_anim.mm3d", false);
		assertEquals(new Vector3f(1, 0, 0), m.getPoint("tip").getPosition());
		assertEquals(0, m.getAnimationFromName("move"));
		// 36 vertices are 12 triangles, two per face of the box.
		assertEquals(36, m.getPrefab().meshes.get(0).getSize());
		
		AnimatedModel a = AnimatedModel.fromMM3D(m);
		// Halfway between the keys the rotation is pi/4: tip (cos 45°, sin 45°) = 0.7071 each, and
		// half of 4 up is z = 2.
		a.updateAnimation(0.1f); // frame 1: halfway
		assertTip(a, new Vector3f(0.70710677f, 0.70710677f, 2));
		// A rotation of pi/2 takes (1,0,0) to (0,1,0), plus 4 up.
		a.updateAnimation(0.1f); // frame 2
		assertTip(a, new Vector3f(0, 1, 4));
	}
	
	private static void assertTip(AnimatedModel a, Vector3f expected) {
		Matrix4f m = a.getPointByName("tip").getAbsoluteMatrix();
		// m30..m32 are the translation of the absolute matrix, which is the tip's position.
		assertEquals(0, Vector3f.sub(expected, new Vector3f(m.m30, m.m31, m.m32), null).length(), 1e-4f);
	}
	
}
