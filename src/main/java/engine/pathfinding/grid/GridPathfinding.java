/*
 * Finds a cheapest path between two grid cells with A*. Each open entry is {estimated total, x, y,
 * cost so far}, ordered by the estimate. The cost and from arrays hold each cell's best known cost
 * and its predecessor, packed as x * h + y. When the goal is polled, the predecessor chain gives a
 * list from goal to start; if the queue empties first, null is returned.
 */
package engine.pathfinding.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;

import engine.pathfinding.core.Location;
import engine.pathfinding.core.Map;
import engine.pathfinding.core.Pathfinding;
import engine.pathfinding.grid.astar.GridHeuristic;

/**
 * A* over a grid map with 4-neighbour moves. A step costs the value of the cell
 * it enters; walls and unlinked pairs of cells are never crossed.
 * 
 */
public class GridPathfinding implements Pathfinding {

	private static final int[][] MOVES = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };

	/** Manhattan distance at the smallest cost a GridMap cell can have. */
	private GridHeuristic heuristic = new GridHeuristic() {
		@Override
		public double getDistance(int sx, int sy, GridLocation end) {
			return 0.01 * (Math.abs(end.getX() - sx) + Math.abs(end.getY() - sy));
		}
	};

	@Override
	public GridPath getPath(Location start, Location end, Map grid) {
		GridLocation s = (GridLocation) start, e = (GridLocation) end;
		GridMap map = (GridMap) grid;
		int w = map.getWidth(), h = map.getHeight();
		double[][] cost = new double[w][h];
		int[][] from = new int[w][h];
		for (int x = 0; x < w; x++) {
			Arrays.fill(cost[x], Double.MAX_VALUE);
		}
		PriorityQueue<double[]> open = new PriorityQueue<double[]>(new Comparator<double[]>() {
			@Override
			public int compare(double[] a, double[] b) {
				return Double.compare(a[0], b[0]);
			}
		});
		cost[s.getX()][s.getY()] = 0;
		from[s.getX()][s.getY()] = -1;
		open.add(new double[] { heuristic.getDistance(s.getX(), s.getY(), e), s.getX(), s.getY(), 0 });
		while (!open.isEmpty()) {
			double[] n = open.poll();
			int x = (int) n[1], y = (int) n[2];
			// A cell can be queued more than once, so only the entry that matches its current best
			// cost is expanded and stale ones are skipped.
			if (n[3] > cost[x][y]) {
				continue;
			}
			if (x == e.getX() && y == e.getY()) {
				ArrayList<GridLocation> list = new ArrayList<GridLocation>();
				// Unpacks x = i / h and y = i % h: with h = 10, index 23 is cell (2, 3); the
				// start's -1 ends the walk.
				for (int i = x * h + y; i != -1; i = from[i / h][i % h]) {
					list.add(new GridLocation(i / h, i % h, list.isEmpty()));
				}
				return new GridPath(list);
			}
			for (int[] m : MOVES) {
				int nx = x + m[0], ny = y + m[1];
				if (nx < 0 || ny < 0 || nx >= w || ny >= h || map.get(nx, ny) == GridMap.WALL || !map.isConnected(x, y, nx, ny)) {
					continue;
				}
				double c = n[3] + map.get(nx, ny);
				if (c < cost[nx][ny]) {
					cost[nx][ny] = c;
					from[nx][ny] = x * h + y;
					open.add(new double[] { c + heuristic.getDistance(nx, ny, e), nx, ny, c });
				}
			}
		}
		return null;
	}
}
