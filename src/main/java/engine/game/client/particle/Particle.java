package engine.game.client.particle;

import org.lwjgl.util.vector.Vector3f;

/**
 * A camera-facing quad of a {@link ParticleSystem} that moves, slows down, grows and fades.
 * Rates are per second.
 */
public class Particle {

	public float size = 1;
	/**
	 * Downward acceleration; the small negative default lets smoke rise slowly
	 */
	public float gravity = -1;
	public float velocityDamping;
	/**
	 * Growth of size
	 */
	public float scaleFactor;
	public float alphaDecay;
	public float alpha = 1;

	Vector3f position = new Vector3f();
	private Vector3f velocity = new Vector3f();
	private float life = Float.POSITIVE_INFINITY;

	public void teleport(Vector3f pos) {
		position.set(pos);
	}

	public void setVelocity(Vector3f v) {
		velocity.set(v);
	}

	public void setLife(float seconds) {
		life = seconds;
	}

	/**
	 * Advances the particle by dt seconds.
	 * @return false once it has faded out or its life is over
	 */
	boolean update(float dt) {
		position.x += velocity.x * dt;
		position.y += velocity.y * dt;
		position.z += velocity.z * dt;
		velocity.z -= gravity * dt;
		velocity.scale(Math.max(0, 1 - velocityDamping * dt));
		size += scaleFactor * dt;
		alpha -= alphaDecay * dt;
		life -= dt;
		return life > 0 && alpha > 0;
	}

}
