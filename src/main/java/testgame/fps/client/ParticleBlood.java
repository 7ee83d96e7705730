/*
 * Sets up a blood particle that bursts from the given point in a random direction, shrinks or
 * fades at random rates, and ignores gravity.
 */
package testgame.fps.client;

import engine.game.client.particle.Particle;

import org.lwjgl.util.vector.Vector3f;

public class ParticleBlood extends Particle {

	public ParticleBlood(Vector3f position) {
		super();
		float scale = 18f;
		
		// Each component lies in (-1, 1) and so in (-18, 18) after scaling.
		float xx = (float) (Math.random() - Math.random());
		float yy = (float) (Math.random() - Math.random());
		float zz = (float) (Math.random() - Math.random());
		
		xx *= scale;
		yy *= scale;
		zz *= scale;
		
		teleport(position);
		setVelocity(new Vector3f(xx, yy, zz));
		// Size ends up between 0.3 and 1.8.
		size = 0.6f + (float) (Math.random() * 3d);
		size *= 0.5f;
		gravity = 0f;
		velocityDamping = 4f;
		scaleFactor = 19f + (float) (Math.random() * 9d);
		alphaDecay = 1.4f + (float) (Math.random() * 1.2d);
		alpha = 1f;
	}
	
}
