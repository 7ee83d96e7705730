/*
 * Drives a deferred frame through OpenGL: the caller draws opaque geometry and decals into a
 * g-buffer, then transparent geometry into a separate buffer, and postProcess lights the scene,
 * linearizes depth, optionally upsamples for SSAO and runs an ordered chain of post processors
 * whose output is copied to the screen. One RenderTargets object, sized from console variables, is
 * shared with the light handler and every post processor and is replaced by resize. Two flags
 * allow exactly one geometry pass and one transparency pass before each postProcess call.
 */
package engine.rendering;

import static engine.rendering.etc.GLUtil.checkError;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL14.GL_DEPTH_COMPONENT24;
import static org.lwjgl.opengl.GL20.GL_FRAGMENT_SHADER;
import static org.lwjgl.opengl.GL30.GL_FRAMEBUFFER;

import engine.rendering.gl.Camera;
import engine.rendering.gl.font.ChatColor;
import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.ShaderProgram;
import engine.rendering.gl.shader.fullscreen.FullscreenShader;
import engine.rendering.gl.shader.fullscreen.FullscreenShaderResources;
import engine.rendering.gl.texture.SkyBox;
import engine.rendering.gl.view.RenderView;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.LightHandler;
import engine.rendering.lighting.ShadowGeometryRenderer;
import engine.rendering.lighting.shadow.ShadowSystem;
import engine.rendering.lighting.shadow.StandardShadowSystem;
import engine.rendering.post.BloomRenderer;
import engine.rendering.post.FXAAProcessor;
import engine.rendering.post.MergeProcessor;
import engine.rendering.post.PostProcessor;
import engine.rendering.post.SSAORenderer;
import engine.rendering.post.ToneMapper;
import engine.rendering.rt.RenderTargets;
import engine.rendering.rt.RenderableTexture2D;
import engine.rendering.util.TextureUtils;
import engine.sys.CVarSystem;
import engine.sys.SysConsole;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.util.vector.Matrix3f;

/**
 * Per frame the calls go beginGeometryPass, optional beginDecalPass/endDecalPass followed by
 * continueGeometryPass, endGeometryPass, beginTransparencyPass, endTransparencyPass, then
 * postProcess.
 */
public class LightingEngine {

	private RenderTargets renderTargets;
	private Camera camera;
	private RenderView cameraView;
	private FloatBuffer matrixBuffer;

	private ShadowGeometryRendererWrapper shadowGeometryRendererWrapper;
	private LightHandler lightHandler;

	private FullscreenShaderResources fullscreenShaderResources;
	private LinearizeDepthShader linearizeDepthShader;
	private UpsampleShader upsampleShader;
	private TexCopyShader texCopyShader;

	/**
	 * Set by detectHardware before any RenderTargets is built, and passed to every RenderTargets
	 * constructor, including the one in resize.
	 */
	private boolean enableDepthStencilHack;

	private ArrayList<PostProcessor> postProcessors;

	private SSAORenderer ssaoRenderer;
	private MergeProcessor mergeProcessor;
	private BloomRenderer bloomRenderer;
	private ToneMapper toneMapper;
	private FXAAProcessor fxaaProcessor;


	/**
	 * Defaults are assigned only when bloom is enabled; the values are pushed to the bloom
	 * renderer on every postProcess call.
	 */
	private float bloomThreshold, bloomIntensity;
	private float supersampling;

	private ArrayList<View> renderViews;

	/**
	 * Each is set by its begin call and cleared at the end of postProcess; a second begin throws,
	 * and postProcess throws unless both are set.
	 */
	private boolean gBufferUpdated, transparencyBufferUpdated;

	/**
	 * Wraps the world renderer so shadow geometry is drawn with back-face culling and GL_LESS
	 * depth testing on, then turns both off again to match the state the other passes start from.
	 */
	private class ShadowGeometryRendererWrapper implements ShadowGeometryRenderer {
		private ShadowGeometryRenderer renderer;

		public ShadowGeometryRendererWrapper(ShadowGeometryRenderer world) {
			renderer = world;
		}

