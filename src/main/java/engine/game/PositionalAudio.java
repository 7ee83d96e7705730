/*
 * Plays a sound that fades with distance from the camera. The constructor places the entity and
 * starts a 3D stream at that spot, keeping its handle. Each tick then sets that stream's volume
 * from the camera distance, and destroy stops it.
 */
package engine.game;

import engine.rendering.RenderingPipeline;
import engine.rendering.gl.EditorCamera;
import engine.rendering.util.VectorMath;

import org.lwjgl.util.vector.Vector3f;

public class PositionalAudio extends Entity {

	private String source;

	private float range;
	
	public PositionalAudio(World world, Vector3f location, String audio, float range) {
		super(world);
		this.teleport(location);
		source = GameEngine.sound_play_3d_stream(audio, location.x, location.y, location.z,
				range, true, true);
		this.range = range;
	}

	@Override
	public void tick() {
		
		if (!RenderingPipeline.initialized()) {
			return;
		}
		float vol = 1f;
		
		EditorCamera cam = RenderingPipeline.camera_get();
		if (cam != null) {
			float cx = cam.getX();
			float cy = cam.getY();
			float cz = cam.getZ();

			float cd = VectorMath.getDistance(new Vector3f(this.position.x, position.y, position.z), new Vector3f(cx,
					cy, cz));
			// Volume falls linearly to zero at range, is clamped to 0..1, then squared. With range
			// 100 and distance 50: 1 - 0.5 = 0.5, squared is 0.25. At distance 100 or more it is
			// 0.
			vol = 1.0f - (cd / range);
			vol = Math.min(1.0f, Math.max(0.0f, vol));
			vol = vol*vol;
		}

		GameEngine.sound_system_get().setVolume(source, vol);
	}

	@Override
	public void destroy() {
		super.destroy();
		GameEngine.sound_stop(source);
	}
}
