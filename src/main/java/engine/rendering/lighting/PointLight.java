/*
 * Positionable light with public shadow bias defaults: constant 64, slope 2.
 */
package engine.rendering.lighting;

public abstract class PointLight extends PositionableLight {
    public float shadowBias = 64.0f;
    public float shadowSlopeBias = 2.0f;
}
