/*
 * Runs the local player of a networked match: each tick turns keyboard and mouse state into
 * crouch, run and slow-down, sends the player's own state at most once per 1/30 of accumulated
 * delta, then applies each queued server packet by its header byte. The constructor reports world
 * load finished with byte 9 and shows a loading menu; a later header 64 loads the map on the
 * OpenGL thread and spawns. Health and ping received from the server feed render2D.
 */
package testgame.fps.client;

import engine.game.Entity;
import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.Client;
import engine.game.client.ClientEntity;
import engine.game.client.DefaultPlayerController;
import engine.game.client.particle.Particle;
import engine.net.Packet;
import engine.net.PlayerConnection;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.GLTask;
import engine.rendering.gl.font.ChatColor;
import engine.rendering.mesh.Material;
import engine.rendering.tween.Tween;
import engine.rendering.util.VectorMath;
import engine.sys.CVarSystem;
import engine.sys.CmdSystem;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

import testgame.fps.client.menu.MenuLoading;
import testgame.fps.client.menu.MenuTitleScreen;
import testgame.fps.client.menu.PauseMenu;

public class FPSPlayer extends DefaultPlayerController {

	private PlayerConnection connection;
	private WeaponRenderer weapon;
	private int ping;
	private GameChat chat;
	private Entity menu;
	private boolean crouching;
	private float health = 100f;
	
	/**
	 * Minimum accumulated delta between two state packets.
	 */
	private final float sendrate = 1/30f;
	private float lastsend = 0f;
	
	public FPSPlayer(World world, Vector3f pos, PlayerConnection connection) {
		super(world, pos);
		this.connection = connection;
		
		weapon = new WeaponRenderer(getWorld());
		chat = new GameChat(getWorld());
		Packet finish = new Packet();
		// world load finished
		finish.writebyte(9);
		connection.send(finish);
		new MenuLoading(getWorld(), "Loading World!");
	}

	@Override
	public void tick() {
		
		if(chat == null) {
			return;
		}
		
		if(!chat.typing) {
			super.tick();
		}
		
		// Eye height eases toward 10 when crouching and 16 otherwise; crouching here is still last
		// tick's value because key C is read just below.
		eyeLevel = Tween.value(eyeLevel, crouching ? 10 : 16, 0.05f);
		// key C
		crouching = GameEngine.keyboard_check(Keyboard.KEY_C);
		
		// key left shift
		CVarSystem.pm_running.setValue(GameEngine.keyboard_check(Keyboard.KEY_LSHIFT) ? "1":"0");
		
		// key W, right and left mouse button
		if(crouching || !GameEngine.keyboard_check(Keyboard.KEY_W) || GameEngine.mouse_check_button(1) || GameEngine.mouse_check_button(0)) {
			// Running is forced off while crouching, when W is not held, or with either mouse
			// button down, overriding the shift key setting above.
			CVarSystem.pm_running.setValue("0");
		}
		
		// Crouching on the ground passes 0.94 to slow, the right mouse button on the ground passes
		// 0.97, and typing in chat passes 0; the checks are independent, so several can apply in
		// one tick.
		if(crouching && getPlayer().onGround) {
			slow(0.94f);
		}

		if(GameEngine.mouse_check_button(1) && getPlayer().onGround) {
			slow(0.97f);
		}
		
		if(chat.typing) {
			slow(0.0f);
		}
		
		sendData();
		readData();
		
		// key escape
		if(GameEngine.keyboard_check_pressed(Keyboard.KEY_ESCAPE)) {
			// Escape closes the chat first if it is being typed in; otherwise it toggles the pause
			// menu, and menu is null whenever none is shown.
			if(!chat.typing) {
				if(menu == null) {
					menu = new PauseMenu(world);
				}else {
					menu.destroy();
					menu = null;
				}
			}else {
				chat.close();
			}
		}
	}
	
	public void quit() {
		// The disconnect notice goes out at once, while destroying the world, showing the title
		// screen and closing the connection run later as an OpenGL task, so the close comes after
		// the send.
		Packet disconnect = new Packet();
		// disconnect notice
		disconnect.writebyte(128);
		connection.send(disconnect);
		RenderingPipeline.add_opengl_task(new GLTask() {
			public void execute() {
				Client.getClientGame().getClientWorld().destroy();
				new MenuTitleScreen(getWorld());
				connection.close();
			}
		});
		GameEngine.sound_stop_all();
	}
	
