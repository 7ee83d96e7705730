/*
 * Draws cone-shaped lights into the accumulation buffer by rasterizing one cone mesh per light,
 * split into lights without and with shadows. Each frame, cull must run first: it drops disposed
 * lights, skips those with zero intensity or outside the camera frustum, refreshes each visible
 * light's matrices and eye-space values, and sorts them into an unshadowed and a shadowed list.
 * renderUnshadowedLights then draws the first list, while renderShadowedLights packs the shadowed
 * lights' square shadow maps into atlas passes, renders each pass's maps through the shadow system
 * and then lights them. Both draw paths share one vertex and index buffer built at construction.
 */
package engine.rendering.lighting;

import engine.rendering.etc.FastArrayList;
import engine.rendering.gl.culling.FrustumCuller;
import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.ShaderProgram;
import engine.rendering.gl.view.RenderView;
import engine.rendering.gl.view.ShadowView;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.shadow.Rectangle;
import engine.rendering.lighting.shadow.RectanglePacker;
import engine.rendering.lighting.shadow.ShadowSystem;
import engine.rendering.rt.RenderTargets;
import engine.rendering.util.MatrixUtils;
import engine.rendering.util.QuatUtils;
import engine.rendering.util.ScalarUtils;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import org.lwjgl.BufferUtils;
import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Quaternion;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

import static engine.rendering.util.TextureUtils.setActiveUnit;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;
import static org.lwjgl.opengl.GL32.*;

public class ConeLightRenderer {
    /**
     * Near distance of each shadow frustum; the far distance is the light's intensity, which also
     * serves as its culling radius.
     */
    private static final float SHADOW_NEAR_PLANE = 0.125f;

    private RenderTargets renderTargets;
    private ShadowSystem shadowSystem;

    /**
     * Cone mesh buffers created once in generateCone and shared by both VAOs; numIndices is the
     * count for every glDrawElements call.
     */
    private int vbo;
    private int ibo;
    private int numIndices;

    private UnshadowedShader unshadowedShader;
    private ShadowedShader shadowedShader;

    /**
     * Scratch buffer of 16 floats reused by uploadMatrix4 for every matrix upload.
     */
    private FloatBuffer matrixBuffer;

    private int unshadowedVAO;
    private int shadowedVAO;

    /**
     * Rotation part of the camera view matrix, refreshed at the start of each cull and used to
     * turn light directions into eye space.
     */
    private Matrix3f tempMatrix;

    /**
     * Double buffer for the light list: cull copies surviving lights from lights0 into lights1 and
     * then swaps them, so disposed lights drop out without removal from the middle of a list.
     */
    private FastArrayList<ConeLightImpl> lights0, lights1;
    /**
     * Lights chosen by the latest cull, kept until the next one.
     */
    private FastArrayList<ConeLightImpl> unshadowedLights, shadowedLights;

    /**
     * Packs the shadowed lights' square shadow maps into the shadow system's atlas, splitting them
     * into several passes when they do not all fit.
     */
    private RectanglePacker<ConeLightImpl> shadowMapPacker;

    public ConeLightRenderer(RenderTargets renderTargets, ShadowSystem shadowSystem, String shaderPath, int subdivisions) {
        this.renderTargets = renderTargets;
        this.shadowSystem = shadowSystem;

        // The cone buffers must exist before initShaders, because createVAO captures vbo and ibo
        // into each VAO.
        generateCone(subdivisions);
        initShaders(shaderPath + "lighting/cone/");

        tempMatrix = new Matrix3f();

        lights0 = new FastArrayList<>();
        lights1 = new FastArrayList<>();

        unshadowedLights = new FastArrayList<>();
        shadowedLights = new FastArrayList<>();

        // The packer's area equals the shadow atlas size, so the offsets it hands out are atlas
        // pixels.
        shadowMapPacker = new RectanglePacker<>(shadowSystem.getWidth(), shadowSystem.getHeight());
    }

