package engine.game.client;

import engine.game.Entity;
import engine.game.World;
import engine.rendering.Renderable;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedPrefab;

import java.util.function.Consumer;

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
		forEachRenderable(Renderable::render);
	}

	public void renderTransparentGeometry() {
		forEachRenderable(Renderable::renderTransparentGeometry);
	}

	public void render2D() {
		forEachRenderable(Renderable::render2D);
	}

	public void renderShadowGeometry(View view) {
		forEachRenderable(r -> r.renderShadowGeometry(view));
	}

	private void forEachRenderable(Consumer<Renderable> action) {
		for (Entity e : getEntities()) {
			if (e instanceof Renderable) {
				action.accept((Renderable) e);
			}
		}
	}
}
