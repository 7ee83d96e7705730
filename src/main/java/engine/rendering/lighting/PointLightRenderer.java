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
import engine.rendering.util.ScalarUtils;
import engine.rendering.util.TextureUtils;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.EXTDepthBoundsTest;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Quaternion;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.*;
import static org.lwjgl.opengl.GL13.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;
import static org.lwjgl.opengl.GL32.*;

/**
 * Handles rendering of shadowed and unshadowed point lights.
 */
public class PointLightRenderer {
	/**
	 * Also uploaded to the shadowed shader as "near", so the shadow projections and the shader use
	 * the same near plane.
	 */
	private static final float SHADOW_NEAR_PLANE = 0.125f;
	
	private static final Vector3f ROT_X = new Vector3f(1, 0, 0);
	private static final Vector3f ROT_Y = new Vector3f(0, 1, 0);
	private static final Vector3f ROT_Z = new Vector3f(0, 0, 1);
	
	private RenderTargets renderTargets;
	private ShadowSystem shadowSystem;
	
	private boolean useDepthBounds;
	
	private int vbo;
	private int ibo;
	private int numIndices;
	
	private UnshadowedShader unshadowedShader;
	private ShadowedShader shadowedShader;
	private FloatBuffer matrixBuffer;
	
	private int unshadowedVAO;
	private int shadowedVAO;
	
	private int lookupCubeMap;
	
	private FastArrayList<PointLightImpl> lights0, lights1;
	
	private FastArrayList<PointLightImpl> unshadowedLights;
	private FastArrayList<PointLightImpl> shadowedLights;
	
	private RectanglePacker<PointLightImpl> shadowMapPacker;
	
	public PointLightRenderer(RenderTargets renderTargets, ShadowSystem shadowSystem, boolean useDepthBounds, int subdivisions, String shaderPath) {
		this.renderTargets = renderTargets;
		this.shadowSystem = shadowSystem;
		
		this.useDepthBounds = useDepthBounds;
		
		// Must run before initShaders, because createVAO binds vbo and ibo into each vertex array.
		generateSphere(subdivisions);
		initShaders(shaderPath + "lighting/point/");
		generateLookupCubeMap();
		
		// Create the light list
		lights0 = new FastArrayList<PointLightImpl>();
		lights1 = new FastArrayList<PointLightImpl>();
		
		unshadowedLights = new FastArrayList<PointLightImpl>();
		shadowedLights = new FastArrayList<PointLightImpl>();
		
		shadowMapPacker = new RectanglePacker<PointLightImpl>(shadowSystem.getWidth(), shadowSystem.getHeight());
	}
	
	private void generateSphere(int subdivisions) {
		SphereGenerator sphereGenerator = new SphereGenerator();
		sphereGenerator.create(subdivisions);

		// Generate a vbo and upload the positions
		vbo = glGenBuffers();
		glBindBuffer(GL_ARRAY_BUFFER, vbo);
		float[] positionData = sphereGenerator.getPositions();
		FloatBuffer positionBuffer = BufferUtils.createFloatBuffer(positionData.length);
		positionBuffer.put(positionData).flip();
		glBufferData(GL_ARRAY_BUFFER, positionBuffer, GL_STATIC_DRAW);
		
		// Generate a vbo and upload the indices
		ibo = glGenBuffers();
		// Buffer objects have no fixed type, so uploading through GL_ARRAY_BUFFER works; createVAO
		// binds this buffer as the element array. Indices are drawn as GL_UNSIGNED_SHORT, so the
		// sphere can have at most 65536 vertices.
		glBindBuffer(GL_ARRAY_BUFFER, ibo);
		short[] indexData = sphereGenerator.getIndices();
		ShortBuffer indexBuffer = BufferUtils.createShortBuffer(indexData.length);
		indexBuffer.put(indexData).flip();
		glBufferData(GL_ARRAY_BUFFER, indexBuffer, GL_STATIC_DRAW);
		
		numIndices = indexData.length;
	}
	