    private void generateCone(int subdivisions) {
        ConeGenerator coneGenerator = new ConeGenerator();
        coneGenerator.create(subdivisions);

        // generate vbo
        vbo = glGenBuffers();
        glBindBuffer(GL_ARRAY_BUFFER, vbo);

        Vector3f[] positionData = coneGenerator.getPositions();
        // Three floats per vertex, matching the attribute layout declared in createVAO.
        FloatBuffer positionBuffer = BufferUtils.createFloatBuffer(positionData.length * 3);

        for (int i = 0; i < positionData.length; i++) {
            Vector3f p = positionData[i];
            positionBuffer.put(p.x).put(p.y).put(p.z);
        }

        // flip sets the limit to the floats written and rewinds, so glBufferData uploads exactly
        // the vertex data.
        positionBuffer.flip();
        glBufferData(GL_ARRAY_BUFFER, positionBuffer, GL_STATIC_DRAW);

        // generate ibo
        ibo = glGenBuffers();
        // A buffer object has no fixed type, so the indices can be uploaded through the array
        // target; createVAO later attaches this buffer as the element array buffer.
        glBindBuffer(GL_ARRAY_BUFFER, ibo);

        short[] indexData = coneGenerator.getIndices();
        ShortBuffer indexBuffer = BufferUtils.createShortBuffer(indexData.length);
        indexBuffer.put(indexData).flip();
        glBufferData(GL_ARRAY_BUFFER, indexBuffer, GL_STATIC_DRAW);

        // Indices are 16-bit, so every draw uses GL_UNSIGNED_SHORT.
        numIndices = indexData.length;
    }

    private void initShaders(String shaderPath) {
        unshadowedShader = new UnshadowedShader(shaderPath);
        // The shadowed variant also links the shadow system's sampling shader.
        shadowedShader = new ShadowedShader(shaderPath, shadowSystem.getShadowSampleShader());

        matrixBuffer = BufferUtils.createFloatBuffer(16);

        unshadowedVAO = unshadowedShader.createVAO();
        shadowedVAO = shadowedShader.createVAO();
    }

    /**
     * The light stays registered across frames until dispose is called, after which the next cull
     * drops it.
     */
    public ConeLight newLight() {
        ConeLightImpl l = new ConeLightImpl();
        lights0.add(l);
        return l;
    }

    /**
     * Forgets every registered light, disposed or not; handles returned earlier are then never
     * drawn.
     */
    public void clear() {
        lights0.clear();
    }

    public void cull(RenderView cameraView, ArrayList<View> result) {
        // Cache the 3x3 rotation of the camera view so update can turn directions into eye space.
        MatrixUtils.extract(cameraView.getViewMatrix(), tempMatrix);

        FrustumCuller culler = cameraView.getCuller();
        Matrix4f viewMatrix = cameraView.getViewMatrix();
        int minResolution = shadowSystem.getMinShadowResolution();
        int maxResolution = shadowSystem.getMaxPointLightResolution();

        unshadowedLights.clear();
        shadowedLights.clear();

        for (int i = 0; i < lights0.size(); i++) {
            ConeLightImpl cl = lights0.get(i);

            // only render if not disposed
            if (!cl.disposed) {
                // dispose filtering
                lights1.add(cl);

                // Intensity doubles as the light's range: it is the culling sphere's radius here
                // and the shadow far plane later.
                float intensity = cl.intensity;
                Vector4f position = cl.position;

                // only render if intensity > 0 && culling
                if (intensity > 0 && culler.sphereVisible(position, intensity)) {
                    // update stuff
                    cl.update(viewMatrix, tempMatrix);

                    if (!cl.shadowsEnabled)
                        unshadowedLights.add(cl);
                    else {
                        // update has to run first, because updateShadowResolution reads
                        // eyeSpacePosition and cosineCutoff and updateShadowMatrix reads
                        // normalizedDirection.
                        cl.updateShadowResolution(minResolution, maxResolution);
                        cl.updateShadowMatrix(cameraView);

                        // The light's shadow view is handed back to the caller with the other
                        // views found this frame.
                        result.add(cl.view);
                        shadowedLights.add(cl);
                    }
                }
            }
        }

        // Empty the old list before the swap so it begins the next cull as the empty target list.
        lights0.clear();
        FastArrayList<ConeLightImpl> temp = lights0;
        lights0 = lights1;
        lights1 = temp;
    }

