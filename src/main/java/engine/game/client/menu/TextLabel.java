/*
 * Shows a fixed line of text and sizes the component once, from the font's string width and size,
 * so centering uses the text's real extent.
 */
package engine.game.client.menu;

import engine.rendering.Resources;
import engine.rendering.gl.font.GLFont;

/**
 * A line of text; it may hold chat colour codes
 */
public class TextLabel extends MenuComponent {

	private GLFont font;
	private String text;

	public TextLabel(String text) {
		this(Resources.font_debug, text);
	}

	public TextLabel(GLFont font, String text) {
		this.font = font;
		this.text = text;
		width = font.getStringWidth(text);
		height = font.getSize();
	}

	@Override
	public void tick() {
	}

	@Override
	public void render2D() {
		font.renderText(getLeft(), y, text);
	}

}
