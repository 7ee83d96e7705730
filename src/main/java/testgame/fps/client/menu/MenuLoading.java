/*
 * Black-background menu showing one centred text label. It destroys itself once accumulated
 * GameEngine.delta passes 1.
 */
package testgame.fps.client.menu;

import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.menu.Menu;
import engine.game.client.menu.TextLabel;

import java.awt.Color;

import org.lwjgl.opengl.Display;

public class MenuLoading extends Menu {

	private float ticks;
	
	public MenuLoading(World world, String text) {
		super(world);
		backgroundColor = Color.black;
		TextLabel label = addComponent(new TextLabel(text));
		label.setCentered(true);
		label.setPosition(Display.getWidth() / 2, Display.getHeight() / 2);
	}
	
	@Override
	public void tick() {
		super.tick();
		
		ticks += GameEngine.delta;
		
		if(ticks > 1) {
			destroy();
		}
	}
	
}
