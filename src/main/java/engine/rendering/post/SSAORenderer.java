/*
 * Computes screen-space ambient occlusion from the downsampled linear depth and normal buffers,
 * then smooths it with separable blur passes so the result sits in SSAO buffer 0. The constructor
 * builds the occlusion and blur shaders and a 4x4 random-rotation noise texture that all instances
 * share through a static field. setRenderTargets must be called before process, because process
 * reads the post-processing size and every buffer from those render targets. process clears both
 * SSAO buffers and runs the occlusion pass into buffer 0. It then ping-pongs between buffers 1 and
 * 0 for each blur pass and returns its input unchanged. getSSAOTexture exposes the finished
 * occlusion.
 */
package engine.rendering.post;

import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.fullscreen.FullscreenShader;
import engine.rendering.gl.shader.fullscreen.FullscreenShaderResources;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.gl.view.RenderView;
import engine.rendering.rt.RenderTargets;
import engine.rendering.rt.RenderableTexture2D;
import engine.rendering.util.MatrixUtils;
import engine.rendering.util.TextureUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.FloatBuffer;
import java.util.Random;

import org.lwjgl.BufferUtils;
import org.lwjgl.util.vector.Vector3f;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL20.*;

/**
 * Renders ambient occlusion into the SSAO buffers and blurs it. The result
 * ends up in SSAO buffer 0.
 * 
 */
public class SSAORenderer implements PostProcessor {
    /**
     * Smallest SSAO width in pixels; process divides it by the smaller post-processing dimension,
     * e.g. 12 / 720 ≈ 0.0167.
     */
    private static final float MIN_SSAO_WIDTH = 12;
    /**
     * 4x4 image of random rotation vectors in the XY plane.
     */
    public static Texture2D noiseTexture;
    
    /** Holds all the required screen-sized frame buffers we need. */
    private RenderTargets renderTargets;
    
    /**
     * Largest SSAO width in pixels, normalized the same way as MIN_SSAO_WIDTH before upload.
     */
    private float maxSSAOWidth;
    /**
     * Each pass is one horizontal and one vertical blur; zero leaves the unblurred occlusion in
     * buffer 0.
     */
    private int blurPasses;
    
    private float scale;
    private float strength;
    
    private SSAOShader ssaoShader;
    private BlurShader blurShader;
    
    /**
     * Reused 16-float buffer for uploading the inverse projection matrix each frame.
     */
    private FloatBuffer matrixBuffer;
    
    public SSAORenderer(FullscreenShaderResources fsr, String shaderDirectory, float maxSSAOWidth, int blurPasses, float scale, float strength) {
        this.maxSSAOWidth = maxSSAOWidth;
        this.blurPasses = blurPasses;
        this.scale = scale;
        this.strength = strength;
        
        this.ssaoShader = new SSAOShader(fsr, shaderDirectory);
        this.blurShader = new BlurShader(fsr, shaderDirectory);
        
        this.matrixBuffer = BufferUtils.createFloatBuffer(16);
        
        // Unseeded, so each instance produces a different noise pattern.
        Random r = new Random();
        BufferedImage noiseImage = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        Graphics g = noiseImage.getGraphics();
        for(int x=0;x<4;x++) {
            for(int y=0;y<4;y++) {
                float nx = (float) (r.nextDouble() * 2 - 1);
                float ny = (float) (r.nextDouble() * 2 - 1);
                // Zero z keeps every rotation vector in the XY plane, and normalise makes it unit
                // length.
                float nz = 0;
                Vector3f noise = new Vector3f(nx, ny, nz);
                noise.normalise();
                // Remaps each component from [-1,1] to [0,255] for an 8-bit colour, e.g. x = -0.6
                // gives 0.2 and then 51; z = 0 always becomes 127.
                noise.x = (noise.x + 1) / 2;
                noise.y = (noise.y + 1) / 2;
                noise.z = (noise.z + 1) / 2;
                noise.x *= 255;
                noise.y *= 255;
                noise.z *= 255;
                g.setColor(new Color((int)noise.x, (int)noise.y, (int)noise.z));
                g.fillRect(x, y, 1, 1);
            }
        }
        // The texture is static, so constructing a new renderer deletes the previous one and every
        // instance then samples the replacement.
        if (noiseTexture != null)
            noiseTexture.delete();
        noiseTexture = TextureUtils.loadRGBTexture(noiseImage);
        g.dispose();
        noiseTexture.bind();
        // Nearest filtering keeps each texel a distinct rotation instead of blending neighbouring
        // vectors.
        noiseTexture.setMipMapFilter(GL_NEAREST, GL_NEAREST);
    }
    
