/*
 * Spectator-style controller with no player entity: mouse movement rotates the camera, the wheel
 * zooms it, and movement keys move the camera directly in tick. Spawning only places the camera.
 */
package engine.game.client;

import engine.game.GameEngine;
import engine.game.PlayerController;
import engine.game.PlayerEntity;
import engine.game.World;
import engine.game.util.PlayerUtils;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.EditorCamera;
import engine.rendering.gl.view.View;
import engine.sys.CVarSystem;

import org.lwjgl.input.Mouse;
import org.lwjgl.util.vector.Vector3f;

public class FreeCameraController extends ClientEntity implements
		PlayerController {

	public FreeCameraController(World world) {
		super(world);
		Mouse.setGrabbed(true);
	}

	@Override
	public void render() {
		EditorCamera cam = RenderingPipeline.camera_get();
		cam.rotate(
				GameEngine.mouse_get_delta_x() * CVarSystem.pm_mousesens.getFloatValue(),
				-GameEngine.mouse_get_delta_y() * CVarSystem.pm_mousesens.getFloatValue());
		
		// Zoom factor is 1.0004 to the power of minus the wheel delta: 0 gives 1, no change, and
		// 120 gives about 0.953.
		cam.zoom((float) Math.pow(1.0004f, -GameEngine.mouse_get_wheel()));
	}

	@Override
	public void renderShadowGeometry(View view) {
	}

	@Override
	public void render2D() {
	}

	@Override
	public void renderTransparentGeometry() {
	}

	@Override
	public void tick() {
		EditorCamera cam = RenderingPipeline.camera_get();
		if(cam == null)
			return;
		Vector3f v = PlayerUtils.getMovementVector(cam, true);
		// Movement is scaled by 64 times the frame delta, so camera speed depends on elapsed time
		// rather than frame rate.
		v.scale(64 * GameEngine.delta);
		cam.setPosition(
				cam.getCenterX() + v.x,
				cam.getCenterY() + v.y,
				cam.getCenterZ() + v.z);
	}

	@Override
	public void onHitGround(Vector3f hitVelocity) {
		
	}
	
	@Override
	public void onJump(){
		
	}

	@Override
	public PlayerEntity getPlayer() {
		// No player body exists, so callers of getPlayer must handle null.
		return null;
	}

	@Override
	public void spawn(Vector3f vector3f) {
		// Spawning before the camera exists does nothing.
		EditorCamera cam = RenderingPipeline.camera_get();
		if(cam == null)
			return;
		cam.setPosition(vector3f.x, vector3f.y, vector3f.z);
	}

	@Override
	public float getCameraDip() {
		return 0;
	}

}
