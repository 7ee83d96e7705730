package engine.game;

import org.lwjgl.util.vector.Vector3f;

/**
 * An object in a world, ticked by the world every game tick
 * @see World
 */
public abstract class Entity {

	protected World world;
	protected int id;
	protected Vector3f position;
	protected Vector3f velocity;

	/**
	 * Creates the entity and adds it to the world
	 */
	public Entity(World world) {
		this.world = world;
		this.id = world.generateEntityId();
		this.position = new Vector3f();
		this.velocity = new Vector3f();
		world.addEntity(this);
	}

	public abstract void tick();

	/**
	 * Moves the entity by its velocity, called after tick()
	 */
	public void update() {
		float dt = GameEngine.delta;
		position.x += velocity.x * dt;
		position.y += velocity.y * dt;
		position.z += velocity.z * dt;
	}

	/**
	 * Removes the entity from its world
	 */
	public void destroy() {
		world.removeEntity(this);
	}

	public void teleport(Vector3f pos) {
		position.set(pos.x, pos.y, pos.z);
	}

	public void teleport(float x, float y, float z) {
		position.set(x, y, z);
	}

	public void setVelocity(Vector3f vel) {
		velocity = new Vector3f(vel);
	}

	public Vector3f getVelocity() {
		return new Vector3f(velocity);
	}

	public Vector3f getLocation() {
		return position;
	}

	public int getId() {
		return id;
	}

	public World getWorld() {
		return world;
	}
}
