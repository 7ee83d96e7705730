/*
 * Marks a tile with a flat coloured box 1×1×0.125 drawn at the tile's world matrix. A time of -1
 * keeps it forever; any other value counts down by GameEngine.delta and destroys the marker once
 * it drops below zero.
 */
package tests.rpg;

import engine.game.GameEngine;
import engine.game.World;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.Material;
import engine.rendering.util.MeshUtil;

import java.awt.Color;

public class ClickedTileEntity extends TileEntity {
	
	private BufferedMesh mesh;
	private Material mat;
	private float time;
	
	public ClickedTileEntity(World world, Tile tile, Color color) {
		// -1 is the lifetime that means the marker never expires.
		this(world,tile,color,-1);
	}

	public ClickedTileEntity(World world, Tile tile, Color color, float time) {
		super(world, tile);
		this.time = time;
		this.mesh = MeshUtil.generateCube(1, 1, 0.125f);
		this.mat = new Material(Resources.blankMaterial);
		mat.diffuseColor = color;
	}

	@Override
	public void tick() {
		// Only exactly -1 is permanent; a lifetime of 10 lasts until the summed deltas pass 10.
		if(time==-1){
			return;
		}
		time -= GameEngine.delta;
		if (time < 0) {
			destroy();
		}
	}

	@Override
	public void render() {
		mesh.render(getTile().getWorldMatrix(),mat,RenderingPipeline.shader_get_current());
	}

	@Override
	public void render2D() {

	}

	@Override
	public void renderShadowGeometry(View view) {
		
	}

	@Override
	public void renderTransparentGeometry() {
		
	}
	
}