		@Override
		public void renderShadowGeometry(View camera) {	
			glEnable(GL_CULL_FACE);
			glEnable(GL_DEPTH_TEST);
			glDepthFunc(GL_LESS);
			// Unbinds any vertex array left bound so the wrapped renderer starts from the default
			// one.
			GL30.glBindVertexArray(0);
			renderer.renderShadowGeometry(camera);
			glDisable(GL_CULL_FACE);
			// Resets the cull mode to back faces in case the wrapped renderer changed it.
			glCullFace(GL_BACK);
			glDisable(GL_DEPTH_TEST);
		}
	}

private class LinearizeDepthShader extends FullscreenShader {
		private int nearFarLocation;

		private LinearizeDepthShader(FullscreenShaderResources sr, String shaderDirectory) {
			super(sr, new Shader(GL_FRAGMENT_SHADER,
					new File(shaderDirectory + "linearize.frag")), "linearDepth");
			// Filled each frame in postProcess with near*far, far and far-near.
			nearFarLocation = getUniformLocation("nearFar");
			bind();
			// The sampler unit is set once here because it stays with the program; postProcess
			// binds the depth buffer to unit 0 to match.
			GL20.glUniform1i(getUniformLocation("depthBuffer"), 0);
		}
	}

	private class UpsampleShader extends FullscreenShader {
		private int ppResolutionLocation;

		private UpsampleShader(FullscreenShaderResources sr, String shaderDirectory) {
			super(sr, new Shader(GL_FRAGMENT_SHADER,
					new File(shaderDirectory + "upsample.frag")));
			ppResolutionLocation = getUniformLocation("ppResolution");
			bind();
			// These units 0 to 3 must match the units postProcess binds the g-buffer, linear depth
			// and downsampled buffers to.
			GL20.glUniform1i(getUniformLocation("gBuffer1"), 0);
			GL20.glUniform1i(getUniformLocation("linearDepthBuffer"), 1);
			GL20.glUniform1i(getUniformLocation("downsampledNormalBuffer"), 2);
			GL20.glUniform1i(getUniformLocation("downsampledLinearDepthBuffer"), 3);	
		}
	}

	private class TexCopyShader extends FullscreenShader {

		private TexCopyShader(FullscreenShaderResources sr, String shaderDirectory) {
			super(sr, new Shader(GL_FRAGMENT_SHADER,
					new File(shaderDirectory + "texCopy.frag")));
		}
	}

