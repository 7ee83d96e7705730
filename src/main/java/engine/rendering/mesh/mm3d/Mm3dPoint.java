package engine.rendering.mesh.mm3d;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * A point of an MM3D model, in model space (rest pose).
 */
public class Mm3dPoint {
	
	public final String name;
	
	/** Joint the point follows, -1 for none */
	public int joint;
	
	private final Vector3f rotation, translation;
	
	public Mm3dPoint(String name, int joint, Vector3f rotation, Vector3f translation) {
		this.name = name;
		this.joint = joint;
		this.rotation = rotation;
		this.translation = translation;
	}
	
	public Vector3f getPosition() {
		return new Vector3f(translation);
	}
	
	/**
	 * Returns a new matrix holding the rest transform of the point (translation * rotation).
	 */
	public Matrix4f getOffsetMatrix() {
		return ModelMM3D.transform(translation, rotation);
	}
	
}
