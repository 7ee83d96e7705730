package engine.pathfinding.grid.astar;

import engine.pathfinding.grid.GridLocation;

/**
 * Distance heuristic for grid pathfinding.
 * 
 * 
 */
public interface GridHeuristic {

	/**
	 * Estimated distance from cell (sx, sy) to end.
	 */
	public double getDistance(int sx, int sy, GridLocation end);

}
