/*
 * Static helpers for LWJGL vectors: componentwise arithmetic, exact equality, length and distance,
 * dot and cross products, normalisation, interpolation, and 2D angle helpers whose y axis points
 * down. Most methods allocate and return a new vector and leave their arguments unchanged; lerp
 * instead writes into a caller-supplied result.
 */
package engine.rendering.util;

import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

/**
 * Library for handling vector math. 
 */
public class VectorMath {
    /**
     * The private constructor prevents instantiation.
     */
    private VectorMath() {}
    
    /**
     * t=0 gives v0 and t=1 gives v1, e.g. x values 0 and 8 with t=0.25 give 2. result may be v0 or
     * v1, since every component is computed before set is called.
     */
    public static Vector3f lerp(Vector3f v0, Vector3f v1, float t, Vector3f result) {
        float oneMinusT = 1.0f - t;

        result.set(v0.x * oneMinusT + v1.x * t,
                   v0.y * oneMinusT + v1.y * t,
                   v0.z * oneMinusT + v1.z * t);

        return result;
    }
	
    /**
     * The comparison is exact, with no tolerance, so NaN components never match while 0.0 matches
     * -0.0.
     */
    public static boolean equals(Vector2f v1, Vector2f v2) {
        if (v1.x == v2.x && v1.y == v2.y) {
            return true;
        }
        return false;
    }
    
	public static boolean equals(Vector3f v1, Vector3f v2) {
		if (v1.x == v2.x && v1.y == v2.y && v1.z == v2.z) {
			return true;
		}
		return false;
	}
	
	public static boolean equals(Vector4f v1, Vector4f v2) {
		if (v1.x == v2.x && v1.y == v2.y && v1.z == v2.z && v1.w == v2.w) {
			return true;
		}
		return false;
	}
	
	/**
	 * Computed as the distance from a freshly allocated origin.
	 */
	public static float getMagnitude(Vector3f vector) {
        return (float) Math.sqrt(getDistanceSquared(new Vector3f(0, 0, 0), vector));
	}

	/**
	 * Returns the distance between 2 points.
	 */
	public static float getDistance(Vector3f left, Vector3f right) {
        return (float)Math.sqrt(getDistanceSquared(left, right));
	}

	public static float dot(Vector3f left, Vector3f right) {
		return (left.x * right.x + left.y * right.y + left.z * right.z);
	}

	/**
	 * The right-handed cross product, e.g. (1,0,0)×(0,1,0) gives (0,0,1).
	 */
	public static Vector3f cross(Vector3f left, Vector3f right) {
		return new Vector3f(
				left.y * right.z - left.z * right.y,
				left.z * right.x - left.x * right.z,
				left.x * right.y - left.y * right.x);
	}

	/**
	 * Componentwise product, not a dot or cross product.
	 */
	public static Vector3f mult(Vector3f left, Vector3f right) {
		Vector3f v = new Vector3f();
		v.x = left.x * right.x;
		v.y = left.y * right.y;
		v.z = left.z * right.z;
		return v;
	}

	/**
	 * Multiplies the given vector by a scalar.
	 */
	public static Vector3f mult(Vector3f vector, float scale) {
		Vector3f v = new Vector3f();
		v.x = vector.x * scale;
		v.y = vector.y * scale;
		v.z = vector.z * scale;
		return v;
	}

	public static Vector3f add(Vector3f left, Vector3f right) {
		Vector3f v = new Vector3f();
		v.x = left.x + right.x;
		v.y = left.y + right.y;
		v.z = left.z + right.z;
		return v;
	}

	public static Vector3f add(Vector3f left, float amount) {
		Vector3f v = new Vector3f();
		v.x = left.x + amount;
		v.y = left.y + amount;
		v.z = left.z + amount;
		return v;
	}

	public static Vector3f sub(Vector3f left, Vector3f right) {
		Vector3f v = new Vector3f();
		v.x = left.x - right.x;
		v.y = left.y - right.y;
		v.z = left.z - right.z;
		return v;
	}

	public static Vector3f sub(Vector3f left, float amount) {
		Vector3f v = new Vector3f();
		v.x = left.x - amount;
		v.y = left.y - amount;
		v.z = left.z - amount;
		return v;
	}

