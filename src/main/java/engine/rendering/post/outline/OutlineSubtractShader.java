/*
 * Builds the shader that composites outlines. It compiles the vertex and fragment sources from
 * disk, links them, and then stores the attribute and uniform locations in the fields inherited
 * from GameShader.
 */
package engine.rendering.post.outline;

import engine.rendering.gl.shader.GameShader;
import engine.rendering.gl.shader.Shader;

import java.io.File;

import org.lwjgl.opengl.GL20;

public class OutlineSubtractShader extends GameShader {
	
	public OutlineSubtractShader() {
		this.attachShader(new Shader(GL20.GL_VERTEX_SHADER, new File("res/shaders/engine/outline/outlineSubtract.vert")));
		this.attachShader(new Shader(GL20.GL_FRAGMENT_SHADER, new File("res/shaders/engine/outline/outlineSubtract.frag")));
		this.link();
		
		// The location lookups only work after link(). sampler_diffuse2 goes into the
		// normal-texture slot, so a material's normal texture feeds this shader's second sampler.
		projectionMatrixLocation = this.getUniformLocation("projectionMatrix");
		positionLocation = this.getAttribLocation("in_Position");
		texCoordsLocation = this.getAttribLocation("in_TexCoords");
		pipelineColorLocation = this.getUniformLocation("pipelineColor");
		modelWorldMatrixLocation = this.getUniformLocation("worldMatrix");
		textureDiffuse = this.getUniformLocation("sampler_diffuse1");
		textureNormal = this.getUniformLocation("sampler_diffuse2");
	}
	
}
