/*
 * Stores per-cell costs for grid pathfinding on top of a grid of doubles, raising every non-wall
 * value to a small minimum, and keeps a list of unlinked cell pairs that isConnected and
 * getDisconnect scan in insertion order.
 */
package engine.pathfinding.grid;

import engine.pathfinding.core.Map;
import engine.pathfinding.grid.util.GridDouble;

import java.util.ArrayList;

/**
 * Grid map that is used by pathfinding. 
 * 
 */
public class GridMap extends GridDouble implements Map {

	/**
	 * Marker value that set and reset store unchanged; any other value below the minimum is raised
	 * to it.
	 */
	public static final int WALL = -1;

	private final double minimumValue = 0.01;

	private ArrayList<GridDisconnect> disconnections;


	public GridMap(int width, int height) {
		super(width, height);

		disconnections = new ArrayList<GridDisconnect>();
	}

	public void unlink(GridLocation first, GridLocation second) {
		disconnections.add(new GridDisconnect(first, second));
	}

	@Override
	public void set(int x, int y, double value) {
		// For example set(x, y, -0.5) stores 0.01, while set(x, y, -1) stores the wall marker as
		// is.
		if(value == GridMap.WALL)
			super.set(x, y, value);
		else{
			if (value < minimumValue) {
				value = minimumValue; 
			}
			super.set(x, y, value);
		}

	}

	@Override
	public void reset(double value) {
		if(value == GridMap.WALL)
			super.reset(value);
		else{
		if (value < minimumValue) {
			value = minimumValue;
		}
		super.reset(value);
		}
	}

	/**
	 * Two cells are connected unless some disconnection matches both of them; with no unlink calls
	 * every pair is connected.
	 */
	public boolean isConnected(int x1, int y1, int x2, int y2) {
		for (int i = 0; i < disconnections.size(); i++) {
			GridDisconnect dd = disconnections.get(i);
			if (dd.isDisconnected(x1, y1, x2, y2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the earliest-added disconnection touching the cell, or null when none does.
	 */
	public GridDisconnect getDisconnect(int x, int y) {
		for (int i = 0; i < disconnections.size(); i++) {
			GridDisconnect dd = disconnections.get(i);
			if (dd.contains(x, y)) {
				return dd;
			}
		}
		return null;
	}
}
