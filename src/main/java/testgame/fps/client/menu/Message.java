/*
 * Shows a notice on a given menu made of two stacked background images, an icon, a title and a
 * body. The title and body are each drawn twice: a black copy one pixel higher acts as a shadow
 * under a coloured copy. The entity itself renders nothing. Its tick waits for a press of mouse
 * button 0, then removes every component it added and destroys itself. The static open flag is set
 * on construction and cleared on that press.
 */
package testgame.fps.client.menu;

import engine.game.GameEngine;
import engine.game.client.Client;
import engine.game.client.ClientEntity;
import engine.game.client.menu.Menu;
import engine.game.client.menu.MenuImageLabel;
import engine.game.client.menu.TextLabel;
import engine.rendering.gl.font.ChatColor;
import engine.rendering.gl.view.View;

import org.lwjgl.opengl.Display;

import testgame.fps.client.FPSResources;

public class Message extends ClientEntity {
	
	public static boolean open = false;
	
	private Menu menu;
	
	private MenuImageLabel messageBackground2;
	private MenuImageLabel messageBackground1;
	private MenuImageLabel icon;
	
	private TextLabel bodyShadow;
	private TextLabel bodyText;
	private TextLabel titleShadow;
	private TextLabel titleText;
	
	public Message(Menu menu, String title, String body) {
		super(Client.getClientGame().getWorld());
		
		this.menu = menu;
		
		open = true;
		
		messageBackground2 = menu.addComponent(new MenuImageLabel(FPSResources.background_message2){
			public void tick() {}
		});
		messageBackground2.setCentered(true);
		messageBackground2.setPosition(Display.getWidth()/2, 200);
		
		messageBackground1 = menu.addComponent(new MenuImageLabel(FPSResources.background_message1){
			public void tick() {}
		});
		messageBackground1.setCentered(true);
		messageBackground1.setPosition(Display.getWidth()/2, 200);
		
		// Text starts 32 px inside the left edge of the centred background and 48 px below its y;
		// e.g. a centre x of 400 and a width of 512 give 400 - 256 + 32 = 176.
		int textX = (int)(messageBackground1.getX() - messageBackground1.getWidth()/2f + 32);
		int textY = (int)(messageBackground1.getY()+48);
		
		icon = menu.addComponent(new MenuImageLabel(FPSResources.background_message_icon){
			public void tick() {}
		});
		icon.setPosition(textX, textY);
		
		// Body text sits 96 px right of the icon and 48 px lower; the title goes 40 px above the
		// body.
		textX += 96;
		textY += 48;
		
		bodyShadow = menu.addComponent(new TextLabel(FPSResources.message_font, ChatColor.BLACK+body));
		bodyShadow.setPosition(textX, textY-1);

		bodyText = menu.addComponent(new TextLabel(FPSResources.message_font, ChatColor.GRAY+body));
		bodyText.setPosition(textX, textY);
		
		titleShadow = menu.addComponent(new TextLabel(FPSResources.button_font, ChatColor.BLACK+title));
		titleShadow.setPosition(textX, textY-40);
		
		titleText = menu.addComponent(new TextLabel(FPSResources.button_font, ChatColor.LIGHT_BLUE+title));
		titleText.setPosition(textX, textY-39);
	}
	
	public void renderShadowGeometry(View view) {
	}

	public void render() {
	}

	public void render2D() {

	}

	public void renderTransparentGeometry() {
	}

	/**
	 * The components live on the menu, not on this entity, so each one is removed explicitly.
	 */
	public void tick() {
		if(GameEngine.mouse_check_button_pressed(0)){
			destroy();
			
			menu.removeComponent(messageBackground2);
			menu.removeComponent(messageBackground1);
			menu.removeComponent(icon);
			menu.removeComponent(bodyShadow);
			menu.removeComponent(bodyText);
			menu.removeComponent(titleShadow);
			menu.removeComponent(titleText);
			open = false;
		}
	}
}
