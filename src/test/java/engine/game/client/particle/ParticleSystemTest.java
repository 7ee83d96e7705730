/*
 * A particle with alphaDecay 2 loses 0.5 alpha per 0.25 s update: after one update alpha is 0.5
 * and the particle stays; after the second it reaches 0 and is removed.
 */
package engine.game.client.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParticleSystemTest {

	@Test
	public void particleFadesOutAndIsDropped() {
		ParticleSystem system = new ParticleSystem(null);
		Particle p = new Particle();
		p.alphaDecay = 2;
		system.addParticle(p);

		system.update(0.25f);
		assertEquals(0.5f, p.alpha, 1e-5f);
		assertTrue(system.particles.contains(p));

		system.update(0.25f);
		assertTrue(system.particles.isEmpty());
	}

}
