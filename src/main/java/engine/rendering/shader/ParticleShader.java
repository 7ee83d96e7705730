/*
 * Builds the particle program, binding position and texture coordinates before linking and reading
 * the uniforms after it. Unlike the basic shader, it takes projection and view as separate
 * matrices, along with the world matrix, both colors and the diffuse sampler.
 */
package engine.rendering.shader;

import engine.rendering.gl.shader.GameShader;
import engine.rendering.gl.shader.Shader;

import java.io.File;

import org.lwjgl.opengl.GL20;

/**
 * Unlit shader for particles, drawn with blending into the transparency buffer.
 */
public class ParticleShader extends GameShader {
	
	public ParticleShader() {
		attachShader(new Shader(GL20.GL_VERTEX_SHADER, new File("res/shaders/engine/particle/particle.vert")));
		attachShader(new Shader(GL20.GL_FRAGMENT_SHADER, new File("res/shaders/engine/particle/particle.frag")));
		bindAttribLocation(positionLocation, "in_Position");
		bindAttribLocation(texCoordsLocation, "in_TexCoords");
		bindFragDataLocation(0, "fragColor");
		// Uniform locations are only known once the program is linked, so every lookup below
		// follows link().
		link();
		
		normalLocation = -1;
		colorLocation = -1;
		projectionMatrixLocation = getUniformLocation("projectionMatrix");
		viewMatrixLocation = getUniformLocation("viewMatrix");
		modelWorldMatrixLocation = getUniformLocation("worldMatrix");
		pipelineColorLocation = getUniformLocation("pipelineColor");
		modelColorLocation = getUniformLocation("modelColor");
		textureDiffuse = getUniformLocation("sampler_diffuse");
	}
}
