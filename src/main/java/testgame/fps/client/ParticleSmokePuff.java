/*
 * Sets up a smoke particle with the given start point, velocity and life, no gravity, and strong
 * velocity damping.
 */
package testgame.fps.client;

import engine.game.client.particle.Particle;

import org.lwjgl.util.vector.Vector3f;

public class ParticleSmokePuff extends Particle {

	public ParticleSmokePuff(Vector3f position, Vector3f velocity, float life) {
		super();
		teleport(position);
		setVelocity(velocity);
		setLife(life);
		gravity = 0f;
		velocityDamping = 13f;
		scaleFactor = 9f;
		alphaDecay = 2f;
	}

}