    @Override
    public RenderableTexture2D process(RenderView view, RenderableTexture2D input) {
        int width = renderTargets.getPPWidth();
        int height = renderTargets.getPPHeight();
        
        RenderableTexture2D ssaoBuffer0 = renderTargets.getSSAOBuffer0();
        RenderableTexture2D ssaoBuffer1 = renderTargets.getSSAOBuffer1();
        
        // Both buffers are cleared to red 1, so pixels the depth-tested passes skip keep 1; the
        // clear colour is then reset to black.
        glClearColor(1, 0, 0, 0);
        ssaoBuffer1.bindFBO();
        glClear(GL_COLOR_BUFFER_BIT);
        ssaoBuffer0.bindFBO();
        glClear(GL_COLOR_BUFFER_BIT);
        glClearColor(0, 0, 0, 0);
        
        // GL_GREATER with depth writes off limits the passes to pixels where the quad's depth
        // exceeds the stored depth, without changing the depth buffer; both settings are restored
        // before returning.
        glEnable(GL_DEPTH_TEST);
        glDepthFunc(GL_GREATER);
        glDepthMask(false);
        
        this.ssaoShader.bind();

        // Units 0, 1 and 2 match the depthBuffer, normalBuffer and noiseBuffer samplers fixed in
        // the SSAOShader constructor.
        TextureUtils.setActiveUnit(0);
        renderTargets.getDownsampledLinearDepthBuffer().bind();

        TextureUtils.setActiveUnit(1);
        renderTargets.getDownsampledNormalBuffer().bind();

        TextureUtils.setActiveUnit(2);
        noiseTexture.bind();

        TextureUtils.setActiveUnit(0);

        // Set frustum corner
        Vector3f frustumCornerTemp = new Vector3f();
        // Unprojecting the clip-space corner (1,1,1) gives a view-space far corner; dividing x and
        // y by -z gives its extent at unit depth.
        frustumCornerTemp.set(1, 1, 1);
        MatrixUtils.mulProject(frustumCornerTemp, view.getInverseProjectionMatrix(), frustumCornerTemp);
        float frustumCornerX = frustumCornerTemp.x / -frustumCornerTemp.z;
        float frustumCornerY = frustumCornerTemp.y / -frustumCornerTemp.z;
        
        glUniform2f(this.ssaoShader.nearFarLocation, view.getNearZ(), view.getFarZ());
        view.getInverseProjectionMatrix().store(this.matrixBuffer);
        // Flip resets the position to 0 so the upload reads all 16 floats.
        this.matrixBuffer.flip();
        
        glUniformMatrix4(this.ssaoShader.inverseProjectionLocation, false, this.matrixBuffer);

        glUniform2f(this.ssaoShader.frustumCornerLocation, frustumCornerX, frustumCornerY);
        // Height over width, e.g. 720 / 1280 = 0.5625.
        glUniform1f(this.ssaoShader.inverseAspectRatioLocation, height / (float) width);
        
        float minDimension = Math.min(width, height);
        glUniform2f(this.ssaoShader.minMaxSsaoWidthLocation, MIN_SSAO_WIDTH / minDimension, this.maxSSAOWidth / minDimension);
        
        glUniform2f(this.ssaoShader.screenSizeLocation, width, height);
        glUniform1f(this.ssaoShader.scaleLocation, this.scale);
        glUniform1f(this.ssaoShader.strengthLocation, this.strength);

        FullscreenShader.fullscreenPass();

        // The blur reads occlusion on unit 0 and normals on unit 2, matching the BlurShader
        // sampler assignments.
        TextureUtils.setActiveUnit(1);
        renderTargets.getDownsampledLinearDepthBuffer().bind();

        TextureUtils.setActiveUnit(2);
        renderTargets.getDownsampledNormalBuffer().bind();

        TextureUtils.setActiveUnit(0);

        this.blurShader.bind();

        // Each iteration blurs horizontally from 0 into 1, then vertically from 1 back into 0, so
        // the result always ends in buffer 0.
        for (int i = 0; i < this.blurPasses; i++) {
            ssaoBuffer1.bindFBO();
            renderTargets.getSSAOBuffer0().bind();
            // The offset starts at 2 texels and shrinks by one per pass, e.g. 2 / 1280 for the
            // first pass at width 1280.
            glUniform2f(this.blurShader.offsetLocation, (2 - i) / (float) width, 0);
            FullscreenShader.fullscreenPass();
            
            ssaoBuffer0.bindFBO();
            renderTargets.getSSAOBuffer1().bind();
            glUniform2f(this.blurShader.offsetLocation, 0, (2 - i) / (float) height);
            FullscreenShader.fullscreenPass();
        }
        
        glDepthMask(true);
        glDisable(GL_DEPTH_TEST);
        
        // Input is returned untouched and not freed; the occlusion is read through getSSAOTexture.
        return input;
    }
    
