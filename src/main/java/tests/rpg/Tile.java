/*
 * Integer grid cell that reads corner heights from the shared Terrain and turns them into a height
 * inside the cell, a corner position, or a world matrix centred on the cell.
 */
package tests.rpg;

import engine.rendering.util.VectorMath;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

public class Tile {
	
	private int x, y;
	
	public Tile(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	// Average of the four corner heights; the distance weights below are not applied.
	public float getHeight(float x2, float y2) {
		final float h1 = Terrain.getTerrain().getHeight(x, y);
		final float h2 = Terrain.getTerrain().getHeight(x + 1, y);
		final float h3 = Terrain.getTerrain().getHeight(x + 1, y + 1);
		final float h4 = Terrain.getTerrain().getHeight(x, y + 1);
		
		// Heights are taken relative to the lowest corner, which is added back at the end. For
		// example, corners 2, 3, 4, 5 give offsets 0, 1, 2, 3, an average of 1.5, and a result of
		// 3.5.
		float minimum = Math.min(h1, Math.min(h2, Math.min(h3, h4)));
	
		float v1 = h1 - minimum;
		float v2 = h2 - minimum;
		float v3 = h3 - minimum;
		float v4 = h4 - minimum;
		
		float d1 = Math.min(1F, VectorMath.point_distance(0F, 0F, x2, y2));
		float d2 = Math.min(1F, VectorMath.point_distance(1F, 0F, x2, y2));
		float d3 = Math.min(1F, VectorMath.point_distance(1F, 1F, x2, y2));
		float d4 = Math.min(1F, VectorMath.point_distance(0F, 1F, x2, y2));
		float total = (float)Math.sqrt(d1 * d1 + d2 * d2 + d3 * d3 + d4 * d4);
		d1 /= total;
		d2 /= total;
		d3 /= total;
		d4 /= total;
		d1 = 1F - d1;
		d2 = 1F - d2;
		d3 = 1F - d3;
		d4 = 1F - d4;
		
		float height = 0F;
		height += v1;
		height += v2;
		height += v3;
		height += v4;
		height /= 4F;
		
		return minimum + height;
	}
	
	/**
	 * Returns only the height of the cell's own (x, y) corner, unlike the averaged overload.
	 */
	public float getHeight() {
		return Terrain.getTerrain().getHeight(x, y);
	}
	
	public Matrix4f getWorldMatrix() {
		Matrix4f worldMatrix = new Matrix4f();
		// The first translation moves to the cell centre at the averaged height, and the second
		// moves by the cell coordinates in the xy plane.
		worldMatrix.translate(new Vector3f(0.5F, 0.5F, getHeight(0.5F, 0.5F)));
		worldMatrix.translate(new Vector2f(x, y));
		
		return worldMatrix;
	}
	
	public int getX() { return x; }
	public int getY() { return y; }
	
	public Vector3f getPosition() { return new Vector3f(x, y, getHeight()); }
	
	/**
	 * This overloads Object.equals rather than overriding it, so it runs only for a Tile-typed
	 * argument. With int coordinates, the 0.1 tolerance amounts to exact equality.
	 */
	public boolean equals(Tile t) {
		if(Math.abs(t.x - x) < 0.1 && Math.abs(t.y - y) < 0.1) {
			return true;
		}
		return false;
	}
}
