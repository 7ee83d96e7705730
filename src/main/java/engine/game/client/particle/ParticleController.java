package engine.game.client.particle;

import engine.rendering.RenderingPipeline;

import java.util.ArrayList;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * Updates and draws the registered particle systems, once per frame on the render thread
 */
public class ParticleController {

	private ArrayList<ParticleSystem> systems = new ArrayList<ParticleSystem>();

	public void registerSystem(ParticleSystem s) {
		systems.add(s);
	}

	public void update() {
		for (ParticleSystem s : systems) {
			s.update(RenderingPipeline.delta);
		}
	}

	/**
	 * Called in the transparency pass with the particle shader bound
	 */
	public void render() {
		Matrix4f view = RenderingPipeline.camera_get().getViewMatrix();
		// the rows of the view rotation are the camera's axes in world space
		Vector3f right = new Vector3f(view.m00, view.m10, view.m20);
		Vector3f up = new Vector3f(view.m01, view.m11, view.m21);
		for (ParticleSystem s : systems) {
			s.render(right, up);
		}
	}

}
