package engine.rendering.shader;

import org.lwjgl.opengl.GL20;

/**
 * Geometry pass shader for transparent geometry. The G-buffer can't blend, so fragments with an alpha below 0.5 are
 * discarded.
 */
public class TransparencyShader extends RenderShader {
	
	public TransparencyShader() {
		bind();
		GL20.glUniform1f(getUniformLocation("alphaTest"), 0.5f);
	}
}
