/*
 * One full-screen pass combines the lit input with GBuffer 0, the depth buffer, the transparency
 * buffer, the sky box and, when an SSAO renderer was given to the constructor, the SSAO texture
 * and upsample score buffer. All colors and matrices are uploaded again on every call, so setter
 * changes take effect on the next frame. Output goes to a newly reserved RGBA16F buffer; the input
 * is freed afterwards. Texture units 0 to 6 are bound in process in the same order the shader's
 * samplers are fixed in its constructor.
 */
package engine.rendering.post;

import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.fullscreen.FullscreenShader;
import engine.rendering.gl.shader.fullscreen.FullscreenShaderResources;
import engine.rendering.gl.texture.SkyBox;
import engine.rendering.gl.view.RenderView;
import engine.rendering.rt.RenderTargets;
import engine.rendering.rt.RenderableTexture2D;
import engine.rendering.util.TextureUtils;

import java.io.File;
import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.util.vector.Matrix3f;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.GL_RGBA16F;

/**
 * Adds ambient light (with SSAO if enabled) to the lit scene, fills the sky with the sky box and composites the
 * transparency buffer on top.
 */
public class MergeProcessor implements PostProcessor {
	
	private MergeShader shader;
	private RenderTargets renderTargets;
	private SSAORenderer ssaoRenderer;
	
	private SkyBox skyBox;
	private Matrix3f skyBoxRotation = new Matrix3f();
	/**
	 * The sky box color defaults to white and the ambient color to black until their setters are
	 * called.
	 */
	private float skyR = 1, skyG = 1, skyB = 1;
	private float ambientR, ambientG, ambientB;
	
	/**
	 * This single 16-float buffer is reused for both the 3 by 3 and the 4 by 4 matrix uploads.
	 */
	private FloatBuffer matrixBuffer = BufferUtils.createFloatBuffer(16);
	
	public MergeProcessor(FullscreenShaderResources fsr, String shaderDirectory, SSAORenderer ssaoRenderer) {
		this.ssaoRenderer = ssaoRenderer;
		this.shader = new MergeShader(fsr, shaderDirectory);
	}
	
	@Override
	public RenderableTexture2D process(RenderView view, RenderableTexture2D input) {
		RenderableTexture2D output = renderTargets.reserveBuffer(GL_RGBA16F);
		output.bindFBO();
		glDisable(GL_DEPTH_TEST);
		glDisable(GL_BLEND);
		
		shader.bind();
		glUniform3f(shader.ambientColorLocation, ambientR, ambientG, ambientB);
		glUniform3f(shader.skyBoxColorLocation, skyR, skyG, skyB);
		// SSAO is on exactly when a renderer was passed to the constructor; units 5 and 6 are
		// bound only in that case.
		glUniform1i(shader.useSSAOLocation, ssaoRenderer != null ? 1 : 0);
		glUniform2f(shader.ppResolutionLocation, renderTargets.getPPWidth(), renderTargets.getPPHeight());
		
		matrixBuffer.clear();
		skyBoxRotation.store(matrixBuffer);
		// After storing the 3 by 3 matrix, flip leaves a limit of 9, so only those nine floats are
		// uploaded.
		matrixBuffer.flip();
		glUniformMatrix3(shader.skyBoxRotationLocation, false, matrixBuffer);
		matrixBuffer.clear();
		view.getInverseProjectionMatrix().store(matrixBuffer);
		matrixBuffer.flip();
		glUniformMatrix4(shader.inverseProjectionMatrixLocation, false, matrixBuffer);
		// No clear is needed here: the previous flip left position 0 and limit 16, enough room for
		// the second 4 by 4 matrix.
		view.getInverseViewMatrix().store(matrixBuffer);
		matrixBuffer.flip();
		glUniformMatrix4(shader.inverseViewMatrixLocation, false, matrixBuffer);
		
		TextureUtils.setActiveUnit(0);
		input.bind();
		TextureUtils.setActiveUnit(1);
		renderTargets.getGBuffer0().bind();
		TextureUtils.setActiveUnit(2);
		renderTargets.getDepthBuffer().bind();
		TextureUtils.setActiveUnit(3);
		renderTargets.getTransparencyBuffer().bind();
		TextureUtils.setActiveUnit(4);
		// When no sky box has been set, nothing is bound to unit 4 here.
		if (skyBox != null) {
			skyBox.bind();
		}
		if (ssaoRenderer != null) {
			TextureUtils.setActiveUnit(5);
			ssaoRenderer.getSSAOTexture().bind();
			TextureUtils.setActiveUnit(6);
			renderTargets.getUpsampleScoreBuffer().bind();
		}
		// Unit 0 is made active again so later texture calls in this and other processors go to
		// the unit they expect.
		TextureUtils.setActiveUnit(0);
		
		FullscreenShader.fullscreenPass();
		
		// The sky box is unbound from unit 4 after the pass, whether or not one was bound.
		TextureUtils.setActiveUnit(4);
		SkyBox.unbind();
		TextureUtils.setActiveUnit(0);
		
		// The input is freed only after the pass has read it.
		renderTargets.free(input);
		return output;
	}
	
