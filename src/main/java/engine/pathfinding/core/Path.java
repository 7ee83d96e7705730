package engine.pathfinding.core;

/**
 * Path of moves returned from pathfinding.
 * 
 */
public interface Path {

	boolean hasNextMove();

	/**
	 * Check hasNextMove() before each call.
	 */
	Location getNextMove();

	/**
	 * Returns a Path object so the moves can be walked without calling getNextMove() on this one.
	 */
	Path clone();

}