    /**
     * Lays out the shadow maps of the lights chosen by the last cull.
     */
    public void packShadowMaps() {
        shadowMapPacker.pack(shadowedLights);
    }

    public void renderUnshadowedLights(RenderView view) {
        // bind shader
        unshadowedShader.bind();

        // set screenSize
        glUniform2f(unshadowedShader.screenSizeLocation, 1f / renderTargets.getWidth(), 1f / renderTargets.getHeight());

        // set constant matrices
        uploadMatrix4(view.getViewProjectionMatrix(), unshadowedShader.viewProjectionMatrixLocation);
        uploadMatrix4(view.getInverseProjectionMatrix(), unshadowedShader.inverseProjectionMatrixLocation);

        // enable stencil test
        glEnable(GL_STENCIL_TEST);

        // bind VAO
        glBindVertexArray(unshadowedVAO);

        // Each light takes two draws of its cone: a stencil pass that marks pixels, then a
        // lighting pass that only touches unmarked pixels and clears the stencil behind it.
        for (int j = 0; j < unshadowedLights.size(); j++) {
            ConeLightImpl l = unshadowedLights.get(j);

            // set objectMatrix
            uploadMatrix4(l.objectMatrix, unshadowedShader.objectMatrixLocation);

            // set uniform
            Vector4f p = l.eyeSpacePosition;
            glUniform3f(unshadowedShader.lightEyePositionLocation, p.x, p.y, p.z);

            Vector3f d = l.eyeSpaceDirection;
            glUniform3f(unshadowedShader.lightEyeDirectionLocation, d.x, d.y, d.z);

            glUniform3f(unshadowedShader.lightColorLocation, l.r, l.g, l.b);
            glUniform1f(unshadowedShader.lightIntensityLocation, l.intensity);
            glUniform1f(unshadowedShader.cosineCutoffLocation, l.cosineCutoff);
            glUniform1f(unshadowedShader.edgeDimmingLocation, l.edgeDimming);

            // do stencil pass
            glCullFace(GL_BACK);

            // Front faces that pass the depth test increment the stencil; the depth state here is
            // whatever was set before this call.
            glStencilFunc(GL_ALWAYS, 0, 0xFF);
            glStencilOp(GL_KEEP, GL_KEEP, GL_INCR);

            // Colour writes are off, so this draw only changes the stencil.
            glColorMask(false, false, false, false);

            // render
            glDrawElements(GL_TRIANGLES, numIndices, GL_UNSIGNED_SHORT, 0);

            // do render pass
            glCullFace(GL_FRONT);

            // Back faces are drawn only where the stencil is still 0, and every op writes zero, so
            // the stencil is reset for the next light.
            glStencilFunc(GL_EQUAL, 0, 0xFF);
            glStencilOp(GL_ZERO, GL_ZERO, GL_ZERO);

            glColorMask(true, true, true, true);

            // render
            glDrawElements(GL_TRIANGLES, numIndices, GL_UNSIGNED_SHORT, 0);
        }

        glDisable(GL_STENCIL_TEST);
    }

