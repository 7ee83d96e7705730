/*
 * Each call renders the input through the FXAA fragment shader into a newly reserved RGBA16F
 * buffer, then frees the input and returns that buffer. The shader receives one pixel's size in
 * texture coordinates, taken from the full render target size. setRenderTargets must be called
 * before process. Depth test and blending remain disabled afterwards.
 */
package engine.rendering.post;

import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.fullscreen.FullscreenShader;
import engine.rendering.gl.shader.fullscreen.FullscreenShaderResources;
import engine.rendering.gl.view.RenderView;
import engine.rendering.rt.RenderTargets;
import engine.rendering.rt.RenderableTexture2D;
import engine.rendering.util.TextureUtils;

import java.io.File;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.GL_RGBA16F;

/**
 * Fast approximate anti-aliasing of the tone mapped image.
 */
public class FXAAProcessor implements PostProcessor {
	
	private FXAAShader shader;
	private RenderTargets renderTargets;
	
	public FXAAProcessor(FullscreenShaderResources fsr, String shaderDirectory) {
		shader = new FXAAShader(fsr, shaderDirectory);
	}
	
	@Override
	public RenderableTexture2D process(RenderView view, RenderableTexture2D input) {
		RenderableTexture2D output = renderTargets.reserveBuffer(GL_RGBA16F);
		output.bindFBO();
		glDisable(GL_DEPTH_TEST);
		glDisable(GL_BLEND);
		
		shader.bind();
		// At a 1920 by 1080 target this passes about 0.00052 and 0.00093, the step from one pixel
		// to the next.
		glUniform2f(shader.inverseResolutionLocation, 1f / renderTargets.getWidth(), 1f / renderTargets.getHeight());
		
		TextureUtils.setActiveUnit(0);
		input.bind();
		// The input is sampled with linear filtering only during the pass; nearest filtering is
		// restored afterwards so later users of this texture see the same settings as before.
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		FullscreenShader.fullscreenPass();
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
		
		// The input goes back to the render targets here, so callers must use only the returned
		// buffer from this point on.
		renderTargets.free(input);
		return output;
	}
	
	@Override
	public void setRenderTargets(RenderTargets renderTargets) {
		this.renderTargets = renderTargets;
	}
	
	@Override
	public boolean requiresGBuffer0() {
		return false;
	}
	
	@Override
	public boolean requiresGBuffer1() {
		return false;
	}
	
	@Override
	public boolean requiresTransparencyBuffer() {
		return false;
	}
	
	@Override
	public void dispose() {
		shader.delete();
	}
	
	private class FXAAShader extends FullscreenShader {
		private int inverseResolutionLocation;
		
		private FXAAShader(FullscreenShaderResources fsr, String shaderDirectory) {
			super(fsr, new Shader(GL_FRAGMENT_SHADER, new File(shaderDirectory + "fxaa.frag")));
			inverseResolutionLocation = getUniformLocation("inverseResolution");
			bind();
			glUniform1i(getUniformLocation("color"), 0);
		}
	}
}
