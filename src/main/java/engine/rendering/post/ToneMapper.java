/*
 * Maps the HDR input to display range in a single fullscreen pass into a newly reserved RGBA16F
 * buffer, adding bloom when a BloomRenderer is supplied. The constructor picks the shader variant
 * once, based on whether bloom is present. process uploads exposure, saturation and inverse gamma,
 * plus the bloom level count and intensity when bloom exists. It samples the input on unit 0 and
 * bloom buffer 0 on unit 1, then frees the input back to the render targets. setRenderTargets must
 * be called before process.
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

import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.GL_RGBA16F;

public class ToneMapper implements PostProcessor {
    private ToneMappingShader shader;
    
    private RenderTargets renderTargets;
    
    private float exposure;
    private float gamma;
    private float saturation;
    
    private BloomRenderer bloomRenderer;
    
    /**
     * A null bloomRenderer selects toneMap.frag; the defaults are exposure 1, gamma 2.2 and
     * saturation 1.
     */
    public ToneMapper(FullscreenShaderResources fsr, String shaderDirectory, BloomRenderer bloomRenderer) {
        this.bloomRenderer = bloomRenderer;
        this.shader = new ToneMappingShader(fsr, shaderDirectory, bloomRenderer != null);
        
        this.exposure = 1;
        this.gamma = 2.2f;
        this.saturation = 1;
    }
    
    @Override
    public RenderableTexture2D process(RenderView view, RenderableTexture2D input) {
        // The reserved buffer is handed to the caller as the new chain output.
        RenderableTexture2D output = this.renderTargets.reserveBuffer(GL_RGBA16F);
        output.bindFBO();
        
        this.shader.bind();
        
        glUniform1f(this.shader.exposureLocation, exposure);
        // Bloom uniforms exist only in the bloom variant, so they are set only when that variant
        // was built.
        if (bloomRenderer != null) {
            glUniform1f(this.shader.bloomLevelsLocation, bloomRenderer.getNumLevels());
            glUniform1f(this.shader.bloomIntensityLocation, bloomRenderer.getBloomIntensity());
        }
        
        glUniform1f(this.shader.saturationLocation, saturation);
        // The reciprocal is uploaded, e.g. gamma 2.2 gives about 0.4545.
        glUniform1f(this.shader.gammaLocation, 1 / gamma);
        
        TextureUtils.setActiveUnit(0);
        input.bind();
        TextureUtils.setActiveUnit(1);
        // Bound in both variants, but only the bloom variant assigns a sampler to unit 1.
        this.renderTargets.getBloomBuffer0().bind();
        TextureUtils.setActiveUnit(0);
        
        FullscreenShader.fullscreenPass();
        
        // The input returns to the pool after the pass, so callers must not use it afterwards.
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
        this.shader.delete();
    }
    
    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
    
    public float getExposure() {
        return this.exposure;
    }
    
    private class ToneMappingShader extends FullscreenShader {
        private int exposureLocation;
        private int bloomLevelsLocation;
        private int bloomIntensityLocation;
        private int gammaLocation;
        private int saturationLocation;
        
        /**
         * Without bloom the two bloom locations stay 0; process never uses them in that case.
         */
        private ToneMappingShader(FullscreenShaderResources fsr, String shaderDirectory, boolean sampleBloom) {
            super(fsr, new Shader(GL_FRAGMENT_SHADER, new File(shaderDirectory + (sampleBloom ? "toneMapBloom.frag" : "toneMap.frag"))));
            this.exposureLocation = getUniformLocation("exposure");
            if(sampleBloom) {
                this.bloomLevelsLocation = getUniformLocation("bloomLevels");
                this.bloomIntensityLocation = getUniformLocation("bloomIntensity");
            }
            this.gammaLocation = getUniformLocation("gamma");
            this.saturationLocation = getUniformLocation("saturation");
            
            bind();
            glUniform1i(getUniformLocation("color"), 0);
            if(sampleBloom) {
                glUniform1i(getUniformLocation("bloom", false), 1);
            }
        }
    }
}
