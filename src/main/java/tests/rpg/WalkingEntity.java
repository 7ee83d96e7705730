/*
 * Tile entity that follows a path from the Terrain pathfinder. walkTo stores the path, and each
 * tick steps the position toward the current waypoint, advances to the next waypoint on arrival,
 * and sets the height from the tile. The tick then eases a separate render position and heading
 * toward those targets. tick writes that eased state and getWorldMatrix reads it, both under a
 * lock on tilePos.
 */
package tests.rpg;

import engine.game.World;
import engine.rendering.tween.Tween;
import engine.rendering.util.VectorMath;
import engine.sys.CVarSystem;

import java.awt.Color;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

public abstract class WalkingEntity extends TileEntity {
	
	/**
	 * Eased copy of position used for drawing; it also serves as the lock for the eased position
	 * and heading.
	 */
	protected Vector3f tilePos = new Vector3f();
	protected float tileDirection;
	protected float direction;
	
	private Tile[] path;
	private int pathIndex = 0;
	
	public WalkingEntity(World world, Tile position) {
		super(world, position);
	}
	
	public void walkTo(Tile destination) {
		// A null result leaves the entity idle, and tick then snaps it to its tile.
		path = Terrain.getTerrain().generatePath(getTile(), destination);
		pathIndex = 0;
		
		if(CVarSystem.g_debug.getBooleanValue()) {
			if(path == null) return;
			// In debug mode, marks every waypoint except the last with a yellow marker whose value
			// grows with its index.
			for(int i = 0; i < path.length - 1; i++) {
				@SuppressWarnings("unused")
				ClickedTileEntity entity = new ClickedTileEntity(getWorld(), path[i], Color.yellow, (float)i / 3F);
			}
		}
	}
	
	@Override
	public void tick() {
		if(path != null) {
			Tile destination = path[pathIndex];
			if(!getTile().equals(destination)) {
				float spd = 0.06F;
				Vector2f d = new Vector2f(position.x, position.y);
				// Each axis moves 0.06 per tick, so moves can be diagonal. Arrival is judged by
				// the rounded tile, so the next waypoint starts while the entity is still up to
				// half a tile short.
				if(position.x < destination.getX()) position.x += spd;
				if(position.x > destination.getX()) position.x -= spd;
				if(position.y < destination.getY()) position.y += spd;
				if(position.y > destination.getY()) position.y -= spd;
				d.x = position.x - d.x;
				d.y = position.y - d.y;
				// The heading changes only when the entity actually moved, so a stalled entity
				// keeps its last heading.
				if(Math.abs(d.x) + Math.abs(d.y) > 0) {
					d.normalise();
					direction = (float) -Math.toDegrees(VectorMath.point_direction(0, 0, d.x, d.y)) + 90F;
				}
				
			} else {
				pathIndex++;
				if(pathIndex >= path.length) path = null;
			}
		} else {
			// An idle entity snaps back to its tile's corner point.
			position = getTile().getPosition();
		}
		
		Tile tile = getTile();
		float offsetX = 0.5F;
		float offsetY = 0.5F;
		// Offset within the tile: position.x 4.2 in tile 4 gives 0.5 + 0.2 = 0.7.
		offsetX += position.x - getTile().getX();
		offsetY += position.y - getTile().getY();
		position.z = tile.getHeight(offsetX, offsetY);
		
		synchronized(tilePos) {
			// The same easing factor is passed to Tween for the position and the heading.
			float scale = 0.16F;
			tilePos.x = Tween.value(tilePos.x, position.x, scale);
			tilePos.y = Tween.value(tilePos.y, position.y, scale);
			tilePos.z = Tween.value(tilePos.z, position.z, scale);
			tileDirection = Tween.direction(tileDirection, direction, scale);
		}
	}
	
	public Matrix4f getWorldMatrix() {
		Matrix4f worldMatrix;
		synchronized(tilePos) {
			Vector3f renderPos = new Vector3f(tilePos);
			
			// The half-tile shift centres the drawing on the cell, matching Tile.getWorldMatrix.
			renderPos.x += 0.5F;
			renderPos.y += 0.5F;
			
			worldMatrix = new Matrix4f();
			worldMatrix.translate(renderPos);
		}
		return worldMatrix;
	}
}
