/*
 * Three passes per call work on two bloom textures through per-level framebuffers: a bright pass
 * writes level 0 of buffer 0, mipmap generation fills the smaller levels from it, and each of the
 * first numLevels levels is then blurred horizontally into buffer 1 and vertically back into
 * buffer 0. setRenderTargets must run before process, because it supplies the render targets,
 * numLevels and both framebuffer arrays. Exposure and threshold are read at every call;
 * bloomIntensity is only stored here and handed out through its getter. Depth test and blending
 * stay disabled after process.
 */
package engine.rendering.post;

import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.fullscreen.FullscreenShader;
import engine.rendering.gl.shader.fullscreen.FullscreenShaderResources;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.gl.view.RenderView;
import engine.rendering.rt.RenderTargets;
import engine.rendering.rt.RenderableTexture2D;
import engine.rendering.util.TextureUtils;

import java.io.File;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_BASE_LEVEL;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_MAX_LEVEL;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;

/**
 * Extracts the bright parts of the exposed HDR image into the mip levels of bloom buffer 0 and blurs each level. The
 * tone mapper adds the levels back onto the image. The input is returned unchanged.
 */
public class BloomRenderer implements PostProcessor {
	/**
	 * numLevels is the smaller of this cap and TextureUtils.possibleMipmapLevels for the bloom
	 * size, so at most six levels are blurred and framebuffers are created for only that many.
	 */
	private static final int MAX_LEVELS = 6;
	
	private BrightPassShader brightPassShader;
	private BlurShader blurShader;
	
	private RenderTargets renderTargets;
	private int numLevels;
	/**
	 * Entry i of each array renders into mip level i of bloom buffer 0 or 1. Both arrays hold
	 * numLevels entries and stay null until the first setRenderTargets.
	 */
	private int[] fbos0, fbos1;
	
	/**
	 * Exposure starts at 1 and threshold at 0 until their setters are called.
	 */
	private float exposure = 1, threshold, bloomIntensity;
	
	public BloomRenderer(FullscreenShaderResources fsr, String shaderDirectory) {
		brightPassShader = new BrightPassShader(fsr, shaderDirectory);
		blurShader = new BlurShader(fsr, shaderDirectory);
	}
	
