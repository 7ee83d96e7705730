/*
 * Builds the unlit program from the basic vertex and fragment files. It fixes the attribute and
 * output slots before linking and reads the uniform locations afterwards. It uses one combined
 * view-projection uniform instead of separate projection and view matrices.
 */
package engine.rendering.shader;

import engine.rendering.gl.shader.GameShader;
import engine.rendering.gl.shader.Shader;

import java.io.File;

import org.lwjgl.opengl.GL20;

/**
 * Unlit, opaque 3D shader: diffuse texture times the model and pipeline colors.
 */
public class BasicShader extends GameShader {
	
	public BasicShader() {
		attachShader(new Shader(GL20.GL_VERTEX_SHADER, new File("res/shaders/engine/basic/basic.vert")));
		attachShader(new Shader(GL20.GL_FRAGMENT_SHADER, new File("res/shaders/engine/basic/basic.frag")));
		// Attribute and output bindings only take effect when the program is linked, so they must
		// come before link().
		bindAttribLocation(positionLocation, "in_Position");
		bindAttribLocation(texCoordsLocation, "in_TexCoords");
		bindFragDataLocation(0, "fragColor");
		link();
		
		// GL ignores any upload to location -1, so normal, color and projection values sent to
		// this shader are dropped.
		normalLocation = -1;
		colorLocation = -1;
		projectionMatrixLocation = -1;
		viewProjectionMatrixLocation = getUniformLocation("viewProjectionMatrix");
		modelWorldMatrixLocation = getUniformLocation("worldMatrix");
		pipelineColorLocation = getUniformLocation("pipelineColor");
		modelColorLocation = getUniformLocation("modelColor");
		textureDiffuse = getUniformLocation("sampler_diffuse");
	}
}
