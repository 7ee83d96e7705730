/*
 * Runs a first-person sandbox. It registers the shared resource loader, loads a map, installs a
 * player controller and a weapon renderer, and spawns the player at (0, 0, 80) when the map loads.
 * Each tick it reads the camera. E throws a crate and Q throws a barrel from just in front of the
 * view, adding the player's velocity to the throw. T casts a ray from the player's eye and places
 * a splatter decal where the ray hits.
 */
package tests.fps;

import com.bulletphysics.collision.dispatch.CollisionWorld;

import engine.game.GameEngine;
import engine.game.PlayerController;
import engine.game.client.Client;
import engine.game.client.DefaultPlayerController;
import engine.game.util.PlayerUtils;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.EditorCamera;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.gl.view.View;
import engine.rendering.util.TextureUtils;
import engine.rendering.util.VectorMath;
import engine.sys.CVar;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.util.vector.Vector3f;

public class TestFPS extends Client {
	
	private Texture2D decal;
	
	public TestFPS() {
		// The loader is registered in the constructor, before main passes this client to
		// RenderingPipeline.initialize.
		RenderingPipeline.resource_load_add(new TestFPSResources());
	}

	@Override
	public void init() {
		Mouse.setGrabbed(true);
		RenderingPipeline.draw_set_ambient(new Vector3f(0.7f,0.7f,0.82f));
		// Loading the map triggers onMapLoad, which spawns the player only when a controller
		// already exists.
		getWorld().loadMap("shipment/ModelConfig.sc");
		
		decal = TextureUtils.loadDiffuseTexture("res/textures/splatter1.png");
		
		setController( new DefaultPlayerController(getWorld(), new Vector3f(200,200,200)));
		new WeaponRenderer(getWorld());
	}

	@Override
	public void tick() {
		EditorCamera cam = RenderingPipeline.camera_get();
		// Nothing is spawned while no camera is available.
		if (cam == null) return;
		
		if (GameEngine.keyboard_check_pressed(Keyboard.KEY_E)) {
			Vector3f lv = PlayerUtils.getLookVector(cam);
			// Vector3f.scale changes lv in place, so a fresh look vector is fetched below for the
			// velocity. The spawn point is 12 units from the camera centre along the view.
			lv.scale(12);
			Vector3f pos = new Vector3f(cam.getCenterX() + lv.x, cam.getCenterY() + lv.y, cam.getCenterZ() + lv.z);
			Vector3f vel = VectorMath.mult(PlayerUtils.getLookVector(cam), 150f);
			// The throw inherits the player's movement. For example, a player standing still and
			// looking along +x throws the crate at (150, 0, 0).
			vel = VectorMath.add(getPlayerController().getPlayer().getVelocity(), vel);
			new PhysicsCube(getWorld(), pos, vel);
		}
		
		if (GameEngine.keyboard_check_pressed(Keyboard.KEY_Q)) {
			Vector3f lv = PlayerUtils.getLookVector(cam);
			lv.scale(12);
			Vector3f pos = new Vector3f(cam.getCenterX() + lv.x, cam.getCenterY() + lv.y, cam.getCenterZ() + lv.z);
			// Barrels are thrown at 80 instead of the crate's 150, with the same 12-unit offset
			// and the same added player velocity.
			Vector3f vel = VectorMath.mult(PlayerUtils.getLookVector(cam), 80f);
			vel = VectorMath.add(getPlayerController().getPlayer().getVelocity(), vel);
			new PhysicsBarrel(getWorld(), pos, vel);
		}

		if (GameEngine.keyboard_check_pressed(Keyboard.KEY_T)) {
			Vector3f origin = getPlayerController().getPlayer().getEyeLocation();
			Vector3f direction = PlayerUtils.getLookVector(cam);
			// The hit point and normal are read whether or not the ray hit, but a decal is only
			// created when hasHit is true.
			CollisionWorld.ClosestRayResultCallback callback = getWorld().getPhysicsWorld().rayTestClosestWorld(origin, direction, false);

			Vector3f eye = VectorMath.getVector(callback.hitPointWorld);
			Vector3f nor = VectorMath.getVector(callback.hitNormalWorld);
			if (callback.hasHit()) RenderingPipeline.decal_create(decal, eye, nor, 32f, 32f, 16f);
		}

	}

	@Override
	public void render() {
		
	}

	@Override
	public void renderShadowGeometry(View view) {
		
	}

	@Override
	public void render2D() {
		
	}

	@Override
	public void onMapLoad() {
		// When no controller is set yet, the spawn is skipped.
		if (getPlayerController() == null) return;
		PlayerController p = getPlayerController();
		p.spawn(new Vector3f(0,0,80f));
	}

	@Override
	public boolean onCommand(CVar var, String[] args) {
		return true;
	}
	
	public static void main(String[] args) {
		RenderingPipeline.initialize(new TestFPS());
	}

}
