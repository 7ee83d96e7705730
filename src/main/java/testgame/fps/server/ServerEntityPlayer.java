/*
 * Server-side state of one connected player in the shooter game: it owns the network connection, a
 * physics-backed PlayerEntity and a box collision mesh for hit tests. Each tick() regenerates
 * health, reads the client's packets in readData, sends periodic ping and health packets, and
 * respawns the player if it is dead or out of bounds. Client movement packets drive the shadow
 * PlayerEntity. A shoot request ray-casts against world geometry and every other player's box. A
 * two-step load handshake (0x9, then 0xA) makes the next movement packet announce the player to
 * everyone and pick a spawn point.
 */
package testgame.fps.server;

import com.bulletphysics.collision.dispatch.CollisionWorld;
import com.bulletphysics.dynamics.RigidBody;

import engine.game.Entity;
import engine.game.GameEngine;
import engine.game.PlayerEntity;
import engine.game.SpawnLocation;
import engine.game.World;
import engine.game.physics.PhysicsObject;
import engine.game.server.Server;
import engine.game.server.ServerPlayer;
import engine.game.util.PlayerUtils;
import engine.net.Packet;
import engine.net.PlayerConnection;
import engine.rendering.gl.font.ChatColor;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.collisions.CollisionHelper;
import engine.rendering.tween.Tween;
import engine.rendering.util.MeshUtil;
import engine.rendering.util.VectorMath;

import java.util.ArrayList;

import org.lwjgl.util.vector.Vector3f;

public class ServerEntityPlayer extends ServerEntity implements ServerPlayer {

	/**
	 * Physics-backed copy of this player; teleports and velocities are mirrored onto it and its
	 * body so the physics world matches the client.
	 */
	private PlayerEntity	player;
	private PlayerConnection	connection;
	private String			name;

	/**
	 * Time in milliseconds of the last ping packet sent; it starts at zero, so the first sendData
	 * sends a ping at once.
	 */
	private long					lastPing;
	/**
	 * Starts at construction time so the 4000 ms pong timeout in sendData counts from creation,
	 * not from the epoch.
	 */
	private long					lastPong	= System.currentTimeMillis();
	private long					lastHealth;
	/**
	 * Round trip in milliseconds between the last ping sent and the client's 0x41 reply.
	 */
	private int						ping;

	private boolean					aiming;

	public BufferedMesh				collisionModel;

	/**
	 * Set by the client's 0xA packet and consumed by the next 0x3 movement packet, which then
	 * announces the player and respawns it.
	 */
	private boolean					finishedLoading;

	public float					health	= 100;
	public boolean					dead	= false;


	public ServerEntityPlayer(PlayerConnection connection, String name, World world, Vector3f pos) {
		super(world);

		// The shadow entity starts at the requested position but is moved to a spawn point at the
		// end of this constructor.
		player = new PlayerEntity(null, world, pos, 5, 16);

		this.connection = connection;
		this.name = name;

		Packet packet = new Packet();
		// Header 0x7F tells the client which entity id it was given.
		packet.writebyte(0x7F);
		packet.writeshort(id);
		connection.send(packet);

		// Upright 5 by 5 by 18 box used by other players' shots; shoot() tests it at the owner's
		// location raised by 9.
		collisionModel = MeshUtil.generateCube(5, 5, 18);

		Entity spawn = findSpawn();
		teleport(spawn.getLocation());
	}

	@Override
	public void destroy() {
		super.destroy();
		player.destroy();
	}

	@Override
	public void teleport(Vector3f vec) {
		super.teleport(vec);
		player.teleport(vec);
		// The rigid body is moved separately so physics and entity positions agree.
		player.getBody().teleport(vec);

		// Coordinates are sent as fixed-point shorts offset by Short.MAX_VALUE
		Packet p = new Packet();
		p.writebyte(0xB);
		// Example: x = 10.5 becomes 210 + 32767 = 32977; readData decodes the reverse way, (32977
		// - 32767) / 20 = 10.5.
		p.writeshort((int) (vec.getX() * 20d) + Short.MAX_VALUE);
		p.writeshort((int) (vec.getY() * 20d) + Short.MAX_VALUE);
		p.writeshort((int) (vec.getZ() * 20d) + Short.MAX_VALUE);
		connection.send(p);

	}

