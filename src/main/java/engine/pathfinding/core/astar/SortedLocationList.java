package engine.pathfinding.core.astar;

import engine.pathfinding.core.Location;

/**
 * Sorted location list, can be backed by a linked list or any other
 * implementation that can hold locations.
 * 
 */
public interface SortedLocationList {

	public void add(Location l);

	/**
	 * Check hasNext() before calling getNext().
	 */
	public Location getNext();

	public boolean hasNext();
}
