package engine.rendering.gl.shader.fullscreen;

import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.ShaderProgram;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Fragment shader to generate fullscreen passes. Doesn't <b>have</b> a vertex shader. Instead, a reference to a FullscreenShaderResources instance is needed.
 *
 */
public class FullscreenShader extends ShaderProgram {
	
	private Shader[] fragmentShaders;
	private int vao;
	
	public FullscreenShader(FullscreenShaderResources fsr, Shader fragmentShader) {
		this(fsr, new Shader[]{ fragmentShader });
	}
	
	/**
	 * Each output name is bound to the color attachment at its index, before link() so the
	 * bindings take effect.
	 */
	public FullscreenShader(FullscreenShaderResources fsr, Shader fragmentShader, String... outputs) {
		this(fsr, new Shader[]{ fragmentShader }, outputs);
	}
	
	public FullscreenShader(FullscreenShaderResources fsr, Shader[] fragmentShaders) {
		// With no names given, the single output "fragColor" goes to attachment 0.
		this(fsr, fragmentShaders, "fragColor");
	}
	
	public FullscreenShader(FullscreenShaderResources fsr, Shader[] fragmentShaders, String... outputs) {
		attachShader(fsr.getVertexShader());
		this.fragmentShaders = fragmentShaders;
		
		for (int i = 0; i < fragmentShaders.length; i ++) {
			attachShader(fragmentShaders[i]);
		}
		for (int i = 0; i < outputs.length; i ++) {
			bindFragDataLocation(i, outputs[i]);
		}
		
		link();
		
		// The VAO records the shared VBO as two shorts per vertex on "position", so bind() needs
		// only this VAO.
		vao = GL30.glGenVertexArrays();
		GL30.glBindVertexArray(vao);
		
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, fsr.getVBO());
		
		int positionLocation = getAttribLocation("position");
		GL20.glVertexAttribPointer(positionLocation, 2, GL11.GL_SHORT, false, 0, 0L);
		GL20.glEnableVertexAttribArray(positionLocation);
		
		// Unbinding keeps later buffer and attribute calls from changing this VAO.
		GL30.glBindVertexArray(0);
	}
	
	/**
	 * Binds this fullscreen shader. Note that this is needed before rendering, even though it extends the normal ShaderProgram
	 */
	@Override
	public void bind() {
		super.bind();
		GL30.glBindVertexArray(this.vao);
	}
	
	/**
	 * Alias for glDrawArrays(GL_TRIANGLE_FAN, 0, 4)
	 */
	public static void fullscreenPass() {
		// Four corners as a fan cover the screen; bind() must come first so the VAO is set.
		GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
	}
	
	/**
	 * Deletes this fullscreen shader. Note that this <b>does not delete</b> its FullscreenShaderResources.
	 */
	@Override
	public void delete() {
		// Fragment shaders passed in are deleted with this program, so they cannot be shared; the
		// vertex shader belongs to FullscreenShaderResources.
		for (int i = 0; i < fragmentShaders.length; i ++) {
			fragmentShaders[i].delete();
		}
		GL30.glDeleteVertexArrays(vao);
		super.delete();
	}
}
