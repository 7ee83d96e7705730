package engine.rendering.util;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Quaternion;

public class QuatUtils {
	
	/**
	 * The rotation about X, then Y, then Z (angles in radians).
	 */
	public static void setFromEulerAngles(float x, float y, float z, Quaternion dest) {
		Quaternion qx = new Quaternion(), qy = new Quaternion(), qz = new Quaternion();
		setFromAxis(qx, 1, 0, 0, x);
		setFromAxis(qy, 0, 1, 0, y);
		setFromAxis(qz, 0, 0, 1, z);
		Quaternion.mul(qz, qy, dest);
		Quaternion.mul(dest, qx, dest);
	}
	
	/**
	 * The rotation about the axis (not necessarily normalised) by {@code angle} radians. A zero axis gives no rotation
	 * for small angles and a half turn about X otherwise.
	 */
	public static void setFromAxis(Quaternion dest, float x, float y, float z, float angle) {
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		if (length == 0) {
			if (Math.abs(angle) < Math.PI / 2) {
				dest.setIdentity();
			} else {
				dest.set(1, 0, 0, 0);
			}
			return;
		}
		float s = (float) Math.sin(angle / 2) / length;
		dest.set(x * s, y * s, z * s, (float) Math.cos(angle / 2));
	}
	
	public static void toMatrix(Quaternion q, Matrix3f dest) {
		float x = q.x, y = q.y, z = q.z, w = q.w;
		dest.m00 = 1 - 2 * (y * y + z * z);
		dest.m01 = 2 * (x * y + z * w);
		dest.m02 = 2 * (x * z - y * w);
		dest.m10 = 2 * (x * y - z * w);
		dest.m11 = 1 - 2 * (x * x + z * z);
		dest.m12 = 2 * (y * z + x * w);
		dest.m20 = 2 * (x * z + y * w);
		dest.m21 = 2 * (y * z - x * w);
		dest.m22 = 1 - 2 * (x * x + y * y);
	}
}
