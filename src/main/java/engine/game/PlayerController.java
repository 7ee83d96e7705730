package engine.game;

import org.lwjgl.util.vector.Vector3f;

/**
 * Controls the local player (or camera) of a client
 */
public interface PlayerController {

	void onHitGround(Vector3f hitVelocity);

	void onJump();

	PlayerEntity getPlayer();

	void spawn(Vector3f pos);

	float getCameraDip();

}