    public void renderShadowedLights(RenderView cameraView) {
        // bind shader
        shadowedShader.bind();

        // set screenSize
        glUniform2f(shadowedShader.screenSizeLocation, 1f / renderTargets.getWidth(), 1f / renderTargets.getHeight());

        // set constant matrices
        uploadMatrix4(cameraView.getViewProjectionMatrix(), shadowedShader.viewProjectionMatrixLocation);
        uploadMatrix4(cameraView.getInverseProjectionMatrix(), shadowedShader.inverseProjectionMatrixLocation);

        // pack shadow maps
        shadowMapPacker.pack(shadowedLights);
        // Each pass is a group of lights whose shadow maps fit in the atlas together; since all
        // passes share one atlas, a pass renders its maps first and draws its lights afterwards.
        int passes = shadowMapPacker.getNumPasses();

        for (int i = 0; i < passes; i++) {
            FastArrayList<ConeLightImpl> lights = shadowMapPacker.getPass(i);
            int numLights = lights.size();

            // render shadow maps
            shadowSystem.startShadowMapRendering(numLights);

            for (int j = 0; j < numLights; j++) {
                ConeLightImpl l = lights.get(j);
                // Each map is rendered into a requestedResolution square at the offset (x, y) that
                // the packer assigned.
                shadowSystem.renderShadowMap(l.x, l.y, l.requestedResolution, l.shadowBias, l.shadowSlopeBias, l.view);
            }

            // Runs the shadow system's prefilter step on the maps just rendered, before they are
            // sampled below.
            shadowSystem.prefilter();

            // bind lighting pass FBO
            renderTargets.bindAccumulationPassFBO();

            // bind shader
            shadowedShader.bind();

            // bind textures
            setActiveUnit(0);
            // Units 0 to 2 match the sampler units fixed in the ConeLightShader constructor.
            renderTargets.getGBuffer0().bind();

            setActiveUnit(1);
            renderTargets.getGBuffer1().bind();

            setActiveUnit(2);
            renderTargets.getDepthBuffer().bind();

            // Unit 3 matches the unit passed to uploadUniforms in ShadowedShader.
            shadowSystem.bindShadowMaps(3);

            setActiveUnit(0);

            // set states
            glEnable(GL_BLEND);
            // Additive blending sums the contributions of all lights in the accumulation target.
            glBlendFunc(GL_ONE, GL_ONE);

            glEnable(GL_CULL_FACE);
            glCullFace(GL_FRONT);

            glEnable(GL_DEPTH_TEST);
            // With GL_GREATER a cone face passes only where it lies behind the stored scene depth:
            // the stencil pass marks pixels where even the front face is behind the scene, and the
            // lighting pass then shades unmarked pixels whose scene surface lies in front of the
            // back face, that is, inside the cone.
            glDepthFunc(GL_GREATER);

            glEnable(GL_TEXTURE_CUBE_MAP_SEAMLESS);

            // disable depth writing
            glDepthMask(false);

            // enable stencil test
            glEnable(GL_STENCIL_TEST);

            // bind VAO
            glBindVertexArray(shadowedVAO);

            for (int j = 0; j < numLights; j++) {
                ConeLightImpl l = lights.get(j);

                // set objectMatrix
                uploadMatrix4(l.objectMatrix, shadowedShader.objectMatrixLocation);

                // set uniforms
                uploadMatrix4(l.inverseViewLightMatrix, shadowedShader.inverseViewLightMatrixLocation);
                // Atlas offset and size reach the shader as fractions of the atlas: for a
                // 2048-wide atlas, x = 512 and a resolution of 256 give an offset of 0.25 and a
                // size of 0.125.
                glUniform2f(shadowedShader.shadowOffsetLocation, (float) l.x / shadowSystem.getWidth(), (float) l.y / shadowSystem.getHeight());
                glUniform2f(shadowedShader.shadowResolutionLocation, (float) l.requestedResolution / shadowSystem.getWidth(), (float) l.requestedResolution / shadowSystem.getHeight());

                Vector4f p = l.eyeSpacePosition;
                glUniform3f(shadowedShader.lightEyePositionLocation, p.x, p.y, p.z);

                Vector3f d = l.eyeSpaceDirection;
                glUniform3f(shadowedShader.lightEyeDirectionLocation, d.x, d.y, d.z);

                glUniform3f(shadowedShader.lightColorLocation, l.r, l.g, l.b);
                glUniform1f(shadowedShader.lightIntensityLocation, l.intensity);
                glUniform1f(shadowedShader.cosineCutoffLocation, l.cosineCutoff);
                glUniform1f(shadowedShader.edgeDimmingLocation, l.edgeDimming);

                // do stencil pass
                glCullFace(GL_BACK);

                // Same two-draw stencil scheme as for unshadowed lights: front faces mark, back
                // faces shade unmarked pixels and zero the stencil.
                glStencilFunc(GL_ALWAYS, 0, 0xFF);
                glStencilOp(GL_KEEP, GL_KEEP, GL_INCR);

                glColorMask(false, false, false, false);

                // render
                glDrawElements(GL_TRIANGLES, numIndices, GL_UNSIGNED_SHORT, 0);

                // do render pass
                glCullFace(GL_FRONT);

                glStencilFunc(GL_EQUAL, 0, 0xFF);
                glStencilOp(GL_ZERO, GL_ZERO, GL_ZERO);

                glColorMask(true, true, true, true);

                // render
                glDrawElements(GL_TRIANGLES, numIndices, GL_UNSIGNED_SHORT, 0);
            }

            // Restore default states so the next pass's shadow-map rendering and later rendering
            // start from them: stencil, blend, culling and depth test off, back-face culling,
            // GL_LESS and depth writes on.
            glDisable(GL_STENCIL_TEST);

            glDisable(GL_BLEND);

            glDisable(GL_CULL_FACE);
            glCullFace(GL_BACK);

            glDisable(GL_DEPTH_TEST);
            glDepthFunc(GL_LESS);
            glDepthMask(true);

            glDisable(GL_TEXTURE_CUBE_MAP_SEAMLESS);
        }

        // Resets the packer once all passes are drawn.
        shadowMapPacker.clear();
    }