	private void shoot() {
		if(dead) return;
		
		// Every player, the shooter included, gets a 0x10 packet with the shooter's id.
		ArrayList<ServerPlayer> players = Server.getServer().getPlayers();
		for (int i = 0; i < players.size(); i++) {
			ServerPlayer player = players.get(i);
			PlayerConnection connection = player.getPlayerConnection();

			Packet sh = new Packet();
			sh.writebyte(0x10);
			sh.writeshort(id);
			connection.send(sh);
		}

		Vector3f origin = new Vector3f(position);
		// Yaw and pitch are turned into radians and shifted by +90 and -90 degrees before
		// conversion to a direction vector.
		Vector3f direction = PlayerUtils.calculateDirectionVector(Math.toRadians(this.direction + 90), Math.toRadians(pitch - 90));

		// Rays start 16 units above the stored position.
		origin.z += 16;

		float accuracy = Tween.value(0.085f, 0.006f, aiming ? 1 : 0);

		// Each difference of two random numbers lies between -1 and 1, so each axis is nudged by
		// at most the accuracy value before the vector is normalised again.
		direction.x += (Math.random() - Math.random()) * accuracy;
		direction.y += (Math.random() - Math.random()) * accuracy;
		direction.z += (Math.random() - Math.random()) * accuracy;
		direction = (Vector3f) direction.normalise();

		CollisionWorld.ClosestRayResultCallback callback = getWorld().getPhysicsWorld().rayTestClosestWorld(origin, direction, false);
		PhysicsObject hit = getWorld().getPhysicsWorld().findObject((RigidBody) callback.collisionObject);

		// Distance to the nearest world geometry; it stays 99999 when the ray hits nothing, so any
		// player hit then counts.
		float groundDistance = 99999f;

		if (hit != null) {
			Vector3f eye = VectorMath.getVector(callback.hitPointWorld);
			Vector3f ray = VectorMath.getDirection(origin, eye);
			ray = (Vector3f) ray.normalise();
			groundDistance = VectorMath.getDistance(origin, eye);
		}

		Entity[] entities = Server.getServer().getWorld().getEntities();
		for (int i = 0; i < entities.length; i++) {
			Entity e = entities[i];
			if (!this.equals(e) && e instanceof ServerEntityPlayer) {
				ServerEntityPlayer pl = (ServerEntityPlayer) e;
				BufferedMesh model1 = pl.collisionModel;
				float xx = pl.getLocation().x;
				float yy = pl.getLocation().y;
				float zz = pl.getLocation().z;
				float rx = origin.getX();
				float ry = origin.getY();
				float rz = origin.getZ();
				float rnx = direction.getX();
				float rny = direction.getY();
				float rnz = direction.getZ();

				// Each other player's box is tested at its location raised by 9, so the 18-unit
				// box spans from the feet upward.
				float dist = CollisionHelper.collision_ray(model1, 0, 0, 0, xx, yy, zz + 9, rx, ry, rz, rnx, rny, rnz);
				Vector3f hitPos = new Vector3f(origin.x + direction.x * dist, origin.y + direction.y * dist, origin.z + direction.z * dist);

				dist = VectorMath.getDistance(origin, hitPos);

				// A player is hit only when its box lies nearer than the world hit, so walls block
				// shots. Each player in the ray's path that passes this check takes 25 damage.
				if (dist < groundDistance) {

					pl.damage(25);
					Packet damage = new Packet();
					damage.writebyte(0x11);
					damage.writeshort(pl.id);
					damage.writeshort(id);
					// Hit coordinates are offset by 512 and scaled by 20; for example x = 0 is
					// sent as 10240.
					damage.writeshort((int) (20 * (hitPos.x + 512)));
					damage.writeshort((int) (20 * (hitPos.y + 512)));
					damage.writeshort((int) (20 * (hitPos.z + 512)));
					Server.sendPacket(damage);

					if (pl.health <= 0) {
						FPSServer.broadcastMessage(ChatColor.RED + "[KILLFEED] " + ChatColor.WHITE + name + ChatColor.RED + " killed " + ChatColor.WHITE + pl.name);
					}

				}
			}
		}

	}

