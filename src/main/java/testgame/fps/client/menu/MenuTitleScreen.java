/*
 * Builds the title menu: a logo, a name box, PLAY, OPTIONS and QUIT buttons, and a Disconnected
 * dialog for any pending kick message. PLAY runs the client handshake on the OpenGL task queue. It
 * sends a header-127 packet with the game version and name, waits one second, then reads the
 * server's replies for a server id, a kick reason or a spawn point. Only then does it hand control
 * to a new FPSPlayer.
 */
package testgame.fps.client.menu;

import engine.game.World;
import engine.game.client.Client;
import engine.game.client.menu.Menu;
import engine.game.client.menu.MenuButton;
import engine.game.client.menu.MenuImageLabel;
import engine.game.client.menu.TextBox;
import engine.game.client.menu.TextLabel;
import engine.net.Packet;
import engine.net.PlayerConnection;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.GLTask;
import engine.rendering.util.TextureUtils;
import engine.sys.CVarSystem;

import java.util.ArrayList;

import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Vector3f;

import testgame.fps.client.FPSGame;
import testgame.fps.client.FPSPlayer;
import testgame.fps.client.FPSResources;

public class MenuTitleScreen extends Menu {
	
	
	public MenuTitleScreen(World world) {
		super(world);
		
		// The pointer must be free for the buttons to be clicked.
		RenderingPipeline.mouse_set_grabbed(false);
		
		setBackground(FPSResources.background);
		
		MenuImageLabel image = addComponent(new MenuImageLabel(TextureUtils.loadRGBTexture("res/textures/FirstRecon.png")){
			public void tick() {
				
			}
		});
		image.setScale(.25f, .25f);
		image.setCentered(true);
		image.setPosition(Display.getWidth()/2, 0);
		
		addComponent(new TextLabel("name:")).setPosition(8, 184);
		final TextBox name = addComponent(new TextBox(200, 16));
		// Prefilled with the last name used; the PLAY handler copies the edited text back before
		// connecting.
		name.text = FPSGame.name;
		name.setPosition(8, 200);
		
		MenuButton play = addComponent(new CustomMenuButton("PLAY!"){
			public void click() {
				MenuTitleScreen.this.destroy();
				
				FPSGame.name = name.text;
				
				// The loading menu exists before the task is queued, so the redraw at the start of
				// the task can draw "Connecting to server" while the blocking connect runs.
				final MenuLoading loading = new MenuLoading(MenuTitleScreen.this.getWorld(), "Connecting to server");
				RenderingPipeline.add_opengl_task(new GLTask(){
					public void execute() {
						RenderingPipeline.redraw();
						
						final PlayerConnection connection = FPSGame.connect("gameserver.example");
						
						if(connection == null){
							FPSGame.kick("Could not connect to server");
							return;
						}
						
						Packet verifyPacket = new Packet();
						verifyPacket.writebyte(127);
						verifyPacket.writestring(CVarSystem.g_version.getValue());
						verifyPacket.writestring(FPSGame.name);
						connection.send(verifyPacket);
						
						try {
							// Only packets that arrived during this one-second wait are read, in a
							// single receive call. A reply that comes later is never seen, and the
							// attempt ends with "Error connecting to server".
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						
						boolean map = false;
						int serverId = -1;
						Vector3f spawnLoc = new Vector3f(200,200,200);
						
						ArrayList<Packet> packets = connection.receive();
						for(int i=0;i<packets.size();i++){
							Packet p = packets.get(i);
							int header = p.readbyte();
							// Header 127 answers the handshake with this player's server id; only
							// this reply marks the join as accepted.
							if(header == 127){
								serverId = p.readshort();
								map = true;
							}
							
							// Header 128 carries the server's kick text, for example a version
							// mismatch, and ends the attempt at once.
							if(header == 128){
								FPSGame.kick(p.readstring());
								connection.close();
								return;
							}

							if(header == 11){
								// Each coordinate arrives as value*20 + Short.MAX_VALUE; e.g.
								// 32977 gives (32977 - 32767) / 20 = 10.5. Without a header-11
								// packet the default of 200,200,200 is kept.
								spawnLoc.x = (float)((p.readshort() - Short.MAX_VALUE) / 20d);
								spawnLoc.y = (float)((p.readshort() - Short.MAX_VALUE) / 20d);
								spawnLoc.z = (float)((p.readshort() - Short.MAX_VALUE) / 20d);
							}
						}
						
						if(map){
							FPSPlayer controller = new FPSPlayer(MenuTitleScreen.this.getWorld(), spawnLoc, connection);
							controller.setServerId(serverId);
							Client.getClientGame().setController(controller);
							loading.destroy();
						}else{
							connection.close();
							FPSGame.kick("Error connecting to server");
						}
					}
				});
			}
		});
		play.setPosition(16, 256);
		



		MenuButton options = addComponent(new CustomMenuButton("OPTIONS"){
			public void click() {
				new MenuOptions(MenuTitleScreen.this.getWorld());
				MenuTitleScreen.this.destroy();
			}
		});
		options.setPosition(16,
				play.getY() + play.getHeight() + 8);
		
		MenuButton quit = addComponent(new CustomMenuButton("QUIT"){
			public void click() {
				System.exit(0);
			}
		});
		quit.setPosition(16, 
				Display.getHeight() - quit.getHeight() - 16);
		
		// Shown once: the text is cleared after the dialog is made, so rebuilding the title screen
		// does not show it again.
		if(!FPSGame.kickMessage.equals("")){
			new Message(this, "Disconnected", FPSGame.kickMessage);
			FPSGame.kickMessage = "";
		}
	}
	
	

}