	/**
	 * The zero vector returns zero instead of dividing by a zero magnitude, e.g. (3,0,4) has
	 * magnitude 5 and becomes (0.6,0,0.8).
	 */
	public static Vector3f normalize(Vector3f vector) {
		if (vector.x == 0 && vector.y == 0 && vector.z == 0) {
			return new Vector3f(0, 0, 0);
		} else {
            float imag = 1.0f / getMagnitude(vector);
            return mult(vector, imag);
		}
	}

	public static boolean isZero(Vector3f vector) {
		if (vector.x == 0 &&
				vector.y == 0 &&
				vector.z == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reads only the first three elements; a shorter array throws.
	 */
	public static boolean isZero(float[] vector) {
		return isZero(vector[0], vector[1], vector[2]);
	}
	
	public static boolean isZero(float vectorX, float vectorY, float vectorZ) {
		if (vectorX == 0 &&
			vectorY == 0 &&
			vectorZ == 0) {
			return true;
		}
		return false;
	}

	public static String toString(Vector3f vector) {
		return "(" + vector.x + ", " + vector.y + ", " + vector.z + ")";
	}

	/*
	 * --- 3D MATH ---
	 */

	public static float getDistanceSquared(Vector3f left, Vector3f right) {
		// Allocates a temporary difference vector on each call.
		Vector3f vector = sub(left, right);
		return vector.x * vector.x + vector.y * vector.y + vector.z * vector.z;
	}

	/*
	 * --- 2D MATH ---
	 */

	public static float point_direction(float x1, float y1, float x2, float y2) {
		// atan2(y1-y2, x2-x1) gives the angle in radians from point 1 to point 2 with y flipped,
		// e.g. (0,0) to (1,-1) gives π/4. The lengthdir helpers take degrees, so convert before
		// combining them.
		return (float)Math.atan2(y1 - y2, -(x1 - x2));
	}

	public static float lengthdir_x(float length, float angle) {
		return (float)(Math.cos(degtorad(angle)) * length);
	}

	public static float lengthdir_y(float length, float angle) {
		// The sine is negated to match the flipped y axis, e.g. length 10 at 90 degrees gives -10.
		return (float)(-Math.sin(degtorad(angle)) * length);
	}

	public static float point_distance(float x1, float y1, float x2, float y2) {
		return (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public static float point_distance_3d(
			float x1, float y1, float z1,
			float x2, float y2, float z2) {
		return (float)Math.sqrt(
				(x1 - x2) * (x1 - x2) +
				(y1 - y2) * (y1 - y2) +
				(z1 - z2) * (z1 - z2));
	}

	/**
	 * Uses 3.14159 for pi, so results differ slightly from Math.toRadians.
	 */
	private static float degtorad(float degrees) {
        return ((degrees * 3.14159f) / 180f);
	}

	private static float radtodeg(float rad) {
        return ((rad * 180f) / 3.14159f);
	}
	
	/*
     * Convert javax.vecmath.Vector3f to org.lwjgl.util.vector.Vector3f.
     */
    
    public static Vector3f getVector(javax.vecmath.Vector3f p) {
        // Copies the components into a new LWJGL vector.
        return new Vector3f(p.x, p.y, p.z);
    }
    
    /**
     * Same formula as lerp but always allocates; d outside 0..1 extrapolates past the endpoints.
     */
    public static Vector3f tween(Vector3f v1, Vector3f v2, float d) {
        Vector3f ret = new Vector3f();
        
        ret.x = v1.x + ((v2.x-v1.x) * d);
        ret.y = v1.y + ((v2.y-v1.y) * d);
        ret.z = v1.z + ((v2.z-v1.z) * d);
        
        return ret;
        
    } // tween()
    
    /**
     * Returns b minus b1, pointing from b1 to b, unnormalised.
     */
    public static Vector3f getDirection(Vector3f b1, Vector3f b) {
        float xdn = b.getX() - b1.getX();
        float ydn = b.getY() - b1.getY();
        float zdn = b.getZ() - b1.getZ();
        
        return new Vector3f(xdn, ydn, zdn);
        
    } // getDirection()
}
