/*
 * Wraps a JBullet rigid body for the game and registers it with the PhysicsWorld as soon as it is
 * built. Its accessors copy vectors between the LWJGL and vecmath types. Once PhysicsWorld.remove
 * has nulled the body, they return zero vectors or an identity matrix, and setters do nothing.
 * PhysicsWorld.tick calls tick once per step. tick compares the current speed with the speed from
 * the last tick and plays a collision sound for this material when the jump is large enough, with
 * a cooldown between sounds. destroy takes the parent entity out of the game world and the body
 * out of the physics world, only once.
 */
package engine.game.physics;

import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.Transform;

import engine.game.Entity;
import engine.game.Game;
import engine.game.GameEngine;
import engine.rendering.util.MatrixUtils;
import engine.rendering.util.VectorMath;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class PhysicsObject {

    protected RigidBody body;
    protected PhysicsWorld world;
    protected SoundMaterial mat = SoundMaterial.NORMAL;
    /**
     * Threshold in speed change per unit of GameEngine.delta; tick scales it by delta, so the
     * limit follows the frame time.
     */
    protected float MAX_FORCE_SOUND = 900;
    /**
     * Sets the cooldown after each sound to 1/15, about 0.067 of the unit GameEngine.delta is
     * counted in.
     */
    protected int MAX_SOUNDS_PER_SECOND = 15;

    /**
     * Velocity seen on the previous tick. It starts at zero, so the first comparison would be
     * against rest.
     */
    protected Vector3f prevVel = new Vector3f(0, 0, 0);

    /**
     * Counts ticks so that the first tick, whose prevVel is still the initial zero, never triggers
     * a sound.
     */
    protected int ticks;

    /**
     * Cooldown left before another sound. tick lowers it by delta, and hit plays nothing while it
     * is above zero.
     */
    protected float lastSound;
    private boolean canCollideWithPlayer;

    private Entity parent;

    private boolean destroyed;

    /**
     * Registration happens here. If the world has not been set up, addDynamicBody returns early,
     * so the object is neither listed nor ticked.
     */
    public PhysicsObject(PhysicsWorld world, RigidBody body, boolean canCollideWithPlayer, boolean normal) {
        this.body = body;
        this.world = world;
        this.canCollideWithPlayer = canCollideWithPlayer;
        world.addDynamicBody(this, canCollideWithPlayer, normal);
    }

    public void setSoundMaterial(SoundMaterial mat) {
        this.mat = mat;
    }

    public SoundMaterial getSoundMaterial() {
        return mat;
    }

    public RigidBody getBody() {
        return body;
    }

    /**
     * Returns a fresh copy, so changing the result does not move the body.
     */
    public Vector3f getVelocity() {
        if (body == null) {
            return new Vector3f(0, 0, 0);
        }

        javax.vecmath.Vector3f vel = body.getLinearVelocity(new javax.vecmath.Vector3f());
        return new Vector3f(vel.x, vel.y, vel.z);
    }

    public Vector3f getLocation() {
        if (body == null) {
            return new Vector3f(0, 0, 0);
        }

        Transform transform = body.getWorldTransform(new Transform());
        javax.vecmath.Vector3f capPos = transform.origin;
        return new Vector3f(capPos.x, capPos.y, capPos.z);
    }

    public void setVelocity(Vector3f vector) {
        if (body == null) {
            return;
        }
        body.setLinearVelocity(new javax.vecmath.Vector3f(vector.x, vector.y, vector.z));

    }

    public void applyImpulse(Vector3f impulse, Vector3f relativePosition) {
        if (body == null) {
            return;
        }
        body.applyImpulse(new javax.vecmath.Vector3f(impulse.x, impulse.y, impulse.z),
                new javax.vecmath.Vector3f(relativePosition.x, relativePosition.y, relativePosition.z));
    }

    /**
     * Replaces only the position and keeps the current rotation.
     */
    public void teleport(Vector3f pos) {
        if (body == null) {
            return;
        }
        Transform transform = body.getWorldTransform(new Transform());
        transform.origin.x = pos.x;
        transform.origin.y = pos.y;
        transform.origin.z = pos.z;
        body.setWorldTransform(transform);
    }

    /**
     * Bullet writes the transform as a 16-float OpenGL-style array, and MatrixUtils turns it into
     * an LWJGL matrix. With no body the result is a new LWJGL Matrix4f, which is the identity.
     */
    public Matrix4f getWorldMatrix() {
        if (body == null) {
            return new Matrix4f();
        }

        Transform transform = body.getWorldTransform(new Transform());

        float[] fMat = new float[16];
        transform.getOpenGLMatrix(fMat);
        Matrix4f worldMatrix = new Matrix4f();
        MatrixUtils.fromFloatArray(worldMatrix, fMat);

        return worldMatrix;
    }

    public void tick() {
        ticks++;

        this.lastSound -= GameEngine.delta;

        Vector3f vel = getVelocity();

        // Uses the difference of magnitudes, so a change of direction at the same speed goes
        // unnoticed. Example: previous speed 10 and current 4 give 6. With delta 0.005, force is
        // 4.5, so a soft hit plays; a hard hit would need more than 22.5.
        float speed = Math.abs(VectorMath.getMagnitude(vel) - VectorMath.getMagnitude(prevVel));
        float force = MAX_FORCE_SOUND * GameEngine.delta;

        if (ticks > 1) {
            // an abrupt change in speed is treated as a collision
            if (speed > force) {
                hit(speed > force * 5);
            }
        }

        // Stored after the check so the next tick compares against this tick's velocity.
        prevVel = vel;
    }

    public boolean canCollideWithPlayer() {
        return canCollideWithPlayer;
    }

    /**
     * Last sound variant played, from 1 to 3. Starting at 1 makes the first pick 2 or 3.
     */
    private int lastS = 1;

    private void hit(boolean hard) {
        if (lastSound > 0 || mat == null) {
            return;
        }

        int s = lastS;

        // pick a sound variant different from the previous one
        while (s == lastS) {
            s = (int) (Math.random() * 3) + 1;
        }

        lastS = s;

        // Example: WOOD, a hard hit and variant 2 give res/sounds/collision/wood/hit2.wav.
        String path = mat.toString().toLowerCase();
        String sound = hard ? "hit" : "slide";

        Vector3f loc = getLocation();

        GameEngine.sound_play_3d_stream("res/sounds/collision/" + path + "/" + sound + s + ".wav", loc.x, loc.y, loc.z,
                hard ? 280 : 160, false, false);
        lastSound = 1.0f / MAX_SOUNDS_PER_SECOND;
    }

    /**
     * The flag makes repeated calls harmless, for example a setupPhysicsWorld rebuild after the
     * object has already been destroyed. The parent entity is removed before world.remove nulls
     * the body.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }

        destroyed = true;

        if (parent != null) {
            Game.getGame().getWorld().removeEntity(parent);
        }
        world.remove(this);
    }

    public void setParent(Entity entity) {
        this.parent = entity;
    }

    public Entity getParent() {
        return parent;
    }

}
