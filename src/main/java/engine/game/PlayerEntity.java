package engine.game;

import com.bulletphysics.collision.dispatch.CollisionWorld;
import com.bulletphysics.collision.shapes.CapsuleShapeZ;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.dynamics.RigidBody;

import engine.game.physics.PhysicsObject;
import engine.game.physics.PhysicsWorld;
import engine.game.physics.SoundMaterial;
import engine.rendering.util.VectorMath;
import engine.sys.CVarSystem;

import org.lwjgl.util.vector.Vector3f;

//Handles the movement of the player in the game world
public class PlayerEntity extends Entity {

	/**
	 * Size of the player body
	 */
	public float radius, height;

	/**
	 * If the player is currently on the ground
	 */
	public boolean onGround = false, sliding = false;

	/**
	 * Player collision shape
	 */
	private CollisionShape SHAPE_STAND;

	/**
	 * Abstract physics object that houses the player's rigid body
	 */
	private PhysicsObject body;

	/**
	 * Whether or not the player has noclip
	 */
	public boolean noclip;

	/**
	 * Player controller to access onhitground callback
	 */
	private PlayerController controller;

	/**
	 * The material the player is standing on
	 */
	private SoundMaterial materialOn = SoundMaterial.NORMAL;

	/**
	 * Previous tick's velocity
	 */
	private Vector3f prevVelocity = new Vector3f(0f, 0f, 0f);

	/**
	 * Controls player movement
	 */
	private Vector3f accelDir = new Vector3f(0, 0, 0);

	/**
	 * Current footstep count
	 */
	private float footStepCount = 0f;

	/**
	 * Footstep count max
	 */
	private float footStepMax = 15f;

	public PlayerEntity(PlayerController controller, World world, Vector3f pos, float radius, float height) {
		super(world);
		this.controller = controller;
		this.radius = radius;
		// The stored height excludes one radius, and all body math below uses this stored value.
		// For example, radius 0.5 and height 2 store 1.5.
		this.height = height - radius;

		this.generateBody(pos);
	}

	/**
	 * @return z position of the bottom of the player's body
	 */
	public float getFootZ() {
		// Centre minus half the stored height minus the radius. With stored height 1.5 and radius
		// 0.5 this is centre − 1.25. The capsule's own bottom sits 0.025 × height higher, because
		// its cylinder is 0.95 × height.
		return getBody().getLocation().z - (height / 2) - radius;
	}

	/**
	 * Returns the player's eye z position
	 * 
	 * @return z + half of the body height
	 */
	public float getEyeZ() {
		// This reads the entity position, not the body. tick copies the body location into it
		// outside noclip; in noclip the position drives the body.
		return position.z + (height / 2);
	}
	
	public Vector3f getEyeLocation() {
		Vector3f ret = getBody().getLocation();
		ret.z = getEyeZ();
		return ret;
	}

	/**
	 * @return material the player is standing on
	 */
	public SoundMaterial getMaterialOn() {
		return this.materialOn;
	}

	/**
	 * Function called every game tick to move the players
	 */
	@Override
	public void tick() {
		if (body == null)
			return;
		if (!noclip) {
			// Do this every frame first
			this.doFloorCollision();

			// This is a snapshot that MoveGround scales in place for friction before Accelerate
			// builds on it.
			prevVelocity = getBody().getVelocity();
			// 2 funcs for ground/air motion
			Vector3f newVel = onGround ? MoveGround() : MoveAir();

			// Set the new velocity to the actual body
			newVel.z = getBody().getVelocity().z;
			getBody().setVelocity(newVel);
			// Make sure game object position matches the bullet body
			// perfectly
			Vector3f pos = getBody().getLocation();
			position.x = pos.x;
			position.y =pos.y;
			position.z = pos.z;
			velocity = getBody().getVelocity();
			// Accumulates distance moved. With footStepMax 15, a step plays per 15 units. The
			// counter also grows in the air, so landing past 15 steps at once.
			footStepCount += VectorMath.getMagnitude(getVelocity())
					* GameEngine.delta;
			if (footStepCount > footStepMax && onGround) {
				footStepCount = 0f;
				footStep();
			}
		} else {
			// In noclip the body follows the entity and is held still. Movement uses ground rules
			// with the 5× boost and no floor checks.
			getBody().teleport(position);
			getBody().setVelocity(new Vector3f(0, 0, 0));
			prevVelocity = getVelocity();
			Vector3f newVel = MoveGround();
			setVelocity(newVel);
		}
	}

