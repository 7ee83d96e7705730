/*
 * Clamps value into [min, max]; if min exceeds max the result is min, and a NaN value stays NaN.
 */
package engine.rendering.util;

public class ScalarUtils {
	
	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
