/*
 * Runs GridPathfinding on small GridMaps: a detour around a wall, a link removed between two
 * cells, a costly cell and an unreachable goal. The helper builds the start and the goal, with the
 * goal flagged true. The returned list runs from goal to start.
 */
package engine.pathfinding.grid;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

public class GridPathfindingTest {

	private static GridPath path(GridMap map, int sx, int sy, int ex, int ey) {
		return new GridPathfinding().getPath(new GridLocation(sx, sy, false), new GridLocation(ex, ey, true), map);
	}

	@Test
	public void goesAroundWallsFromGoalBackToStart() {
		GridMap map = new GridMap(5, 5);
		// A wall at x = 2 for y 0 to 3 leaves only y = 4 open, so the path runs from 0,0 down to
		// 0,4, across to 4,4 and up to 4,0, which is 13 cells.
		for (int y = 0; y < 4; y++) {
			map.set(2, y, GridMap.WALL);
		}
		ArrayList<GridLocation> list = path(map, 0, 0, 4, 0).getList();
		assertEquals(13, list.size());
		assertTrue(list.get(0).getX() == 4 && list.get(0).getY() == 0);
		assertTrue(list.get(12).getX() == 0 && list.get(12).getY() == 0);
		for (GridLocation l : list) {
			assertNotEquals(GridMap.WALL, map.get(l.getX(), l.getY()), 0);
		}
	}

	@Test
	public void neverCrossesAnUnlinkedPair() {
		GridMap map = new GridMap(3, 2);
		map.unlink(new GridLocation(1, 0, false), new GridLocation(0, 0, false));
		ArrayList<GridLocation> list = path(map, 0, 0, 2, 0).getList();
		// With 0,0 and 1,0 unlinked, the path must dip into row 1, giving five cells; the fourth
		// entry in goal-to-start order lies on y = 1.
		assertEquals(5, list.size());
		assertEquals(1, list.get(3).getY());
	}

	@Test
	public void stepsCostTheCellEntered() {
		GridMap map = new GridMap(3, 2);
		map.set(1, 0, 5);
		// Entering 1,0 costs 5, so the four-step detour through row 1 is cheaper, and the third
		// entry of the goal-first list is 1,1.
		assertEquals(1, path(map, 0, 0, 2, 0).getList().get(2).getY());
	}

	@Test
	public void unreachableGoalGivesNull() {
		GridMap map = new GridMap(3, 1);
		map.set(1, 0, GridMap.WALL);
		assertNull(path(map, 0, 0, 2, 0));
	}
}
