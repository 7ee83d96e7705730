/*
 * Base for grid entities whose position starts at a tile's corner point; the current tile is found
 * by rounding x and y.
 */
package tests.rpg;

import engine.game.World;
import engine.game.client.ClientEntity;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public abstract class TileEntity extends ClientEntity {
	
	public TileEntity(World world, Tile position) {
		super(world);
		this.position = position.getPosition();
	}
	
	public Tile getTile() {
		// Adding 0.5 before truncating rounds to the nearest cell, so x 3.6 gives 4 and x 3.4
		// gives 3.
		return new Tile((int)(position.x + 0.5F), (int)(position.y + 0.5F));
	}
	
	public Matrix4f getWorldMatrix() {
		Tile tile = getTile();
		
		Matrix4f worldMatrix = new Matrix4f();
		// Drawn at the rounded tile's corner height, not at the exact position.
		worldMatrix.translate(new Vector3f(tile.getX(), tile.getY(), tile.getHeight()));
		
		return worldMatrix;
	}
}
