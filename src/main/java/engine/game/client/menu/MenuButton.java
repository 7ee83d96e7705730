/*
 * Tracks hovering for a text button: each tick tests the mouse against the component's on-screen
 * rectangle, and the owning menu reads the hovered flag to decide whether a press calls onClick.
 */
package engine.game.client.menu;

import engine.game.GameEngine;
import engine.game.client.io.GameMouse;
import engine.rendering.Resources;
import engine.rendering.gl.font.GLFont;

/**
 * A clickable component. Its menu calls {@link #onClick()} on a left click while it is hovered.
 */
public abstract class MenuButton extends MenuComponent {

	protected String text;
	protected GLFont font = Resources.font_debug;
	protected boolean hovered;

	public MenuButton(String text) {
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public abstract void onClick();

	@Override
	public void tick() {
		GameMouse mouse = GameEngine.mouse_get();
		float left = getLeft();
		// Edges count as inside, so with centering on, x = 100 and width 40, the span is 80 to
		// 120.
		hovered = mouse.mouse_x >= left && mouse.mouse_x <= left + width && mouse.mouse_y >= y && mouse.mouse_y <= y + height;
	}

	@Override
	public void render2D() {
		font.renderText(getLeft(), y, text);
	}

}
