/*
 * Tile entity covering a size-by-size square from its tile, which asks Terrain to block each of
 * those cells.
 */
package tests.rpg;

import engine.game.World;

public abstract class TileMapObject extends TileEntity {
	
	private int size;
	
	public TileMapObject(World world, Tile position, int size) {
		super(world, position);
		this.size = size;
		
		for(int i = 0; i < size; i++) {
			for(int ii = 0; ii < size; ii++) {
				Tile tile = new Tile(position.getX() + i, position.getY() + ii);
				// Cells outside the map are skipped, so an object at the edge blocks fewer cells.
				if(Terrain.getTerrain().contains(tile))
					Terrain.getTerrain().createBlock(tile);
			}
		}
	}
	
	public int getSize() { return size; }
}
