/*
 * Stores one double per cell in a width-by-height array; every cell starts at 1, and reset
 * overwrites all cells with one value.
 */
package engine.pathfinding.grid.util;

import java.util.Arrays;

/**
 * Grid of double values, one per cell.
 * 
 */
public class GridDouble {

	private final int width;
	private final int height;
	private final double[][] cells;

	public GridDouble(int width, int height) {
		this.width = width;
		this.height = height;
		cells = new double[width][height];
		reset(1);
	}

	public void set(int x, int y, double value) {
		// Coordinates are not checked here, so an out-of-range x or y throws
		// ArrayIndexOutOfBoundsException.
		cells[x][y] = value;
	}

	public double get(int x, int y) {
		return cells[x][y];
	}

	public void reset(double value) {
		for (int x = 0; x < width; x++) {
			Arrays.fill(cells[x], value);
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
