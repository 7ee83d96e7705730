/*
 * Renders shadow maps as square tiles of one multisampled depth atlas, then turns that depth into
 * filtered moment data that lighting samples. Each frame, nextFrame adapts a texel multiplier to a
 * texel budget. startShadowMapRendering then maps a stream vertex buffer and clears the atlas, and
 * each renderShadowMap draws one tile and appends its rectangle and near/far planes to that
 * buffer. prefilter unmaps the buffer and draws one point per tile: the first draw resolves depth
 * into varianceTexture0, and the blur goes through varianceTexture1 and back. bindShadowMaps then
 * exposes varianceTexture0, so callers must keep this call order.
 */
package engine.rendering.lighting.shadow;

import engine.rendering.gl.buffer.MappedVBO;
import engine.rendering.gl.buffer.MappedVBOProvider;
import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.ShaderProgram;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.ShadowGeometryRenderer;
import engine.rendering.util.ScalarUtils;
import engine.rendering.util.TextureUtils;

import java.io.File;
import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;

public class EVSMSystem implements ShadowSystem
{
	private static final int MARGIN = 5;
	private static final int MIN_SHADOW_MAP_RESOLUTION = 96;
	/**
	 * Sample count of the multisampled depth atlas.
	 */
	private static final int SAMPLES = 8;
	/**
	 * Each blur pass is a horizontal draw then a vertical draw, so the result always ends in
	 * varianceTexture0.
	 */
	private static final int BLUR_PASSES = 1;

	private ShadowGeometryRenderer geometryRenderer;

	private int baseResolution, width, height;
	private Texture2D shadowMap;
	private int shadowFBO;
	private Texture2D varianceTexture0, varianceTexture1;
	private int varianceFBO0, varianceFBO1;
	private ResolveShader resolveShader;
	private BlurShader blurShader;
	private Shader shadowSampleShader;

	private int numShadowMaps;

	private MappedVBOProvider vboProvider;
	private MappedVBO currentVBO;
	private ByteBuffer currentBuffer;

	/**
	 * texels sums size*size of every tile drawn since the last nextFrame; texelMultiplier scales
	 * tile side length and is clamped between 0.125 and 1 in nextFrame.
	 */
	private long texelBudget, texels;
	private float texelMultiplier = 1;

	public EVSMSystem(ShadowGeometryRenderer geometryRenderer, int baseResolution, long texelBudget, int depthFormat, String shaderPath)
	{
		this.geometryRenderer = geometryRenderer;

		this.baseResolution = baseResolution;
		// The atlas is three base tiles wide and two high; for example, base 512 gives 1536 x
		// 1024.
		width = baseResolution * 3;
		height = baseResolution * 2;

		this.texelBudget = texelBudget;

		// Must run after width and height are set, since the textures and both inner shader
		// classes read them.
		initShadowMap(depthFormat);
		initShaders(shaderPath + "lighting/shadow/evsm/");

		// Unsynchronized write mapping means GL does not wait for earlier draws that read a buffer
		// before it is mapped for writing again.
		vboProvider = new MappedVBOProvider(6, GL15.GL_ARRAY_BUFFER, GL15.GL_STREAM_DRAW, GL30.GL_MAP_WRITE_BIT | GL30.GL_MAP_UNSYNCHRONIZED_BIT);
	}

