package engine.rendering.gl.shader.fullscreen;

import engine.rendering.gl.shader.Shader;

import java.io.File;
import java.nio.ShortBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;

/**
 * Class used to contain a vertex shader and vbo for fullscreen shaders
 *
 */
public class FullscreenShaderResources {
	
	private Shader vertexShader;
	private int vbo;
	
	public FullscreenShaderResources(String vertexShaderPath) {
		vertexShader = new Shader(GL20.GL_VERTEX_SHADER, new File(vertexShaderPath));
		this.vbo = GL15.glGenBuffers();
		
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, this.vbo);
		
		// Four clip-space corners, two shorts each, in the order a four-vertex triangle fan needs
		// to cover the screen.
		ShortBuffer positionBuffer = BufferUtils.createShortBuffer(8);
		
		positionBuffer.put((short)-1).put((short)-1);// bottom left
		positionBuffer.put((short)1).put((short)-1);// bottom right
		positionBuffer.put((short)1).put((short)1);// top right
		positionBuffer.put((short)-1).put((short)1);// top left
		
		// Flip sets the limit to 8 so exactly these values are uploaded.
		positionBuffer.flip();
		
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, positionBuffer, GL15.GL_STATIC_DRAW);
	}
	
	/**
	 * Returns the vertex shader compatible with fragment shaders for a FullscreenShader
	 */
	public Shader getVertexShader() {
		return vertexShader;
	}
	
	/**
	 * Returns the VBO associated with fullscreen vertex shaders
	 */
	public int getVBO() {
		return vbo;
	}
	
	/**
	 * Deletes this shader and VBO.
	 */
	public void delete() {
		vertexShader.delete();
		GL15.glDeleteBuffers(vbo);
	}
}
