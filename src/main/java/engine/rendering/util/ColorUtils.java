/*
 * Converts between AWT colours and vectors, and mixes two colours by a weight, clamping each
 * channel to the 0 to 1 range.
 */
package engine.rendering.util;

import java.awt.Color;

import org.lwjgl.util.vector.Vector3f;

public class ColorUtils
{

	// ========== Functions ==========

	public static Color blend(Color color1, Color color2, double ratio)
	{
		// ratio weights color1: 1 gives color1, 0 gives color2, and 0.25 takes a quarter of color1
		// and three quarters of color2.
		float r = (float) ratio;
		float ir = (float) 1.0 - r;

		float rgb1[] = new float[3];
		float rgb2[] = new float[3];

		// Only RGB is read, and the three-float Color constructor makes the result fully opaque.
		color1.getColorComponents(rgb1);
		color2.getColorComponents(rgb2);

		float nr = rgb1[0] * r + rgb2[0] * ir;
		float ng = rgb1[1] * r + rgb2[1] * ir;
		float nb = rgb1[2] * r + rgb2[2] * ir;
		// Clamping matters when ratio is outside 0 to 1, where the mix can fall below 0 or exceed
		// 1.
		if (nr < 0)
			nr = 0;
		if (ng < 0)
			ng = 0;
		if (nb < 0)
			nb = 0;
		if (nr > 1)
			nr = 1;
		if (ng > 1)
			ng = 1;
		if (nb > 1)
			nb = 1;

		return new Color(nr, ng, nb);
	}

	/**
	 * Creates a vector from a color
	 */
	public static Vector3f getVectorFromColor(Color c)
	{
		float[] cc = new float[3];
		c.getColorComponents(cc);
		return new Vector3f(cc[0], cc[1], cc[2]);
	}

}
