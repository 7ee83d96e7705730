/*
 * Records one severed link between two grid cells, keeping only the two locations; each query
 * compares coordinates against both, so the link works in either direction.
 */
package engine.pathfinding.grid;

/**
 * Grid disconnection from one vertex to another.
 * 
 */
public class GridDisconnect {

	private GridLocation first;
	private GridLocation second;
	
	/***
	 * @param first  	a grid location 
	 * @param second	a grid location
	 */
	public GridDisconnect(GridLocation first, GridLocation second) {
		this.first = first;
		this.second = second;
	}
	
	private boolean checkLocation(GridLocation l, int x, int y) {
		if (x == l.getX() && y == l.getY()) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only when both points match the stored pair and differ; with first (1,1) and second
	 * (2,1), both (1,1)->(2,1) and (2,1)->(1,1) give true, while (1,1)->(1,1) gives false.
	 */
	public boolean isDisconnected(int x1, int y1, int x2, int y2) {
		if (!(checkLocation(first, x1, y1) || checkLocation(second, x1, y1))) {
			return false;
		}
		if (!(checkLocation(first, x2, y2) || checkLocation(second, x2, y2))) {
			return false;
		}
		if (x1 == x2 && y1 == y2) {
			return false;
		}
		return true;
	}
	
	public boolean contains(int x, int y) {
		if (!(checkLocation(first, x, y) || checkLocation(second, x, y))) {
			return false;
		}
		return true;
	}
	
}
