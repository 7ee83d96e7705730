/*
 * Lists what the server needs from a player: its connection, name, id and location.
 */
package engine.game.server;

import engine.net.PlayerConnection;

import org.lwjgl.util.vector.Vector3f;

public interface ServerPlayer {

	PlayerConnection getPlayerConnection();

	String getName();

	int getId();

	Vector3f getLocation();
}