    /**
     * LWJGL stores the 16 floats in column-major order, which is what OpenGL expects, so no
     * transpose is requested; the flip readies the buffer for reading.
     */
    private void uploadMatrix4(Matrix4f matrix, int uniform) {
        matrix.store(matrixBuffer);
        matrixBuffer.flip();
        glUniformMatrix4(uniform, false, matrixBuffer);
    }

    /**
     * Replaces the targets used for screen size, the accumulation FBO, the G-buffer textures and
     * the shadow resolution; the packer keeps its size because that depends only on the shadow
     * system.
     */
    public void setRenderTargets(RenderTargets renderTargets) {
        this.renderTargets = renderTargets;
    }

    /**
     * Concrete cone light that also serves as a packer rectangle: its square size is
     * requestedResolution, and the packer writes its atlas offset into x and y.
     */
    private class ConeLightImpl extends engine.rendering.lighting.ConeLight implements Rectangle {
        // variables
        private Vector3f normalizedDirection = new Vector3f();

        /**
         * Places and orients the cone mesh in world space; rebuilt in update.
         */
        private Matrix4f objectMatrix = new Matrix4f();
        private Vector4f eyeSpacePosition = new Vector4f();
        private Vector3f eyeSpaceDirection = new Vector3f();
        /**
         * Cosine of half the field of view; for fov 90 it is cos(45 degrees), about 0.707.
         */
        private float cosineCutoff;

        // shadow variables
        private boolean shadowsEnabled = false;
        /**
         * These shadow objects stay null until shadows are first enabled; see setShadowsEnabled.
         */
        private Vector3f up;
        private Vector3f target;
        private Matrix4f viewMatrix, projectionMatrix;
        private ShadowView view;
        /**
         * Maps camera eye-space positions into the light's clip space; built in
         * updateShadowMatrix.
         */
        private Matrix4f inverseViewLightMatrix;

        private int requestedResolution;
        private int x, y;

        /**
         * Set by dispose; the next cull leaves the light out of the list, so it is never drawn
         * again.
         */
        private boolean disposed = false;

        @Override
        public void dispose() {
            disposed = true;
        }

        @Override
        public boolean areShadowsEnabled() {
            return shadowsEnabled;
        }

