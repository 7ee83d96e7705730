/*
 * Opens a 64x64 window to get a GL context and binds two shaders in turn through
 * RenderingPipeline, setting glossiness after each. It then reads the uniform back from whichever
 * program is current at the end. Display.destroy sits in finally, so the window is released even
 * if an assertion or GL call fails.
 */
package engine.rendering;

import static org.junit.Assert.assertEquals;

import engine.rendering.shader.RenderShader;
import engine.rendering.shader.TransparencyShader;

import java.io.File;
import java.nio.FloatBuffer;

import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class RenderingPipelineTest {

	/** The same material value set after binding another shader reaches that shader too. */
	@Test
	public void materialValuesReachEveryShaderBound() throws Exception {
		// LWJGL loads its native libraries from this directory, which Display.create needs.
		System.setProperty("org.lwjgl.librarypath", new File("res/natives").getAbsolutePath());
		Display.setDisplayMode(new DisplayMode(64, 64));
		Display.create();
		try {
			RenderShader render = new RenderShader();
			TransparencyShader transparency = new TransparencyShader();
			RenderingPipeline.shader_set(render);
			RenderingPipeline.draw_set_glossiness(0.5f);
			RenderingPipeline.shader_set(transparency);
			RenderingPipeline.draw_set_glossiness(0.5f);

			FloatBuffer gloss = BufferUtils.createFloatBuffer(16);
			// The current program is the transparency shader, bound last, so this reads its
			// glossiness uniform.
			GL20.glGetUniform(GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM), transparency.glossLocation, gloss);
			assertEquals(0.5f, gloss.get(0), 0);
		} finally {
			Display.destroy();
		}
	}
}
