/*
 * Draws the UI into a multisampled framebuffer with a one-pixel margin on each side, then
 * post-processes it and composites it onto the default framebuffer. Callers must call
 * startRendering before drawing UI and endRendering after. endRendering resolves the samples, runs
 * a distortion pass into a three-level mipmapped texture, fills the smaller levels by blitting,
 * blurs into an eighth-size target horizontally then vertically, and blends the sharp and blurred
 * images over the screen. Every texture and framebuffer created is recorded in two lists, so
 * resize can delete them all before rebuilding at the new size.
 */
package engine.rendering.ui;

import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.ShaderProgram;
import engine.rendering.gl.shader.fullscreen.FullscreenShader;
import engine.rendering.gl.shader.fullscreen.FullscreenShaderResources;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.util.TextureUtils;

import java.io.File;
import java.util.ArrayList;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;

public class UIRenderer
{
	/**
	 * Owns every texture and framebuffer name made by SimpleFBO and initRenderTargets, so resize
	 * can free them in one sweep.
	 */
	private ArrayList<Texture2D> textures;
	private ArrayList<Integer> fbos;
	
	private int width;
	private int height;
	private int msaaSamples;
	private float distortionStrength;
	private float glowStrength;
	
	private int msaaFBO;
	private int msaaRenderbuffer;
	private SimpleFBO resolve;
	private int downsampleFBO0; // mip level 0 of result (full size)
	private int downsampleFBO1; // mip level 1 of result (1/2 size)
	private int downsampleFBO2; // mip level 2 of result (1/4 size)
	private SimpleFBO result;
	private SimpleFBO blur0;
	private SimpleFBO blur1;
	
	private FullscreenShaderResources fullscreenShaderResources;
	
	private FullscreenShader distortionShader;
	private int distortionStrengthLocation;
	
	private FullscreenShader blurShader;
	private int blurOffsetLocation;
	
	private FullscreenShader combineShader;
	private int glowStrengthLocation;
	
	public UIRenderer(int width, int height, int msaaSamples, float distortionStrength, float glowStrength, String shaderPath)
	{
		this.width = width;
		this.height = height;
		this.msaaSamples = msaaSamples;
		this.distortionStrength = distortionStrength;
		this.glowStrength = glowStrength;
		
		textures = new ArrayList<Texture2D>();
		fbos = new ArrayList<Integer>();
		
		loadShaders(shaderPath);
		initRenderTargets();
	}
	
	private void loadShaders(String shaderDirectory)
	{
		fullscreenShaderResources = new FullscreenShaderResources(shaderDirectory + "fullscreen.vert");
		
		blurShader = new FullscreenShader(fullscreenShaderResources, new Shader(GL_FRAGMENT_SHADER, new File(shaderDirectory + "ui/blur.frag")));
		blurOffsetLocation = blurShader.getUniformLocation("offset");
		
		distortionShader = new FullscreenShader(fullscreenShaderResources, new Shader(GL_FRAGMENT_SHADER, new File(shaderDirectory + "ui/distortion.frag")));
		distortionStrengthLocation = distortionShader.getUniformLocation("distortion");
		
		combineShader = new FullscreenShader(fullscreenShaderResources, new Shader(GL_FRAGMENT_SHADER, new File(shaderDirectory + "ui/combine.frag")));
		glowStrengthLocation = combineShader.getUniformLocation("blurStrength");
		
		// Sampler units never change, so they are set once here; glUniform1i needs the program
		// bound first.
		combineShader.bind();
		glUniform1i(combineShader.getUniformLocation("color"), 0);
		glUniform1i(combineShader.getUniformLocation("blur"), 1);
		
		// Leaves no shader program active after setup.
		ShaderProgram.useFixed();
	}
	
	private void initRenderTargets()
	{
		// Create MSAA FBO and renderbuffer
		msaaFBO = glGenFramebuffers();
		// The multisample renderbuffer is not in these lists, so resize deletes it separately.
		fbos.add(msaaFBO);
		glBindFramebuffer(GL_FRAMEBUFFER, msaaFBO);
		
		msaaRenderbuffer = glGenRenderbuffers();
		glBindRenderbuffer(GL_RENDERBUFFER, msaaRenderbuffer);
		// Two extra pixels per axis give the one-pixel margin that startRendering keeps undrawn by
		// offsetting its viewport.
		glRenderbufferStorageMultisample(GL_RENDERBUFFER, msaaSamples, GL_RGBA8, width + 2, height + 2);
		glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_RENDERBUFFER, msaaRenderbuffer);
		