	/**
	 * Sets the direction the player will accelerate towards
	 * 
	 * @param accelDir
	 *            - Direction
	 */
	public void setAcceleration(Vector3f accelDir) {
		this.accelDir = VectorMath.normalize(accelDir);
	}

	/**
	 * Accelerates the player along a trajectory at an acceleration level
	 * 
	 * @param accelDir
	 *            - Acceleration direction
	 * @param accelerate
	 *            - Acceleration value
	 * @param max_velocity
	 *            - Maximum velocity
	 */
	private Vector3f Accelerate(Vector3f accelDir, float accelerate,
			float max_velocity) {
		// Only the speed along accelDir is capped; other components pass through unchanged.
		// Example: max 10, projVel 9, accelVel 3 gives accelVel 1. If projVel is already above
		// max, accelVel turns negative and pulls it back to max.
		float projVel = Vector3f.dot(
				prevVelocity, accelDir);
		float accelVel = accelerate * GameEngine.delta;
		if (projVel + accelVel > max_velocity)
			accelVel = max_velocity - projVel;

		return VectorMath.add(prevVelocity,
				VectorMath.mult(accelDir, accelVel));
	}

	/**
	 * Invoked when the player is on the ground to figure out where and how fast
	 * the player is moving
	 */
	private Vector3f MoveGround() {
		// The run multiplier and the noclip factor of 5 stack multiplicatively.
		float accel = CVarSystem.pm_accel.getFloatValue(), max = CVarSystem.pm_maxvel
				.getFloatValue();
		if (CVarSystem.pm_running.getBooleanValue()) {
			float mult = CVarSystem.pm_runmultiplier.getFloatValue();
			accel *= mult;
			max *= mult;
		}
		if (noclip) {
			accel *= 5f;
			max *= 5f;
		}
		float drop, speed = VectorMath
				.getMagnitude(prevVelocity);
		// A zero speed is skipped to avoid dividing by zero. Example: speed 10, pm_fric 4, delta
		// 0.05 gives drop 2 and a scale of 0.8. The scale clamps at 0 rather than reversing.
		if (speed != 0) {
			drop = speed * CVarSystem.pm_fric.getFloatValue()
					* GameEngine.delta;
			prevVelocity.scale(Math.max(speed - drop, 0) / speed);
		}
		return Accelerate(accelDir, accel, max);
	}

	/**
	 * Invoked when player is in the air to compute the player's air movement
	 */
	private Vector3f MoveAir() {
		// Air movement applies no friction.
		return Accelerate(accelDir, CVarSystem.pm_accelair.getFloatValue(),
				CVarSystem.pm_maxvelair.getFloatValue());
	}
	
	/**
	 * Sets the player's collision shape
	 *
	 * @param shape
	 *            - New shape
	 */
	 private void setShape(CollisionShape shape) {
		// Set new shape only if it isn't already set
		CollisionShape current = getBody().getBody().getCollisionShape();
		if (!current.equals(shape)) {
			getBody().getBody().setCollisionShape(shape);
		}
	}

	/**
	 * Create the rigidbody for the player
	 */
	private void generateBody(Vector3f pos) {
		// The cylinder part is 0.95 × height, slightly shorter than the height used for foot and
		// eye positions.
		SHAPE_STAND = new CapsuleShapeZ(radius, 0.95f * height);
		PhysicsWorld physics = getWorld().getPhysicsWorld();
		RigidBody body;
		body = physics.createRigidBody(8f, 0.1f, 0f, 1f, SHAPE_STAND);
		// Zero thresholds keep the body from ever sleeping. Zero angular factor keeps the capsule
		// upright.
		body.setSleepingThresholds(0, 0);
		body.setAngularFactor(0f);

		this.body = new PhysicsObject(physics, body, false, true);
		this.body.teleport(pos);
		this.body.setParent(this);
		this.body.setSoundMaterial(null);
	}