        @Override
        public void setShadowsEnabled(boolean shadowsEnabled) {
            // A null viewMatrix shows that the shadow objects were never created; they are
            // allocated on the first enable and kept if shadows are turned off again.
            if (shadowsEnabled && viewMatrix == null) {
                target = new Vector3f();
                up = new Vector3f();
                viewMatrix = new Matrix4f();
                projectionMatrix = new Matrix4f();
                view = new ShadowView(viewMatrix, projectionMatrix, true);
                inverseViewLightMatrix = new Matrix4f();
            }

            this.shadowsEnabled = shadowsEnabled;
        }

        /**
         * Refreshes the per-frame values the draws need; viewMatrix is the camera view and
         * rotationMatrix its 3x3 rotation part, both taken from cull.
         */
        public void update(Matrix4f viewMatrix, Matrix3f rotationMatrix) {
            // update cosine cutoff
            cosineCutoff = (float) Math.cos(Math.toRadians(fov * 0.5f));

            // create object matrix
            normalizedDirection.set(direction).normalise();

            // The rotation turns +Z onto the light direction: the axis is their cross product and
            // the angle the arc cosine of their dot product. For direction (1, 0, 0) the axis is
            // (0, 1, 0) and the angle is 90 degrees.
            Vector3f f = new Vector3f(0, 0, 1);
            Vector3f v = new Vector3f();
            Vector3f.cross(f, normalizedDirection, v);
            float angle = (float) Math.acos(Vector3f.dot(f, normalizedDirection));

            Quaternion tempQuat = new Quaternion();
            QuatUtils.setFromAxis(tempQuat, v.x, v.y, v.z, angle);
            MatrixUtils.createMatrix(objectMatrix, tempQuat, position);

            // update eye space position and direction
            Matrix4f.transform(viewMatrix, position, eyeSpacePosition);
            // Uses only the rotation, so the direction is not shifted by the camera translation.
            Matrix3f.transform(rotationMatrix, normalizedDirection, eyeSpaceDirection);
        }

        public void updateShadowResolution(int min, int max) {
            // distance is how far the camera lies from the light's range sphere, clamped at 0
            // inside it. Example: screen height 1080, intensity 10, multiplier 1, fov 90 (cutoff
            // about 0.707) and an eye distance of 30 give distance 20, and 10800 / 14.14 is about
            // 763.7, stored as 763 if it lies within min and max. At distance 0 the float division
            // yields infinity, which then goes through the clamp.
            float distance = Math.max(0, eyeSpacePosition.length() - intensity);
            requestedResolution = (int) ScalarUtils.clamp((renderTargets.getHeight() * intensity * shadowSystem.getResolutionMultiplier()) / (cosineCutoff * distance), min, max);
        }

        public void updateShadowMatrix(RenderView cameraView) {
            // The look-at target is one unit along the normalized direction from the light.
            target.set(position.x + normalizedDirection.x, position.y + normalizedDirection.y, position.z + normalizedDirection.z);

            up.set(0, 1, 0);
            // A direction straight up or down would be parallel to a Y up vector, so Z is used
            // instead.
            if (normalizedDirection.x == 0 && normalizedDirection.z == 0)
                up.set(0, 0, 1);

            MatrixUtils.createLookAtMatrix(viewMatrix, new Vector3f(position), target, up);
            // Square aspect because the shadow map region is square; the far plane is the
            // intensity, the light's range.
            MatrixUtils.createPerspectiveMatrix(projectionMatrix, fov, 1, SHADOW_NEAR_PLANE, intensity);

            view.update(position.x, position.y, position.z, SHADOW_NEAR_PLANE, intensity);

            // LWJGL's mul(left, right, dest) gives left times right, so the result is projection
            // times light view times inverse camera view, applied right to left to eye-space
            // points.
            Matrix4f.mul(projectionMatrix, viewMatrix, inverseViewLightMatrix);
            Matrix4f.mul(inverseViewLightMatrix, cameraView.getInverseViewMatrix(), inverseViewLightMatrix);
        }

        @Override
        public int getWidth() {
            return requestedResolution;
        }

        @Override
        public int getHeight() {
            return requestedResolution;
        }

