/*
 * Declares an A* search whose finished result is fetched as a Path.
 */
package engine.pathfinding.core.astar;

import engine.pathfinding.core.Path;

/**
 * Astar implementation.
 * 
 */
public interface Astar {

	public Path getPath();
}
