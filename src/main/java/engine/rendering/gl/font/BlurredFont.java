/*
 * Draws text with a drop shadow: a blurred copy of the font in black at a diagonal offset, then
 * the sharp font in white on top.
 */
package engine.rendering.gl.font;

import engine.rendering.RenderingPipeline;

import java.awt.Color;
import java.awt.Font;

public class BlurredFont {
	public GLFont font;
	public GLFont blurredFont;
	private float offset;
	
	public BlurredFont(Font f, int blur, float offset) {
		GLFont.FONT_BLUR = blur;
		this.blurredFont = new GLFont(f);
		// Reset to zero so the sharp font and any later GLFont are built without blur.
		GLFont.FONT_BLUR = 0;
		this.font = new GLFont(f);
		this.offset = offset;
	}
	
	public void renderText(float x, float y, String text) {
		RenderingPipeline.draw_set_color(Color.BLACK);
		blurredFont.renderText(x+offset, y+offset, ChatColor.stripColor(text) );
		RenderingPipeline.draw_set_color(Color.WHITE);
		font.renderText(x, y, text);
	}
}
