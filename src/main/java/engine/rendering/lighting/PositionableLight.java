package engine.rendering.lighting;

import org.lwjgl.util.vector.Vector4f;

/**
 * A type of {@link Light} which has a position and can cast shadows.
 */
public abstract class PositionableLight extends Light {
	/**
	 * The position of this light in world space.
	 */
	public Vector4f position;
	
	{
		// w = 1 marks a point, so the view matrix's translation applies when it is transformed to
		// eye space.
		position = new Vector4f(0, 0, 0, 1);
	}
	
	/**
	 * Sets whether this light's shadows should be enabled.
	 * @param shadowsEnabled Whether this light's shadows should be enabled.
	 */
	public abstract void setShadowsEnabled(boolean shadowsEnabled);
	
	/**
	 * Gets whether this light's shadows are enabled.
	 * @return True if this light's shadows are enabled.
	 */
	public abstract boolean areShadowsEnabled();
	
	/**
	 * Disposes of this light. The renderer stops using this light after this method has been called.
	 */
	public abstract void dispose();
}