	private void initShaders(String shaderPath) {
		unshadowedShader = new UnshadowedShader(shaderPath);
		shadowedShader = new ShadowedShader(shaderPath, shadowSystem.getShadowSampleShader());
		
		matrixBuffer = BufferUtils.createFloatBuffer(16);
		
		unshadowedVAO = unshadowedShader.createVAO();
		shadowedVAO = shadowedShader.createVAO();
	}
	
	private void generateLookupCubeMap() {
		lookupCubeMap = glGenTextures();
		glBindTexture(GL_TEXTURE_CUBE_MAP, lookupCubeMap);
		
		glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
		glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_WRAP_R, GL_CLAMP_TO_EDGE);
		
		glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		
		int w = 512;
		// 512*512 texels times 4 channels gives 1,048,576 shorts, and the buffer is reused for all
		// six faces.
		ShortBuffer data = BufferUtils.createShortBuffer(w*w*4);
		for(int i = 0; i < 6; i++) {
			// Tile of this face in the shadow map
			short faceX = (byte)(i/2);
			short faceY = (byte)(i%2);
			
			// Each texel stores its coordinates on the face and the face's tile
			for(int y = 0; y < w; y++) {
				for(int x = 0; x < w; x++) {
					// x = 511 gives 65535, which casts to the short -1. Its bits, 0xFFFF, read
					// back as 1.0 under GL_UNSIGNED_SHORT. Tile indices are stored unscaled, so
					// the shader sees them as n/65535.
					data.put((short)(x * 65535 / (w - 1))).put((short)(y * 65535 / (w - 1))).put(faceX).put(faceY);
				}
			}
			// Resets the position to 0. Each face fills the buffer exactly, so the next face
			// overwrites it in place.
			data.flip();
			
			glTexImage2D(GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, GL_RGBA16, w, w, 0, GL_RGBA, GL_UNSIGNED_SHORT, data);
		}
	}
	
	/**
	 * Creates a new point light.
	 * @return A new point light.
	 */
	public PointLight newLight() {
		PointLightImpl l = new PointLightImpl();
		lights0.add(l);
		return l;
	}
	
	/**
	 * Removes all point lights from this renderer.
	 */
	public void clear() {
		// Reset the light count
		lights0.clear();
	}
	
	/**
	 * Culls all point lights against the frustum of the camera view.
	 * @param cameraView The view for which lights will be culled.
	 * @param result A list to which the shadow views of visible shadowed lights are added.
	 */
	public void cull(View cameraView, ArrayList<View> result) {
		FrustumCuller culler = cameraView.getCuller();
		Matrix4f viewMatrix = cameraView.getViewMatrix();
		int minResolution = shadowSystem.getMinShadowResolution();
		int maxResolution = shadowSystem.getMaxPointLightResolution();
		
		unshadowedLights.clear();
		shadowedLights.clear();
		
		// lights0 and lights1 are swapped at the end. A disposed light is not copied over, so it
		// leaves the renderer here.
		for(int i = 0; i < lights0.size(); i++) {
			PointLightImpl pl = lights0.get(i);
			if(!pl.disposed) {
				// Put the light in the next list and swap the lists at the end,
				// which drops disposed lights
				lights1.add(pl);
				
				// Check if the light is visible
				float intensity = pl.intensity;
				Vector4f position = pl.position;
				// Intensity doubles as the light radius: it sets the culling sphere, the
				// depth-bounds extent and the shadow far plane. A light with intensity 0 or less
				// stays in the list but is never drawn.
				if(intensity > 0 && culler.sphereVisible(position, intensity)) {
					// Update the light data and add it to a list
					pl.updateEyeSpacePosition(viewMatrix);
					// depthBoundsTemp exists only when useDepthBounds is set, so this guard must
					// stay.
					if(useDepthBounds) pl.updateDepthBounds(cameraView.getProjectionMatrix(), cameraView.getNearZ(), cameraView.getFarZ());
					
					if(pl.shadowsEnabled) {
						// Must run before updateViews, whose projection scale comes from the
						// usedArea set here.
						pl.updateShadowResolution(minResolution, maxResolution);
						pl.updateViews();
						
						// Six views per light, in face order 0..5. renderShadowedLights renders
						// them with the matching tile offsets.
						for(int j = 0; j < 6; j++) result.add(pl.views[j]);
						
						shadowedLights.add(pl);
					} else {
						unshadowedLights.add(pl);
					}
				}
			}
		}
		
		// Leaves the list that becomes lights1 empty for the next cull.
		lights0.clear();
		
		FastArrayList<PointLightImpl> temp = lights0;
		lights0 = lights1;
		lights1 = temp;
	}
	
	/**
	 * Packs the shadow maps of the shadowed lights onto the shadow system.
	 */
	public void packShadowMaps() {
		shadowMapPacker.pack(shadowedLights);
	}
	
	/**
	 * Renders all point lights with shadows disabled.
	 * @param view The view for which lights will be rendered.
	 */
	public void renderUnshadowedLights(RenderView view) {
		if(useDepthBounds) glEnable(EXTDepthBoundsTest.GL_DEPTH_BOUNDS_TEST_EXT);
		else glEnable(GL_STENCIL_TEST);
		
		unshadowedShader.bind();
		
		// Upload render target data and matrices
		glUniform2f(unshadowedShader.screenSizeLocation, 1f/renderTargets.getWidth(), 1f/renderTargets.getHeight());
		uploadMatrix4(view.getProjectionMatrix(), unshadowedShader.projectionMatrixLocation);
		uploadMatrix4(view.getInverseProjectionMatrix(), unshadowedShader.inverseProjectionMatrixLocation);
		
		// Bind the vertex array
		glBindVertexArray(unshadowedVAO);
		
		// Render all point lights
		for(int j = 0; j < unshadowedLights.size(); j++) {
			PointLightImpl l = unshadowedLights.get(j);
			
			// Upload light data
			Vector4f p = l.eyeSpacePosition;
			glUniform3f(unshadowedShader.lightEyePositionLocation, p.x, p.y, p.z);
			glUniform3f(unshadowedShader.lightColorLocation, l.r, l.g, l.b);
			glUniform1f(unshadowedShader.lightIntensityLocation, l.intensity);
			
			if(useDepthBounds) {
				EXTDepthBoundsTest.glDepthBoundsEXT(l.nearZ, l.farZ);
			} else {
				// Stencil mask for frontfaces
				glCullFace(GL_BACK);
				glStencilFunc(GL_ALWAYS, 0, 0xFF);
				// Front faces that pass the depth test raise the stencil value, and the second
				// pass excludes those pixels.
				glStencilOp(GL_KEEP, GL_KEEP, GL_INCR);
				glColorMask(false, false, false, false);

				// Render the light geometry for the stencil pass
				glDrawElements(GL_TRIANGLES, numIndices, GL_UNSIGNED_SHORT, 0L);
				
				// Stencil test for backfaces, clearing the mask
				glCullFace(GL_FRONT);
				// Only pixels left at 0 by the front-face pass are lit. ZERO for every outcome
				// clears the mask where the back faces cover, ready for the next light.
				glStencilFunc(GL_EQUAL, 0, 0xFF);
				glStencilOp(GL_ZERO, GL_ZERO, GL_ZERO);
				glColorMask(true, true, true, true);
			}

			// Render the light geometry
			glDrawElements(GL_TRIANGLES, numIndices, GL_UNSIGNED_SHORT, 0L);
		}
		
		if(useDepthBounds) glDisable(EXTDepthBoundsTest.GL_DEPTH_BOUNDS_TEST_EXT);
		else glDisable(GL_STENCIL_TEST);
	}
	
	/**
	 * Renders all shadowed point lights and renders their shadows.
	 * 
	 * <p>
	 * Point light shadow maps are rendered in a cubemap type projection to one large shadow map.
	 * @param cameraView The view for which lights will be rendered.
	 */
	public void renderShadowedLights(RenderView cameraView) {
		shadowedShader.bind();
		
		// Upload render target data and matrices
		uploadMatrix4(cameraView.getProjectionMatrix(), shadowedShader.projectionMatrixLocation);
		uploadMatrix4(cameraView.getInverseProjectionMatrix(), shadowedShader.inverseProjectionMatrixLocation);
		// Uniforms persist in the program, so these values stay valid when the program is bound
		// again for each pass below.
		uploadMatrix4(cameraView.getInverseViewMatrix(), shadowedShader.inverseViewMatrixLocation);
		glUniform2f(shadowedShader.screenSizeLocation, 1f/renderTargets.getWidth(), 1f/renderTargets.getHeight());
		
		// Arrange all of the shadow maps
		shadowMapPacker.pack(shadowedLights);
		int passes = shadowMapPacker.getNumPasses();
		
		for(int i = 0; i < passes; i++) {
			FastArrayList<PointLightImpl> lights = shadowMapPacker.getPass(i);
			int numLights = lights.size();
			
			// Render all shadow maps to the shadow system
			shadowSystem.startShadowMapRendering(numLights * 6);
			for(int j = 0; j < numLights; j++) {
				PointLightImpl l = lights.get(j);
				int resolution = l.requestedResolution;
				for(int k = 0; k < 6; k++) {
					// Face k goes to tile (k/2, k%2) of the light's 3x2 block. With resolution
					// 256, face 3 starts at (x+256, y+256).
					shadowSystem.renderShadowMap(l.x + k/2 * resolution, l.y + k%2 * resolution, resolution, l.shadowBias, l.shadowSlopeBias, l.views[k]);
				}
			}
			
			// Prefilter the shadow maps
			shadowSystem.prefilter();
			
			// Shadow map rendering ran in between, so the accumulation target and this program are
			// bound again before shading.
			renderTargets.bindAccumulationPassFBO();
			shadowedShader.bind();
			
			// Bind the render targets
			TextureUtils.setActiveUnit(0);
			renderTargets.getGBuffer0().bind();
			TextureUtils.setActiveUnit(1);
			renderTargets.getGBuffer1().bind();
			TextureUtils.setActiveUnit(2);
			renderTargets.getDepthBuffer().bind();
			TextureUtils.setActiveUnit(3);
			glBindTexture(GL_TEXTURE_CUBE_MAP, lookupCubeMap);
			shadowSystem.bindShadowMaps(4);
			TextureUtils.setActiveUnit(0);
			
			// Configure the rendering defaults
			glEnable(GL_BLEND);
			// Additive blending sums each light into the accumulation target.
			glBlendFunc(GL_ONE, GL_ONE);
			glEnable(GL_CULL_FACE);
			glEnable(GL_DEPTH_TEST);
			// With GREATER, a light face passes only where it lies behind the stored scene depth.
			glDepthFunc(GL_GREATER);
			glDepthMask(false);
			// Depth clamping stops the near and far planes from clipping the sphere, so lights
			// crossing them are still drawn.
			glEnable(GL_DEPTH_CLAMP);
			
			if(useDepthBounds) {
				glEnable(EXTDepthBoundsTest.GL_DEPTH_BOUNDS_TEST_EXT);
				glCullFace(GL_FRONT);
			} else {
				glEnable(GL_STENCIL_TEST);
			}
			
			// Bind the vertex array
			glBindVertexArray(shadowedVAO);
			
			for(int j = 0; j < numLights; j++) {
				PointLightImpl l = lights.get(j);
				
				// Upload the shadow data
				glUniform2f(shadowedShader.shadowOffsetLocation, (float)l.x / shadowSystem.getWidth(), (float)l.y / shadowSystem.getHeight());
				glUniform2f(shadowedShader.shadowResolutionLocation, (float)l.requestedResolution / shadowSystem.getWidth(), (float)l.requestedResolution / shadowSystem.getHeight());
				glUniform1f(shadowedShader.marginLocation, l.usedArea);

				// Upload light data
				Vector4f worldPos = l.position;
				glUniform3f(shadowedShader.lightWorldPositionLocation, worldPos.x, worldPos.y, worldPos.z);
				Vector4f eyePos = l.eyeSpacePosition;
				glUniform3f(shadowedShader.lightEyePositionLocation, eyePos.x, eyePos.y, eyePos.z);
				glUniform3f(shadowedShader.lightColorLocation, l.r, l.g, l.b);
				glUniform1f(shadowedShader.lightIntensityLocation, l.intensity);

				if(useDepthBounds) {
					EXTDepthBoundsTest.glDepthBoundsEXT(l.nearZ, l.farZ);
				} else {
					// Stencil mask for frontfaces
					glCullFace(GL_BACK);
					// Same stencil scheme as in renderUnshadowedLights.
					glStencilFunc(GL_ALWAYS, 0, 0xFF);
					glStencilOp(GL_KEEP, GL_KEEP, GL_INCR);
					glColorMask(false, false, false, false);

					// Render the light geometry for the stencil pass
					glDrawElements(GL_TRIANGLES, numIndices, GL_UNSIGNED_SHORT, 0L);

					// Stencil test for backfaces, clearing the mask
					glCullFace(GL_FRONT);
					glStencilFunc(GL_EQUAL, 0, 0xFF);
					glStencilOp(GL_ZERO, GL_ZERO, GL_ZERO);
					glColorMask(true, true, true, true);
				}

				// Render the light geometry
				glDrawElements(GL_TRIANGLES, numIndices, GL_UNSIGNED_SHORT, 0L);
			}
			
			// Reset the rendering defaults
			if(useDepthBounds) glDisable(EXTDepthBoundsTest.GL_DEPTH_BOUNDS_TEST_EXT);
			else glDisable(GL_STENCIL_TEST);
			
			glDisable(GL_BLEND);
			glDisable(GL_CULL_FACE);
			glCullFace(GL_BACK);
			glDisable(GL_DEPTH_TEST);
			glDepthFunc(GL_LESS);
			glDepthMask(true);
			glDisable(GL_DEPTH_CLAMP);
		}
		
		// Reset the shadow map packer
		shadowMapPacker.clear();
	}
	
	/**
	 * Uploads the matrix to the given uniform.
	 * @param matrix The matrix to upload.
	 * @param uniform The uniform to which the matrix will be uploaded.
	 */
	private void uploadMatrix4(Matrix4f matrix, int uniform) {
		// Matrix4f.store writes column-major, hence transpose false. One buffer serves all
		// uploads.
		matrix.store(matrixBuffer);
		matrixBuffer.flip();
		glUniformMatrix4(uniform, false, matrixBuffer);
	}
	
	/**
	 * Sets the render targets that this renderer should use. This does not necessarily have to be
	 * the same render targets that were passed in through the constructor.
	 * @param renderTargets The render targets which this renderer should use.
	 */
	public void setRenderTargets(RenderTargets renderTargets){
		this.renderTargets = renderTargets;
	}
	
	private class PointLightImpl extends PointLight implements Rectangle {
		private Vector4f eyeSpacePosition;
		private Vector4f depthBoundsTemp;
		private float nearZ, farZ;
		
		private boolean shadowsEnabled;
		private Matrix4f projectionMatrix;
		private ShadowView[] views;
		
		private Vector3f tempVector;
		private Quaternion tempQuat;
		
		private int requestedResolution;
		private float usedArea;
		
		private int width, height;
		private int x, y;
		
		private boolean disposed;
		
		public PointLightImpl() {
			eyeSpacePosition = new Vector4f();
			// Allocated only when depth bounds are used; updateDepthBounds relies on it.
			if(useDepthBounds) depthBoundsTemp = new Vector4f();
			
			shadowsEnabled = false;
			disposed = false;
		}
		
		@Override
		public void dispose() {
			// Only marks the light; it is dropped during the next cull.
			disposed = true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean areShadowsEnabled() {
			return shadowsEnabled;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setShadowsEnabled(boolean shadowsEnabled) {
			// Allocated on first enable and kept when shadows are disabled, so toggling never
			// reallocates. All six views share one projection matrix.
			if(shadowsEnabled && projectionMatrix == null) {
				projectionMatrix = new Matrix4f();
				
				views = new ShadowView[6];
				for(int i = 0; i < 6; i++) {
					views[i] = new ShadowView(new Matrix4f(), projectionMatrix, true);
				}
				
				tempQuat = new Quaternion();
				tempVector = new Vector3f();
			}
			
			this.shadowsEnabled = shadowsEnabled;
		}
		
		private void updateEyeSpacePosition(Matrix4f viewMatrix) {
			Matrix4f.transform(viewMatrix, position, eyeSpacePosition);
		}
		
		/**
		 * Eye space looks down -Z, so z + intensity is the nearest point of the sphere and z -
		 * intensity the farthest. Each is clamped between the planes, projected, divided by w and
		 * mapped from NDC [-1,1] to depth [0,1]; NDC -1 gives 0.
		 */
		public void updateDepthBounds(Matrix4f projectionMatrix, float nearPlane, float farPlane) {
			// Calculate the near z
			depthBoundsTemp.set(eyeSpacePosition);
			depthBoundsTemp.z = clamp(depthBoundsTemp.z + intensity, -farPlane, -nearPlane);
			Matrix4f.transform(projectionMatrix, depthBoundsTemp, depthBoundsTemp);
			depthBoundsTemp.scale(1f/depthBoundsTemp.w);
			nearZ = clamp(depthBoundsTemp.z*0.5f + 0.5f, 0, 1);
			
			// Calculate the far z
			depthBoundsTemp.set(eyeSpacePosition);
			depthBoundsTemp.z = clamp(depthBoundsTemp.z - intensity, -farPlane, -nearPlane);
			Matrix4f.transform(projectionMatrix, depthBoundsTemp, depthBoundsTemp);
			depthBoundsTemp.scale(1f/depthBoundsTemp.w);
			farZ = clamp(depthBoundsTemp.z*0.5f + 0.5f, 0, 1);
		}
		
		private void updateShadowResolution(int min, int max) {
			// Distance from the camera to the sphere's surface, which is 0 when the camera is
			// inside and makes the quotient infinite. Example: height 1080, intensity 10,
			// multiplier 1 and distance 20 give 540 before clamping to [min, max].
			float distance = Math.max(0, eyeSpacePosition.length() - intensity);
			requestedResolution = (int)ScalarUtils.clamp(renderTargets.getHeight() * intensity * shadowSystem.getResolutionMultiplier() / distance, min, max);
			
			// Six square faces, laid out 3 wide and 2 high.
			width = requestedResolution * 3;
			height = requestedResolution * 2;
			
			// Fraction of each tile inside the margin. Resolution 256 with margin 4 gives 248/256
			// = 0.96875.
			usedArea = (float)(requestedResolution - shadowSystem.getMargin()*2) / (float)requestedResolution;
		}
		
		private void updateViews() {
			// A 90 degree square frustum covers one cube face, and the far plane equals the
			// radius.
			MatrixUtils.createPerspectiveMatrix(projectionMatrix, 90f, 1, SHADOW_NEAR_PLANE, intensity);
			
			// Scale the projection matrix to account for margin
			tempVector.set(usedArea, usedArea, 1);
			projectionMatrix.scale(tempVector);
			
			// Update the view matrices for all sides
			float quarter = (float)Math.toRadians(90.0);
			float half = quarter * 2f;
			// Face order must match the lookup cube map's tile layout.
			updateViewMatrix(views[0].getViewMatrix(), quarter, 0, half);
			updateViewMatrix(views[1].getViewMatrix(), -quarter, 0, half);
			updateViewMatrix(views[2].getViewMatrix(), 0, -quarter, 0);
			updateViewMatrix(views[3].getViewMatrix(), 0, quarter, 0);
			updateViewMatrix(views[4].getViewMatrix(), half, 0, half);
			updateViewMatrix(views[5].getViewMatrix(), 0, 0, half);
			
			// Update the views
			for(int i = 0; i < 6; i++) {
				views[i].update(
						position.x,
						position.y, 
						position.z, 
						SHADOW_NEAR_PLANE, 
						intensity);
			}
		}
		
		private void updateViewMatrix(Matrix4f viewMatrix, float yaw, float pitch, float roll) {
			viewMatrix.setIdentity();
			// Vector3f.set drops w. This builds light-to-world, then inverts it to get
			// world-to-view.
			tempVector.set(position);
			viewMatrix.translate(tempVector);
			
			viewMatrix.rotate(-yaw, ROT_Y).rotate(-pitch, ROT_X).rotate(-roll, ROT_Z).invert();
		}
		
		/**
		 * NaN fails both tests and returns min.
		 */
		private float clamp(float f, float min, float max) {
			if(f > max) return max;
			if(f > min) return f;
			return min;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public void setOffset(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}
	
	private abstract class PointLightShader extends ShaderProgram {
		protected int screenSizeLocation;
		protected int projectionMatrixLocation;
		protected int inverseProjectionMatrixLocation;
		
		protected int lightEyePositionLocation;
		protected int lightIntensityLocation;
		protected int lightColorLocation;
		
		protected int positionLocation;
		
		public PointLightShader(String shaderPath, Shader... shaders) {
			// bindFragDataLocation only takes effect at link, so it and the extra shaders must
			// come before link.
			attachShader(new Shader(GL_VERTEX_SHADER, new File(shaderPath + "light.vert")));
			attachShader(new Shader(GL_FRAGMENT_SHADER, new File(shaderPath + "light.frag")));
			bindFragDataLocation(0, "light");
			
			for(int i = 0; i < shaders.length; i++) attachShader(shaders[i]);
			
			link();
			
			// The program must be bound for glUniform1i to reach it.
			bind();

			// Bind render targets
			glUniform1i(getUniformLocation("gBuffer0"), 0);
			glUniform1i(getUniformLocation("gBuffer1"), 1);
			glUniform1i(getUniformLocation("depthBuffer"), 2);

			// Retrieve uniform locations
			screenSizeLocation = getUniformLocation("screenSize");
			projectionMatrixLocation = getUniformLocation("projectionMatrix");
			inverseProjectionMatrixLocation = getUniformLocation("inverseProjectionMatrix");

			lightEyePositionLocation = getUniformLocation("lightEyePosition");
			lightColorLocation = getUniformLocation("lightColor");
			lightIntensityLocation = getUniformLocation("lightIntensity");

			// Retrieve attrib locations
			positionLocation = getAttribLocation("position");
		}
		
		public int createVAO() {
			int vao = glGenVertexArrays();
			glBindVertexArray(vao);
			
			glBindBuffer(GL_ARRAY_BUFFER, vbo);
			glEnableVertexAttribArray(positionLocation);
			glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 0, 0L);
			
			// The element array binding is stored in the VAO, so draws only need to bind the VAO.
			glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, ibo);
			
			glBindVertexArray(0);
			return vao;
		}
	}
	
	private class UnshadowedShader extends PointLightShader {
		public UnshadowedShader(String shaderPath) {
			super(shaderPath, new Shader(GL_FRAGMENT_SHADER, new File(shaderPath + "no shadows.frag")));
		}
	}
	
	private class ShadowedShader extends PointLightShader {
		// Uniform locations
		private int inverseViewMatrixLocation;
		private int lightWorldPositionLocation;
		private int shadowOffsetLocation;
		private int shadowResolutionLocation;
		private int marginLocation;
		
		public ShadowedShader(String shaderPath, Shader shadowSampleShader) {
			super(shaderPath, new Shader(GL_FRAGMENT_SHADER, new File(shaderPath + "shadows.frag")), shadowSampleShader);
			
			// Bind render targets
			glUniform1i(getUniformLocation("lookupMap"), 3);
			// Unit 4 matches bindShadowMaps(4), and lookupMap at 3 matches the cube map bind.
			shadowSystem.uploadUniforms(this, 4);
			glUniform1f(getUniformLocation("near"), SHADOW_NEAR_PLANE);
			
			// Retrieve uniform locations
			inverseViewMatrixLocation = getUniformLocation("inverseViewMatrix");
			lightWorldPositionLocation = getUniformLocation("lightWorldPosition");
			shadowOffsetLocation = getUniformLocation("shadowOffset");
			shadowResolutionLocation = getUniformLocation("shadowResolution");
			marginLocation = getUniformLocation("margin");
		}
	}
}
