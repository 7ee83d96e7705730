/*
 * Client entry point: the constructor queues the resource loader, init shows the title menu with
 * looping menu music, and the static helpers reach the server through the local FPSPlayer
 * controller's connection. connect stops that music before opening TCP to port 31655, and kick
 * destroys the world, shows the title screen, then calls disconnect, which sends byte 128 and
 * closes the connection.
 */
package testgame.fps.client;

import engine.game.Game;
import engine.game.GameEngine;
import engine.game.client.Client;
import engine.net.ConnectionHelper;
import engine.net.Packet;
import engine.net.PlayerConnection;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.EditorCamera;
import engine.rendering.gl.view.View;
import engine.sys.CVar;
import engine.sys.CVarSystem;
import engine.sys.SysConsole;

import org.lwjgl.util.vector.Vector3f;

import testgame.fps.client.menu.MenuTitleScreen;

public class FPSGame extends Client {
	
	public static String kickMessage = "";
	/**
	 * The default name gets a random suffix from 0 to 4999.
	 */
	public static String name = "Player" + (int)(5000 * Math.random());
	
	private String music;
	
	public FPSGame() {
		RenderingPipeline.resource_load_add(new FPSResources());
	}
	
	@Override
	public void init() {
		CVarSystem.g_version.setValue("1.0.1a");
		RenderingPipeline.draw_set_ambient(new Vector3f(0.75f, 0.75f, 0.87f));
		new MenuTitleScreen(getWorld());
		music = GameEngine.sound_play_stream("res/sounds/menu.ogg", true, true);
	}

	@Override
	public void tick() {
		EditorCamera cam = RenderingPipeline.camera_get();
		if(cam == null) {
			return;
		}
		
		if(this.getPlayerController() == null) {
			return;
		}
	}

	@Override
	public void render() {}
	@Override
	public void renderShadowGeometry(View view) {}
	@Override
	public void render2D() {}

	@Override
	public void onMapLoad() {
		if(this.getPlayerController() == null) {
			return;
		}
		// Spawns the local player at (0, 0, 80) on map load; nothing happens while no controller
		// exists.
		this.getPlayerController().spawn(new Vector3f(0, 0, 80));
	}
		
	@Override
	public boolean onCommand(CVar var, String[] args) {
		// Returning false refuses the change for server-verified variables; every other variable
		// is allowed.
		if(var.isServerVerified()) {
			SysConsole.warning("This variable cannot be modified.");
			return false;
		}
		return true;
	}
	
	public static void sendPacket(Packet packet) {
		// The controller is cast to FPSPlayer, so a connected FPSPlayer must already be in place.
		PlayerConnection con = ((FPSPlayer)getClientGame().getPlayerController()).getPlayerConnection();
		con.send(packet);
	}
	
	public static PlayerConnection connect(String ip) {
		System.out.println("Connecting...");
		GameEngine.sound_stop(((FPSGame)getClientGame()).music);
	    return ConnectionHelper.tcpconnect(ip, 31655, 1);
	}
	
	public static void kick(String string) {
		System.out.println("KICKED FROM SERVER: " + string);
		Game.getGame().getWorld().destroy();
		// kickMessage is set before the new title screen is built, so it already holds the reason
		// when that menu is created.
		kickMessage = string;
		new MenuTitleScreen(Game.getGame().getWorld());
		disconnect();
	}
	
	public static void disconnect() {
		FPSPlayer cont = (FPSPlayer)getClientGame().getPlayerController();
		if(cont == null) {
			return;
		}
		PlayerConnection connection = cont.getPlayerConnection();
		Packet disconnect = new Packet();
		// disconnect notice
		disconnect.writebyte(128);
		connection.send(disconnect);
		connection.close();
	}
	
	public static void main(String[] args) {
		RenderingPipeline.initialize(new FPSGame());
	}
}