	/**
	 * Lowers health and sends the new value to this player only, as header 0xD. Death is handled
	 * later by tick().
	 */
	public void damage(int amount) {
		health -= amount;

		Packet healthPacket = new Packet();
		healthPacket.writebyte(0xD);
		healthPacket.writebyte((int) health);
		connection.send(healthPacket);
	}

	public void kick(String reason) {
		Packet kickPacket = new Packet();
		kickPacket.writebyte(0x80);
		kickPacket.writestring(reason);
		connection.send(kickPacket);

		// The kick packet is sent before disconnecting so the client can still receive the reason.
		FPSServer.disconnect(this, Disconnect.kick);
	}

	public void say(String message) {
		Packet chat = new Packet();
		chat.writebyte(0xC);
		chat.writestring(name + ChatColor.WHITE + ": " + message);
		// Chat goes to every player, prefixed with the sender's name.
		Server.sendPacket(chat);
	}
	
	@Override
	public void tick() {
		super.tick();

		// Regenerates 2 health per unit of GameEngine.delta, capped at 100.
		health += GameEngine.delta * 2;
		if (health > 100) health = 100;

		// A ping above 10 seconds drops the player without reading more packets.
		if (ping > 10000) FPSServer.disconnect(this, Disconnect.ping);
		else readData();
		// readData may have disconnected the player; stop here so nothing is sent to a removed
		// player.
		if (!Server.getServer().getPlayers().contains(this)) return;
		sendData();

		// Falling below -32 or rising above 1024 on the z axis counts as leaving the map.
		if (position.z < -32 || position.z > 1024) {
			respawn();
		}
		
		if(health <=0)
			respawn();

	}

	private void respawn() {
		System.out.println("REPSAWNING PLAYER: " + getName());
		health = 100;
		Entity spawn = findSpawn();

		teleport(spawn.getLocation());
	}

	/**
	 * Picks the spawn point whose nearest player is farthest away. Example: spawns with nearest
	 * players at 30 and 80 units pick the second. With no players, every spawn scores 99999 and
	 * the first one found wins, because later ties are not strictly greater.
	 */
	private Entity findSpawn() {
		Entity farthestSpawn = null;
		float farthestDistance = -100;

		ArrayList<ServerPlayer> players = Server.getServer().getPlayers();
		Entity[] ents = world.getEntities();
		for (int i = 0; i < ents.length; i++) {
			Entity e = ents[i];
			if (e instanceof SpawnLocation) {
				float closestPlayerDist = 99999;
				for (int j = 0; j < players.size(); j++) {
					ServerPlayer pla = players.get(j);
					Vector3f pLoc = pla.getLocation();
					Vector3f mLoc = e.getLocation();
					float dist = VectorMath.getDistance(pLoc, mLoc);

					if (dist < closestPlayerDist) {
						closestPlayerDist = dist;
					}
				}

				if (closestPlayerDist > farthestDistance) {
					farthestSpawn = e;
					farthestDistance = closestPlayerDist;
				}
			}
		}
		return farthestSpawn;
	}

	private void sendData() {
		// Pings every 2 seconds with the last measured round trip; the client's 0x41 reply updates
		// ping and lastPong.
		if (System.currentTimeMillis() - lastPing > 2000) {
			lastPing = System.currentTimeMillis();

			Packet pingPacket = new Packet();
			pingPacket.writebyte(0x41);
			pingPacket.writeshort(ping);
			connection.send(pingPacket);
		}

		// Health is resent every half second, in addition to the update damage() sends.
		if (System.currentTimeMillis() - lastHealth > 500) {
			lastHealth = System.currentTimeMillis();
			Packet healthPacket = new Packet();
			healthPacket.writebyte(0xD);
			healthPacket.writebyte((int) health);
			connection.send(healthPacket);
		}

		// No pong for 4 seconds disconnects the player, apart from the 10 second ping check in
		// tick().
		if (System.currentTimeMillis() - lastPong > 4000) {
			FPSServer.disconnect(this, Disconnect.ping);
		}
	}

	/**
	 * Tells every other client about this player with header 0xA, carrying the id and name; one
	 * packet is shared across all sends.
	 */
	protected void sendMeToAllPlayers() {
		Packet me2u = new Packet();
		me2u.writebyte(0xA);
		me2u.writeshort(id);
		me2u.writestring(name);
		ArrayList<ServerPlayer> players = Server.getServer().getPlayers();
		for (int ii = 0; ii < players.size(); ii++) {
			PlayerConnection con = players.get(ii).getPlayerConnection();
			// Connections are compared to skip this player's own client.
			if (con.equals(connection)) continue;
			con.send(me2u);
		}
	}

