/*
 * Client-side hitscan weapon for a remote player. The owner sets position and look each tick;
 * shootGun plays a random fire sound, adds random spread to the look direction, and ray-tests the
 * physics world. A hit on a static body leaves a decal, and a hit on a movable one gets an
 * impulse. Depending on the hit's sound material it then spawns smoke particles or a metal spark,
 * and plays an impact sound.
 */
package testgame.fps.client;

import com.bulletphysics.collision.dispatch.CollisionWorld;
import com.bulletphysics.dynamics.RigidBody;

import engine.game.Entity;
import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.ClientEntity;
import engine.game.client.particle.Particle;
import engine.game.physics.PhysicsObject;
import engine.game.physics.SoundMaterial;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.view.View;
import engine.rendering.tween.Tween;
import engine.rendering.util.VectorMath;

import org.lwjgl.util.vector.Vector3f;

public class Gun extends ClientEntity {

	public boolean aiming;
	public Entity parent;
	
	/**
	 * Drives the spread choice in shootGun through Tween.value; nothing in this class changes it
	 * from 1.
	 */
	protected float aimTransition = 1f;
	protected Vector3f look;
	
	public Gun(World world) {
		super(world);
	}

	@Override
	public void render() {
		
	}

	@Override
	public void render2D() {
		
	}

	@Override
	public void renderTransparentGeometry() {
		
	}

	@Override
	public void renderShadowGeometry(View view) {
		
	}

	@Override
	public void tick() {
		
	}

	public void shootGun() {
		if (look == null)
			return;
		
		// Picks fire sound variant 1 to 4.
		int variant = (int) (Math.random() * 4d) + 1;
		String soundPath = "res/sounds/guns/UMP45/UMP45_Fire0" + variant + ".wav";
		GameEngine.sound_play_3d_stream(soundPath, position.x, position.y, position.z, 512f, false, false);
		
		Vector3f origin = position;
		// direction is the same object as look, so the spread below changes look itself until the
		// owner sets a new one.
		Vector3f direction = look;
		
		// accuracy
		final float accuracyFactor = 0.006f, hipfireFactor = 0.085f;
		float aimAmount = Tween.value(hipfireFactor, accuracyFactor, aimTransition);
		// A difference of two randoms lies in (-1, 1), so each axis moves by less than aimAmount
		// either way.
		direction.x += (Math.random() - Math.random()) * aimAmount;
		direction.y += (Math.random() - Math.random()) * aimAmount;
		direction.z += (Math.random() - Math.random()) * aimAmount;
		
		// do a raytrace
		CollisionWorld.ClosestRayResultCallback callback = getWorld().getPhysicsWorld().rayTestClosestWorld(origin, direction, false);
		
		// get if there was a hit
		PhysicsObject hit = this.getWorld().getPhysicsWorld().findObject((RigidBody) callback.collisionObject);
		if (hit != null) {
			SoundMaterial mat = hit.getSoundMaterial();
			
			Vector3f eye = VectorMath.getVector(callback.hitPointWorld);
			Vector3f nor = VectorMath.getVector(callback.hitNormalWorld);
			if (!VectorMath.isZero(nor))
				nor.normalise();
			
			// Zero inverse mass means a static Bullet body: those get a decal, dynamic ones get
			// pushed instead.
			if (hit.getBody().getInvMass() <= 0f) {

				// draw bullet decal on hit
				RenderingPipeline.decal_create(FPSResources.bulletholes[mat.getId()], new Vector3f(eye), new Vector3f(nor), 2f,
						2f, 0.25f);
			} else {
				// The impulse is applied at the hit point measured from the object's location, so
				// off-centre hits also turn it.
				Vector3f relativePosition = VectorMath.sub(eye, hit.getLocation());
				Vector3f impulse = new Vector3f(direction);
				impulse.scale(0.125f);
				
				hit.applyImpulse(impulse, relativePosition);
			}
			
			if (!mat.equals(SoundMaterial.METAL)) {
				ParticleSmokePuff p;
				
				Vector3f vel = new Vector3f(nor);
				vel.scale(16);
				p = new ParticleSmokePuff(eye, vel, 0.5f);
				p.size *= 2.4f;
				FPSResources.particle_smoke2.addParticle(p);
				
				if (!mat.equals(SoundMaterial.DIRT)) {
					Vector3f pos = new Vector3f(eye);
					Vector3f.add(pos, VectorMath.mult(vel, 0.01f), pos);
					
					// particle
					Particle sp = new Particle();
					sp.teleport(pos);
					sp.setVelocity(VectorMath.mult(vel, 0.01f));
					sp.setLife(7f + (float) (Math.random() * 2d));
					sp.alpha = 0.7f;
					sp.scaleFactor = 0.5f + (float) (Math.random() * 0.3d);
					sp.alphaDecay = 0.2f + (float) (Math.random() * 0.1d);
					FPSResources.particle_smoke1.addParticle(sp);
				}
				
				// smoke puffs
				vel.scale(4f);
				// Each pass scales vel by i/2 and then 1.1, so from 64 times the normal the three
				// puffs get speeds of about 35.2, 38.7 and 63.9.
				for (int i = 1; i <= 3; i++) {
					vel.scale(i - (i / 2f));
					vel.scale(1.1f);
					p = new ParticleSmokePuff(eye, vel, 0.5f);
					p.scaleFactor *= 0.6f;
					p.alphaDecay *= 1.8f;
					FPSResources.particle_smoke2.addParticle(p);
				}

			} else {
				// metal spark
				new Spark(getWorld(), eye, nor);
			}
			
			
			// sound for impacts
			int num = (int) (Math.random() * 3d) + 1;
			GameEngine.sound_play_3d_stream("res/sounds/bullet/" + mat.toString().toLowerCase() + "/impact"
				+ num + ".wav", eye.x, eye.y, eye.z, 350f, false, false);
		}
	}
	
}
