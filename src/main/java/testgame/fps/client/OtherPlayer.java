/*
 * A networked player drawn on this client: an animated model that holds a gun at its hand tag,
 * picks stand, run or jump animations from its velocity, and hides itself when no update has come
 * for over a second. Each tick places and aims its Gun from position, direction and pitch. Each
 * draw computes the muzzle matrix that shoot() hands to a new MuzzleFlash, so shots use the tip
 * position from the last frame drawn.
 */
package testgame.fps.client;

import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.ClientEntity;
import engine.game.util.PlayerUtils;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.animation.Animatable;
import engine.rendering.mesh.animation.AnimatedModel;
import engine.rendering.mesh.animation.Animation;
import engine.rendering.mesh.mm3d.Mm3dPoint;
import engine.rendering.util.MeshUtil;
import engine.rendering.util.VectorMath;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class OtherPlayer extends ClientEntity implements Animatable {

	private boolean jump, moving;
	public Gun gun;
	public float lastUpdate = 4f; // starts past the timeout, so the player is hidden until an update arrives
	public BufferedMesh collisionModel;
	public boolean visible = true;
	private Matrix4f tip_matrix = new Matrix4f();
	
	private AnimatedModel model;
	
	private String name;
	private int ticksOnGround = 0;

	public OtherPlayer(World world, String name) {
		super(world);
		
		model = AnimatedModel.fromMM3D(FPSResources.swat);
		model.setParent(this);
		
		this.name = name;
		
		// collision model is for hit detection
		collisionModel = MeshUtil.generateCube(5f, 5f, 18f);
		
		gun = new Gun(world);
		gun.parent = this;
	}

	@Override
	public void tick() {
		Vector3f floorVel = new Vector3f(velocity);
		floorVel.z = 0f;
		float speed = VectorMath.getMagnitude(floorVel);

		// Only horizontal speed counts, so falling alone does not play the run animation.
		moving = speed > 1.0f;
		
		// "visible" based on when last update came
		lastUpdate += GameEngine.delta;
		// Some other code must reset lastUpdate on each update; after 1 second of ticks without
		// that, draw() skips the model.
		if (lastUpdate > 1f)
			visible = false;
		else
			visible = true;
		
		// update the gun
		gun.teleport(new Vector3f(position.x, position.y, position.z + 16f));

		// ... gun needs direction
		gun.look = PlayerUtils.calculateDirectionVector(Math.toRadians(direction + 90f), Math.toRadians(pitch - 90f));
		
		// set characters animation
		if (!jump) {
			if (!moving) {
				model.setAnimationIfNotPlaying(model.getAnimation("stand"));
			} else {
				model.setAnimationIfNotPlaying(model.getAnimation("run"));
			}
		} else {
			model.setAnimationIfNotPlaying(model.getAnimation("jump"));
		}
		// A vertical speed above 6 marks a jump; it only clears after more than 10 ticks in a row
		// below that speed.
		if (Math.abs(velocity.z) > 6) {
			jump = true;
			ticksOnGround = 0;
		} else {
			ticksOnGround++;
			if (ticksOnGround > 10) {
				jump = false;
			}
		}
	}
	
	public void shoot() {
		gun.shootGun();
		
		// create muzzle flash
		new MuzzleFlash(this.getWorld(), tip_matrix);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		gun.destroy();
	}
	
	private void draw() {
		if (model == null)
			return;
		
		if (!visible)
			return;

		float scale = 1.1f;
		
		Matrix4f worldMatrix = new Matrix4f();
		worldMatrix.translate(new Vector3f(position.x, position.y, position.z));
		worldMatrix.scale(new Vector3f(scale, scale, scale));
		// Rotates about z by -(direction + 180) degrees.
		worldMatrix.rotate((float) -Math.toRadians(direction + 180f), new Vector3f(0f, 0f, 1f));
		
		this.model.draw(worldMatrix);

		// draw gun
		Matrix4f handMatrix = this.model.getPointByName("tag_gun").getAbsoluteMatrix();
		// handMatrix becomes world times the gun tag's absolute matrix.
		Matrix4f.mul(worldMatrix, handMatrix, handMatrix);
		FPSResources.gunWorld.renderStaticModel(handMatrix);
		
		// get muzzle position
		synchronized (tip_matrix) {
			Mm3dPoint tip = FPSResources.gunWorld.getPoint("tag_tip");
			Matrix4f.mul(handMatrix, tip.getOffsetMatrix(), tip_matrix);
			tip_matrix.scale(new Vector3f(0.25f, 0.25f, 0.25f));
		}
	}

	@Override
	public void render() {
		if (model == null)
			return;
		
		// The animation only advances here, not in the shadow pass.
		this.model.updateAnimation(RenderingPipeline.delta);
		draw();
	}
	
	@Override
	public void renderShadowGeometry(View view) {
		draw();
	}

	@Override
	public void renderTransparentGeometry() {
		
	}
	
	@Override
	public void render2D() {
		
	}

	@Override
	public void onFrameChange() {
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

}