	public void setSkyBox(SkyBox skyBox) {
		this.skyBox = skyBox;
	}
	
	public void setSkyBoxRotation(Matrix3f rotation) {
		this.skyBoxRotation = rotation;
	}
	
	public void setSkyBoxColor(float r, float g, float b) {
		skyR = r;
		skyG = g;
		skyB = b;
	}
	
	public void setAmbientColor(float r, float g, float b) {
		ambientR = r;
		ambientG = g;
		ambientB = b;
	}
	
	@Override
	public void setRenderTargets(RenderTargets renderTargets) {
		this.renderTargets = renderTargets;
	}
	
	@Override
	public boolean requiresGBuffer0() {
		return true;
	}
	
	@Override
	public boolean requiresGBuffer1() {
		return false;
	}
	
	@Override
	public boolean requiresTransparencyBuffer() {
		return true;
	}
	
	@Override
	public void dispose() {
		shader.delete();
	}
	
	private class MergeShader extends FullscreenShader {
		private int ambientColorLocation;
		private int skyBoxColorLocation;
		private int skyBoxRotationLocation;
		private int inverseProjectionMatrixLocation;
		private int inverseViewMatrixLocation;
		private int useSSAOLocation;
		private int ppResolutionLocation;
		
		private MergeShader(FullscreenShaderResources fsr, String shaderDirectory) {
			super(fsr, new Shader(GL_FRAGMENT_SHADER, new File(shaderDirectory + "merge.frag")));
			ambientColorLocation = getUniformLocation("ambientColor");
			skyBoxColorLocation = getUniformLocation("skyBoxColor");
			skyBoxRotationLocation = getUniformLocation("skyBoxRotation");
			inverseProjectionMatrixLocation = getUniformLocation("inverseProjectionMatrix");
			inverseViewMatrixLocation = getUniformLocation("inverseViewMatrix");
			useSSAOLocation = getUniformLocation("useSSAO");
			ppResolutionLocation = getUniformLocation("ppResolution");
			
			// The program must be bound for these glUniform1i calls to apply; the units set here
			// have to match the setActiveUnit order in process.
			bind();
			glUniform1i(getUniformLocation("color"), 0);
			glUniform1i(getUniformLocation("gBuffer0"), 1);
			glUniform1i(getUniformLocation("depthBuffer"), 2);
			glUniform1i(getUniformLocation("transparency"), 3);
			glUniform1i(getUniformLocation("skyBox"), 4);
			glUniform1i(getUniformLocation("ssao"), 5);
			glUniform1i(getUniformLocation("upsampleScore"), 6);
		}
	}
}