	private void initShadowMap(int depthFormat)
	{
		// This target is read only by the resolve pass in prefilter; lighting samples the variance
		// textures instead.
		shadowMap = new Texture2D(GL32.GL_TEXTURE_2D_MULTISAMPLE, depthFormat, GL11.GL_FLOAT, GL11.GL_DEPTH_COMPONENT);
		shadowMap.bind();
		shadowMap.allocateMSAA(width, height, SAMPLES);

		shadowFBO = GL30.glGenFramebuffers();
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, shadowFBO);
		// The shadow pass writes depth only, so there is no color output.
		GL11.glDrawBuffer(GL11.GL_NONE);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, shadowMap.getTarget(), shadowMap.getID(), 0);

		// The two float RGBA targets are used ping-pong by the blur; linear filtering and edge
		// clamping apply whenever they are sampled.
		varianceTexture0 = new Texture2D(GL11.GL_TEXTURE_2D, GL30.GL_RGBA32F, GL11.GL_UNSIGNED_BYTE, GL11.GL_RGBA);
		varianceTexture0.bind();
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		varianceTexture0.allocate(0, width, height);

		varianceFBO0 = GL30.glGenFramebuffers();
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, varianceFBO0);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, varianceTexture0.getTarget(), varianceTexture0.getID(), 0);

		varianceTexture1 = new Texture2D(GL11.GL_TEXTURE_2D, GL30.GL_RGBA32F, GL11.GL_UNSIGNED_BYTE, GL11.GL_RGBA);
		varianceTexture1.bind();
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		varianceTexture1.allocate(0, width, height);

		varianceFBO1 = GL30.glGenFramebuffers();
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, varianceFBO1);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, varianceTexture1.getTarget(), varianceTexture1.getID(), 0);

		// Unbind so that later GL calls don't draw into the last variance framebuffer.
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
	}

	private void initShaders(String shaderPath)
	{
		resolveShader = new ResolveShader(shaderPath);
		blurShader = new BlurShader(shaderPath);
		shadowSampleShader = new Shader(GL20.GL_FRAGMENT_SHADER, new File(shaderPath + "sample.frag"));
	}

	@Override
	public Shader getShadowSampleShader()
	{
		return shadowSampleShader;
	}

	@Override
	public void uploadUniforms(ShaderProgram program, int samplerIndex)
	{
		// glUniform acts on the currently bound program, so program must be bound. The value names
		// the texture unit the sampler reads, which is where bindShadowMaps puts the moments when
		// given the same index.
		GL20.glUniform1i(program.getUniformLocation("shadowMap"), samplerIndex);
	}

	@Override
	public void nextFrame()
	{
		vboProvider.nextFrame();

		// The fourth root of budget over last frame's texels gives a damped step. Example: a
		// budget of 4,000,000 with 1,000,000 texels gives 4^0.25 ≈ 1.414, so a multiplier of 0.5
		// becomes about 0.707. With zero texels counted, the float division yields infinity and
		// the clamp caps the multiplier at 1.
		float errorCorrection = (float) Math.pow((float) texelBudget / texels, 0.25);
		// Corrections within 0.1% of one are ignored, so the multiplier does not drift on tiny
		// differences.
		if (Math.abs(errorCorrection - 1) > 0.001)
		{
			texelMultiplier *= errorCorrection;
		}
		texelMultiplier = ScalarUtils.clamp(texelMultiplier, 0.125f, 1);
		texels = 0;
	}

	@Override
	public void startShadowMapRendering(int numShadowMaps)
	{
		this.numShadowMaps = numShadowMaps;

		currentVBO = vboProvider.nextBuffer();
		currentVBO.bind();
		// Each tile needs five floats (x, y, size, near, far), which is 20 bytes, so 3 maps need
		// 60 bytes.
		currentVBO.ensureCapacity((Float.BYTES * 5) * numShadowMaps);
		// renderShadowMap appends one record per tile to this mapped buffer; prefilter unmaps it.
		currentBuffer = currentVBO.map();

		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, shadowFBO);
		GL11.glClearDepth(1);
		GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);

		GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
		// The fixed factor 1 and units 16 apply to every tile drawn until prefilter disables the
		// offset.
		GL11.glPolygonOffset(1, 16);
	}

	@Override
	public void renderShadowMap(int x, int y, int size, float depthBias, float slopeBias, View view)
	{
		// Set rendering area
		GL11.glViewport(x, y, size, size);

		// Render geometry
		geometryRenderer.renderShadowGeometry(view);

		// Count the rendered texels
		texels += size * size;

		// Near and far are stored per tile and feed the resolve shader's nearFar attribute.
		float near = view.getNearZ();
		float far = view.getFarZ();

		// Store parameters in vertex array buffer
		currentBuffer.putFloat(x).putFloat(y).putFloat(size).putFloat(near).putFloat(far);
	}

	@Override
	public void prefilter()
	{
		GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);

		currentVBO.bind();
		// Unmapped before the draws below so GL can read the tile records.
		currentVBO.unmap();

		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, varianceFBO0);
		// The viewport spans the whole atlas rather than a single tile.
		GL11.glViewport(0, 0, width, height);
		resolveShader.bind();
		TextureUtils.setActiveUnit(0);
		shadowMap.bind();
		// The VAO only records which attributes are enabled; pointers are respecified here because
		// each startShadowMapRendering hands out a buffer from the provider.
		GL30.glBindVertexArray(resolveShader.vao);
		currentVBO.bind();
		// posSize reads x, y and size from offset 0, and nearFar reads near and far from byte 12,
		// both with a 20-byte stride.
		GL20.glVertexAttribPointer(resolveShader.posSizeLocation, 3, GL11.GL_FLOAT, false, 5 * Float.BYTES, 0);
		GL20.glVertexAttribPointer(resolveShader.nearFarLocation, 2, GL11.GL_FLOAT, false, 5 * Float.BYTES, 3 * Float.BYTES);
		// Draws one point per tile to resolve the multisampled depth into varianceTexture0.
		GL11.glDrawArrays(GL11.GL_POINTS, 0, numShadowMaps);

		blurShader.bind();
		GL30.glBindVertexArray(blurShader.vao);
		currentVBO.bind();
		// The blur needs only x, y and size from each record.
		GL20.glVertexAttribPointer(resolveShader.posSizeLocation, 3, GL11.GL_FLOAT, false, 5 * Float.BYTES, 0);
		for (int i = 0; i < BLUR_PASSES; i++)
		{
			// Horizontal step of one texel (1/width, e.g. 1/1536) from texture 0 into texture 1.
			GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, varianceFBO1);
			varianceTexture0.bind();
			GL20.glUniform2f(blurShader.offsetLocation, 1.0f / width, 0);
			GL11.glDrawArrays(GL11.GL_POINTS, 0, numShadowMaps);

			// Vertical step of 1/height back into texture 0, so texture 0 holds the final moments.
			GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, varianceFBO0);
			varianceTexture1.bind();
			GL20.glUniform2f(blurShader.offsetLocation, 0, 1.0f / height);
			GL11.glDrawArrays(GL11.GL_POINTS, 0, numShadowMaps);
		}

		GL30.glBindVertexArray(0);
	}

	@Override
	public void bindShadowMaps(int firstSampler)
	{
		TextureUtils.setActiveUnit(firstSampler);
		varianceTexture0.bind();
	}

	@Override
	public int getBaseResolution()
	{
		return baseResolution;
	}

	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public int getHeight()
	{
		return height;
	}

	@Override
	public float getResolutionMultiplier()
	{
		// Squared because texelMultiplier scales side length; for example, 0.5 gives 0.25.
		return texelMultiplier * texelMultiplier;
	}

	@Override
	public int getMinShadowResolution()
	{
		return MIN_SHADOW_MAP_RESOLUTION;
	}

	@Override
	public int getMaxPointLightResolution()
	{
		// Example: base 512 with multiplier 0.707 gives 361 after truncation.
		return (int) (baseResolution * texelMultiplier);
	}

	@Override
	public int getMaxSimpleLightResolution()
	{
		return height;
	}

	@Override
	public int getMargin()
	{
		return MARGIN;
	}

	/**
	 * Fragment output 0 is bound to moments before link, which is when such bindings take effect.
	 */
	private class ResolveShader extends ShaderProgram
	{
		private int posSizeLocation;
		private int nearFarLocation;
		private int vao;

		public ResolveShader(String shaderPath)
		{
			attachShader(new Shader(GL20.GL_VERTEX_SHADER, new File(shaderPath + "prefilter.vert")));
			attachShader(new Shader(GL32.GL_GEOMETRY_SHADER, new File(shaderPath + "resolve.geom")));
			attachShader(new Shader(GL20.GL_FRAGMENT_SHADER, new File(shaderPath + "resolve.frag")));
			bindFragDataLocation(0, "moments");
			link();

			posSizeLocation = getAttribLocation("posSize");
			nearFarLocation = getAttribLocation("nearFar");

			// Bound so that inverseResolution, which persists in the program, can be set once
			// here.
			bind();

			GL20.glUniform2f(getUniformLocation("inverseResolution"), 1.0f / width, 1.0f / height);

			// Only the enabled attributes are recorded here; prefilter supplies the pointers each
			// frame.
			vao = GL30.glGenVertexArrays();
			GL30.glBindVertexArray(vao);
			GL20.glEnableVertexAttribArray(posSizeLocation);
			GL20.glEnableVertexAttribArray(nearFarLocation);
			GL30.glBindVertexArray(0);
		}
	}

	/**
	 * Uses the same vertex stage as ResolveShader but needs only posSize; the offset uniform picks
	 * the blur direction for each draw.
	 */
	private class BlurShader extends ShaderProgram
	{
		private int posSizeLocation;
		private int offsetLocation;
		private int vao;

		public BlurShader(String shaderPath)
		{
			attachShader(new Shader(GL20.GL_VERTEX_SHADER, new File(shaderPath + "prefilter.vert")));
			attachShader(new Shader(GL32.GL_GEOMETRY_SHADER, new File(shaderPath + "blur.geom")));
			attachShader(new Shader(GL20.GL_FRAGMENT_SHADER, new File(shaderPath + "blur9.frag")));
			bindFragDataLocation(0, "moments");
			link();

			posSizeLocation = getAttribLocation("posSize");
			offsetLocation = getUniformLocation("offset");

			bind();

			GL20.glUniform2f(getUniformLocation("inverseResolution"), 1.0f / width, 1.0f / height);

			vao = GL30.glGenVertexArrays();
			GL30.glBindVertexArray(vao);
			GL20.glEnableVertexAttribArray(posSizeLocation);
			GL30.glBindVertexArray(0);
		}
	}
}
