package engine.rendering.mesh;

import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.shader.GameShader;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.util.TextureUtils;

import java.awt.Color;

import org.lwjgl.opengl.GL20;
import org.lwjgl.util.vector.Vector3f;

/**
 * Surface settings of a mesh. The normal texture holds the normal's xy in RG,
 * the specular intensity in B and the gloss in A (see TextureUtils.loadMaterial).
 */
public class Material {
	public Texture2D diffuseTexture;
	public Texture2D normalTexture;
	public Color diffuseColor = Color.WHITE;
	public float alpha = 1f;
	public float specularity = 1f;
	public float glossiness = 400f;
	public Vector3f emissive = new Vector3f(0, 0, 0);

	public Material() {
	}

	public Material(Material m) {
		diffuseTexture = m.diffuseTexture;
		normalTexture = m.normalTexture;
		diffuseColor = m.diffuseColor;
		alpha = m.alpha;
		specularity = m.specularity;
		glossiness = m.glossiness;
		emissive = new Vector3f(m.emissive);
	}

	public Material setDiffuseTexture(Texture2D texture) {
		diffuseTexture = texture;
		return this;
	}

	public Material setDiffuseColor(Color color) {
		diffuseColor = color;
		return this;
	}

	/**
	 * Binds the diffuse texture to unit 0 and the normal texture to unit 1 (the
	 * blank material's when unset) and sets the material uniforms of {@code s}.
	 */
	public void bind(GameShader s) {
		Texture2D diffuse = diffuseTexture != null ? diffuseTexture : Resources.blankMaterial.diffuseTexture;
		Texture2D normal = normalTexture != null ? normalTexture : Resources.blankMaterial.normalTexture;

		TextureUtils.setActiveUnit(1);
		normal.bind();
		TextureUtils.setActiveUnit(0);
		diffuse.bind();

		RenderingPipeline.shader_set_uniform_i(s.textureDiffuse, 0);
		RenderingPipeline.shader_set_uniform_i(s.textureNormal, 1);

		if (s.modelColorLocation != -1)
			GL20.glUniform4f(s.modelColorLocation, diffuseColor.getRed() / 255f, diffuseColor.getGreen() / 255f, diffuseColor.getBlue() / 255f, alpha);

		RenderingPipeline.draw_set_specularity(specularity);
		RenderingPipeline.draw_set_glossiness(glossiness);
		RenderingPipeline.draw_set_emissive(emissive);
	}
}
