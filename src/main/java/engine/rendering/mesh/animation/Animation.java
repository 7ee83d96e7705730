package engine.rendering.mesh.animation;

import java.util.List;

import org.lwjgl.util.vector.Vector3f;

/**
 * A skeletal animation. Each {@link AnimatedModel} plays its own copies (the play position is per instance);
 * the keyframes are shared.
 */
public class Animation {
	
	private final String name;
	final float fps;
	final int frames;
	public boolean loop;
	
	/** Keyframes {frame, x, y, z} in frame order: index joint*2 holds the rotations, joint*2+1 the translations */
	private final List<List<float[]>> tracks;
	
	/** Play position, in frames */
	float time;
	boolean finished;
	
	public Animation(String name, float fps, int frames, boolean loop, List<List<float[]>> tracks) {
		this.name = name;
		this.fps = fps;
		this.frames = frames;
		this.loop = loop;
		this.tracks = tracks;
	}
	
	Animation(Animation a) {
		this(a.name, a.fps, a.frames, a.loop, a.tracks);
	}
	
	public String getName() {
		return name;
	}
	
	/** The current frame, from 0 */
	public int getCurrent() {
		return (int) time;
	}
	
	/** Sets the keyed rotation and translation of a joint at the play position (relative to its rest pose) */
	void sample(int joint, Vector3f rotation, Vector3f translation) {
		sample(tracks.get(joint * 2), rotation);
		sample(tracks.get(joint * 2 + 1), translation);
	}
	
	/** Interpolates linearly between the nearest keys around the play position, across the end when looping */
	private void sample(List<float[]> track, Vector3f out) {
		out.set(0, 0, 0);
		if (track.isEmpty())
			return;
		float[] a = null, b = null;
		float fa = 0, fb = 0;
		for (float[] k : track) {
			if (k[0] <= time) {
				a = k;
				fa = k[0];
			} else if (b == null) {
				b = k;
				fb = k[0];
			}
		}
		if (a == null) {
			a = loop ? track.get(track.size() - 1) : b;
			fa = loop ? a[0] - frames : fb;
		}
		if (b == null) {
			b = loop ? track.get(0) : a;
			fb = loop ? b[0] + frames : fa;
		}
		float s = fb > fa ? (time - fa) / (fb - fa) : 0;
		out.set(a[1] + (b[1] - a[1]) * s, a[2] + (b[2] - a[2]) * s, a[3] + (b[3] - a[3]) * s);
	}
	
}
