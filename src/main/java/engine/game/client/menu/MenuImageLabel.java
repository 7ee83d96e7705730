/*
 * Draws a texture as a menu component by stretching a unit quad over a rectangle whose pixel size
 * is the texture size times the scale.
 */
package engine.game.client.menu;

import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.mesh.Material;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

/**
 * An image, drawn at the texture's pixel size times its scale
 */
public abstract class MenuImageLabel extends MenuComponent {

	private Material material;

	public MenuImageLabel(Texture2D tex) {
		material = new Material().setDiffuseTexture(tex);
		setScale(1, 1);
	}

	public void setScale(float sx, float sy) {
		// The scale applies to the texture's own size, not the current size, so a 64-pixel texture
		// at 0.5 always gives 32.
		width = material.diffuseTexture.getWidth() * sx;
		height = material.diffuseTexture.getHeight() * sy;
	}

	@Override
	public void render2D() {
		Matrix4f mat = new Matrix4f();
		mat.translate(new Vector2f(getLeft(), y));
		mat.scale(new Vector3f(width, height, 1));
		Resources.unitQuad.render(mat, material, RenderingPipeline.shader_get_current());
	}

}
