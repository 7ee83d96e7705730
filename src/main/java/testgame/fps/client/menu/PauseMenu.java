/*
 * Overlays a black layer at 0.54 alpha with a single Disconnect button in the bottom-left corner.
 * It frees the mouse while open and grabs it again in destroy.
 */
package testgame.fps.client.menu;

import engine.game.World;
import engine.game.client.Client;
import engine.game.client.menu.Menu;
import engine.game.client.menu.MenuComponent;
import engine.rendering.RenderingPipeline;

import java.awt.Color;

import org.lwjgl.opengl.Display;

import testgame.fps.client.FPSPlayer;

public class PauseMenu extends Menu {

	public PauseMenu(World world) {
		super(world);
		this.backgroundColor = Color.black;
		alpha = .54f;
		
		RenderingPipeline.mouse_set_grabbed(false);
		
		MenuComponent c = addComponent(new CustomMenuButton("Disconnect"){
			public void click() {
				((FPSPlayer)Client.getClientGame().getPlayerController()).quit();
				PauseMenu.this.destroy();
			}
		});
		c.setPosition(8, Display.getHeight() - c.getHeight() - 8);
		
	}
	
	public void tick(){
		super.tick();
	}
	
	public void destroy(){
		super.destroy();
		
		RenderingPipeline.mouse_set_grabbed(true);
	}

}
