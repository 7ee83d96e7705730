package engine.rendering.tween;

public class Tween
{

	// ========== Functions ==========

	public static float value(float left, float right, float tween)
	{
		return left + (right - left) * tween;
	}

	/**
	 * Angles in degrees, taken the shorter way round: 10 to 350 at 0.5 gives 360, not 180. The
	 * result may fall outside 0..360.
	 */
	public static float direction(float original, float desired, float tween)
	{
		// Shift original by whole turns until it is within 180 degrees of desired
		while (original - desired > 180)
		{
			original -= 360;
		}
		while (desired - original > 180)
		{
			original += 360;
		}
		return value(original, desired, tween);
	}
}