	private void doFloorCollision() {
		float stepHeight = CVarSystem.pm_stepheight.getFloatValue();
		PhysicsWorld physics = getWorld().getPhysicsWorld();
		
		//determine sample rays
		int steps = 16;
		int rings = 4;
		float margin = 0.01f;
		// Casts 16 rays on each of 4 rings plus one centre ray, 65 in all. With radius 0.5 the
		// ring radii are 0.49, 0.3675, 0.245 and 0.1225.
		float march = (radius - margin) / rings;
		Vector3f loc = getBody().getLocation();
		float x = loc.x;
		float y = loc.y;
		// Rays start stepHeight above the feet, so ledges up to stepHeight high are found.
		float z = getFootZ()+stepHeight;
		
		//raysample world for floor
		CollisionWorld.ClosestRayResultCallback[] callbacks = new CollisionWorld.ClosestRayResultCallback[(steps*rings)+1];
		// The centre ray takes the last slot; the rings fill indices 0 to 63.
		callbacks[callbacks.length-1] = physics.rayTestClosestAll(new Vector3f(x,y,z), new Vector3f(0,0,-1));
		for (int ii = 0; ii < rings; ii++) {
			for (int i = 0; i < steps; i++) {
				float frac = (float) ((float)i/(float)steps * Math.PI * 2);
				float size = radius-margin-(march*ii);
				
				// Adding ii radians staggers each ring so rays don't line up radially.
				float xx = (float) (x + (Math.cos(frac+ii) * size));
				float yy = (float) (y + (Math.sin(frac+ii) * size));
				callbacks[(ii*steps)+i] = physics.rayTestClosestAll(new Vector3f(xx,yy,z), new Vector3f(0,0,-1));
			}
		}
		
		//loop through all the rays to determine where the floor really is!
		Vector3f slope = new Vector3f(0,0,1);
		int amtSteep = 0, amtFlat = 0;
		float steepAngle = 0.82f;
		float dist = 999;
		CollisionWorld.ClosestRayResultCallback lowest = null;
		for (int i = 0; i < callbacks.length; i++) {
			CollisionWorld.ClosestRayResultCallback callback = callbacks[i];
			if (!callback.hasHit() || callback.hitPointWorld.z>z) continue;//we don't care about misses or hits above us
			float d = z-(callback.hitPointWorld.z);
			if (d<dist && d>-0.5) { //we have a new lowest ray
				javax.vecmath.Vector3f point = callback.hitPointWorld;
				
				//check if there's a ceiling above this point that may rescind us from using it
				CollisionWorld.ClosestRayResultCallback temp = physics.rayTestClosestAll(new Vector3f(point.x,point.y,point.z+0.5f), new Vector3f(0,0,1));
				float dz = temp.hitPointWorld.z-point.z;
				if (temp.hitPointWorld.z == 0 || dz>=height) {
					lowest = callback;
					dist = d;
				}
			}
			// Only hits within stepHeight of the ray start vote on slope. |n.z| ≤ 0.82 (tilted
			// beyond about 35°) counts as steep.
			if (d<stepHeight) { //the point is within stepping distance, we care about the slope information
				javax.vecmath.Vector3f n = callback.hitNormalWorld;
				n.normalize();
				if (Math.abs(n.z) <= steepAngle) { //we have a steep slope surface type
					slope=VectorMath.add(slope, new Vector3f(n.x,n.y,n.z));
					amtSteep++;
				} else amtFlat++;
			}
		}
		
		//correct lowest point if necessary (we're on the floor when the ray is less than step height)
		dist = dist-stepHeight;
		Vector3f newVel = getBody().getVelocity();
		float maxz = stepHeight;
		// When airborne, a floor within 0.5 below the feet catches the player; on the ground the
		// limit is stepHeight.
		if (!onGround) maxz = 0.5f;
		// Rising faster than 4 skips snapping and leaves onGround and sliding unchanged, so a jump
		// is not pulled back to the floor.
		if (newVel.z>4.0) return; //this is crude collision correction
		
		//now we have the lowest point that lies within stepping distance!
		//update location based on this
		boolean wasOnGroundBefore = onGround;
		PhysicsObject objectHit = null;
		// Taken before the snap, so it holds the impact velocity passed on landing.
		Vector3f hitVelocity = getBody().getVelocity();
		onGround = false;
		sliding = false;
		if (lowest != null && dist<maxz) {
			onGround = true;
			
			//raise from floor
			float toz = lowest.hitPointWorld.z;
			float zDelta = toz - this.getFootZ();
			
			//prevent wall bouncing in the middle of the air
			if (zDelta>0.6 && (Math.abs(slope.z)<steepAngle || Math.abs(slope.z) > 1)) toz = this.getFootZ();
			
			// This is the inverse of getFootZ: it places the feet at toz.
			Vector3f toPos = new Vector3f(x,y,toz+(height/2)+radius);
			if (lowest.collisionObject != null) {
				// Carries the player along with a moving floor by one tick of its velocity.
				javax.vecmath.Vector3f vel = lowest.collisionObject.getInterpolationLinearVelocity(new javax.vecmath.Vector3f());
				toPos.x += vel.x * GameEngine.delta;
				toPos.y += vel.y * GameEngine.delta;
				toPos.z += vel.z * GameEngine.delta;
				
				objectHit = physics.findObject((RigidBody) lowest.collisionObject);
				if (objectHit != null) {
					this.materialOn = objectHit.getSoundMaterial();
					
					//cast again from the ray start against the world to find the material underneath
					javax.vecmath.Vector3f start = lowest.rayFromWorld;
					Vector3f start1 = new Vector3f(start.x,start.y,start.z);
					// A second cast against world geometry only; its material overrides the hit
					// object's.
					CollisionWorld.ClosestRayResultCallback callmebackpls = physics.rayTestClosestWorld(start1, new Vector3f(0,0,-1), false);
					if (callmebackpls.collisionObject != null) {
						PhysicsObject tempObj = physics.findObject((RigidBody) callmebackpls.collisionObject);
						if (tempObj != null) {
							this.materialOn = tempObj.getSoundMaterial();
						}
					}
				}
			}
			body.teleport(toPos);
			
			//slope push
			if (amtSteep>amtFlat) {
				slope = VectorMath.normalize(slope);
				//remove the velocity component along the slope normal
				newVel = VectorMath.add(VectorMath.mult(slope, VectorMath.dot(newVel, slope)*-1.0f), newVel);
				sliding = true;
				onGround = false;
			} else {
				newVel.z = 0;
			}
			body.setVelocity(newVel);
		}
		// Fires only on the air-to-ground transition.
		if (!wasOnGroundBefore && onGround && controller != null) {
			this.controller.onHitGround(hitVelocity);
			
			// Only bodies with inverse mass above 0 (movable ones) receive half the landing
			// velocity.
			if (objectHit != null && objectHit.getBody().getInvMass()>0) {
				Vector3f nv = new Vector3f(hitVelocity.x/2,hitVelocity.y/2,hitVelocity.z/2);
				Vector3f v = VectorMath.add(objectHit.getVelocity(), nv);
				objectHit.setVelocity(v);
			}
		}
	}

	private int lastS = 1;

	public void footStep() {
		int s = lastS;
		// Picks step1 to step4, never repeating the previous one.
		while (s == lastS)
			s = (int) (Math.random() * 4) + 1;

		lastS = s;

		String path = getMaterialOn().toString().toLowerCase();
		GameEngine.sound_play_stream("res/sounds/footstep/" + path + "/step"
				+ s + ".wav", false, true);
	}

	public PhysicsObject getBody() {
		return body;
	}

	public void jump() {
		// Sliding blocks jumping.
		if (onGround && !sliding) {
			onGround = false;
			Vector3f vel = VectorMath.add(getBody().getVelocity(), new Vector3f(0f, 0f, CVarSystem.pm_jumpforce
					.getFloatValue()));
			getBody().setVelocity(vel);
			if (controller != null)
				controller.onJump();
		}
	}
}
