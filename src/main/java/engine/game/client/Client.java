package engine.game.client;

import engine.game.Entity;
import engine.game.Game;
import engine.game.PlayerController;
import engine.game.World;
import engine.rendering.gl.view.View;

import java.io.File;

/**
 * A client-side game, this should not contain any server-side features
 * or data (such as actual entity hit-detection)
 * @see Game
 */
public abstract class Client extends Game {

	private ClientWorld world;
	private PlayerController controller;

	/**
	 * Construct the client
	 */
	public Client(){
		// Set before any LWJGL use in this process so its natives load from res/natives, resolved
		// against the working directory.
		System.setProperty("org.lwjgl.librarypath", new File("res/natives").getAbsolutePath());
		world = new ClientWorld();
	}
	
	/**
	 * Get the world as a ClientWorld (shortcut for Game.getWorld())
	 */
	public ClientWorld getClientWorld(){
		return world;
	}
	
	/**
	 * Returns the same ClientWorld as getClientWorld().
	 */
	@Override
	public World getWorld(){
		return world;
	}

	public void setController(PlayerController controller){
		this.controller = controller;
	}
	
	public PlayerController getPlayerController(){
		return controller;
	}
	
	public abstract void init();
	
	/**
	 * Called every frame update. This is where the player controller should be updated and 
	 * rendered
	 */
	public abstract void render();

	/**
	 * Called every frame - for rendering shadow volumes/maps
	 * @param view
	 */
	public abstract void renderShadowGeometry(View view);
	
	/**
	 * Called every frame - for rendering HUD etc
	 */
	public abstract void render2D();
	
	/**
	 * Get the game as a Client game
	 * @return
	 */
	public static Client getClientGame(){
		// Throws ClassCastException if the running game is not a Client.
		return (Client) Game.getGame();
	}
	
	/**
	 * Find the client entity with the given server id
	 * @param id
	 * @return the entity, or null if none matches
	 */
	public ClientEntity getServerEntity(int id){
		// Linear scan that returns the first match and skips entities that are not ClientEntity.
		// Entities without a server id hold -1, so looking up -1 returns one of them.
		Entity[] ents = getClientWorld().getEntities();
		for(int i = 0; i < ents.length; i++){
			Entity e = ents[i];
			if(e instanceof ClientEntity){
				ClientEntity ee = (ClientEntity) e;
				if(ee.getServerId() == id){
					return ee;
				}
			}
		}
		return null;
	}
	
}