	@Override
	public RenderableTexture2D process(RenderView view, RenderableTexture2D input) {
		Texture2D bloom0 = renderTargets.getBloomBuffer0();
		Texture2D bloom1 = renderTargets.getBloomBuffer1();
		// With blending off, every pass overwrites its target level rather than adding to what a
		// previous frame left there.
		glDisable(GL_DEPTH_TEST);
		glDisable(GL_BLEND);
		
		// Bright pass into level 0, sampling the full resolution input with linear filtering
		bindFBO(fbos0[0], 0);
		brightPassShader.bind();
		glUniform1f(brightPassShader.exposureLocation, exposure);
		glUniform1f(brightPassShader.thresholdLocation, threshold);
		TextureUtils.setActiveUnit(0);
		input.bind();
		// Linear filtering lets the smaller bloom target average the full-resolution input;
		// nearest is restored right after the pass, matching how RenderableTexture2D sets up its
		// textures.
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		FullscreenShader.fullscreenPass();
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
		
		// Mipmaps must be built after the bright pass and before the loop, since every blur
		// iteration reads level i of buffer 0.
		bloom0.bind();
		bloom0.generateMipmaps();
		
		// Separable blur of every level: 0 -> 1 horizontally, 1 -> 0 vertically
		blurShader.bind();
		for (int i = 0; i < numLevels; i++) {
			// Each level halves the size, clamped at 1, so 1/w is one texel of that level: a bloom
			// width of 320 at level 5 gives w = 10 and a horizontal offset of 0.1.
			int w = Math.max(1, renderTargets.getBloomWidth() >> i);
			int h = Math.max(1, renderTargets.getBloomHeight() >> i);
			
			bindFBO(fbos1[i], i);
			// Restricting buffer 0 to level i makes the shader sample only that level while the
			// framebuffer writes level i of buffer 1; the vertical pass then does the reverse.
			setLevel(bloom0, i);
			glUniform2f(blurShader.offsetLocation, 1f / w, 0);
			FullscreenShader.fullscreenPass();
			
			bindFBO(fbos0[i], i);
			setLevel(bloom1, i);
			glUniform2f(blurShader.offsetLocation, 0, 1f / h);
			FullscreenShader.fullscreenPass();
		}
		// Base level goes back to 0 and max level to 1000 on both textures, so later sampling sees
		// all levels again instead of the single level left by the last loop iteration.
		setLevel(bloom0, 0);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, 1000);
		setLevel(bloom1, 0);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, 1000);
		
		return input;
	}
	
	private void bindFBO(int fbo, int level) {
		glBindFramebuffer(GL_FRAMEBUFFER, fbo);
		// The viewport uses the same shift and clamp as the loop, so each pass covers exactly its
		// mip level.
		glViewport(0, 0, Math.max(1, renderTargets.getBloomWidth() >> level), Math.max(1, renderTargets.getBloomHeight() >> level));
	}
	
	// Binds the texture and restricts sampling to one mip level
	private void setLevel(Texture2D texture, int level) {
		texture.bind();
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_BASE_LEVEL, level);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, level);
	}
	
	@Override
	public void setRenderTargets(RenderTargets renderTargets) {
		// Old framebuffers are deleted before new ones are made so a change of render targets does
		// not leave them allocated; on the first call both arrays are null and nothing is deleted.
		deleteFBOs();
		this.renderTargets = renderTargets;
		numLevels = Math.min(MAX_LEVELS, TextureUtils.possibleMipmapLevels(renderTargets.getBloomWidth(), renderTargets.getBloomHeight()));
		fbos0 = createFBOs(renderTargets.getBloomBuffer0());
		fbos1 = createFBOs(renderTargets.getBloomBuffer1());
		// createFBOs leaves its last framebuffer bound, so the default framebuffer is restored
		// here.
		glBindFramebuffer(GL_FRAMEBUFFER, 0);
	}
	
	private int[] createFBOs(Texture2D texture) {
		int[] fbos = new int[numLevels];
		for (int i = 0; i < numLevels; i++) {
			fbos[i] = glGenFramebuffers();
			glBindFramebuffer(GL_FRAMEBUFFER, fbos[i]);
			// The last argument attaches mip level i rather than level 0.
			glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, texture.getTarget(), texture.getID(), i);
			glDrawBuffer(GL_COLOR_ATTACHMENT0);
		}
		return fbos;
	}
	
	private void deleteFBOs() {
		for (int[] fbos : new int[][] { fbos0, fbos1 }) {
			if (fbos != null) {
				for (int fbo : fbos) {
					glDeleteFramebuffers(fbo);
				}
			}
		}
	}
	
	public void setExposure(float exposure) {
		this.exposure = exposure;
	}
	
	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}
	
	public void setBloomIntensity(float bloomIntensity) {
		this.bloomIntensity = bloomIntensity;
	}
	
	public float getBloomIntensity() {
		return bloomIntensity;
	}
	
	public int getNumLevels() {
		return numLevels;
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
		deleteFBOs();
		brightPassShader.delete();
		blurShader.delete();
	}
	
	private class BrightPassShader extends FullscreenShader {
		private int exposureLocation, thresholdLocation;
		
		private BrightPassShader(FullscreenShaderResources fsr, String shaderDirectory) {
			super(fsr, new Shader(GL_FRAGMENT_SHADER, new File(shaderDirectory + "bloom/brightPass.frag")));
			exposureLocation = getUniformLocation("exposure");
			thresholdLocation = getUniformLocation("threshold");
			// The program is bound first because glUniform1i affects only the current program; the
			// color sampler is fixed to unit 0, where process binds the input.
			bind();
			glUniform1i(getUniformLocation("color"), 0);
		}
	}
	
	private class BlurShader extends FullscreenShader {
		private int offsetLocation;
		
		private BlurShader(FullscreenShaderResources fsr, String shaderDirectory) {
			super(fsr, new Shader(GL_FRAGMENT_SHADER, new File(shaderDirectory + "bloom/blur.frag")));
			offsetLocation = getUniformLocation("offset");
			bind();
			glUniform1i(getUniformLocation("source"), 0);
		}
	}
}
