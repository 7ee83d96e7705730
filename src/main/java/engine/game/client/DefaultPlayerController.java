/*
 * First-person controller that drives a PlayerEntity from keyboard and mouse input and places the
 * camera at the player's eye height each frame. tick turns camera-relative movement keys into
 * player acceleration and jumps, while render eases the camera height toward the eyes and adds a
 * landing dip. onHitGround starts that dip and plays landing sounds based on impact speed. spawn
 * replaces the whole PlayerEntity, so it must run before render or tick read the player, which the
 * constructor ensures.
 */
package engine.game.client;

import engine.game.Game;
import engine.game.GameEngine;
import engine.game.PlayerController;
import engine.game.PlayerEntity;
import engine.game.World;
import engine.game.util.PlayerUtils;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.EditorCamera;
import engine.rendering.gl.GLTask;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.util.MeshUtil;
import engine.rendering.util.VectorMath;
import engine.sys.CVarSystem;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * The default player controller
 * Control is done via the mouse and keyboard and is tied in with the player entity,
 * which handles all of the physics.
 * @see PlayerEntity
 * @see PlayerController
 * @see EditorCamera
 * @see PlayerUtils
 * @see RenderingPipeline
 * @see PlayerUtils#getMovementVector(EditorCamera, boolean)
 */
