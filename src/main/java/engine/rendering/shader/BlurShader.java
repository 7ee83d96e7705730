package engine.rendering.shader;

/**
 * 2D shader that blurs its texture. The texture size is set through the uniforms uTexWidth and uTexHeight.
 */
public class BlurShader extends UIShader {
	
	public BlurShader() {
		super("res/shaders/engine/blur/blur.frag");
	}
}
