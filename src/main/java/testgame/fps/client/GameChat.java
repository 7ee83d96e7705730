/*
 * An in-game chat box: it keeps the ten most recent messages, draws them and an input line over
 * the 3D view, and turns key presses into typed text. The engine feeds it keys through the
 * Typeable hooks. Pressing T opens the input, Return sends the text as a packet, and Escape closes
 * it. open() saves the mouse grab state and close() restores it, so the two calls come in pairs.
 */
package testgame.fps.client;

import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.ClientEntity;
import engine.game.client.io.Typeable;
import engine.net.Packet;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.GLTask;
import engine.rendering.gl.font.ChatColor;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.Material;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class GameChat extends ClientEntity implements Typeable {

	public static int MESSAGE_WIDTH = 500;
	public static int MESSAGE_HEIGHT = 16;
	
	public boolean typing;
	public String text = "";
	public String lastMessage = "";
	private boolean holding_control = false;
	private boolean mouseGrab;
	/**
	 * Newest message at index 0; message() pushes older ones toward the end and the last slot
	 * falls off.
	 */
	private String[] messages = new String[10];
	
	public GameChat(World world) {
		super(world);
		GameEngine.register_typeable(this);
	}

	@Override
	public void render() {
		
	}

	@Override
	public void renderTransparentGeometry() {
		
	}
	
	public void render2D() {
		Material chatMaterial = new Material();
		chatMaterial.alpha = 0.33f;
		chatMaterial.diffuseColor = Color.BLACK;
		
		// index counts only drawn lines, so null or empty slots leave no gap: the first drawn line
		// sits at height-64, the next at height-80, and so on upward.
		int xs = 8, ys = Display.getHeight() - 64, index = 0;
		for (int i = 0; i < messages.length; i++) {
			int xx = xs, yy = ys - index * GameChat.MESSAGE_HEIGHT;
			String text = this.messages[i];
			if (text == null || !(text.length() > 0)) {
				continue;
			}
			
			index++;
			
			Matrix4f worldMatrix = new Matrix4f();
			worldMatrix.translate(new Vector3f(xx, yy, 0f));
			worldMatrix.scale(new Vector3f(MESSAGE_WIDTH, MESSAGE_HEIGHT, 1f));
			Resources.unitQuad.render(worldMatrix, chatMaterial, RenderingPipeline.shader_get_current());
			
			// A colour-stripped black copy one pixel down and right gives the coloured text below
			// it a drop shadow.
			FPSResources.chat_font.renderText(xx + 1, yy + 1, ChatColor.BLACK + ChatColor.stripColor(text));
			FPSResources.chat_font.renderText(xx, yy, text);
		}
		
		if (!typing)
			return;
		
		Matrix4f worldMatrix = new Matrix4f();
		worldMatrix.translate(new Vector3f(8, Display.getHeight() - 45, 0f));
		worldMatrix.scale(new Vector3f(GameChat.MESSAGE_WIDTH, GameChat.MESSAGE_HEIGHT, 1f));
		Resources.unitQuad.render(worldMatrix, chatMaterial, RenderingPipeline.shader_get_current());
		
		FPSResources.chat_font.renderText(9, Display.getHeight() - 46, ChatColor.BLACK + "> " + ChatColor.stripColor(text));
		FPSResources.chat_font.renderText(8, Display.getHeight() - 47,"> " + text);
		
	}

	@Override
	public void renderShadowGeometry(View view) {
		
	}

	@Override
	public void destroy() {
		super.destroy();
		GameEngine.deregister_typeable(this);
	}
	
	@Override
	public void onKeyPressed(int key) {
		// Keys are ignored while the console is showing, so typing there does not leak into chat.
		if (RenderingPipeline.console_get().rendering)
			return;
		
		// shortcut to open
		if (!typing) {
			if (key == Keyboard.KEY_T) {
				open();
			}
			// Returning here keeps the T that opened the chat out of the text.
			return;
		}
		
		if (key == Keyboard.KEY_LCONTROL)
			holding_control = true;
		else if (key == Keyboard.KEY_V) {
			if (holding_control) {
				String data = "";
				try {
					// If the clipboard holds no string or cannot be read, data stays empty and
					// nothing is pasted.
					data = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
				} catch (Exception ignored) {}
				text += data.replace("\n", "");
			}
		}
		
		String name = Keyboard.getKeyName(key);
		char keyChar = Keyboard.getEventCharacter();

		if (name.equals("ESCAPE")) {
			close();
		} else if (name.equals("RETURN")) {

			// Sending and closing run later as an OpenGL task, so text is read when the task runs;
			// an empty text sends nothing but still becomes lastMessage.
			RenderingPipeline.add_opengl_task(new GLTask() {
				@Override
				public void execute() {
					if (text != null && text.length() > 0) {
						Packet p = new Packet();
						p.writebyte(12);
						p.writestring(text);
						FPSGame.sendPacket(p);
					}
					lastMessage = text;
					close();
				}
			});

		} else if (name.equals("BACK") || name.equals("DELETE")) {
			if (text.length() > 0)
				text = text.substring(0, text.length() - 1);
		} else if (name.equals("UP")) {
			text = lastMessage;
		} else if (keyChar >= 32 && keyChar <= 126) {
			Keyboard.enableRepeatEvents(true);
			text += (keyChar);
		}
	}
	
	public void open() {
		if (typing)
			return;
		GameEngine.keyboard_clear();
		// Saved before releasing the grab so close() can put it back.
		mouseGrab = Mouse.isGrabbed();
		Keyboard.enableRepeatEvents(true);
		typing = true;
		RenderingPipeline.mouse_set_grabbed(false);
	}
	
	public void close() {
		holding_control = false;
		Keyboard.enableRepeatEvents(false);
		typing = false;
		text = "";
		// The grab is restored on the OpenGL side through a task rather than directly here.
		RenderingPipeline.add_opengl_task(new GLTask() {
			public void execute() {
				Mouse.setGrabbed(mouseGrab);
			}
		});
	}
	
	@Override
	public void onKeyReleased(int key) {
		// Any key release turns off key repeat; each printable key press turns it back on.
		Keyboard.enableRepeatEvents(false);
		if (key == Keyboard.KEY_LCONTROL)
			holding_control = false;
	}

	@Override
	public void tick() {
	}

	public void message(String string) {
		// Shifts from the back so no entry is overwritten before it is copied: slot 8 goes to 9
		// first, slot 0 goes to 1 last.
		for (int i = messages.length - 2; i >= 0; i--) {
			messages[i + 1] = messages[i];
		}
		messages[0] = string;
	}
}
