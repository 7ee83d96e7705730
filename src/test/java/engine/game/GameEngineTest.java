/*
 * Runs the engine loop with one anonymous entity for 100 updates. The test checks that the summed
 * delta matches wall-clock time and that the entity has moved by its velocity times that sum. The
 * update override records times and ends the game on the 100th update, and the latch then wakes
 * the test thread.
 */
package engine.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.sys.CVar;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.lwjgl.util.vector.Vector3f;

public class GameEngineTest {

	private float seconds;
	private long first, last;

	/** 100 ticks of a headless game at g_tpsmax (200): the world's entity moves by velocity * delta each tick. */
	@Test(timeout = 10000)
	public void tickLoopMovesTheWorldsEntities() throws Exception {
		final World world = new World() {};
		final CountDownLatch done = new CountDownLatch(1);
		Entity e = new Entity(world) {
			int ticks;

			public void tick() {}

			public void update() {
				super.update();
				seconds += GameEngine.delta;
				last = System.nanoTime();
				// first is the time of the first update, so wall spans the 99 intervals between
				// updates 1 and 100, while seconds sums 100 deltas; the 0.05 tolerance covers that
				// one tick.
				if (ticks++ == 0) first = last;
				if (ticks == 100) {
					GameEngine.game_end();
					done.countDown();
				}
			}
		};
		e.setVelocity(new Vector3f(10, 0, -4));
		GameEngine.initialize(new Game() {
			public World getWorld() { return world; }
			public void tick() {}
			public void onMapLoad() {}
			public boolean onCommand(CVar var, String[] args) { return false; }
		});
		done.await();
		float wall = (last - first) / 1e9f;
		// 99 intervals at 200 ticks per second take about 0.495 s, so 0.45 leaves a small margin.
		assertTrue("ticks are paced at g_tpsmax", wall > 0.45f);
		assertEquals("delta is the seconds per tick", wall, seconds, 0.05f);
		// With velocity (10, 0, -4), x should be 10 times the summed delta and z -4 times it.
		assertEquals(10 * seconds, e.getLocation().x, 1e-3f);
		assertEquals(-4 * seconds, e.getLocation().z, 1e-3f);
	}
}
