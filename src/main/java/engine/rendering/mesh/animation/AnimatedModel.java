package engine.rendering.mesh.animation;

import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.mm3d.Mm3dPoint;
import engine.rendering.mesh.mm3d.ModelMM3D;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

/**
 * An instance of a skeletal MM3D model with its own animation state. Skinned on the CPU into its own meshes,
 * which are drawn with the current shader like any prefab (so in shadow passes too).
 */
public class AnimatedModel {
	
	private final ModelMM3D model;
	private final List<Animation> animations = new ArrayList<Animation>();
	private final List<Point> points = new ArrayList<Point>();
	private final BufferedPrefab mesh = new BufferedPrefab();
	private Animation current;
	private Animatable parent;
	
	/** Per joint: posed absolute matrix, and skinning matrix (posed absolute * inverse rest absolute) */
	private final Matrix4f[] absolute, skin;
	private boolean posed, skinned;
	
	private AnimatedModel(ModelMM3D model) {
		this.model = model;
		for (Animation a : model.animations)
			animations.add(new Animation(a));
		for (Mm3dPoint p : model.points)
			points.add(new Point(this, p));
		BufferedPrefab prefab = model.getPrefab();
		for (int g = 0; g < model.groupCorners.size(); g++)
			mesh.addModel(new BufferedMesh(model.groupCorners.get(g).length), prefab.materials.get(g), prefab.meshNames.get(g));
		absolute = new Matrix4f[model.jointParents.length];
		skin = new Matrix4f[absolute.length];
		current = animations.isEmpty() ? null : animations.get(0);
	}
	
	/** A new instance of the model, playing animation 0 */
	public static AnimatedModel fromMM3D(ModelMM3D model) {
		return new AnimatedModel(model);
	}
	
	public void setParent(Animatable parent) {
		this.parent = parent;
	}
	
	/**
	 * Advances the current animation by {@code delta} seconds. A looping animation starts over at its end, any
	 * other one holds its last frame. The parent hears of each frame change and of each end.
	 */
	public void updateAnimation(float delta) {
		Animation a = current;
		if (a == null || a.finished)
			return;
		int frame = a.getCurrent();
		a.time += delta * a.fps;
		boolean end = a.time >= a.frames;
		if (end && a.loop) {
			a.time %= a.frames;
		} else if (end) {
			a.time = a.frames - 1;
			a.finished = true;
		}
		posed = skinned = false;
		if (parent != null) {
			if (a.getCurrent() != frame)
				parent.onFrameChange();
			if (end)
				parent.onAnimationEnd(a);
		}
	}
	
	/** Draws the posed model with the current shader */
	public void draw(Matrix4f world) {
		if (!skinned) {
			pose();
			Vector3f[] positions = new Vector3f[model.vertices.length];
			Vector4f rest = new Vector4f(), v = new Vector4f();
			for (int i = 0; i < positions.length; i++) {
				Vector3f r = model.vertices[i];
				List<float[]> influences = model.influences.get(i);
				if (influences.isEmpty()) {
					positions[i] = r;
					continue;
				}
				float sum = 0;
				for (float[] in : influences)
					sum += in[1];
				positions[i] = new Vector3f();
				rest.set(r.x, r.y, r.z, 1);
				for (float[] in : influences) {
					Matrix4f.transform(skin[(int) in[0]], rest, v);
					float w = in[1] / sum;
					positions[i].translate(v.x * w, v.y * w, v.z * w);
				}
			}
			for (int g = 0; g < mesh.meshes.size(); g++)
				ModelMM3D.fillMesh(mesh.meshes.get(g), positions, model.groupCorners.get(g), model.groupUVs.get(g));
			skinned = true;
		}
		mesh.render(world);
	}
	
	/** Poses the joints for the current animation at its play position */
	private void pose() {
		if (posed)
			return;
		Vector3f rotation = new Vector3f(), translation = new Vector3f();
		for (int j = 0; j < skin.length; j++) {
			Matrix4f m = new Matrix4f(model.jointLocal[j]);
			if (current != null) {
				current.sample(j, rotation, translation);
				Matrix4f.mul(m, ModelMM3D.transform(translation, rotation), m);
			}
			int p = model.jointParents[j];
			absolute[j] = p < 0 ? m : Matrix4f.mul(absolute[p], m, m);
			skin[j] = Matrix4f.mul(absolute[j], model.jointInverse[j], skin[j]);
		}
		posed = true;
	}
	
	Matrix4f getSkinMatrix(int joint) {
		pose();
		return skin[joint];
	}
	
	public Animation getAnimation(String name) {
		for (Animation a : animations) {
			if (a.getName().equals(name))
				return a;
		}
		return null;
	}
	
	/** The animation at {@code index}, wrapping around past the last one */
	public Animation getAnimation(int index) {
		return animations.isEmpty() ? null : animations.get(index % animations.size());
	}
	
	public int getAnimationIndex(Animation animation) {
		return animations.indexOf(animation);
	}
	
	public Animation getCurrentAnimation() {
		return current;
	}
	
	/** Plays the animation from its first frame */
	public void setAnimation(Animation animation) {
		if (animation == null)
			return;
		current = animation;
		animation.time = 0;
		animation.finished = false;
		posed = skinned = false;
	}
	
	/** Plays the animation from its first frame unless it is the current one */
	public void setAnimationIfNotPlaying(Animation animation) {
		if (animation != current)
			setAnimation(animation);
	}
	
	public Point getPointByName(String name) {
		for (Point p : points) {
			if (p.point.name.equals(name))
				return p;
		}
		return null;
	}
	
}
