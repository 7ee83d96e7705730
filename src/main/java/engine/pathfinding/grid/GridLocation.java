/*
 * An immutable grid cell position with a flag for the path's goal; GridPathfinding sets that flag
 * only on the goal cell of a path it builds.
 */
package engine.pathfinding.grid;

import engine.pathfinding.core.Location;

/**
 * A cell of a grid map.
 * 
 */
public class GridLocation implements Location {

	private final int x;
	private final int y;
	private final boolean end;

	public GridLocation(int x, int y, boolean isEnd) {
		this.x = x;
		this.y = y;
		this.end = isEnd;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public boolean isEnd() {
		return end;
	}
}
