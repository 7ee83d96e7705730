package engine.rendering.gl.font;

import java.awt.Color;

/**
 * Colour codes for text: a colour's string is "\u00a7" and its code character,
 * and the text after it is drawn in that colour.
 */
public enum ChatColor {

	BLACK('0', 0x000000),
	GRAY('7', 0xAAAAAA),
	DARK_GRAY('8', 0x555555),
	LIGHT_BLUE('9', 0x5599FF),
	GREEN('a', 0x55FF55),
	AQUA('b', 0x55FFFF),
	RED('c', 0xFF5555),
	YELLOW('e', 0xFFFF55),
	WHITE('f', 0xFFFFFF);

	private final String code;
	private final Color color;

	private ChatColor(char code, int rgb) {
		this.code = "\u00a7" + code;
		this.color = new Color(rgb);
	}

	/**
	 * @param code - the two characters "\u00a7x"
	 * @return the colour with that code, WHITE for an unknown code
	 */
	public static ChatColor getChatColor(String code) {
		for (ChatColor c : values()) {
			if (c.code.equals(code)) {
				return c;
			}
		}
		return WHITE;
	}

	/**
	 * Removes every colour code from the text
	 */
	public static String stripColor(String text) {
		return text.replaceAll("\u00a7.", "");
	}

	public Color toColor() {
		return color;
	}

	@Override
	public String toString() {
		return code;
	}
}
