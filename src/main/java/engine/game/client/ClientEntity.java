/*
 * Client-side base for entities that keep a server-assigned id plus a facing direction and pitch,
 * and reach the world as a ClientWorld.
 */
package engine.game.client;

import engine.game.Entity;
import engine.game.World;
import engine.rendering.Renderable;

/**
 * A client-side entity
 * @see Entity
 * @see Renderable
 */
public abstract class ClientEntity extends Entity implements Renderable {

	/**
	 * Stays -1 until setServerId is called; Client.getServerEntity matches entities by comparing
	 * against this value.
	 */
	protected int serverId = -1;
	
	protected float direction;
	protected float pitch;
	
	public ClientEntity(World world) {
		super(world);
	}

	
	public ClientWorld getClientWorld(){
		return (ClientWorld) getWorld();
	}
	
	public int getServerId(){
		return serverId;
	}
	
	public void setServerId(int id){
		this.serverId = id;
	}
	
	public void setDirection(float f){
		direction = f;
	}
	
	public float getDirection(){
		return direction;
	}
	
	public void setPitch(float f){
		pitch = f;
	}
	
}
