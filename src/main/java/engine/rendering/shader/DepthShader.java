/*
 * Builds a depth-only program that binds just the position attribute and names no fragment output.
 * Its only uniforms are the view-projection and world matrices.
 */
package engine.rendering.shader;

import engine.rendering.gl.shader.GameShader;
import engine.rendering.gl.shader.Shader;

import java.io.File;

import org.lwjgl.opengl.GL20;

/**
 * Renders depth only, for shadow maps.
 */
public class DepthShader extends GameShader {
	
	public DepthShader() {
		attachShader(new Shader(GL20.GL_VERTEX_SHADER, new File("res/shaders/engine/depth/depth.vert")));
		attachShader(new Shader(GL20.GL_FRAGMENT_SHADER, new File("res/shaders/engine/depth/depth.frag")));
		bindAttribLocation(positionLocation, "in_Position");
		link();
		
		// Texture coordinates are never bound here, so their location is marked -1 along with
		// normal and color.
		normalLocation = -1;
		texCoordsLocation = -1;
		colorLocation = -1;
		projectionMatrixLocation = -1;
		viewProjectionMatrixLocation = getUniformLocation("viewProjectionMatrix");
		modelWorldMatrixLocation = getUniformLocation("worldMatrix");
	}
}
