/*
 * Contract for a shadow atlas backend: nextFrame, startShadowMapRendering, renderShadowMap per
 * square tile, prefilter, then bindShadowMaps for lighting. It also has getters for atlas size,
 * margin and tile resolution limits.
 */
package engine.rendering.lighting.shadow;

import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.ShaderProgram;
import engine.rendering.gl.view.View;

public interface ShadowSystem
{
	Shader getShadowSampleShader();

	void uploadUniforms(ShaderProgram program, int samplerIndex);
	
	void nextFrame();

	void startShadowMapRendering(int numShadowMaps);

	void renderShadowMap(int x, int y, int size, float depthBias, float slopeBias, View view);

	void prefilter();

	void bindShadowMaps(int firstSampler);

	int getBaseResolution();

	int getWidth();

	int getHeight();

	float getResolutionMultiplier();

	int getMinShadowResolution();

	int getMaxPointLightResolution();

	int getMaxSimpleLightResolution();
	
	int getMargin();
}