	public LightingEngine(int width,int height, String shaderDirectory, ShadowGeometryRenderer world, Camera camera) {

		// Checked first so an error left by earlier code is not blamed on this constructor.
		checkError("An OpenGL error was already present when the new LightingEngine object was created.");

		// Must run before RenderTargets is created because it sets enableDepthStencilHack.
		detectHardware();

		// Full-resolution targets are scaled by r_supersampling and the SSAO targets by
		// post_ssaoresmult, truncated to int; 1280x720 with supersampling 1.5 gives 1920x1080, and
		// a multiplier of 0.5 gives 640x360.
		renderTargets = new RenderTargets((int)(width * CVarSystem.r_supersampling.getFloatValue()), (int)(height * CVarSystem.r_supersampling.getFloatValue()),
				(int)(width * CVarSystem.post_ssaoresmult.getFloatValue()), (int)(height * CVarSystem.post_ssaoresmult.getFloatValue()), enableDepthStencilHack);

		this.camera = camera;
		cameraView = new RenderView();
		matrixBuffer = BufferUtils.createFloatBuffer(16);

		fullscreenShaderResources = new FullscreenShaderResources(shaderDirectory + "fullscreen.vert");
		shadowGeometryRendererWrapper = new ShadowGeometryRendererWrapper(world);

		// Shadow maps use a 24-bit depth format; resolution and filtering settings are read from
		// console variables once here and passed in.
		ShadowSystem shadowSystem = new StandardShadowSystem(shadowGeometryRendererWrapper,
				CVarSystem.r_shadowresolution.getIntValue(), GL_DEPTH_COMPONENT24, shaderDirectory, CVarSystem.r_shadowfiltering.getBooleanValue(), CVarSystem.r_shadowfilterradius.getFloatValue());

		// The light handler shares the same RenderTargets and full-screen vertex shader resources
		// as the post processors.
		lightHandler = new LightHandler(shaderDirectory, fullscreenShaderResources, renderTargets, shadowSystem);

		initializePostProcessing(shaderDirectory);

		renderViews = new ArrayList<View>();

		gBufferUpdated = false;
		transparencyBufferUpdated = false;

		checkError("An OpenGL error occured while creating the new LightingEngine object.");

	}

	
	/**
	 * Sets up all post processors used in the engine. SSAO, bloom and FXAA are used if the user has enabled them in settings (otherwise they will be null). Note: the newly created processors are added onto a list, whose order determines the order that they are used in the post process stage.
	 * 
	 */
	private void initializePostProcessing(String shaderDirectory) {

		linearizeDepthShader = new LinearizeDepthShader(fullscreenShaderResources, shaderDirectory);
		upsampleShader = new UpsampleShader(fullscreenShaderResources, shaderDirectory);	

		postProcessors = new ArrayList<PostProcessor>();	

		if(CVarSystem.post_ssao.getBooleanValue()){
			// SSAO is created only when post_ssao is on; otherwise the field stays null, which
			// postProcess uses to skip downsampling and upsampling.
			postProcessors.add(ssaoRenderer = new SSAORenderer(fullscreenShaderResources, shaderDirectory + "ssao/", 512, CVarSystem.ssaoBlur, CVarSystem.ssaoScale, CVarSystem.ssaoStrength));
		}

		// The merge processor always exists and receives the SSAO renderer, which may be null.
		postProcessors.add(mergeProcessor = new MergeProcessor(fullscreenShaderResources,
				shaderDirectory, ssaoRenderer));

		if(CVarSystem.post_bloom.getBooleanValue()){
			// Bloom is created only when post_bloom is on; otherwise the field stays null and
			// postProcess skips its parameter updates.
			postProcessors.add(bloomRenderer = new BloomRenderer(fullscreenShaderResources, shaderDirectory));
			bloomThreshold = 11.2f;
			bloomIntensity = 0.5f;
		}

		// The tone mapper always exists and receives the bloom renderer, which may be null; list
		// order is SSAO, merge, bloom, tone mapping, FXAA, and each output feeds the next.
		postProcessors.add(toneMapper = new ToneMapper(fullscreenShaderResources,
				shaderDirectory, bloomRenderer));

		if(CVarSystem.post_fxaa.getBooleanValue()){
			postProcessors.add(fxaaProcessor = new FXAAProcessor(fullscreenShaderResources, shaderDirectory));
		}

		// Set render targets to post-processors
		for (int i = 0; i < postProcessors.size(); i++) {
			// Must follow construction of every processor, and is repeated in resize when the
			// targets are replaced.
			postProcessors.get(i).setRenderTargets(renderTargets);
		}

		texCopyShader = new TexCopyShader(fullscreenShaderResources, shaderDirectory);

		// Rebind default buffers to be on the safe side
		GL30.glBindFramebuffer(GL_FRAMEBUFFER, 0);
		// Leaves no shader program or texture bound after the constructors above bound theirs.
		ShaderProgram.useFixed();
		GL11.glBindTexture(GL_TEXTURE_2D, 0);
	}

	/**
	 * Automatically enable depth stencil copy workaround on ATI and AMD cards.
	 */
	private void detectHardware() {
		enableDepthStencilHack = false;
		// Vendor and renderer strings are lower-cased so the substring checks below ignore case;
		// two branches turn the depth-stencil workaround on, the rest only log.
		String vendor = glGetString(GL_VENDOR).toLowerCase();
		String renderer = glGetString(GL_RENDERER).toLowerCase();

		if(vendor.contains("nvidia")) {
			SysConsole.log(ChatColor.YELLOW + "Detected NVIDIA card.");

		}else if(vendor.contains("ati")) {
			SysConsole.log(ChatColor.YELLOW + "Detected ATI card, enabling depth-stencil workaround.");
			enableDepthStencilHack = true;

		}else if(vendor.contains("advanced micro devices") || vendor.contains("amd")) {
			SysConsole.log(ChatColor.YELLOW + "Detected AMD card, enabling depth-stencil workaround.");
			enableDepthStencilHack = true;

		}else if(vendor.contains("intel")) {
			SysConsole.log(ChatColor.YELLOW + "Detected Intel card.");

		}else {
			SysConsole.log(ChatColor.RED + "Unknown graphics card vendor: " + vendor);
		}

		SysConsole.log("Vendor: " + ChatColor.WHITE + vendor);
		SysConsole.log("Renderer: " + ChatColor.WHITE + renderer);

	}

