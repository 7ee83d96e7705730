/*
 * Settings of a light that shines along one direction, with shadow distance, depth and bias
 * values; subclasses supply shadow toggling and disposal.
 */
package engine.rendering.lighting;

import org.lwjgl.util.vector.Vector3f;

public abstract class DirectionalLight extends Light {
    public Vector3f direction = new Vector3f(0, 0, -1);
    public float shadowDistance = 64;
    public float shadowDepth = 1024;

    // shadow map stuff
    public float shadowBias = 16;
    public float shadowSlopeBias = 2;

    public abstract void setShadowsEnabled(boolean shadowsEnabled);
    public abstract void dispose();
}
