/*
 * Throws a physics-driven wooden crate into the world. A box rigid body is built to match the
 * shared cube mesh, and each tick the entity's position is copied from that body. The body's world
 * matrix is used to draw the shared cube model in both passes. Falling below z = -16 removes the
 * entity along with its physics object.
 */
package tests.fps;

import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CollisionShape;

import engine.game.World;
import engine.game.client.ClientEntity;
import engine.game.physics.PhysicsObject;
import engine.game.physics.PhysicsWorld;
import engine.game.physics.SoundMaterial;
import engine.rendering.gl.view.View;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class PhysicsCube extends ClientEntity {
	
	public PhysicsObject cube;
	
	public PhysicsCube(World world, Vector3f position, Vector3f velocity) {
		super(world);

		PhysicsWorld physics = getWorld().getPhysicsWorld();
		float boxSize = TestFPSResources.boxSize;
		// BoxShape takes half extents, so boxSize/2 on each axis gives a box whose full edge is
		// boxSize, 10 by default. That matches the cube mesh that TestFPSResources builds from the
		// same field.
		CollisionShape shape = new BoxShape(new javax.vecmath.Vector3f(boxSize/2,boxSize/2,boxSize/2));
		cube = new PhysicsObject(physics, physics.createRigidBody(8f, shape), true, true);
		
		cube.setParent(this);
		cube.setVelocity(velocity);
		cube.teleport(position);
		
		cube.setSoundMaterial(SoundMaterial.WOOD);
	}
	
	private void draw() {
		if (cube == null) return;
		Matrix4f worldMatrix = cube.getWorldMatrix();
		
		TestFPSResources.cubeModel.render(worldMatrix);
	}

	@Override
	public void destroy() {
		super.destroy();
		// The physics object is destroyed after the entity, so the body does not stay in the
		// physics world.
		cube.destroy();
	}

	@Override
	public void render() {
		draw();
	}

	@Override
	public void renderShadowGeometry(View view) {
		draw();
	}

	@Override
	public void render2D() {
		
	}

	@Override
	public void renderTransparentGeometry() {
		
	}

	@Override
	public void tick() {
		// Position is synced from the body before the kill-height test at z = -16.
		teleport(cube.getLocation());
		if (position.z < -16) {
			destroy();
		}
	}

}