        @Override
        public void setOffset(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Shared base of both lighting programs: links the common vertex and fragment shaders with the
     * variant's extra shaders, fixes the G-buffer sampler units and caches uniform locations.
     */
    private abstract class ConeLightShader extends ShaderProgram {
        protected int screenSizeLocation;
        protected int viewProjectionMatrixLocation;
        protected int objectMatrixLocation;
        protected int inverseProjectionMatrixLocation;
        protected int lightEyePositionLocation;
        protected int lightEyeDirectionLocation;
        protected int lightIntensityLocation;
        protected int lightColorLocation;
        protected int cosineCutoffLocation;
        protected int edgeDimmingLocation;
        protected int positionLocation;

        public ConeLightShader(String shaderPath, Shader... shaders) {
            attachShader(new Shader(GL_VERTEX_SHADER, new File(shaderPath + "light.vert")));
            attachShader(new Shader(GL_FRAGMENT_SHADER, new File(shaderPath + "light.frag")));
            // Output 0 is bound to the fragment output named light before linking, which is when
            // such a binding takes effect.
            bindFragDataLocation(0, "light");

            for (int i = 0; i < shaders.length; i++)
                attachShader(shaders[i]);

            link();

            bind();
            // glUniform affects the bound program, hence the bind above; these units must match
            // the setActiveUnit calls in renderShadowedLights.
            glUniform1i(getUniformLocation("gBuffer0"), 0);
            glUniform1i(getUniformLocation("gBuffer1"), 1);
            glUniform1i(getUniformLocation("depthBuffer"), 2);

            // get locations of uniforms
            screenSizeLocation = getUniformLocation("screenSize");
            viewProjectionMatrixLocation = getUniformLocation("viewProjectionMatrix");
            objectMatrixLocation = getUniformLocation("objectMatrix");
            inverseProjectionMatrixLocation = getUniformLocation("inverseProjectionMatrix");

            lightEyePositionLocation = getUniformLocation("lightEyePosition");
            lightEyeDirectionLocation = getUniformLocation("lightEyeDirection");
            lightIntensityLocation = getUniformLocation("lightIntensity");
            lightColorLocation = getUniformLocation("lightColor");
            cosineCutoffLocation = getUniformLocation("cosineCutoff");
            edgeDimmingLocation = getUniformLocation("edgeDimming");

            // get locations of attributes
            positionLocation = getAttribLocation("position");
        }

        /**
         * Records the cone's position attribute (three tightly packed floats per vertex) and the
         * element buffer into a new VAO; needs vbo and ibo from generateCone.
         */
        public int createVAO() {
            int vao = glGenVertexArrays();
            glBindVertexArray(vao);

            glBindBuffer(GL_ARRAY_BUFFER, vbo);
            glEnableVertexAttribArray(positionLocation);
            glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 0, 0);

            glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, ibo);

            // Unbind so later buffer bindings do not change this VAO.
            glBindVertexArray(0);

            return vao;
        }
    }

    private class UnshadowedShader extends ConeLightShader {
        public UnshadowedShader(String shaderPath) {
            // Adds the fragment shader for lights without shadows.
            super(shaderPath, new Shader(GL_FRAGMENT_SHADER, new File(shaderPath + "no shadows.frag")));
        }
    }

    private class ShadowedShader extends ConeLightShader {
        private int inverseViewLightMatrixLocation;
        private int shadowOffsetLocation;
        private int shadowResolutionLocation;

        public ShadowedShader(String shaderPath, Shader shadowSampleShader) {
            super(shaderPath, new Shader(GL_FRAGMENT_SHADER, new File(shaderPath + "shadows.frag")), shadowSampleShader);

            // Shadow uniforms are set up for texture unit 3, the unit renderShadowedLights passes
            // to bindShadowMaps.
            shadowSystem.uploadUniforms(this, 3);

            inverseViewLightMatrixLocation = getUniformLocation("inverseViewLightMatrix");
            shadowOffsetLocation = getUniformLocation("shadowOffset");
            shadowResolutionLocation = getUniformLocation("shadowResolution");
        }
    }
}
