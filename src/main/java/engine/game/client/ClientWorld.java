package engine.game.client;

import engine.game.Entity;
import engine.game.World;
import engine.rendering.Renderable;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedPrefab;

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
		Entity[] ents = getEntities();
		for (int i = 0; i < ents.length; i++) {
			if (ents[i] instanceof Renderable) {
				((Renderable) ents[i]).render();
			}
		}
	}

	public void renderTransparentGeometry() {
		Entity[] ents = getEntities();
		for (int i = 0; i < ents.length; i++) {
			if (ents[i] instanceof Renderable) {
				((Renderable) ents[i]).renderTransparentGeometry();
			}
		}
	}

	public void render2D() {
		Entity[] ents = getEntities();
		for (int i = 0; i < ents.length; i++) {
			if (ents[i] instanceof Renderable) {
				((Renderable) ents[i]).render2D();
			}
		}
	}

	public void renderShadowGeometry(View view) {
		Entity[] ents = getEntities();
		for (int i = 0; i < ents.length; i++) {
			if (ents[i] instanceof Renderable) {
				((Renderable) ents[i]).renderShadowGeometry(view);
			}
		}
	}
}
