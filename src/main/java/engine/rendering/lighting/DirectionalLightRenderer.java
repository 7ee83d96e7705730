/*
 * Keeps the engine's directional lights and draws each one as a fullscreen additive pass over the
 * G-buffer. Once per frame, update sorts the lights that are not disposed into a shadowed or an
 * unshadowed list and turns their world direction into eye space. For each shadowed light it also
 * rebuilds four cascade shadow views and appends them to the caller's view list. The two render
 * methods read those lists, so update must run before them each frame. The shadowed path renders
 * each light's cascades into shadow maps just before that light's lighting pass.
 */
package engine.rendering.lighting;

import engine.rendering.etc.FastArrayList;
import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.fullscreen.FullscreenShader;
import engine.rendering.gl.shader.fullscreen.FullscreenShaderResources;
import engine.rendering.gl.view.RenderView;
import engine.rendering.gl.view.ShadowView;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.shadow.ShadowSystem;
import engine.rendering.rt.RenderTargets;
import engine.rendering.util.MatrixUtils;
import engine.rendering.util.TextureUtils;
import engine.sys.CVarSystem;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class DirectionalLightRenderer {
    private RenderTargets renderTargets;
    private ShadowSystem shadowSystem;

    private UnshadowedShader unshadowedShader;
    private ShadowedShader shadowedShader;
    /**
     * One 16-float buffer reused by every uploadMatrix4 call, sized for exactly one 4x4 matrix.
     */
    private FloatBuffer matrixBuffer;

    /**
     * Filled by each update with the camera view matrix reduced to a Matrix3f, which cannot hold a
     * translation, so only directions are transformed with it.
     */
    private Matrix3f tempMatrix;

    /**
     * Cascades per shadowed light; renderShadowedLights lays them out as a two-column grid of
     * half-resolution cells, which four cascades fill exactly.
     */
    private final int cascades = 4;

    /**
     * Lights kept between frames; each update rebuilds it without the disposed ones.
     */
    private FastArrayList<DirectionalLightImpl> registeredLights;
    /**
     * Empty between calls to update; it gathers the surviving lights and is then swapped with
     * registeredLights.
     */
    private FastArrayList<DirectionalLightImpl> nextLights;
    /**
     * Per-frame partitions of the live lights, rebuilt by update and read by the two render
     * methods.
     */
    private FastArrayList<DirectionalLightImpl> unshadowedLights;
    private FastArrayList<DirectionalLightImpl> shadowedLights;

    public DirectionalLightRenderer(RenderTargets renderTargets, ShadowSystem shadowSystem, String shaderPath, FullscreenShaderResources fsr) {
        this.renderTargets = renderTargets;
        this.shadowSystem = shadowSystem;
        // shadowSystem must already be assigned here, since initShaders and ShadowedShader both
        // read it.
        initShaders(shaderPath + "lighting/directional/", fsr);

        tempMatrix = new Matrix3f();

        registeredLights = new FastArrayList<>();
        nextLights = new FastArrayList<>();
        unshadowedLights = new FastArrayList<>();
        shadowedLights = new FastArrayList<>();
    }

    private void initShaders(String shaderPath, FullscreenShaderResources fsr) {
        unshadowedShader = new UnshadowedShader(shaderPath, fsr);
        shadowedShader = new ShadowedShader(shaderPath, fsr, shadowSystem.getShadowSampleShader());

        matrixBuffer = BufferUtils.createFloatBuffer(16);
    }

    /**
     * The light is drawn from the next update on and stays registered until dispose marks it and a
     * later update drops it, or clear empties the list.
     */
    public DirectionalLight newLight() {
        DirectionalLightImpl l = new DirectionalLightImpl();
        registeredLights.add(l);
        return l;
    }

    /**
     * Forgets every registered light without marking it disposed; the shadowed and unshadowed
     * lists keep their contents until the next update.
     */
    public void clear() {
        registeredLights.clear();
    }

    //Sorts the active lights for this frame and adds the
    //cascaded shadow views they need to result.
    public void update(RenderView cameraView, ArrayList<View> result) {
        // Light directions have no position, so only the rotation of the camera view is needed.
        MatrixUtils.extract(cameraView.getViewMatrix(), tempMatrix);

        unshadowedLights.clear();
        shadowedLights.clear();

        //Place active lights into the next lights array.
        for (int i = 0; i < registeredLights.size(); i++) {
            DirectionalLightImpl dl = registeredLights.get(i);
            if (!dl.disposed) {
                dl.updateEyeSpaceDirection(tempMatrix);

                if (dl.shadowsEnabled) {
                    // Shadow matrices follow the camera position, so they are rebuilt every frame
                    // for each shadowed light, and its cascade views are appended after whatever
                    // result already holds.
                    dl.updateShadowMatrices(cameraView);
                    for (int j = 0; j < cascades; j++) {
                        result.add(dl.views[j]);
                    }

                    shadowedLights.add(dl);
                } else {
                    unshadowedLights.add(dl);
                }

                nextLights.add(dl);//will swap downwards later.
            }
        }
        
        //Drop disposed lights and swap the light arrays so there is no need to copy.
        registeredLights.clear();
        // After the swap, nextLights is the list just cleared, so it is empty again for the next
        // update, and registeredLights holds only the surviving lights in their old order.
        FastArrayList<DirectionalLightImpl> temp = registeredLights;
        registeredLights = nextLights;
        nextLights = temp;
    }

    public void renderUnshadowedLights(RenderView view) {
        unshadowedShader.bind();
        // The inverse projection is the same for every light, so it is uploaded once before the
        // loop.
        uploadMatrix4(view.getInverseProjectionMatrix(), unshadowedShader.inverseProjectionMatrixLocation);

        for (int i = 0; i < unshadowedLights.size(); i++) {
            DirectionalLightImpl l = unshadowedLights.get(i);
            GL20.glUniform3f(unshadowedShader.lightColorLocation, l.r, l.g, l.b);

            Vector3f d = l.eyeSpaceDirection;
            // Each component is sent negated: an eye-space direction of (0,-1,0) is uploaded as
            // (0,1,0).
            GL20.glUniform3f(unshadowedShader.lightDirectionLocation, -d.x, -d.y, -d.z);

            // One fullscreen pass per light; blending, depth state and G-buffer bindings come from
            // the caller, and LightHandler.render sets them before this call.
            FullscreenShader.fullscreenPass();
        }
    }

    public void renderShadowedLights(RenderView view) {
        shadowedShader.bind();
        uploadMatrix4(view.getInverseProjectionMatrix(), shadowedShader.inverseProjectionMatrixLocation);

        for (int i = 0; i < shadowedLights.size(); i++) {
            DirectionalLightImpl l = shadowedLights.get(i);

            // Each light gets fresh shadow maps, so its cascades are drawn immediately before its
            // own lighting pass.
            shadowSystem.startShadowMapRendering(cascades);
            // Cascades share one map as a 2x2 grid of half-size cells: with a maximum resolution
            // of 2048, size is 1024 and cascades 0 to 3 start at (0,0), (1024,0), (0,1024) and
            // (1024,1024).
            int size = shadowSystem.getMaxSimpleLightResolution()/2;
            for (int j = 0; j < cascades; j++) {
                shadowSystem.renderShadowMap(size*(j%2), size*(j/2), size, l.shadowBias, l.shadowSlopeBias, l.views[j]);
            }
            shadowSystem.prefilter();            

            // The shadow-map work above runs between lights, so the target, program and textures
            // are bound again for every light rather than once.
            renderTargets.bindAccumulationPassFBO();

            shadowedShader.bind();
            TextureUtils.setActiveUnit(0);
            renderTargets.getGBuffer0().bind();
            
            TextureUtils.setActiveUnit(1);
            renderTargets.getGBuffer1().bind();

            TextureUtils.setActiveUnit(2);
            renderTargets.getDepthBuffer().bind();
            // Shadow maps start at unit 3, right after the three G-buffer units, matching the unit
            // ShadowedShader passes to uploadUniforms.
            shadowSystem.bindShadowMaps(3);

            TextureUtils.setActiveUnit(0);

            // Additive blending adds this light onto earlier ones, and depth writes stay off so
            // the pass leaves stored depth unchanged.
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthFunc(GL11.GL_GREATER);
            GL11.glDepthMask(false);

            // The inverse projection uploaded before the loop still applies, since uniform values
            // belong to the program object and survive rebinding.
            GL20.glUniform3f(shadowedShader.lightColorLocation, l.r, l.g, l.b);

            Vector3f d = l.eyeSpaceDirection;
            GL20.glUniform3f(shadowedShader.lightDirectionLocation, -d.x, -d.y, -d.z);
            
            GL20.glUniform1f(shadowedShader.shadowDistanceLocation, l.shadowDistance);
            // Maps eye-space positions into the light's space, as built by updateShadowMatrices in
            // the last update.
            uploadMatrix4(l.inverseViewLightMatrix, shadowedShader.inverseViewLightMatrixLocation);
            
            FullscreenShader.fullscreenPass();

            // State is restored after every light, so the next light's shadow-map rendering starts
            // without blending or depth testing.
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthFunc(GL11.GL_LESS);
            GL11.glDepthMask(true);
        }
    }

    /**
     * store writes 16 floats and moves the position to 16; flip resets it to 0 with limit 16 so
     * the upload reads the whole matrix, whereas without flip no floats would remain.
     */
    private void uploadMatrix4(Matrix4f matrix, int uniform) {
        matrix.store(matrixBuffer);
        matrixBuffer.flip();
        GL20.glUniformMatrix4(uniform, false, matrixBuffer);
    }

    public void setRenderTargets(RenderTargets renderTargets) {
        this.renderTargets = renderTargets;
    }

    /**
     * Per-light state: eye-space direction, shadow flag and dispose mark, plus the shadow matrix
     * objects once shadows are first enabled.
     */
    private class DirectionalLightImpl extends DirectionalLight {
        private Vector3f eyeSpaceDirection;
        private boolean shadowsEnabled;

        //shadow matrices
        private Vector3f position;
        private Vector3f target;
        private Vector3f up;
        private Matrix4f viewMatrix;
        private Matrix4f projectionMatrix;
        private ShadowView[] views;
        private Matrix4f inverseViewLightMatrix;

        /**
         * Set by dispose; the light is only dropped at the next update, so lists built earlier in
         * the frame may still contain it.
         */
        private boolean disposed;

        public DirectionalLightImpl() {
            eyeSpaceDirection = new Vector3f();
            shadowsEnabled = false;
            disposed = false;
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        @Override
        public void setShadowsEnabled(boolean shadowsEnabled) {
            // Shadow objects are allocated only on the first enable, detected by viewMatrix being
            // null; disabling keeps them, so toggling never reallocates.
            if (shadowsEnabled && viewMatrix == null) {
                position = new Vector3f();
                target = new Vector3f();
                up = new Vector3f();
                viewMatrix = new Matrix4f();
                projectionMatrix = new Matrix4f();
                views = new ShadowView[cascades];
                for (int i = 0; i < views.length; i++) {
                    // Every cascade view gets the same viewMatrix instance and its own projection
                    // matrix, which updateShadowMatrices fills with a scaled light projection.
                    views[i] = new ShadowView(viewMatrix, new Matrix4f(), false);
                }
                
                inverseViewLightMatrix = new Matrix4f();
            }

            this.shadowsEnabled = shadowsEnabled;
        }

        public void updateEyeSpaceDirection(Matrix3f viewMatrix) {
            // direction is the world-space direction from the base class; it is rotated into eye
            // space and normalised so the shader receives a unit vector.
            Matrix3f.transform(viewMatrix, direction, eyeSpaceDirection);
            eyeSpaceDirection.normalise();
        }

        public float snap(float f, float multiple) {
            // Rounds to the nearest multiple: snap(10.3, 4) gives round(2.575) = 3, times 4 = 12.
            return Math.round(f/multiple)*multiple;
        }
        
        public void updateShadowMatrices(RenderView cameraView) {
            // Snap step is 2^(cascades-1) * shadowDistance / r_shadowresolution; with 4 cascades,
            // shadowDistance 100 and resolution 1024 that is 8*100/1024 = 0.78125.
            float snp = (float) (Math.pow(2, cascades - 1) * shadowDistance / CVarSystem.r_shadowresolution.getFloatValue());

            // The light view sits at the snapped camera position, so it moves only in whole steps
            // of snp as the camera moves.
            position.set(snap(cameraView.getX(), snp),
                         snap(cameraView.getY(), snp),
                         snap(cameraView.getZ(), snp));

            Vector3f.add(position, direction, target);
            up.set(0, 1, 0);
            // A direction along the y axis would be parallel to the default up vector and give no
            // valid look-at basis, so z is used as up instead.
            if (direction.x == 0 && direction.z == 0) {
                up.set(0, 0, 1);
            }

            MatrixUtils.createLookAtMatrix(viewMatrix, position, target, up);
            // One orthographic box of half-width shadowDistance and depth range of plus and minus
            // shadowDepth is the base projection for all cascades.
            MatrixUtils.createOrthographicMatrix(projectionMatrix,
                                                 -shadowDistance, shadowDistance,
                                                 shadowDistance, -shadowDistance,
                                                 -shadowDepth, shadowDepth);

            for (int i = 0; i < cascades; i++) {
                ShadowView view = views[i];
                //Cascade i covers 1/2^i of the full extent
                final int cascadePosition = i;
                // position is reused here as the scale vector and no longer holds the light origin
                // after the loop; the x and y factors are 1, 0.5, 0.25 and 0.125 for cascades 0 to
                // 3, and z stays 1.
                position.set(1f/(1<<cascadePosition), 1f/(1<<cascadePosition), 1);
                // The result goes into the view's own matrix, leaving projectionMatrix unscaled
                // for the next cascade and for inverseViewLightMatrix.
                Matrix4f.scale(position, projectionMatrix, view.getProjectionMatrix());
                view.update(position.x, position.y, position.z, -shadowDepth, shadowDepth);
            }

            //set inverseViewLightMatrix to the light's projection * view matrix
            Matrix4f.mul(projectionMatrix, viewMatrix, inverseViewLightMatrix);
            //then append the camera's inverse view matrix, transforming an eye space position into light space.
            Matrix4f.mul(inverseViewLightMatrix, cameraView.getInverseViewMatrix(), inverseViewLightMatrix);
        }
    }

    /**
     * Binds the program once in its constructor to point the two G-buffer samplers and the depth
     * sampler at units 0, 1 and 2, and caches the uniform locations that both render paths write.
     */
    private abstract class DirectionalLightShader extends FullscreenShader {
        protected int inverseProjectionMatrixLocation;
        protected int lightDirectionLocation;
        protected int lightColorLocation;

        public DirectionalLightShader(String shaderPath, FullscreenShaderResources fsr, Shader... shaders) {
            super(fsr, shaders, "light");
            bind();
            GL20.glUniform1i(getUniformLocation("gBuffer0"), 0);
            GL20.glUniform1i(getUniformLocation("gBuffer1"), 1);
            GL20.glUniform1i(getUniformLocation("depthBuffer"), 2);

            inverseProjectionMatrixLocation = getUniformLocation("inverseProjectionMatrix");
            lightDirectionLocation = getUniformLocation("lightDirection");
            lightColorLocation = getUniformLocation("lightColor");
        }
    }

    /**
     * Links the shared light.frag with no shadows.frag.
     */
    private class UnshadowedShader extends DirectionalLightShader {
        public UnshadowedShader(String shaderPath, FullscreenShaderResources fsr) {
            super(shaderPath, fsr, new Shader(GL20.GL_FRAGMENT_SHADER, new File(shaderPath + "light.frag")),
                                   new Shader(GL20.GL_FRAGMENT_SHADER, new File(shaderPath + "no shadows.frag")));
        }
    }

    /**
     * Adds shadows.frag and the shadow system's sampling shader to light.frag, and looks up the
     * two uniforms that only the shadowed pass sets.
     */
    private class ShadowedShader extends DirectionalLightShader {
        private int inverseViewLightMatrixLocation;
        private int shadowDistanceLocation;

        public ShadowedShader(String shaderPath, FullscreenShaderResources fsr, Shader shadowSampleShader) {
            super(shaderPath, fsr, new Shader(GL20.GL_FRAGMENT_SHADER, new File(shaderPath + "light.frag")),
                                   new Shader(GL20.GL_FRAGMENT_SHADER, new File(shaderPath + "shadows.frag")),
                                   shadowSampleShader);
            // Passes unit 3, the same unit renderShadowedLights gives bindShadowMaps; the two must
            // change together.
            shadowSystem.uploadUniforms(this, 3);
            inverseViewLightMatrixLocation = getUniformLocation("inverseViewLightMatrix");
            shadowDistanceLocation = getUniformLocation("shadowDistance");
        }
    }
}
