package tests.rpg;

import static org.junit.Assert.*;

import engine.rendering.Resources;

import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

public class TerrainTest {

	@Test
	public void pathFromAClickGoesThroughTheGapInTheWall() throws Exception {
		new TestRPG();
		Resources.noDisplay = false;
		Display.setDisplayMode(new DisplayMode(64, 64));
		Display.create();
		try {
			Resources.initialize();
			Tile[] path = null;
			// a random tree may stand on the clicked tile
			for (int i = 0; i < 3 && path == null; i++) {
				path = new Terrain().generatePath(new Tile(8, 8), new Tile(8, 14));
			}
			// the wall panels stand between rows 12 and 13 for x = 0..11, with a gap at x = 5
			for (int i = 1; i < path.length; i++) {
				Tile a = path[i - 1], b = path[i];
				// Each step moves one tile along one axis.
				assertEquals(1, Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()));
				// Y values summing to 25 mark a step between rows 12 and 13; it must use the gap
				// or pass beyond x = 11.
				if (a.getY() + b.getY() == 25) {
					assertTrue(a.getX() == 5 || a.getX() > 11);
				}
			}
			assertTrue(path[0].equals(new Tile(8, 8)) && path[path.length - 1].equals(new Tile(8, 14)));
		} finally {
			Display.destroy();
		}
	}
}
