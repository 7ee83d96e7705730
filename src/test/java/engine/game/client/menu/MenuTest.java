/*
 * Checks that a left click reaches a menu button under the mouse and that an open Message stops
 * it. setUp gives the button image a 256x40 size, places one button at (16, 256) and puts the
 * mouse at (40, 270). setPressed writes the private left-button flag by reflection, so tick sees a
 * press without real input. tearDown clears that flag and Message.open so neither carries into the
 * next test.
 */
package engine.game.client.menu;

import static org.junit.Assert.assertEquals;

import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.io.GameMouse;
import engine.rendering.gl.texture.Texture2D;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testgame.fps.client.FPSResources;
import testgame.fps.client.menu.CustomMenuButton;
import testgame.fps.client.menu.Message;

public class MenuTest {

	private Menu menu;
	private int clicks;

	@Before
	public void setUp() throws Exception {
		FPSResources.button_image = new Texture2D(0, 0, 0, 0, 0);
		FPSResources.button_image.setSize(256, 40);
		menu = new Menu(new World() {}) {};
		menu.addComponent(new CustomMenuButton("PLAY!") {
			public void click() {
				clicks++;
			}
		}).setPosition(16, 256);
		GameMouse mouse = GameEngine.mouse_get();
		mouse.mouse_x = 40;
		// (40, 270) is 24 right of and 14 below the button position, within the 256x40 image size.
		mouse.mouse_y = 270;
	}

	@After
	public void tearDown() throws Exception {
		setPressed(false);
		Message.open = false;
	}

	/**
	 * A left click at the mouse position, as GameMouse.tick would report it
	 */
	private static void setPressed(boolean pressed) throws Exception {
		Field f = GameMouse.class.getDeclaredField("buttonLeftPressed");
		f.setAccessible(true);
		f.setBoolean(GameEngine.mouse_get(), pressed);
	}

	@Test
	public void clickReachesButton() throws Exception {
		setPressed(true);
		menu.tick();
		assertEquals(1, clicks);
	}

	@Test
	public void openMessageBlocksClick() throws Exception {
		// This first tick runs with no press, so the second tick differs only in Message.open.
		menu.tick(); // hovered before the message opens
		Message.open = true;
		setPressed(true);
		menu.tick();
		assertEquals(0, clicks);
	}

}
