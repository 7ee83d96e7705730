/*
 * Runs a headless world and accepts players over TCP. The constructor marks resources as
 * display-free and wraps the world so each tick first passes queued connections to newConnection.
 * It then binds the port and starts a daemon accept thread that only queues connections, so
 * newConnection runs on the tick thread.
 */
package engine.game.server;

import engine.game.Game;
import engine.game.World;
import engine.net.Packet;
import engine.net.PlayerConnection;
import engine.rendering.Resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A headless game: holds the world and the players, and accepts connections
 * on its port. New connections are handed to newConnection on the tick
 * thread, at the start of the world's tick.
 */
public abstract class Server extends Game {

	protected final int port = 31655;

	private World world;
	private ArrayList<ServerPlayer> players = new ArrayList<ServerPlayer>();
	private ConcurrentLinkedQueue<PlayerConnection> accepted = new ConcurrentLinkedQueue<PlayerConnection>();

	public Server() {
		Resources.noDisplay = true;
		world = new World() {
			@Override
			public void tick() {
				PlayerConnection c;
				while ((c = accepted.poll()) != null) newConnection(c);
				super.tick();
			}
		};

		final ServerSocket listener;
		try {
			listener = new ServerSocket(port);
		} catch (IOException e) {
			// A port that cannot be bound makes the constructor throw an unchecked exception after
			// the world already exists.
			throw new UncheckedIOException("Cannot listen on port " + port, e);
		}
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				accept(listener);
			}
		}, "Server accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept(ServerSocket listener) {
		while (true) {
			try {
				Socket socket = listener.accept();
				// An accept failure is printed and the loop continues; the loop never ends, and
				// the daemon flag keeps it from holding the JVM open.
				accepted.add(new PlayerConnection(socket));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Server getServer() {
		// Casts the running game, so it throws ClassCastException if the last Game constructed is
		// not a Server.
		return (Server) Game.getGame();
	}

	public static void sendPacket(Packet p) {
		ArrayList<ServerPlayer> players = getServer().getPlayers();
		for (int i = 0; i < players.size(); i++) {
			players.get(i).getPlayerConnection().send(p);
		}
	}

	public abstract void newConnection(PlayerConnection c);

	public int getPort() {
		return port;
	}

	@Override
	public World getWorld() {
		return world;
	}

	public ArrayList<ServerPlayer> getPlayers() {
		return players;
	}

	public void addPlayer(ServerPlayer p) {
		players.add(p);
	}

	protected void removePlayer(ServerPlayer p) {
		players.remove(p);
	}
}
