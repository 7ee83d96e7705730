/*
 * Adds drawing to the world: the map mesh is drawn with an identity model matrix, and each render
 * pass walks the world's entities, picks those that implement Renderable and calls that pass's
 * method on each.
 */
package engine.game.client;

import engine.game.Entity;
import engine.game.World;
import engine.rendering.Renderable;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedPrefab;

import java.util.ArrayList;

import org.lwjgl.util.vector.Matrix4f;

/**
 * The world of a client, which also renders its map and entities
 */
public class ClientWorld extends World {

	/**
	 * Draws the map
	 */
	public void renderWorld() {
		BufferedPrefab mesh = getWorldMesh();
		if (mesh != null) {
			mesh.render(new Matrix4f());
		}
	}

	public void render() {
		for (Renderable r : getRenderables()) {
			r.render();
		}
	}

	public void renderTransparentGeometry() {
		for (Renderable r : getRenderables()) {
			r.renderTransparentGeometry();
		}
	}

	public void render2D() {
		for (Renderable r : getRenderables()) {
			r.render2D();
		}
	}

	public void renderShadowGeometry(View view) {
		for (Renderable r : getRenderables()) {
			r.renderShadowGeometry(view);
		}
	}

	/**
	 * Builds a new list on every call, so each pass filters the current entities again; entities
	 * that are not Renderable are skipped.
	 */
	private ArrayList<Renderable> getRenderables() {
		ArrayList<Renderable> renderables = new ArrayList<Renderable>();
		for (Entity e : getEntities()) {
			if (e instanceof Renderable) {
				renderables.add((Renderable) e);
			}
		}
		return renderables;
	}
}
