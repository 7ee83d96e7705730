/*
 * Drives one live FPSServer over local TCP, ticking the server and its world by hand. login sends
 * a header-127 message and checks the id and spawn replies, and tickUntil pumps ticks until a
 * wanted header reaches a client. Both tests share the static server, so each one takes its own
 * player as the newest entry in the list.
 */
package testgame.fps.server;

import static org.junit.Assert.*;

import engine.game.Entity;
import engine.game.GameEngine;
import engine.game.SpawnLocation;
import engine.game.server.ServerPlayer;
import engine.net.ConnectionHelper;
import engine.net.Packet;
import engine.net.PlayerConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.util.vector.Vector3f;

public class FPSServerTest {

	private static FPSServer server;

	@BeforeClass
	public static void startServer() {
		// These are set before the server is built, with delta kept at 1/tps = 0.005.
		GameEngine.tps = 200;
		GameEngine.delta = 1 / 200f;
		server = new FPSServer();
	}

	@Test(timeout = 30000)
	public void logsInPlayersAndTellsTheOthersOfADisconnect() throws Exception {
		PlayerConnection alice = login("alice");
		int aliceId = server.getPlayers().get(0).getId();
		PlayerConnection bob = login("bob");

		Packet quit = new Packet();
		quit.writebyte(128);
		alice.send(quit);
		// Alice's header-128 message must make the server send bob a header-2 message whose first
		// short is her id.
		assertEquals(aliceId, tickUntil(bob, 2).get(2).readshort());
		assertEquals(1, server.getPlayers().size());
	}

	/** A client that claims a far position is kept where the server has it, and is dropped once it stops answering pings. */
	@Test(timeout = 30000)
	public void snapsFarMovesAndDropsAClientThatStopsAnsweringPings() throws Exception {
		PlayerConnection carol = login("carol");
		ServerPlayer player = server.getPlayers().get(server.getPlayers().size() - 1);
		Vector3f start = new Vector3f(player.getLocation());
		Packet move = new Packet();
		move.writebyte(3);
		// Under login's decoding, 6000 above 32767 puts the first three values 300 units away.
		for (int i = 0; i < 6; i++) move.writeshort(32767 + (i < 3 ? 6000 : 0));
		move.writeshort(7200);
		move.writeshort(7200);
		move.writebyte(0);
		carol.send(move);
		carol.send(move);
		Thread.sleep(100);
		tickUntil(carol, 11);
		// A summed x and y offset under 1 shows the 300-unit claim was not taken.
		assertTrue(Math.abs(player.getLocation().x - start.x) + Math.abs(player.getLocation().y - start.y) < 1);

		// Carol's connection is no longer read, so the loop ticks until the server removes her or
		// 8 seconds pass.
		long silentUntil = System.currentTimeMillis() + 8000;
		while (server.getPlayers().contains(player) && System.currentTimeMillis() < silentUntil) {
			server.tick();
			server.getWorld().tick();
			Thread.sleep(5);
		}
		assertFalse(server.getPlayers().contains(player));
	}

	/** Sends the client's login and checks the answer: the player's entity id, then a spawn point. */
	private PlayerConnection login(String name) throws InterruptedException {
		PlayerConnection c = ConnectionHelper.tcpconnect("localhost", server.getPort(), 1);
		Packet p = new Packet();
		p.writebyte(127);
		p.writestring("1.0.1a");
		p.writestring(name);
		c.send(p);

		Map<Integer, Packet> got = tickUntil(c, 11);
		ArrayList<ServerPlayer> players = server.getPlayers();
		ServerPlayer player = players.get(players.size() - 1);
		assertEquals(name, player.getName());
		assertEquals(player.getId(), got.get(127).readshort());

		Packet at = got.get(11);
		// Each short is offset by 32767 and scaled by 20, so 32967 decodes to 10.0.
		float x = (at.readshort() - 32767) / 20f, y = (at.readshort() - 32767) / 20f, z = (at.readshort() - 32767) / 20f;
		boolean atSpawn = false;
		for (Entity e : server.getWorld().getEntities()) {
			if (e instanceof SpawnLocation && Math.abs(e.getLocation().x - x) + Math.abs(e.getLocation().y - y) + Math.abs(e.getLocation().z - z) < 0.2f) atSpawn = true;
		}
		assertTrue(atSpawn);
		return c;
	}

	/** Runs server ticks until c has been sent a message with this header; gives the first of each header. */
	private Map<Integer, Packet> tickUntil(PlayerConnection c, int header) throws InterruptedException {
		Map<Integer, Packet> got = new HashMap<Integer, Packet>();
		while (!got.containsKey(header)) {
			server.tick();
			server.getWorld().tick();
			// The header byte is read off here, so later reads start at the payload, and
			// putIfAbsent keeps only the first packet of each header.
			for (Packet p : c.receive()) got.putIfAbsent(p.readbyte(), p);
			// The loop has no limit of its own, so the tests' 30-second timeouts bound it.
			Thread.sleep(5);
		}
		return got;
	}
}