	public void render2D() {
		super.render2D();
		
		// Drawn twice one pixel apart, black first and green on top, giving the ping text a
		// shadow.
		Resources.font_debug.renderText(9, 41, ChatColor.BLACK + "Ping: " + ping);
		Resources.font_debug.renderText(8, 40, "Ping: " + ChatColor.GREEN + ping);
		
		Matrix4f worldMatrix = new Matrix4f();
		worldMatrix.scale(new Vector3f(Display.getWidth(), Display.getHeight(), 1));
		Material mat = new Material();
		mat.setDiffuseTexture(FPSResources.damage_hud);
		// Overlay opacity is the missing share of health: 100 gives 0, 25 gives 0.75.
		mat.alpha  = 1f - (health / 100f);
		Resources.unitQuad.render(worldMatrix, mat, RenderingPipeline.shader_get_current());
	}
	
	private void sendData() {
		if(connection == null) {
			return;
		}
		
		lastsend += GameEngine.delta;
		// lastsend is reset to zero after a send, so time past the interval is not carried over.
		if(lastsend < sendrate) {
			return;
		}
		
		Packet packet = new Packet();
		// entity update
		packet.writebyte(3);
		// Positions and velocities go out in twentieths of a unit offset by 0x7FFF: x = 12.5
		// becomes 250 + 32767 = 33017, and the decoding readData uses for header 3 turns it back
		// into 12.5.
		packet.writeshort((int)(position.getX() * 20) + 0x7FFF);
		packet.writeshort((int)(position.getY() * 20) + 0x7FFF);
		packet.writeshort((int)(position.getZ() * 20) + 0x7FFF);
		Vector3f vel = getPlayer().getBody().getVelocity();
		packet.writeshort((int)(vel.getX() * 20) + 0x7FFF);
		packet.writeshort((int)(vel.getY() * 20) + 0x7FFF);
		packet.writeshort((int)(vel.getZ() * 20) + 0x7FFF);
		// Angles go out as (degrees + 360) * 20: a yaw of -90 degrees becomes 5400, and the reader
		// recovers 5400 / 20 - 360 = -90.
		float yaw = (float) (Math.toDegrees(RenderingPipeline.camera_get().getYaw()) + 360) * 20f;
		packet.writeshort((int)(yaw));
		float pitch = (float) (Math.toDegrees(RenderingPipeline.camera_get().getPitch()) + 360) * 20f;
		packet.writeshort((int)(pitch));
		if(weapon == null) {
			packet.writebyte(0);
		}else {
			packet.writebyte(weapon.aiming ? 1 : 0);
		}
		connection.send(packet);
		lastsend = 0f;
	}

