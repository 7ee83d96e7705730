package engine.rendering;

import engine.rendering.gl.view.View;

/**
 * Scene objects drawn in the engine's opaque, shadow, transparent and 2D passes.
 */
public interface Renderable {

	public void render();

	public void render2D();

	/**
	 * Render the model for lighting shadow calculations.
	 */
	public void renderShadowGeometry(View camera);
	
	
	/*
	 * Renders transparent geometry, used in planar transparent surfaces like glass.
	 * 
	 */
	public void renderTransparentGeometry();
	
}
