package engine.rendering.util;

import java.nio.FloatBuffer;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Quaternion;
import org.lwjgl.util.vector.ReadableVector3f;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.WritableVector3f;

/**
 * Matrix helpers. Matrices follow the GL conventions: column-major, the camera looks down -Z.
 */
public class MatrixUtils {
	
	/**
	 * An orthographic projection. Note the order left, right, top, bottom: top=0 and bottom=height give a y-down projection.
	 */
	public static Matrix4f createOrthographicMatrix(Matrix4f dest, float left, float right, float top, float bottom, float near, float far) {
		dest.setZero();
		dest.m00 = 2 / (right - left);
		dest.m11 = 2 / (top - bottom);
		dest.m22 = -2 / (far - near);
		dest.m30 = -(right + left) / (right - left);
		dest.m31 = -(top + bottom) / (top - bottom);
		dest.m32 = -(far + near) / (far - near);
		dest.m33 = 1;
		return dest;
	}
	
	/**
	 * A perspective projection like gluPerspective, with the vertical field of view in degrees.
	 */
	public static Matrix4f createPerspectiveMatrix(Matrix4f dest, float fov, float aspect, float near, float far) {
		float f = (float) (1 / Math.tan(Math.toRadians(fov) / 2));
		dest.setZero();
		dest.m00 = f / aspect;
		dest.m11 = f;
		dest.m22 = (far + near) / (near - far);
		dest.m23 = -1;
		dest.m32 = 2 * far * near / (near - far);
		return dest;
	}
	
	/**
	 * A view matrix like gluLookAt.
	 */
	public static Matrix4f createLookAtMatrix(Matrix4f dest, Vector3f eye, Vector3f target, Vector3f up) {
		Vector3f f = Vector3f.sub(target, eye, null);
		f.normalise();
		Vector3f s = Vector3f.cross(f, up, null);
		s.normalise();
		Vector3f u = Vector3f.cross(s, f, null);
		
		dest.setIdentity();
		dest.m00 = s.x;
		dest.m10 = s.y;
		dest.m20 = s.z;
		dest.m01 = u.x;
		dest.m11 = u.y;
		dest.m21 = u.z;
		dest.m02 = -f.x;
		dest.m12 = -f.y;
		dest.m22 = -f.z;
		dest.m30 = -Vector3f.dot(s, eye);
		dest.m31 = -Vector3f.dot(u, eye);
		dest.m32 = Vector3f.dot(f, eye);
		return dest;
	}
	
	/**
	 * A view matrix at {@code eye} looking along -{@code normal}.
	 */
	public static Matrix4f createViewMatrix(Vector3f eye, Vector3f normal) {
		Vector3f up = Math.abs(normal.z) > 0.999f ? new Vector3f(0, 1, 0) : new Vector3f(0, 0, 1);
		return createLookAtMatrix(new Matrix4f(), eye, Vector3f.sub(eye, normal, null), up);
	}
	
	/**
	 * Copies the upper left 3x3 of {@code src}.
	 */
	public static void extract(Matrix4f src, Matrix3f dest) {
		dest.m00 = src.m00;
		dest.m01 = src.m01;
		dest.m02 = src.m02;
		dest.m10 = src.m10;
		dest.m11 = src.m11;
		dest.m12 = src.m12;
		dest.m20 = src.m20;
		dest.m21 = src.m21;
		dest.m22 = src.m22;
	}
	
	/**
	 * The inverse transpose of the upper left 3x3 of {@code src}.
	 */
	public static void createNormalMatrix(Matrix4f src, Matrix3f dest) {
		extract(src, dest);
		dest.invert();
		dest.transpose();
	}
	
	/**
	 * Transforms the point {@code v} by {@code m} and divides by w. {@code dest} may be {@code v}.
	 */
	public static Vector3f mulProject(Vector3f v, Matrix4f m, Vector3f dest) {
		float x = m.m00 * v.x + m.m10 * v.y + m.m20 * v.z + m.m30;
		float y = m.m01 * v.x + m.m11 * v.y + m.m21 * v.z + m.m31;
		float z = m.m02 * v.x + m.m12 * v.y + m.m22 * v.z + m.m32;
		float w = m.m03 * v.x + m.m13 * v.y + m.m23 * v.z + m.m33;
		if (dest == null) {
			dest = new Vector3f();
		}
		dest.set(x / w, y / w, z / w);
		return dest;
	}
	
	/**
	 * A rotation by {@code rotation} followed by a translation.
	 */
	public static void createMatrix(Matrix4f dest, Quaternion rotation, ReadableVector3f translation) {
		Matrix3f r = new Matrix3f();
		QuatUtils.toMatrix(rotation, r);
		dest.setIdentity();
		dest.m00 = r.m00;
		dest.m01 = r.m01;
		dest.m02 = r.m02;
		dest.m10 = r.m10;
		dest.m11 = r.m11;
		dest.m12 = r.m12;
		dest.m20 = r.m20;
		dest.m21 = r.m21;
		dest.m22 = r.m22;
		dest.m30 = translation.getX();
		dest.m31 = translation.getY();
		dest.m32 = translation.getZ();
	}
	
	/**
	 * The lengths of the first three columns.
	 */
	public static void getScale(Matrix4f m, WritableVector3f dest) {
		dest.set(length(m.m00, m.m01, m.m02), length(m.m10, m.m11, m.m12), length(m.m20, m.m21, m.m22));
	}
	
	private static float length(float x, float y, float z) {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
	
	public static Vector3f getTranslation(Matrix4f m) {
		return new Vector3f(m.m30, m.m31, m.m32);
	}
	
	/**
	 * Loads 16 floats in column-major order.
	 */
	public static void fromFloatArray(Matrix4f dest, float[] values) {
		dest.load(FloatBuffer.wrap(values));
	}
}
