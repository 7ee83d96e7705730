package engine.pathfinding.core;

/**
 * Pathfinding system to calculate path from start to end position. 
 * 
 */
public interface Pathfinding {

	/**
	 * Computes a path from start to end over the given map.
	 */
	public Path getPath(Location start, Location end, Map grid);
	
}
