package engine.pathfinding.grid;

import java.util.ArrayList;

import engine.pathfinding.core.Path;

/**
 * Path over a grid map. The list runs from the goal back to the start.
 * 
 */
public class GridPath implements Path {

	private final ArrayList<GridLocation> list;
	private int next;

	public GridPath(ArrayList<GridLocation> list) {
		this.list = list;
		next = list.size() - 1;
	}

	public ArrayList<GridLocation> getList() {
		return list;
	}

	@Override
	public boolean hasNextMove() {
		return next >= 0;
	}

	@Override
	public GridLocation getNextMove() {
		return list.get(next--);
	}

	@Override
	public GridPath clone() {
		return new GridPath(new ArrayList<GridLocation>(list));
	}
}
