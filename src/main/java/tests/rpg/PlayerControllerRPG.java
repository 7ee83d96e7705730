/*
 * Controls the RPG test: spawn creates the walking Player it steers. Each tick it turns an orbit
 * camera with the arrow keys, zooms with the wheel, and centres the camera over the player's tile.
 * On each new left click it casts a ray from the camera through the mouse pointer, steps along it
 * until it reaches terrain, and sends the player walking to that tile. getPlayer returns null and
 * the camera dip is always 0.
 */
package tests.rpg;

import engine.game.GameEngine;
import engine.game.PlayerController;
import engine.game.PlayerEntity;
import engine.game.World;
import engine.game.client.ClientEntity;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.EditorCamera;
import engine.rendering.gl.view.View;
import engine.rendering.util.MatrixUtils;
import engine.rendering.util.VectorMath;
import engine.sys.CVarSystem;

import java.awt.Color;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class PlayerControllerRPG extends ClientEntity implements PlayerController {

	private WalkingEntity entity;

	private boolean press;

	public PlayerControllerRPG(World world) {
		super(world);
		// The player starts on tile (8, 8).
		spawn(new Vector3f(8, 8, 0));
	}

	@Override
	public void tick() {
		EditorCamera cam = RenderingPipeline.camera_get();
		// Nothing runs until both a camera and the spawned player exist.
		if (cam == null || entity == null) {
			return;
		}

		// rotate camera with keys
		float yaw = (GameEngine.keyboard_check(Keyboard.KEY_LEFT) ? 1 : 0) - (GameEngine.keyboard_check(Keyboard.KEY_RIGHT) ? 1 : 0);
		// Each axis is -1, 0 or 1; pitch turns at half the yaw rate.
		float pit = (GameEngine.keyboard_check(Keyboard.KEY_UP) ? 1 : 0) - (GameEngine.keyboard_check(Keyboard.KEY_DOWN) ? 1 : 0);
		float scale = 0.05f;
		RenderingPipeline.FAR_PLANE = 180f;
		cam.rotate(yaw * scale, pit * scale * 0.5f);
		// The zoom factor is 1.0004 to the power of minus the wheel delta, e.g. a wheel delta of
		// 120 gives about 0.953; the offset is then clamped to [2, 10].
		cam.zoom((float) Math.pow(1.0004f, -GameEngine.mouse_get_wheel()));
		cam.setOffset(Math.max(2, Math.min(cam.getOffset(), 10)));
		cam.setBounds(-0.85f, -0.15f);

		// make camera follow player
		Vector3f pos = new Vector3f(entity.tilePos);
		// The camera centres on the middle of the tile, 1.5 above the player's z.
		pos.x += 0.5f;
		pos.y += 0.5f;
		pos.z += 1.5f;
		cam.setPosition(pos);

		boolean down = Mouse.isCreated() ? Mouse.isButtonDown(0) : false;
		// press stays true while the button is held, so each click picks once.
		if (!down)
			press = false;
		if (down && !press) {
			press = true;
			Matrix4f projMat = cam.getProjectionMatrix();
			Matrix4f viewMat = cam.getViewMatrix();
			Matrix4f iProjMat = (Matrix4f) new Matrix4f(projMat).invert();
			Matrix4f iViewMat = (Matrix4f) new Matrix4f(viewMat).invert();
			int mx = Mouse.getX();
			int my = Mouse.getY();
			// Pixel coordinates become normalised device coordinates in [-1, 1] with z = 1, e.g. x
			// = 400 on an 800-wide display gives 0.
			Vector3f mCoords = new Vector3f((float) mx / (float) Display.getWidth(), (float) my / (float) Display.getHeight(), 1);
			mCoords.x *= 2;
			mCoords.y *= 2;
			mCoords.x -= 1;
			mCoords.y -= 1;
			// Unprojecting through the inverse projection and then the inverse view gives a world
			// point along the mouse ray, and subtracting the camera position gives the ray
			// direction.
			MatrixUtils.mulProject(mCoords, iProjMat, mCoords);
			MatrixUtils.mulProject(mCoords, iViewMat, mCoords);
			Vector3f camPos = cam.getPosition();
			Vector3f finalCoords = new Vector3f(mCoords.x - camPos.x, mCoords.y - camPos.y, mCoords.z - camPos.z);
			finalCoords.normalise();

			// march along the mouse ray until it hits the terrain
			for (float i = 1; i < 128; i += 0.2f) {
				Vector3f c = new Vector3f(camPos);
				c = VectorMath.add(c, (Vector3f) new Vector3f(finalCoords).scale(i));
				Tile t = Terrain.getTerrain().getTile((int) c.x, (int) c.y);
				if (t != null && c.z <= t.getHeight()) {
					entity.walkTo(t);
					if (CVarSystem.g_debug.getBooleanValue()) {
						// In debug mode the picked tile gets a green marker that lasts 10.
						new ClickedTileEntity(getWorld(), t, Color.green, 10);
					}
					break;
				}
			}
		}
	}

	@Override
	public void render() {

	}

	@Override
	public void render2D() {

	}

	@Override
	public void renderShadowGeometry(View view) {

	}

	@Override
	public void onHitGround(Vector3f hitVelocity) {

	}

	@Override
	public void onJump() {

	}

	@Override
	public PlayerEntity getPlayer() {
		return null;
	}

	@Override
	public void spawn(Vector3f pos) {
		entity = new Player(getWorld(), new Tile((int) pos.x, (int) pos.y));
	}

	@Override
	public float getCameraDip() {
		return 0;
	}

	@Override
	public void renderTransparentGeometry() {
		
	}
}
