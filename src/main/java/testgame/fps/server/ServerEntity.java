/*
 * Broadcasts this entity's state each tick: every connected player gets a fresh header-3 packet
 * with the id, position, velocity, direction and pitch.
 */
package testgame.fps.server;

import engine.game.Entity;
import engine.game.World;
import engine.game.server.Server;
import engine.game.server.ServerPlayer;
import engine.net.Packet;
import engine.net.PlayerConnection;

import java.util.ArrayList;

public abstract class ServerEntity extends Entity {

	public ServerEntity(World world) {
		super(world);
	}

	protected float direction;
	protected float pitch;
	
	public void tick() {	
		
		ArrayList<ServerPlayer> players = Server.getServer().getPlayers();
		
		for(int i=0;i<players.size();i++){
			
			ServerPlayer player = players.get(i);
			
			PlayerConnection connection = player.getPlayerConnection();
			
			Packet entityPacket = new Packet();
			entityPacket.writebyte(3);
			entityPacket.writeshort(id);
			// Each component is sent as value*20 + Short.MAX_VALUE, to 0.05-unit precision. For
			// example, x = 10.5 becomes 210 + 32767 = 32977, the same scheme the title screen
			// decodes for spawn points.
			entityPacket.writeshort((int)(position.getX()*20d)+Short.MAX_VALUE);
			entityPacket.writeshort((int)(position.getY()*20d)+Short.MAX_VALUE);
			entityPacket.writeshort((int)(position.getZ()*20d)+Short.MAX_VALUE);

			entityPacket.writeshort((int)(velocity.getX()*20d)+Short.MAX_VALUE);
			entityPacket.writeshort((int)(velocity.getY()*20d)+Short.MAX_VALUE);
			entityPacket.writeshort((int)(velocity.getZ()*20d)+Short.MAX_VALUE);

			// Angles are shifted by 360 before scaling, e.g. a direction of -90 is sent as 270 *
			// 20 = 5400.
			entityPacket.writeshort((int)((direction+360f)*20f));
			entityPacket.writeshort((int)((pitch+360f)*20f));
			
			connection.send(entityPacket);
		}
	}

}
