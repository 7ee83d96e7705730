package engine.game.client.io;

/**
 * Objects that receive key presses and releases
 */
public interface Typeable {

	/**
	 * Called when a key is pressed
	 * @param keyCode
	 */
	void onKeyPressed(int keyCode);

	/**
	 * Called when a key is released
	 * @param keyCode
	 */
	void onKeyReleased(int keyCode);
	
}