	private void readData() {
		if(connection == null) {
			return;
		}
		
		connection.tick();
		
		ArrayList<Packet> packets = connection.receive();
		if(packets == null) {
			return;
		}
		inner : for(int i = 0; i < packets.size(); i++) {
			Packet packet = packets.get(i);
			int header = packet.readbyte();
			// Each case reads its fields in packet order and then continues the loop; a header
			// with no case falls through the switch and is ignored.
			switch(header) {
			case 127: // server assigned player id
				serverId = packet.readshort();
				System.out.println("JOINING SERVER with id " + serverId);
				continue inner;
			case 128: // kicked
				FPSGame.kick(packet.readstring());
				continue inner;
			case 2: // entity destroyed
				int id = packet.readshort();
				ClientEntity ent = Client.getClientGame().getServerEntity(id);
				if(ent != null) {
					ent.destroy();
				}
				continue inner;
			case 3: // entity update
				int id1 = packet.readshort();
				
				float newx = (float) ((packet.readshort() - 0x7FFF) / 20.0);
				float newy = (float) ((packet.readshort() - 0x7FFF) / 20.0);
				float newz = (float) ((packet.readshort() - 0x7FFF) / 20.0);
				
				float newvx = (float) ((packet.readshort() - 0x7FFF) / 20.0);
				float newvy = (float) ((packet.readshort() - 0x7FFF) / 20.0);
				float newvz = (float) ((packet.readshort() - 0x7FFF) / 20.0);

				float newdir = (packet.readshort() / 20f - 360);
				float newpit = (packet.readshort() / 20f - 360);
				
				ClientEntity ent1 = Client.getClientGame().getServerEntity(id1);
				// serverId comes from header 127; updates carrying the local player's own id are
				// skipped, so only other entities are moved by the server here.
				if(ent1 != null && serverId != id1) {
					ent1.teleport(new Vector3f(newx, newy, newz));
					ent1.setVelocity(new Vector3f(newvx, newvy, newvz));
					ent1.setDirection(newdir);
					ent1.setPitch(newpit);
					if(ent1 instanceof OtherPlayer) {
						((OtherPlayer) ent1).lastUpdate = 0f;
					}
				}
				continue inner;
			case 64: // world load
				// The map name is read only when the task runs on the OpenGL thread, after which
				// byte 10 is sent and the player spawns at its current location.
				RenderingPipeline.add_opengl_task(new GLTask() {
					public void execute() {
						getWorld().loadMap(packet.readstring());
						CmdSystem.testsun.execute(new String[]{""});
						Packet pp = new Packet();
						pp.writebyte(10);
						connection.send(pp);
						spawn(getLocation());
					}
				});
				continue inner;
			case 11: // player teleport
				System.out.println("TELEPORTING");

				float newx1 = (float) ((packet.readshort() - 0x7FFF) / 20.0);
				float newy1 = (float) ((packet.readshort() - 0x7FFF) / 20.0);
				float newz1 = (float) ((packet.readshort() - 0x7FFF) / 20.0);
				
				Vector3f pos = new Vector3f(newx1, newy1, newz1);
				
				// The controller, its player and the physics body are all moved, so none of them
				// keeps the old position.
				this.teleport(pos);
				getPlayer().teleport(pos);
				getPlayer().getBody().teleport(pos);
				continue inner;
			case 65: // ping
				// The received value is shown by render2D, and header 65 is sent straight back.
				this.ping = packet.readshort();
				Packet pp = new Packet();
				pp.writebyte(65);
				connection.send(pp);
				continue inner;
			case 10: // new player
				int id2 = packet.readshort();
				String name = packet.readstring();
				ClientEntity ent2 = Client.getClientGame().getServerEntity(id2);
				System.out.println("Received new player packet with id: " + id2);
				// A player is created only for an id not yet known; it starts at the local
				// player's location until an entity update moves it.
				if(ent2 == null) {
					ClientEntity e = new OtherPlayer(getWorld(), name);
					e.setServerId(id2);
					e.teleport(getPlayer().getLocation());
					System.out.println("Player created with id: " + id2);
				}
				continue inner;
			case 16: // entity animation
				int id3 = packet.readshort();
				
				ClientEntity ent3 = Client.getClientGame().getServerEntity(id3);
				if(ent3 != null && ent3 instanceof OtherPlayer) {
					((OtherPlayer)ent3).shoot();
				}
				continue inner;
			case 17: // entity damage
				int id4 = packet.readshort();
				int shooter = packet.readshort();
				
				// Hit coordinates use a different encoding from entity updates, raw / 20 - 512, so
				// raw 10240 decodes to 0.
				float lx = (packet.readshort() / 20f) - 512;
				float ly = (packet.readshort() / 20f) - 512;
				float lz = (packet.readshort() / 20f) - 512;
				
				Vector3f hitLoc = new Vector3f(lx, ly, lz);
				
				ClientEntity ent4 = Client.getClientGame().getServerEntity(id4);
				ClientEntity sht = Client.getClientGame().getServerEntity(shooter);
				
				if(ent4 != null) {
					// If the local player fired, a hit sound plays; otherwise, if the local player
					// was hit by a known shooter, a damage indicator is created pointing toward
					// that shooter.
					if(shooter == serverId) {
						GameEngine.sound_play_stream("res/sounds/snd_hit.wav", false, true);
					}else if(id4 == serverId && sht != null) {
						float direction = (float) Math.toDegrees(VectorMath.point_direction(position.x, position.y, sht.getLocation().x, sht.getLocation().y));
						// Direction in degrees is the world bearing to the shooter minus the
						// camera yaw, plus 180: bearing 30 and yaw 10 give 200.
						direction = (float) (direction - Math.toDegrees(RenderingPipeline.camera_get().getYaw()));
						direction += 180;
						new DamageIndecator(getWorld(), direction);
					}
					
					for(int ii = 0; ii < 5; ii++) {
						Particle p = new ParticleBlood(hitLoc);
						FPSResources.particle_blood.addParticle(p);
					}
					
					// Picks impact1 to impact3: (int)(random * 3) is 0, 1 or 2, and adding 1 gives
					// the file number.
					int s =  ((int)(Math.random() * 3)) + 1;
					String f = "res/sounds/impact" + s + ".wav";
					
					GameEngine.sound_play_3d_stream(f, hitLoc.x, hitLoc.y, hitLoc.z, 128, false, false);
				}
				
				continue inner;
			case 13: // set health
				// Health arrives as one byte and, in the code here, only sets the overlay alpha in
				// render2D.
				health = packet.readbyte();
				continue inner;
			case 12: // chat text
				String message = packet.readstring();
				chat.message(message);
				continue inner;
			}
		}
	}
	
	public PlayerConnection getPlayerConnection() {
		return connection;
	}
}
