package engine.rendering.lighting;

import engine.rendering.gl.view.View;

/**
 * Renders geometry for shadow maps.
 */
public interface ShadowGeometryRenderer {
	/**
	 * Renders the scene geometry for a shadow view.
	 * @param view The view to which to render from.
	 */
	public void renderShadowGeometry(View view);
}
