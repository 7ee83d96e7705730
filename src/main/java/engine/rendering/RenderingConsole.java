/*
 * Drop-down console panel: open() shows it and releases the mouse, render() slides it down each
 * frame and draws the log and input line, and key events edit a text buffer. Enter queues the
 * buffer to SysConsole on a GL task. destroy() hides it and restores the saved mouse grab. The
 * rendering flag and y together decide whether input is accepted.
 */
package engine.rendering;

import engine.game.GameEngine;
import engine.game.client.io.Typeable;
import engine.rendering.gl.GLTask;
import engine.rendering.gl.font.ChatColor;
import engine.rendering.gl.font.GLFont;
import engine.sys.CVarSystem;
import engine.sys.SysConsole;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

public class RenderingConsole implements Typeable {
	
	// Internal state
	public boolean rendering = false;
	/**
	 * Bottom edge of the panel; -1 while closed, growing up to min(display height, 320).
	 */
	public float y;
	public String text = "";
	public String lastMessage = "";
	private boolean holding_control = false;
	/**
	 * Grab state saved by open() so destroy() can restore it.
	 */
	private boolean mouseGrab;
	
	public RenderingConsole() {
		GameEngine.register_typeable(this);
	}
	
	public void render() {
		GLFont font = Resources.font_debug;
		
		if(rendering) {
			float miny = Math.min(Display.getHeight(), 320);
			if(y<miny) {
				float speed = 1300;
				// With delta 0.01, y grows by 13 per frame, never past miny.
				y = Math.min(miny, y+speed*RenderingPipeline.delta);
			}
		} else {
			y = -1;
		}
		
		// Closed or fully retracted panels draw nothing.
		if(y<=0) return;
		
		// Render the background
		Matrix4f worldMatrix = new Matrix4f();
		// Scaling the unit quad to full width by y covers the whole panel.
		worldMatrix.scale(new Vector3f(Display.getWidth(), y, 1));
		RenderingPipeline.draw_set_color(Color.BLACK, .85f);
		Resources.unitQuad.render(worldMatrix, Resources.blankMaterial, RenderingPipeline.shader_get_current());
		
		// Render the border-line
		worldMatrix = new Matrix4f();
		worldMatrix.translate(new Vector2f(0, y));
		worldMatrix.scale(new Vector3f(Display.getWidth(), 3, 1));
		RenderingPipeline.draw_set_color(Color.CYAN);
		Resources.unitQuad.render(worldMatrix, Resources.blankMaterial, RenderingPipeline.shader_get_current());
		
		// The font's alignment is shared state, so it is set back to left right after the version
		// text.
		font.DRAW_STYLE = GLFont.FA_RIGHT;
		font.renderText(Display.getWidth()-80, (int)y-20, ChatColor.DARK_GRAY+CVarSystem.g_name.getValue()+" "+CVarSystem.g_version.getValue());
		font.DRAW_STYLE = GLFont.FA_LEFT;
		
		float padding = font.getSize()*1.25f;
		float offset = padding;
		String[] output = SysConsole.getLog();
		
		// Log entry 0 sits two rows above the input line and later entries go upward until yy
		// drops below 0; a null entry still uses up its row.
		int yy = (int)(y-padding*2-offset);
		for(int i = 0; i<output.length && yy>=0; ++i, yy-=padding) {
			String line = output[i];
			if(line==null) continue;
			font.renderText(32, yy, ChatColor.AQUA+line);
		}
		
		font.renderText(32, (int)(y-padding-offset), ChatColor.AQUA+"]"+ChatColor.WHITE+text+"_");
	}
	
	public void destroy() {
		holding_control = false;
		Keyboard.enableRepeatEvents(false);
		Mouse.setGrabbed(mouseGrab);
		rendering = false;
		text = ""; // Cleanse any text on destruction
	}
	
	@Override
	public void onKeyPressed(int key) {
		// Keys are dropped until the panel has slid past 16.
		if(!rendering || y<=16) return; // Drop input if we ain't active
		
		// Read event data
		if(key==Keyboard.KEY_LCONTROL) {
			holding_control = true;
		} else if(key==Keyboard.KEY_V && holding_control) {
			// Paste from clipboard if holding control and pressing V
			String data = "";
			// A failed clipboard read leaves data empty, so nothing is appended.
			try {
				data = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			} catch(Exception e) {}
			text += data.replace("\n", "");
		}
		String name = Keyboard.getKeyName(key);
		char keyChar = Keyboard.getEventCharacter();
		
		if(name.equals("ESCAPE") || key==Keyboard.KEY_GRAVE) destroy();
		else if(name.equals("RETURN")) {
			// Run command on a new task
			RenderingPipeline.add_opengl_task(new GLTask() {
				@Override
				public void execute() {
					// Process line & update command record
					SysConsole.send(text);
					// The text is read when the task runs, not when Enter was pressed.
					lastMessage = text;
					
					// Erase text buffer.
					text = "";
				}
			});
		}
		else if(name.equals("BACK") || name.equals("DELETE")) {
			// Erase a character from input
			if(text.length()>0) text = text.substring(0, text.length()-1);
		} else if(name.equals("UP")) {
			// Only the single last submitted line can be recalled.
			text = lastMessage;
		} else if(keyChar>=32 && keyChar<=126) {
			// If printable ascii, pass the key to our text buffer
			Keyboard.enableRepeatEvents(true);
			text += keyChar;
		}
	}
	
	@Override
	public void onKeyReleased(int key) {
		// Any key release turns repeats off again.
		Keyboard.enableRepeatEvents(false);
		if(key==Keyboard.KEY_LCONTROL) holding_control = false;
	}

	public void open() {
		rendering = true;
		// Saved before releasing the mouse, so it holds the state before opening.
		mouseGrab = Mouse.isGrabbed();
		RenderingPipeline.mouse_set_grabbed(false);
	}
	
}