	@SuppressWarnings("cast")
	protected void sendAllPlayersToMe() {
		ArrayList<ServerPlayer> players = Server.getServer().getPlayers();
		for (int ii = 0; ii < players.size(); ii++) {
			PlayerConnection con = players.get(ii).getPlayerConnection();
			if (con.equals(connection)) continue;
			Packet u2me = new Packet();
			u2me.writebyte(0xA);
			u2me.writeshort(players.get(ii).getId());
			u2me.writestring(players.get(ii).getName());
			connection.send(u2me);
		}
	}

	@SuppressWarnings("cast")
	private void readData() {

		if (connection == null) return;

		connection.tick();
		ArrayList<Packet> packets = connection.receive();

		// A null packet list is treated as end of stream and disconnects the player.
		if (packets == null) {
			FPSServer.disconnect(this, Disconnect.eos);
			return;
		}

		for (int i = 0; i < packets.size(); i++) {
			Packet packet = packets.get(i);
			int header = packet.readbyte();
			switch (header) {

				case 0x3:
					// Six fixed-point shorts give position and then velocity, using the same
					// offset and scale as teleport().
					float newx = (float) ((packet.readshort() - Short.MAX_VALUE) / 20d);
					float newy = (float) ((packet.readshort() - Short.MAX_VALUE) / 20d);
					float newz = (float) ((packet.readshort() - Short.MAX_VALUE) / 20d);
					float newvx = (float) ((packet.readshort() - Short.MAX_VALUE) / 20d);
					float newvy = (float) ((packet.readshort() - Short.MAX_VALUE) / 20d);
					float newvz = (float) ((packet.readshort() - Short.MAX_VALUE) / 20d);

					Vector3f pos = new Vector3f(newx, newy, newz);
					Vector3f vel = new Vector3f(newvx, newvy, newvz);

					// A reported position more than 64 units from the server's is rejected, and
					// the client is sent back to the shadow entity's location.
					if (VectorMath.getDistance(pos, position) > 64) {
						System.out.println("Snapping player");
						teleport(player.getLocation());
						pos = getLocation();
					}

					// Angles are sent scaled by 20 and offset by 360 degrees; for example 9000
					// becomes 450 - 360 = 90.
					direction = packet.readshort() / 20f - 360;
					pitch = packet.readshort() / 20f - 360;

					aiming = packet.readbyte() == 1;

					player.teleport(pos.x, pos.y, pos.z);
					player.getBody().teleport(pos);

					player.setVelocity(vel);
					setVelocity(vel);
					player.getBody().setVelocity(vel);

					position = pos;
					// The stored position takes its height from the shadow entity's feet rather
					// than from the client's z value.
					position.z = player.getFootZ();

					// First movement after the map loads: announce this player, send it the
					// others, and place it at a spawn point, once only.
					if (finishedLoading) {
						finishedLoading = false;
						System.out.println("   Created player packets");
						sendMeToAllPlayers();
						sendAllPlayersToMe();

						respawn();

					}
					break;
				case 0x9:
					// Load request: send the known players and the map name, and clear the loaded
					// flag until the client confirms with 0xA.
					sendAllPlayersToMe();

					Packet mapPacket = new Packet();
					mapPacket.writebyte(0x40);
					mapPacket.writestring(FPSServer.mapName);

					connection.send(mapPacket);

					finishedLoading = false;
					break;

				case 0xA:
					System.out.println(name + " has loaded the map");
					finishedLoading = true;
					break;

				case 0xC:
					String text = packet.readstring();
					say(text);
					break;

				case 0x10:
					shoot();
					break;

				case 0x41:
					// Round trip measured from the last ping sent in sendData.
					ping = (int) (System.currentTimeMillis() - lastPing);
					lastPong = System.currentTimeMillis();
					break;
				case 0x80:
					FPSServer.disconnect(this, Disconnect.quit);
					break;
			}
		}

	}

	@Override
	public PlayerConnection getPlayerConnection() {
		return connection;
	}

	@Override
	public String getName() {
		return name;
	}
}
