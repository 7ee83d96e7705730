/*
 * Throws a physics-driven barrel into the world. A cylinder rigid body is created with the given
 * starting velocity and position. Each tick the entity's position is copied from that body, and
 * the body's world matrix is used to draw the shared barrel model in both the main and shadow
 * passes. Falling below z = -16 destroys both the entity and its physics object.
 */
package tests.fps;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CylinderShapeZ;

import engine.game.World;
import engine.game.client.ClientEntity;
import engine.game.physics.PhysicsObject;
import engine.game.physics.PhysicsWorld;
import engine.game.physics.SoundMaterial;
import engine.rendering.gl.view.View;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class PhysicsBarrel extends ClientEntity {
	
	public PhysicsObject barrel;

	public PhysicsBarrel(World world, Vector3f position, Vector3f velocity) {
		super(world);

		PhysicsWorld physics = getWorld().getPhysicsWorld();
		// JBullet's CylinderShapeZ takes half extents: a radius of 4.8 in x and a half-height of
		// 7.2 along Z.
		CollisionShape shape = new CylinderShapeZ(new javax.vecmath.Vector3f(4.8f,0,7.2f));
		barrel = new PhysicsObject(physics, physics.createRigidBody(14f, 0.05f, 0.75f, 0.25f, shape), true, true);
		// Links the physics object back to this entity before velocity and position are applied.
		barrel.setParent(this);
		barrel.setVelocity(velocity);
		barrel.teleport(position);
		barrel.setSoundMaterial(SoundMaterial.METAL);
	}
	
	private void draw() {
		if (barrel == null) return;
		Matrix4f worldMatrix = barrel.getWorldMatrix();

		TestFPSResources.barrelModel.render(worldMatrix);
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
	public void destroy() {
		super.destroy();
		barrel.destroy();
	}

	@Override
	public void tick() {
		// The entity position follows the body every tick. The z check relies on this copy being
		// made first.
		teleport(barrel.getLocation());
		if (position.z < -16) {
			destroy();
		}
	}

}
