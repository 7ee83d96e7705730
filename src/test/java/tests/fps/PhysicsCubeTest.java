/*
 * Loads the shipment map into a TestFPS world with no display, drops PhysicsCube crates into it
 * and ticks the world until they settle.
 */
package tests.fps;

import static org.junit.Assert.assertEquals;

import engine.game.GameEngine;
import engine.game.World;
import engine.rendering.Resources;

import org.junit.Test;
import org.lwjgl.util.vector.Vector3f;

public class PhysicsCubeTest {

	private static World mapWorld() {
		Resources.noDisplay = true;
		World world = new TestFPS().getWorld();
		world.loadMap("shipment/ModelConfig.sc");
		return world;
	}

	private static PhysicsCube throwAndSettle(World world, Vector3f pos, Vector3f vel) {
		PhysicsCube crate = new PhysicsCube(world, pos, vel);
		// The world is ticked 6 * tps times, so a tps of 200 gives 1200 ticks.
		for (int i = 0; i < 6 * GameEngine.tps; i++) {
			world.tick();
		}
		return crate;
	}

	@Test
	public void thrownCrateComesToRestOnTheMapFloor() {
		PhysicsCube crate = throwAndSettle(mapWorld(), new Vector3f(0, 0, 40), new Vector3f(-60, -40, 20));
		// A centre half a box above z = 0 means the crate lies on the floor, within 0.1.
		assertEquals(TestFPSResources.boxSize / 2, crate.getLocation().z, 0.1f);
		assertEquals(0, crate.cube.getVelocity().length(), 1f);
	}

	@Test
	public void destroyedCrateNoLongerCollides() {
		World world = mapWorld();
		throwAndSettle(world, new Vector3f(40, 40, 20), new Vector3f()).destroy();
		// Dropped where the destroyed crate lay, the second crate must still reach floor height
		// instead of stopping on top of the first.
		PhysicsCube second = throwAndSettle(world, new Vector3f(40, 40, 20), new Vector3f());
		assertEquals(TestFPSResources.boxSize / 2, second.getLocation().z, 0.1f);
	}
}
