package engine.game;

import engine.sys.CVar;

/**
 * A game, client or server. The last one constructed is the running game.
 * @see GameEngine
 */
public abstract class Game {

	private static Game game;

	/**
	 * Whether the player flies through walls (toggled by the noclip command)
	 */
	public boolean noclip;

	public Game() {
		game = this;
	}

	public static Game getGame() {
		return game;
	}

	public abstract World getWorld();

	/**
	 * Called every game tick, before the world ticks
	 */
	public abstract void tick();

	/**
	 * Called once a map has been loaded into the world
	 */
	public abstract void onMapLoad();

	/**
	 * Called when a variable is set from the console
	 * @return whether the variable takes the new value
	 */
	public abstract boolean onCommand(CVar var, String[] args);
}
