/*
 * Two-by-two map object that blocks up to four terrain cells. It draws one tree model shared by
 * all trees, for both the normal and shadow passes.
 */
package tests.rpg.map;

import engine.game.World;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.mm3d.Mm3dImporter;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

import tests.rpg.Tile;
import tests.rpg.TileMapObject;

public class Tree extends TileMapObject {
	
	/**
	 * Because this field is static, the model file is read once when Tree is initialised, and a
	 * failure there stops the class from loading.
	 */
	private static BufferedPrefab model = new Mm3dImporter().importFromDirectory("res/models/", "tree2.mm3d", false).getPrefab();
	
	public Tree(World world, Tile position) {
		super(world, position, 2);
	}

	@Override
	public void tick() {}

	@Override
	public void render() {
		Matrix4f worldMatrix = getWorldMatrix();
		// Shifts by one unit in x and y to the centre of the 2x2 footprint, measured from its
		// corner tile, and lowers the model by one unit in z.
		worldMatrix.translate(new Vector3f(1, 1, -1));
		model.render(worldMatrix);
	}
	
	@Override
	public void render2D() {
		
	}
	
	@Override
	public void renderShadowGeometry(View view) {
		render();
	}
	
	@Override
	public void renderTransparentGeometry() {}

}
