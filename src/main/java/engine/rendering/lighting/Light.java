package engine.rendering.lighting;

import org.lwjgl.util.vector.Vector3f;

/**
 * Base of all lights: a linear HDR color and an intensity, which is the range of point and cone lights.
 */
public abstract class Light {
	public float r = 1, g = 1, b = 1;
	public float intensity = 1;
	
	public void setColor(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
	
	public void setColor(Vector3f color) {
		setColor(color.x, color.y, color.z);
	}
}
