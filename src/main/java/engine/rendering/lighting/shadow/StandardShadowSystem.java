/*
 * Renders shadow maps as square tiles of one plain depth texture, three base resolutions wide and
 * two high, which lighting samples directly with depth comparison. Each renderShadowMap sets the
 * tile viewport and its own polygon offset before drawing. prefilter only turns the offset off and
 * nextFrame does nothing, so the resolution multiplier stays 1. The sample shader is built from
 * the filtering or the point source, with a filter radius given in texture coordinates.
 */
package engine.rendering.lighting.shadow;

import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.ShaderProgram;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.ShadowGeometryRenderer;
import engine.rendering.util.TextureUtils;

import java.io.File;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class StandardShadowSystem implements ShadowSystem
{
	private static final int MARGIN = 8;

	private static final int MIN_SHADOW_MAP_RESOLUTION = 128;

	private ShadowGeometryRenderer geometryRenderer;

	private int baseResolution, width, height;
	private Texture2D shadowMap;
	private int shadowFBO;
	private boolean filtering;
	private Shader shadowSampleShader;

	public StandardShadowSystem(ShadowGeometryRenderer geometryRenderer, int baseResolution, int depthFormat, String shaderPath, boolean filtering, float pcfRadius)
	{
		this.geometryRenderer = geometryRenderer;

		this.baseResolution = baseResolution;

		this.filtering = filtering;

		width = baseResolution * 3;
		height = baseResolution * 2;

		initShadowMap(depthFormat);
		initShader(shaderPath, filtering, pcfRadius);
	}

	@Override
	public void nextFrame()
	{
	}

	private void initShadowMap(int depthFormat)
	{
		shadowMap = new Texture2D(GL11.GL_TEXTURE_2D, depthFormat, GL11.GL_FLOAT, GL11.GL_DEPTH_COMPONENT);
		shadowMap.bind();
		shadowMap.allocate(0, width, height);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		// Compare mode makes a shadow sampler return the result of comparing a reference depth
		// with the stored depth, rather than the depth itself.
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, GL14.GL_COMPARE_R_TO_TEXTURE);

		shadowFBO = GL30.glGenFramebuffers();
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, shadowFBO);
		// Depth-only framebuffer: no color buffer is drawn.
		GL11.glDrawBuffer(GL11.GL_NONE);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, shadowMap.getTarget(), shadowMap.getID(), 0);
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
	}

	private void initShader(String shaderPath, boolean filtering, float pcfRadius)
	{
		// The define follows the version line. FILTER_RADIUS converts pcfRadius from texels to
		// texture units; for example, 1.5 over a 1536 x 1024 atlas gives about (0.00098, 0.00146).
		shadowSampleShader = new Shader(GL20.GL_FRAGMENT_SHADER,
				"#version 150\n#define FILTER_RADIUS vec2(" + (pcfRadius / width) + ", " + (pcfRadius / height) + ")", new File(shaderPath + "lighting/shadow/basic/" + (filtering ? "filtering" : "point") + ".frag"));
	}

	@Override
	public Shader getShadowSampleShader()
	{
		return shadowSampleShader;
	}

	@Override
	public void uploadUniforms(ShaderProgram program, int samplerIndex)
	{
		GL20.glUniform1i(program.getUniformLocation("shadowMap"), samplerIndex);
	}

	@Override
	public void startShadowMapRendering(int numShadowMaps)
	{
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, shadowFBO);
		// Clears the whole atlas once before any tile is drawn; each tile then only sets the
		// viewport.
		GL11.glClearDepth(1);
		GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);

		GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
	}

	/**
	 * slopeBias is passed as the offset factor that scales with polygon slope, and depthBias as
	 * the constant units; both are set per tile.
	 */
	@Override
	public void renderShadowMap(int x, int y, int size, float depthBias, float slopeBias, View view)
	{
		// Set rendering area
		GL11.glViewport(x, y, size, size);

		// Offset polygons
		GL11.glPolygonOffset(slopeBias, depthBias);

		// Render geometry
		geometryRenderer.renderShadowGeometry(view);
	}

	@Override
	public void prefilter()
	{
		GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
	}

	@Override
	public void bindShadowMaps(int firstSampler)
	{
		TextureUtils.setActiveUnit(firstSampler);
		shadowMap.bind();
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
		return 1;
	}

	@Override
	public int getMinShadowResolution()
	{
		return MIN_SHADOW_MAP_RESOLUTION;
	}

	@Override
	public int getMaxPointLightResolution()
	{
		// There is no adaptive scaling here, so point light tiles are capped at baseResolution.
		return baseResolution;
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
}
