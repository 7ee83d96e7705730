/*
 * Builds the geometry-pass program with position, normal and texture-coordinate inputs and three
 * color outputs, then reads its matrix, material and sampler uniforms. TransparencyShader extends
 * it and relies on the program being linked when this constructor returns, since it binds the
 * program to set its alpha test.
 */
package engine.rendering.shader;

import engine.rendering.gl.shader.GameShader;
import engine.rendering.gl.shader.Shader;

import java.io.File;

import org.lwjgl.opengl.GL20;

/**
 * Geometry pass shader: writes albedo and specular intensity (gBuffer0), the encoded view space normal and gloss
 * (gBuffer1) and the emissive light (accumulation).
 */
public class RenderShader extends GameShader {
	
	public RenderShader() {
		attachShader(new Shader(GL20.GL_VERTEX_SHADER, new File("res/shaders/engine/render/render.vert")));
		attachShader(new Shader(GL20.GL_FRAGMENT_SHADER, new File("res/shaders/engine/render/render.frag")));
		bindAttribLocation(positionLocation, "in_Position");
		bindAttribLocation(normalLocation, "in_Normal");
		bindAttribLocation(texCoordsLocation, "in_TexCoords");
		// Each output name is tied to a color number, which selects the draw buffer it writes:
		// gBuffer0 to 0, gBuffer1 to 1 and accumulation to 2. Renaming an output in render.frag
		// without changing these calls leaves it unbound.
		bindFragDataLocation(0, "gBuffer0");
		bindFragDataLocation(1, "gBuffer1");
		bindFragDataLocation(2, "accumulation");
		link();
		
		// Only the per-vertex color is disabled; unlike the unlit shaders, normals are bound as an
		// attribute here.
		colorLocation = -1;
		projectionMatrixLocation = getUniformLocation("projectionMatrix");
		viewMatrixLocation = getUniformLocation("viewMatrix");
		normalMatrixLocation = getUniformLocation("normalMatrix");
		modelWorldMatrixLocation = getUniformLocation("worldMatrix");
		modelNormalMatrixLocation = getUniformLocation("worldNormalMatrix");
		pipelineColorLocation = getUniformLocation("pipelineColor");
		modelColorLocation = getUniformLocation("modelColor");
		emissiveLocation = getUniformLocation("emissive");
		specularityLocation = getUniformLocation("specularity");
		glossLocation = getUniformLocation("gloss");
		textureDiffuse = getUniformLocation("sampler_diffuse");
		textureNormal = getUniformLocation("sampler_normal");
	}
}
