/*
 * Runs the game server: new connections wait in a verification list, and each tick polls them
 * until their handshake succeeds or fails. A verified connection becomes a ServerEntityPlayer,
 * announced to everyone with a header-12 chat packet. disconnect undoes this and tells the
 * remaining players with a header-2 packet carrying the entity id.
 */
package testgame.fps.server;

import engine.game.GameEngine;
import engine.game.server.Server;
import engine.game.server.ServerPlayer;
import engine.net.Packet;
import engine.net.PlayerConnection;
import engine.rendering.gl.font.ChatColor;
import engine.sys.CVar;
import engine.sys.CVarSystem;

import java.util.ArrayList;

import org.lwjgl.util.vector.Vector3f;

public class FPSServer extends Server {

	private ArrayList<PlayerVerification> verify;
	
	public static String mapName = "shipment/ModelConfig.sc";
	
	public FPSServer() {
		super();	
		verify = new ArrayList<PlayerVerification>();

		// Set before any client connects; PlayerVerification compares each client's version string
		// against this value.
		CVarSystem.g_version.setValue("1.0.1a");
		
		this.getWorld().loadMap(mapName);
	}

	public void newConnection(PlayerConnection c) {
		verify.add(new PlayerVerification(c));
	}
	
	public void tick(){
		synchronized(verify){
			
			for(int i = 0;i < verify.size(); i++){
				if(i < verify.size()){
					PlayerVerification v = verify.get(i);
					v.tick();
					if(v.verified){
						playerJoin(v.getConnection(), v.name);
						verify.remove(i);
						// Removing shifts the next entry into slot i, so i is stepped back to
						// avoid skipping it.
						i--;
					}else if(v.failed){
						System.out.println(v.toString() + " Lost connection");
						verify.remove(i);
						i--;
					}
				}
			}
		}
	}
	
	private void playerJoin(PlayerConnection connection, String name){
		name = name.replace("&", "\u00a7");
		ServerEntityPlayer e = new ServerEntityPlayer(connection, name, getWorld(), new Vector3f(200, 200, 200));
		System.out.println(name + " [" + connection.getInetAddress().toString() + ":" + port +"] logged in with entity id " + e.getId());
		broadcastMessage(name + ChatColor.YELLOW + " has joined the server.");
		addPlayer(e);
	}
	
	public void onMapLoad(){}

	public boolean onCommand(CVar var, String[] command) {
		return false;
	}
	
	public static void main(String[] args){
		GameEngine.initialize(new FPSServer());
	}
	
	public static void disconnect(ServerEntityPlayer player, Disconnect reason){
		PlayerConnection connection = player.getPlayerConnection();
		System.out.println(player.getName() + " [" + connection.getInetAddress().toString() + ":" + getServer().getPort() + "] lost connection: disconnect." + reason.getReason());
		broadcastMessage(player.getName() + ChatColor.YELLOW + " has disconnected.");
		connection.close();
		player.destroy();
		((FPSServer)getServer()).removePlayer(player);
		
		Packet delete = new Packet();
		delete.writebyte(2);
		delete.writeshort(player.getId());
		
		// The player was removed above, so the delete packet reaches only those still connected.
		ArrayList<ServerPlayer> players = getServer().getPlayers();
		for(int i=0;i<players.size();i++){
			
			PlayerConnection con = players.get(i).getPlayerConnection();
			con.send(delete);
		}
	}
	
	public static void broadcastMessage(String message){
		Packet p = new Packet();
		p.writebyte(12);
		p.writestring(message);
		sendPacket(p);
	}
}
