/*
 * Tracks mouse deltas and turns LWJGL button states into per-tick pressed and released edges. tick
 * compares each button with its state from the previous tick and raises the edge flags; endTick
 * clears them, so tick, the queries, then endTick is the expected order each frame.
 */
package engine.game.client.io;

import org.lwjgl.input.Mouse;

/**
 * Manage LWJGL's mouse object
 * @see Mouse
 */
public class GameMouse {
	
	public float mouse_dx;
	public float mouse_dy;
	public float mouse_x;
	public float mouse_y;
	public int mouse_wheel;
	private boolean buttonLeftDown;
	private boolean buttonRightDown;
	private boolean buttonLeftPressed;
	private boolean buttonLeftReleased;
	private boolean buttonRightPressed;
	private boolean buttonRightReleased;

	/**
	 * Zeroes only the deltas and wheel; absolute coordinates keep their values.
	 */
	public void clear() {
		mouse_dx = 0;
		mouse_dy = 0;
		mouse_wheel = 0;
	}
	
	/**
	 * Reads LWJGL directly, not the state cached by tick.
	 */
	public boolean isButtonLeftDown(){
		return Mouse.isButtonDown(0);
	}
	
	public boolean isButtonRightDown(){
		return Mouse.isButtonDown(1);
	}
	
	public boolean isButtonLeftPressed(){
		return buttonLeftPressed;
	}
	
	public boolean isButtonLeftReleased(){
		return buttonLeftReleased;
	}
	
	public boolean isButtonRightPressed(){
		return buttonRightPressed;
	}
	
	public boolean isButtonRightReleased(){
		return buttonRightReleased;
	}
	
	/**
	 * Does nothing until LWJGL's mouse has been created.
	 */
	public void tick(){
		if(!Mouse.isCreated())
			return;
		boolean tld = Mouse.isButtonDown(0);
		boolean trd = Mouse.isButtonDown(1);
		// Pressed is true only on the tick the button goes down; holding it turns the flag false
		// on the next tick.
		if(tld){
			if(!buttonLeftDown)
				buttonLeftPressed = true;
			else
				buttonLeftPressed = false;
		} else {
			// Released is only ever set here; it stays true until endTick or clearAll.
			if(buttonLeftDown)
				buttonLeftReleased = true;
		}
		if(trd){
			if(!buttonRightDown)
				buttonRightPressed = true;
			else
				buttonRightPressed = false;
		} else {
			if(buttonRightDown)
				buttonRightReleased = true;
		}
		buttonLeftDown = tld;
		buttonRightDown = trd;
	}
	
	public void endTick(){
		buttonRightPressed = false;
		buttonLeftPressed = false;
		buttonRightReleased = false;
		buttonLeftReleased = false;
	}

	/**
	 * Also forgets the previous down state, so a button still held is reported as pressed again on
	 * the next tick.
	 */
	public void clearAll() {
		buttonRightPressed = false;
		buttonLeftPressed = false;
		buttonRightReleased = false;
		buttonLeftReleased = false;
		buttonLeftDown = false;
		buttonRightDown = false;
		clear();
	}

}