    public Texture2D getSSAOTexture() {
        return renderTargets.getSSAOBuffer0();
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
    
    /**
     * Deletes only the two shaders; the shared static noise texture stays alive.
     */
    @Override
    public void dispose() {
        ssaoShader.delete();
        blurShader.delete();
    }
    
    /**
     * Caches uniform locations and fixes sampler units once, at construction.
     */
    private class SSAOShader extends FullscreenShader {
        private int inverseProjectionLocation;
        private int inverseAspectRatioLocation;
        private int minMaxSsaoWidthLocation;
        private int screenSizeLocation;
        private int scaleLocation;
        private int strengthLocation;
        private int frustumCornerLocation;
        private int nearFarLocation;

        public SSAOShader(FullscreenShaderResources fsr, String shaderDirectory) {
            super(fsr, new Shader(GL_FRAGMENT_SHADER, new File(shaderDirectory + "ssao.frag")));
            
            // Binding first is required because glUniform1i writes to the currently bound program.
            bind();
            glUniform1i(getUniformLocation("depthBuffer"), 0);
            glUniform1i(getUniformLocation("normalBuffer"), 1);
            glUniform1i(getUniformLocation("noiseBuffer"), 2);

            this.inverseProjectionLocation = getUniformLocation("uInverseProjection");
            this.frustumCornerLocation = getUniformLocation("frustumCorner");
            this.inverseAspectRatioLocation = getUniformLocation("inverseAspectRatio");
            this.minMaxSsaoWidthLocation = getUniformLocation("minMaxSsaoWidth");
            this.screenSizeLocation = getUniformLocation("uScreenDimension");
            this.nearFarLocation = getUniformLocation("nearFar");
            this.scaleLocation = getUniformLocation("scale");
            this.strengthLocation = getUniformLocation("strength");
        }
    }
    
    private class BlurShader extends FullscreenShader {
        private int offsetLocation;
        
        public BlurShader(FullscreenShaderResources fsr, String shaderDirectory) {
            super(fsr, new Shader(GL_FRAGMENT_SHADER, new File(shaderDirectory + "blur.frag")));
            // The location lookup does not need the program bound; the sampler assignments below
            // do.
            this.offsetLocation = getUniformLocation("offset");
            
            bind();
            glUniform1i(getUniformLocation("ssaoBuffer"), 0);
            glUniform1i(getUniformLocation("normalBuffer"), 2);
        }
    }
}
