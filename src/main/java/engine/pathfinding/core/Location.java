package engine.pathfinding.core;

/**
 * Location definition used by pathfinding.
 * 
 */
public interface Location {
	
	/**
	 * Implementations decide which location ends a search.
	 */
	public boolean isEnd();
}
