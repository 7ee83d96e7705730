/*
 * Tracks one pending connection through the handshake. Each tick reads its packets: a header-127
 * packet with a matching version sets verified, while a mismatch or a null receive sets failed.
 * FPSServer reads these flags and drops the object either way.
 */
package testgame.fps.server;

import engine.net.Packet;
import engine.net.PlayerConnection;
import engine.sys.CVarSystem;

import java.util.ArrayList;

public class PlayerVerification {
	private PlayerConnection connection;
	public String name = "loading";
	public String version;
	public boolean verified;
	public boolean failed;
	
	
	public PlayerVerification(PlayerConnection connection) {
		this.connection = connection;
	}
	
	public void tick(){
		
		ArrayList<Packet> packets = connection.receive();
		
		if(packets == null){ failed = true; return; }
		
		for(int i=0;i<packets.size();i++){
			
			Packet p = packets.get(i);
			
			int header = p.readbyte();
			
			// Fields are read in the order the client writes them: version, then name.
			if(header == 127){
				version = p.readstring();
				name = p.readstring();
				
				if(version.equals(CVarSystem.g_version.getValue())){
					verify();
				}else{
					kick("Version mismatch...");
				}
			}
		}
	}
	
	private void kick(String reason){
		Packet kickPacket = new Packet();
		// Header 128 is what the title screen reads as a kick reason.
		kickPacket.writebyte(128);
		kickPacket.writestring(reason);
		connection.send(kickPacket);
		failed = true;
	}
	
	private void verify(){
		if(verified) return;

		verified = true;
	}
	
	public PlayerConnection getConnection() {
		return connection;
	}
}