	public LightHandler getLightHandler() {
		return lightHandler;
	}

	/**
	 * Prepare for decal rendering.
	 */
	public void beginDecalPass() {
		checkError("An OpenGL error was already present BEFORE beginDecalPass() was called.");
		GL11.glDisable(GL_CULL_FACE);
		GL11.glEnable(GL_DEPTH_TEST);
		// With depth writes off and GL_GREATER, only decal fragments lying behind the stored depth
		// pass, and the g-buffer depth stays as the geometry pass wrote it.
		GL11.glDepthFunc(GL_GREATER);
		GL11.glDepthMask(false);
		renderTargets.bindDecalPassFBO();
		checkError("An OpenGL error occurred in beginDecalPass().");
	}

	/* Finish decal rendering. */
	public void endDecalPass() {
		// Restores the depth writes turned off by beginDecalPass; opaque drawing resumes through
		// continueGeometryPass.
		GL11.glDepthMask(true);
		GL11.glDisable(GL_STENCIL_TEST);
		GL11.glDisable(GL_DEPTH_TEST);
		GL30.glBindFramebuffer(GL_FRAMEBUFFER, 0);
	}

	/**
	 * Prepare for geometry rendering, call before rendering opaque geometry to the scene.
	 */
	public void beginGeometryPass() {
		checkError("An OpenGL error was already present BEFORE beginGeometryPass() was called.");
		// The camera view is refreshed before the state check, so lighting and post processing see
		// this frame's camera.
		cameraView.update(camera);
		if (gBufferUpdated) {
			throw new IllegalStateException("beginGeometryPass() already called!");
		}
		// The g-buffer is refreshed and the flag set before binding, so a second call in the same
		// frame throws above.
		renderTargets.updateGBuffer();
		gBufferUpdated = true;
		renderTargets.bindGeometryPassFBO();
		glClearColor(0, 0, 0, 0);
		// Depth is cleared to 1.0, the far end, so the GL_LESS test used for geometry accepts the
		// first fragment at each pixel; stencil starts at 0.
		glClearDepth(1.0);
		glClearStencil(0);
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
		// Shares the state setup with continueGeometryPass, which also binds the geometry FBO
		// again.
		continueGeometryPass();
		checkError("An OpenGL error occurred in beginGeometryPass().");
	}

	/*
	 * Setup GL state after the forward decal rendering pass for rendering additional geometry 
	 * without clearing any buffers.
	 */
	public void continueGeometryPass() {
		// Blending is turned off so further geometry overwrites g-buffer texels instead of mixing
		// with them.
		GL11.glDisable(GL_BLEND);
		renderTargets.bindGeometryPassFBO();
		GL11.glEnable(GL_CULL_FACE);
		GL11.glEnable(GL_DEPTH_TEST);
		GL11.glDepthFunc(GL_LESS);
	}

	public void endGeometryPass() {
		checkError("An OpenGL error was already present BEFORE endGeometryPass() was called.");
		GL11.glDisable(GL_CULL_FACE);
		GL11.glDisable(GL_DEPTH_TEST);
		GL30.glBindFramebuffer(GL_FRAMEBUFFER, 0);
		// Restores the viewport to the display size, since the render targets differ in size
		// whenever r_supersampling is not 1.
		glViewport(0, 0, Display.getWidth(), Display.getHeight());
		checkError("An OpenGL error occurred in endGeometryPass().");
	}

	/**
	 * Prepare for transparency rendering, much like beginGeometryPass().
	 */
	public void beginTransparencyPass() {
		checkError("An OpenGL error was already present BEFORE beginTransparencyPass() was called.");
		if (transparencyBufferUpdated) {
			throw new IllegalStateException("beginTransparencyPass() already called!");
		}

		// The transparency buffer is refreshed and the flag set first, so a repeated call in the
		// same frame throws above.
		renderTargets.updateTransparencyBuffer();
		transparencyBufferUpdated = true;
		renderTargets.getTransparencyBuffer().bindFBO();
		glClearColor(0, 0, 0, 0);
		glClear(GL_COLOR_BUFFER_BIT);

		glEnable(GL_DEPTH_TEST);
		glDepthFunc(GL_LESS);
		// Depth writes are off, so transparent fragments never reject each other; colors blend by
		// source alpha over what is already there.
		glDepthMask(false);
		glDisable(GL_CULL_FACE);
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

		checkError("An OpenGL error occurred in beginTransparencyPass().");
	}

