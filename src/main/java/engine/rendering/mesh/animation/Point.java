package engine.rendering.mesh.animation;

import engine.rendering.mesh.mm3d.Mm3dPoint;

import org.lwjgl.util.vector.Matrix4f;

/**
 * A point of an {@link AnimatedModel}, following its joint.
 */
public class Point {
	
	private final AnimatedModel model;
	final Mm3dPoint point;
	
	Point(AnimatedModel model, Mm3dPoint point) {
		this.model = model;
		this.point = point;
	}
	
	/**
	 * Returns a new matrix holding the point's model-space transform in the current pose.
	 */
	public Matrix4f getAbsoluteMatrix() {
		Matrix4f m = point.getOffsetMatrix();
		return point.joint < 0 ? m : Matrix4f.mul(model.getSkinMatrix(point.joint), m, m);
	}
	
}