public class DefaultPlayerController extends ClientEntity implements
		PlayerController {

	private PlayerEntity player;
	protected final float PLAYER_RADIUS = 5.0f;
	protected final float PLAYER_HEIGHT = 16.0f;
	protected float eyeLevel = 16.0f;
	private float cameraDipZ = 0;
	private float cameraDipVelocity = 0;
	private float cameraDipGravity = 150.0f;
	/**
	 * Box drawn at the player's location, only when the camera is offset for third person.
	 */
	private BufferedMesh model = MeshUtil.generateCube(10.0f, 10.0f, 20.0f);
	
	/**
	 * Create the player controller
	 * @param world The world to spawn the controller in
	 * @param pos Position of the player
	 */
	public DefaultPlayerController(World world, Vector3f pos) {
		super(world);
		
		spawn(pos);
		
		Mouse.setGrabbed(true);
	}

	/**
	 * Smoothed camera height carried between frames; starts at 0, so the first frames rise toward
	 * eye level.
	 */
	private float tempz = 0.0f;
	@Override
	public void render() {
		Vector3f loc = new Vector3f(player.getLocation());
		loc.z = player.getFootZ() + eyeLevel;
		EditorCamera cam = RenderingPipeline.camera_get();
		
		// The ease rate grows with vertical speed so the camera keeps up during falls and jumps;
		// at rest it is 26.
		float interp = 26.0f + Math.abs(player.getBody().getVelocity().z * 14.0f);
		
		// Moves a fraction min(interp*delta, 1) of the gap each frame, e.g. delta 0.01 at rest
		// closes 26% of it; the cap stops overshoot on long frames.
		float interpz = tempz + (loc.z - tempz) * Math.min(interp * RenderingPipeline.delta, 1.0f);
		tempz = interpz;
		// Dip velocity is set negative on landing, pulls the camera down, then gravity of 150
		// swings it back; the clamp keeps the dip within -8..0.
		cameraDipZ += cameraDipVelocity * RenderingPipeline.delta;
		cameraDipVelocity += cameraDipGravity * RenderingPipeline.delta;
		cameraDipZ = Math.max(-8.0f, Math.min(0.0f, cameraDipZ));
		
		
		cam.setPosition(loc.x, loc.y, interpz + cameraDipZ);
		
		//draw the player model
		draw();
		
		// Mouse look and the third-person offset are queued as an OpenGL task rather than applied
		// here.
		RenderingPipeline.add_opengl_task(new GLTask() {
			@Override
			public void execute() {
				EditorCamera cam = RenderingPipeline.camera_get();
				cam.rotate(
						GameEngine.mouse_get_delta_x() * CVarSystem.pm_mousesens.getFloatValue(),
						-GameEngine.mouse_get_delta_y() * CVarSystem.pm_mousesens.getFloatValue());
				
				RenderingPipeline.camera_get().setOffset(
						CVarSystem.g_thirdperson.getIntValue() == 0 ? 0.01f : 48);
			}
		});
		
		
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

	private void draw() {
		EditorCamera cam = RenderingPipeline.camera_get();
		Vector3f ploc = player.getLocation();
		// Offset is 0.01 in first person and 48 in third person, so this draws the box, including
		// into shadows, only in third person.
		if(cam.getOffset() > 0.5f){
			Matrix4f worldMat = new Matrix4f();
			worldMat.translate(new Vector3f(ploc.x, ploc.y, ploc.z));
			model.render(worldMat, Resources.blankMaterial, RenderingPipeline.shader_get_current());
		}
	}


	public void slow(float f) {
		Vector3f curVel = getPlayer().getBody().getVelocity();
		// Scales horizontal velocity by f and leaves vertical velocity unchanged, e.g. f 0.5
		// halves ground speed without affecting a fall.
		curVel = VectorMath.mult(curVel, new Vector3f(f, f, 1));
		getPlayer().getBody().setVelocity(curVel);
	}

	@Override
	public void tick() {
		EditorCamera cam = RenderingPipeline.camera_get();
		if(cam == null || player == null)
			return;
		Vector3f v = PlayerUtils.getMovementVector(cam, Game.getGame().noclip);
		
		player.setAcceleration(v);
		player.noclip = Game.getGame().noclip;
		// Jumping is disabled in noclip, where the movement vector is built for free flight.
		if(!Game.getGame().noclip && GameEngine.keyboard_check_pressed(Keyboard.KEY_SPACE)){
			player.jump();
		}
		
		// Keeps this entity's position following the physics-driven player.
		position = getPlayer().getLocation();
	}

	/**
	 * Index of the last grunt sound played, so two landings in a row never use the same one; the
	 * first grunt is therefore 2 or 3.
	 */
	int lastGrunt = 1;
	@Override
	public void onHitGround(Vector3f vel) {
		// Landing at vertical speed -200 gives a dip velocity of -40.
		cameraDipVelocity = vel.z / 5.0f;
		
		// Below -150 plays the hard sound, between -150 and -70 the surface's landing sound; a
		// grunt is added below -100, so -120 plays both land and grunt.
		if(vel.z < -150){
			GameEngine.sound_play_stream("res/sounds/hard.wav", false, false);
		} else if(vel.z < -70) {
			String path = (player.getMaterialOn().toString().toLowerCase());
			GameEngine.sound_play_stream("res/sounds/footstep/" + path + "/land.wav", false, false);
		} 
		if(vel.z < -100){
			int s = lastGrunt;
			// Rerolls 1 to 3 until it differs from the previous grunt.
			while(s == lastGrunt){
				s = (int) (Math.random() * 3d) + 1;
			}
			GameEngine.sound_play_stream("res/sounds/grunt" + s + ".wav", false, false);
			lastGrunt = s;
		}
		
	}
	
	@Override
	public void onJump(){
		player.footStep();
	}

	@Override
	public PlayerEntity getPlayer() {
		return player;
	}

	@Override
	public void spawn(Vector3f pos) {
		// Tears down the old player from the innermost physics body outward before replacing it,
		// so each respawn leaves no stale bodies behind.
		if(player != null) {
			if(player.getBody() != null) {
				if(player.getBody().getBody() != null)
					player.getBody().getBody().destroy();
				player.getBody().destroy();
			}
			player.destroy();
		}
		player = new PlayerEntity(this, world, pos, PLAYER_RADIUS, PLAYER_HEIGHT);
		teleport(pos);
	}

	@Override
	public void teleport(Vector3f pos) {
		// Moves this entity and the player together and zeroes velocity, so a respawn does not
		// keep the old momentum.
		super.teleport(pos);
		player.teleport(pos);
		player.setVelocity(new Vector3f(0, 0, 0));
	}


	@Override
	public float getCameraDip() {
		return cameraDipZ;
	}

	
}
