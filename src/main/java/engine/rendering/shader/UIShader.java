/*
 * Builds a 2D program from the shared ui vertex shader and a chosen fragment shader. Position and
 * texture coordinates are bound before linking, and the projection, world, color and sampler
 * uniforms are read after it. There is no view matrix.
 */
package engine.rendering.shader;

import engine.rendering.gl.shader.GameShader;
import engine.rendering.gl.shader.Shader;

import java.io.File;

import org.lwjgl.opengl.GL20;

/**
 * 2D shader for textured quads and text: texture times the pipeline and model colors.
 */
public class UIShader extends GameShader {
	
	public UIShader() {
		this("res/shaders/engine/ui/ui.frag");
	}
	
	/**
	 * Subclasses such as BlurShader pass another fragment file, and its uniforms are looked up by
	 * the same names. Any name that file lacks yields -1, so uploads to it are ignored.
	 */
	protected UIShader(String fragmentShader) {
		attachShader(new Shader(GL20.GL_VERTEX_SHADER, new File("res/shaders/engine/ui/ui.vert")));
		attachShader(new Shader(GL20.GL_FRAGMENT_SHADER, new File(fragmentShader)));
		bindAttribLocation(positionLocation, "in_Position");
		bindAttribLocation(texCoordsLocation, "in_TexCoords");
		bindFragDataLocation(0, "fragColor");
		link();
		
		normalLocation = -1;
		colorLocation = -1;
		projectionMatrixLocation = getUniformLocation("projectionMatrix");
		modelWorldMatrixLocation = getUniformLocation("worldMatrix");
		pipelineColorLocation = getUniformLocation("pipelineColor");
		modelColorLocation = getUniformLocation("modelColor");
		textureDiffuse = getUniformLocation("sampler_diffuse");
	}
}