		resolve = new SimpleFBO(width + 2, height + 2, true);
		
		result = new SimpleFBO(width, height, true);
		// Integer halving per level: for 800x600, level 1 is 400x300 and level 2 is 200x150.
		result.texture.allocate(1, width / 2, height / 2);
		result.texture.allocate(2, width / 4, height / 4);

		// Enable the texture for mipmap cases
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, 2);
		
		// Full-size downsample FBO (0th mip)
		downsampleFBO0 = glGenFramebuffers();
		fbos.add(downsampleFBO0);
		glBindFramebuffer(GL_FRAMEBUFFER, downsampleFBO0);
		// Each downsample framebuffer attaches a different mip level of the same texture, so blits
		// can copy one level into the next.
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, result.texture.getTarget(), result.texture.getID(), 0);

		// Half-size downsample FBO (1st mip)
		downsampleFBO1 = glGenFramebuffers();
		fbos.add(downsampleFBO1);
		glBindFramebuffer(GL_FRAMEBUFFER, downsampleFBO1);
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, result.texture.getTarget(), result.texture.getID(), 1);

		// Quarter-size downsample FBO (2nd mip)
		downsampleFBO2 = glGenFramebuffers();
		fbos.add(downsampleFBO2);
		glBindFramebuffer(GL_FRAMEBUFFER, downsampleFBO2);
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, result.texture.getTarget(), result.texture.getID(), 2);
		
		// Eighth-size targets, e.g. 100x75 for 800x600; blur0 holds the horizontal pass and blur1
		// the vertical.
		blur0 = new SimpleFBO(width / 8, height / 8, true);
		blur1 = new SimpleFBO(width / 8, height / 8, true);

		// Restores the default framebuffer, since each step above left its own bound.
		glBindFramebuffer(GL_FRAMEBUFFER, 0);
	}
	
	public void startRendering()
	{
		glBindFramebuffer(GL_FRAMEBUFFER, msaaFBO);
		glClearColor(0, 0, 0, 0);
		glClear(GL_COLOR_BUFFER_BIT);
		
		// Shifts drawing by one pixel so UI lands inside the cleared margin of the larger buffer.
		glViewport(1, 1, width, height);
	}
	
	public void endRendering()
	{
		// Later passes write to full-size targets starting at the origin.
		glViewport(0, 0, width, height);
		
		// Resolve MSAA
		glBindFramebuffer(GL_READ_FRAMEBUFFER, msaaFBO);
		glBindFramebuffer(GL_DRAW_FRAMEBUFFER, resolve.fbo);
		// Copies the whole padded buffer, margin included; source and destination sizes match, so
		// nearest filtering loses nothing.
		glBlitFramebuffer(0, 0, width + 2, height + 2, 0, 0, width + 2, height + 2, GL_COLOR_BUFFER_BIT, GL_NEAREST);

		// Render result to result FBO
		result.bindFBO();
		// Distortion samples the padded resolve texture and writes the full-size level 0 of
		// result.
		resolve.bindTexture();
		distortionShader.bind();
		
		glUniform1f(distortionStrengthLocation, distortionStrength);
		FullscreenShader.fullscreenPass();
		
		// Downsample
		glBindFramebuffer(GL_READ_FRAMEBUFFER, downsampleFBO0);
		glBindFramebuffer(GL_DRAW_FRAMEBUFFER, downsampleFBO1);
		glBlitFramebuffer(0, 0, width, height, 0, 0, width / 2, height / 2, GL_COLOR_BUFFER_BIT, GL_LINEAR);
		glBindFramebuffer(GL_READ_FRAMEBUFFER, downsampleFBO1);
		glBindFramebuffer(GL_DRAW_FRAMEBUFFER, downsampleFBO2);
		glBlitFramebuffer(0, 0, width / 2, height / 2, 0, 0, width / 4, height / 4, GL_COLOR_BUFFER_BIT, GL_LINEAR);
		glBindFramebuffer(GL_READ_FRAMEBUFFER, 0);
		glBindFramebuffer(GL_DRAW_FRAMEBUFFER, 0);

		blurShader.bind();
		// The blur writes only the eighth-size targets.
		glViewport(0, 0, width / 8, height / 8);

		blur0.bindFBO();
		result.bindTexture();
		// The offset is one eighth-size texel in texture coordinates; for width 800 it is 8/800 =
		// 0.01 along x only.
		glUniform2f(blurOffsetLocation, 8.0f / width, 0.0f);
		FullscreenShader.fullscreenPass();
		
		blur1.bindFBO();
		blur0.bindTexture();
		// The second pass reads the horizontal result and offsets along y, completing a separable
		// blur.
		glUniform2f(blurOffsetLocation, 0.0f, 8.0f / height);
		FullscreenShader.fullscreenPass();

		glEnable(GL_BLEND);
		// Source colour is added unscaled while the destination is scaled by one minus source
		// alpha, so the composite is blended as premultiplied alpha over what is already on
		// screen.
		glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
		glViewport(0, 0, width, height);
		
		glBindFramebuffer(GL_FRAMEBUFFER, 0);
		combineShader.bind();
		glUniform1f(glowStrengthLocation, glowStrength);
		
		// Unit 0 gets the sharp image and unit 1 the blur, matching the sampler units set in
		// loadShaders; unit 0 is made active again afterwards.
		TextureUtils.setActiveUnit(0);
		result.bindTexture();
		
		TextureUtils.setActiveUnit(1);
		blur1.bindTexture();
		
		TextureUtils.setActiveUnit(0);
		
		FullscreenShader.fullscreenPass();
		
		glDisable(GL_BLEND);
		
		// Unbind textures
		glBindTexture(GL_TEXTURE_2D, 0);
		TextureUtils.setActiveUnit(1);
		glBindTexture(GL_TEXTURE_2D, 0);
		TextureUtils.setActiveUnit(0);

		ShaderProgram.useFixed();
	}
	
	public void resize(int width, int height)
	{
		// Delete textures & FBOs
		for (int i = 0; i < textures.size(); i++)
			textures.get(i).delete();
		textures.clear();
		
		// Deleted apart from the lists because initRenderTargets does not record it there.
		glDeleteRenderbuffers(msaaRenderbuffer);
		
		for (int i = 0; i < fbos.size(); i++)
			glDeleteFramebuffers(fbos.get(i));
		fbos.clear();
		
		// Implement the resize
		this.width = width;
		this.height = height;
		
		// Recreate the frame buffers
		initRenderTargets();
	}
	
	
	public void setDistortionStrength(float strength) {
		this.distortionStrength = strength;
	}

	
	public void setGlowStrength(float strength) {
		this.glowStrength = strength;
	}
	
	/**
	 * Pairs a single-level RGBA8 texture with a framebuffer that renders into it, and registers
	 * both in the outer lists. It leaves its texture and framebuffer bound, which
	 * initRenderTargets relies on.
	 */
	private class SimpleFBO
	{
		private Texture2D texture;
		private int fbo;
		
		public SimpleFBO(int width, int height, boolean bilinear)
		{
			texture = new Texture2D(GL_TEXTURE_2D, GL_RGBA8, GL_UNSIGNED_BYTE, GL_RGBA);
			
			texture.bind();
			texture.allocate(0, width, height);
			// Bilinear chooses linear filtering; otherwise nearest-pixel sampling is used.
			if (bilinear)
			{
				glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
				glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
			}
			else
			{
				glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
				glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
			}

			// Clamping stops blur and distortion samples near the edges from wrapping to the
			// opposite side.
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

			textures.add(texture);
			
			fbo = glGenFramebuffers();

			glBindFramebuffer(GL_FRAMEBUFFER, fbo);
			glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, texture.getTarget(), texture.getID(), 0);

			fbos.add(fbo);
		}

		public void bindFBO()
		{
			glBindFramebuffer(GL_FRAMEBUFFER, fbo);
		}
		
		public void bindTexture()
		{
			texture.bind();
		}
	}
}
