/*
 * Casts two rays from height 9 at a 5x5x18 box centred at x = 10. Towards +x the ray meets the
 * near face at 10 - 2.5 = 7.5, the expected distance. Towards -x it misses, and the result is
 * 99999 or more.
 */
package engine.rendering.mesh.collisions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.rendering.mesh.BufferedMesh;
import engine.rendering.util.MeshUtil;

import org.junit.Test;

public class CollisionHelperTest {

	@Test
	public void rayReturnsNearestHitOrMiss() {
		// The server's player hitbox, placed at x = 10
		BufferedMesh box = MeshUtil.generateCube(5, 5, 18);
		assertEquals(7.5f, CollisionHelper.collision_ray(box, 0, 0, 0, 10, 0, 9, 0, 0, 9, 1, 0, 0), 1e-4f);
		assertTrue(CollisionHelper.collision_ray(box, 0, 0, 0, 10, 0, 9, 0, 0, 9, -1, 0, 0) >= 99999f);
	}
}
