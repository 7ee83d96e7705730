/*
 * Owns the point, cone and directional light renderers, creating and clearing lights through them
 * and driving their per-frame work. cull must run before render each frame: it resets the view
 * list to the camera view and lets each renderer append its shadow views. render binds the
 * G-buffer textures to units 0 to 2 and draws all unshadowed lights under one shared
 * additive-blend state. It then resets that state and lets each renderer draw its shadowed lights.
 */
package engine.rendering.lighting;

import engine.rendering.gl.shader.fullscreen.FullscreenShaderResources;
import engine.rendering.gl.view.RenderView;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.shadow.ShadowSystem;
import engine.rendering.rt.RenderTargets;
import engine.rendering.util.TextureUtils;

import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GLContext;

public class LightHandler {
    private RenderTargets renderTargets;
    private ShadowSystem shadowSystem;

    private PointLightRenderer pointLightRenderer;
    private ConeLightRenderer coneLightRenderer;
    private DirectionalLightRenderer directionalLightRenderer;

    public LightHandler(String shaderPath, FullscreenShaderResources fsr, RenderTargets renderTargets, ShadowSystem shadowSystem) {
        this.renderTargets = renderTargets;
        this.shadowSystem = shadowSystem;

        // Only the point renderer is told whether the depth bounds test extension is available.
        boolean depthBoundsSupported = GLContext.getCapabilities().GL_EXT_depth_bounds_test;
        
        pointLightRenderer = new PointLightRenderer(renderTargets, shadowSystem, depthBoundsSupported, 2, shaderPath);
        coneLightRenderer = new ConeLightRenderer(renderTargets, shadowSystem, shaderPath, 32);
        directionalLightRenderer = new DirectionalLightRenderer(renderTargets, shadowSystem, shaderPath, fsr);
    }

    public void clearLights() {
        pointLightRenderer.clear();
        coneLightRenderer.clear();
        directionalLightRenderer.clear();
    }

    public PointLight newPointLight() {
        return pointLightRenderer.newLight();
    }

    public ConeLight newConeLight() {
        return coneLightRenderer.newLight();
    }

    public DirectionalLight newDirectionalLight() {
        return directionalLightRenderer.newLight();
    }

    public void cull(RenderView cameraView, ArrayList<View> result) {
        // Called first in each frame, before any renderer queues shadow views.
        shadowSystem.nextFrame();
        result.clear();
        // The camera view always sits at index 0, ahead of every shadow view.
        result.add(cameraView);
        pointLightRenderer.cull(cameraView, result);
        coneLightRenderer.cull(cameraView, result);
        directionalLightRenderer.update(cameraView, result);
    }

    public void render(RenderView cameraView) {
        renderTargets.bindAccumulationPassFBO();

        TextureUtils.setActiveUnit(0);
        renderTargets.getGBuffer0().bind();
        
        TextureUtils.setActiveUnit(1);
        renderTargets.getGBuffer1().bind();

        TextureUtils.setActiveUnit(2);
        renderTargets.getDepthBuffer().bind();

        TextureUtils.setActiveUnit(0);

        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
        GL11.glEnable(GL11.GL_CULL_FACE);
        // With front faces culled only back faces are drawn, and GREATER passes them only where
        // they lie behind the stored depth; depth clamp keeps faces beyond the far plane from
        // being clipped.
        GL11.glCullFace(GL11.GL_FRONT);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_GREATER);
        GL11.glEnable(GL32.GL_DEPTH_CLAMP);
        GL11.glDepthMask(false);

        //Render unshadowed lights first
        pointLightRenderer.renderUnshadowedLights(cameraView);
        coneLightRenderer.renderUnshadowedLights(cameraView);

        // The directional pass is fullscreen, so culling is turned off, and GL_BACK restores the
        // default cull mode for later passes.
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glCullFace(GL11.GL_BACK);
        directionalLightRenderer.renderUnshadowedLights(cameraView);

        // State is reset before the shadowed passes, which render shadow maps and then set their
        // own lighting state, as DirectionalLightRenderer does per light.
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL32.GL_DEPTH_CLAMP);
        GL11.glDepthMask(true);

        //Render shadowed lights separately
        pointLightRenderer.renderShadowedLights(cameraView);
        coneLightRenderer.renderShadowedLights(cameraView);
        directionalLightRenderer.renderShadowedLights(cameraView);
    }

    /**
     * Each renderer keeps its own reference, so all three must receive the new targets.
     */
    public void setRenderTargets(RenderTargets renderTargets) {
        this.renderTargets = renderTargets;
        pointLightRenderer.setRenderTargets(renderTargets);
        coneLightRenderer.setRenderTargets(renderTargets);
        directionalLightRenderer.setRenderTargets(renderTargets);
    }
}