	public void endTransparencyPass() {
		checkError("An OpenGL error was already present BEFORE endTransparencyPass() was called.");
		GL30.glBindFramebuffer(GL_FRAMEBUFFER, 0);
		glViewport(0, 0, Display.getWidth(), Display.getHeight());
		glDisable(GL_DEPTH_TEST);
		glDepthMask(true);
		glDisable(GL_BLEND);
		// Culling is left enabled on exit, unlike endGeometryPass which leaves it disabled.
		glEnable(GL_CULL_FACE);
		checkError("An OpenGL error occurred in endTransparencyPass().");
	}

	public void postProcess() {
		checkError("An OpenGL error was already present BEFORE postProcess() was called.");

		// Both passes must have run this frame; the flags are cleared only at the end of this
		// method.
		if (!gBufferUpdated) {
			throw new IllegalStateException("No geometry pass run!");
		}
		if (!transparencyBufferUpdated) {
			throw new IllegalStateException("No transparency pass run!");
		}

		renderTargets.blitDepth();

		// Calculate light shading
		lightHandler.cull(cameraView, 	new ArrayList<>());
		// Lights are culled against this frame's camera view, with an empty list as the second
		// argument, before being rendered.
		lightHandler.render(cameraView);

		renderTargets.bindLinearizeDepthFBO();
		linearizeDepthShader.bind();
		float near = camera.getNearPlane(), far = camera.getFarPlane();
		// Uploads near*far, far and far-near for the linearize shader; with near 0.1 and far 1000
		// this is (100, 1000, 999.9).
		GL20.glUniform3f(linearizeDepthShader.nearFarLocation, near * far, far, far - near);
		TextureUtils.setActiveUnit(0);
		renderTargets.getDepthBuffer().bind();
		// Draws a full-screen pass into the linear depth target, which the upsample step below
		// reads on unit 1.
		FullscreenShader.fullscreenPass();

		// Only when SSAO is enabled: buffers are downsampled, then the upsample shader reads full
		// and reduced normals and depth at the post-processing resolution.
		if (ssaoRenderer != null) {
			renderTargets.downsample();
			renderTargets.bindUpsampleFBO();
			upsampleShader.bind();
			GL20.glUniform2f(upsampleShader.ppResolutionLocation, renderTargets.getPPWidth(),
					renderTargets.getPPHeight());
			TextureUtils.setActiveUnit(0);
			renderTargets.getGBuffer1().bind();
			TextureUtils.setActiveUnit(1);
			renderTargets.getLinearDepthBuffer().bind();
			TextureUtils.setActiveUnit(2);
			renderTargets.getDownsampledNormalBuffer().bind();
			TextureUtils.setActiveUnit(3);
			renderTargets.getDownsampledLinearDepthBuffer().bind();
			TextureUtils.setActiveUnit(0);
			FullscreenShader.fullscreenPass();
		}	

		if (bloomRenderer != null) {
			// Bloom takes the tone mapper's current exposure plus the stored threshold and
			// intensity every frame, so setter changes apply on the next call.
			bloomRenderer.setExposure(toneMapper.getExposure());
			bloomRenderer.setThreshold(bloomThreshold);
			bloomRenderer.setBloomIntensity(bloomIntensity);
		}

		// Find the last processor that needs each buffer, so it can be freed right after
		int gb0 = 0, gb1 = 0, tb = 0;
		// Each index ends as the last processor needing that buffer; for four processors where
		// only indices 0 and 2 need GBuffer1, gb1 ends at 2. An index stays 0 when no processor
		// needs the buffer, so it is freed after the first processor.
		for (int i = 0; i < postProcessors.size(); i++) {
			PostProcessor processor = postProcessors.get(i);
			gb0 = processor.requiresGBuffer0() ? i : gb0;
			gb1 = processor.requiresGBuffer1() ? i : gb1;
			tb = processor.requiresTransparencyBuffer() ? i : tb;
		}

		RenderableTexture2D result = renderTargets.getAccumulationBuffer();

		for (int i = 0; i < postProcessors.size() ; i++) {

			PostProcessor processor = postProcessors.get(i);

			// Each processor consumes the previous result; the first one gets the lighting
			// accumulation buffer.
			result = processor.process(cameraView, result);			

			// Buffers are freed right after their last consumer runs, so processors later in the
			// loop must not read them.
			if (gb0 == i) {
				renderTargets.freeGBuffer0();
			}
			if (gb1 == i) {
				renderTargets.freeGBuffer1();
			}
			if (tb == i) {
				renderTargets.freeTransparencyBuffer();
			}
		}		

		// The final image goes to the default framebuffer at display size.
		GL30.glBindFramebuffer(GL_FRAMEBUFFER, 0);
		glViewport(0, 0, Display.getWidth(), Display.getHeight());

		texCopyShader.bind();
		result.bind();
		// Linear filtering is switched on only for this copy so a result of a different size is
		// scaled smoothly, then set back to nearest.
		GL11.glTexParameteri(GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		FullscreenShader.fullscreenPass();
		GL11.glTexParameteri(GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

		// The copied result is handed back to the render targets.
		renderTargets.free(result);

		// Clearing the flags allows the next frame's begin calls.
		gBufferUpdated = false;
		transparencyBufferUpdated = false;

		ShaderProgram.useFixed();
		// Unbinds 2D textures on units 0 to 7 and the vertex array so later rendering starts from
		// a known state.
		for (int i = 0; i < 8; i++) {
			TextureUtils.setActiveUnit(i);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		}
		TextureUtils.setActiveUnit(0);
		GL30.glBindVertexArray(0);

		checkError("An OpenGL error occurred in postProcess().");
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public Camera getCamera() {
		return camera;
	}

	public RenderView getCameraView() {
		return cameraView;
	}

	public void setSkyBox(SkyBox tex) {
		// Forwarded to the merge processor, which always exists, so this works whether or not SSAO
		// is enabled.
		mergeProcessor.setSkyBox(tex);
	}

	public void setSkyBoxRotation(Matrix3f transformation) {
		mergeProcessor.setSkyBoxRotation(transformation);
	}

	public void setSkyBoxColor(float r, float g, float b) {
		mergeProcessor.setSkyBoxColor(r, g, b);
	}

	public void setAmbientColor(float r, float g, float b) {
		mergeProcessor.setAmbientColor(r, g, b);
	}

	public void setExposure(float exposure) {
		// The exposure set here is also copied into the bloom renderer on each postProcess call.
		toneMapper.setExposure(exposure);
	}

	public void setGamma(float gamma) {
		toneMapper.setGamma(gamma);
	}

	public void setSaturation(float saturation) {
		toneMapper.setSaturation(saturation);
	}

	public void setBloomParameters(float threshold, float intensity) {
		// Only stored here; the values reach the bloom renderer on the next postProcess call and
		// have no effect when bloom is disabled.
		bloomThreshold = threshold;
		bloomIntensity = intensity;
	}

	public void resize(int width, int height) {
		// The old targets are disposed before new ones are built with the same scaling and
		// workaround flag, then handed to the light handler and each processor.
		renderTargets.dispose();
		renderTargets = new RenderTargets((int)(width * CVarSystem.r_supersampling.getFloatValue()), (int)(height * CVarSystem.r_supersampling.getFloatValue()),
				(int)(width * CVarSystem.post_ssaoresmult.getFloatValue()), (int)(height * CVarSystem.post_ssaoresmult.getFloatValue()), enableDepthStencilHack);
		lightHandler.setRenderTargets(renderTargets);
		// Set render targets to processors
		for (int i = 0; i < postProcessors.size(); i++) {
			postProcessors.get(i).setRenderTargets(renderTargets);
		}
	}

	/**
	 * Returns null when post_ssao was off at construction.
	 */
	public SSAORenderer getSSAORenderer() {
		return ssaoRenderer;
	}

	/**
	 * Returns all of the render targets
	 * 
	 * @return the render targets
	 */
	public RenderTargets getRenderTargets() {
		return renderTargets;
	}


}
