/*
 * A single-line text input that registers for key events when built and deregisters in destroy. It
 * appends printable ASCII, drops the last character on backspace or delete, and draws a
 * half-transparent black box with the text and a blinking caret.
 */
package engine.game.client.menu;

import engine.game.GameEngine;
import engine.game.client.io.Typeable;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;

import java.awt.Color;

import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

/**
 * A one-line text field that takes the typed keys while its menu exists
 */
public class TextBox extends MenuComponent implements Typeable {

	public String text = "";

	public TextBox(int width, int height) {
		this.width = width;
		this.height = height;
		GameEngine.register_typeable(this);
	}

	@Override
	public void tick() {
	}

	@Override
	public void render2D() {
		Matrix4f mat = new Matrix4f();
		mat.translate(new Vector2f(getLeft(), y));
		mat.scale(new Vector3f(width, height, 1));
		RenderingPipeline.draw_set_color(Color.BLACK, .5f);
		Resources.unitQuad.render(mat, Resources.blankMaterial, RenderingPipeline.shader_get_current());
		RenderingPipeline.draw_set_color(Color.WHITE);
		// The caret toggles every 500 ms: an even count of half-seconds shows the underscore, and
		// an odd count hides it.
		boolean caret = System.currentTimeMillis() / 500 % 2 == 0;
		Resources.font_debug.renderText(getLeft() + 2, y, text + (caret ? "_" : ""));
	}

	@Override
	public void onKeyPressed(int keyCode) {
		// Keys are ignored while the console's rendering flag is set, so typing there does not
		// also fill this box.
		if (RenderingPipeline.console_get().rendering)
			return;
		char c = Keyboard.getEventCharacter();
		if (keyCode == Keyboard.KEY_BACK || keyCode == Keyboard.KEY_DELETE) {
			if (text.length() > 0)
				text = text.substring(0, text.length() - 1);
		} else if (c >= 32 && c <= 126) {
			// Only codes 32 to 126, space through tilde, get here, so keys like Enter add nothing.
			text += c;
		}
	}

	@Override
	public void onKeyReleased(int keyCode) {
	}

	@Override
	protected void destroy() {
		GameEngine.deregister_typeable(this);
	}

}
