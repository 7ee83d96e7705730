/*
 * Holds the settings a cone light is drawn with: its direction, opening angle in degrees, edge
 * dimming and shadow-map depth biases.
 */
package engine.rendering.lighting;

import org.lwjgl.util.vector.Vector3f;

public abstract class ConeLight extends PositionableLight {
    public Vector3f direction = new Vector3f(0, 0, 1);
    public float fov = 90;
    public float edgeDimming = 1;

    // shadow map stuff
    public float shadowBias = 5;
    public float shadowSlopeBias = 5;
}
