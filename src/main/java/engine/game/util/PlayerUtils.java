package engine.game.util;

import engine.game.GameEngine;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.EditorCamera;

import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * Vector maths for players and cameras. The world is Z-up; a camera with yaw 0
 * and pitch -PI/2 looks along +Y (pitch 0 looks down, -PI looks up).
 */
public class PlayerUtils {

	/**
	 * Direction from the angles (yaw + 90 degrees, pitch - 90 degrees), in radians,
	 * the same ray as getLookVector for a camera with that yaw and pitch
	 */
	public static Vector3f calculateDirectionVector(double yaw, double pitch) {
		return new Vector3f((float) (Math.cos(yaw) * Math.cos(pitch)), (float) (-Math.sin(yaw) * Math.cos(pitch)),
				(float) Math.sin(pitch));
	}

	/**
	 * Unit vector the camera looks along
	 */
	public static Vector3f getLookVector(EditorCamera cam) {
		double yaw = cam.getYaw(), pitch = cam.getPitch();
		return new Vector3f((float) (-Math.sin(yaw) * Math.sin(pitch)), (float) (-Math.cos(yaw) * Math.sin(pitch)),
				(float) -Math.cos(pitch));
	}

	/**
	 * Direction of movement from the W, A, S and D keys, unit length or zero
	 * @param fly - move along the look vector instead of on the ground plane
	 */
	public static Vector3f getMovementVector(EditorCamera cam, boolean fly) {
		float yaw = cam.getYaw();
		float sin = (float) Math.sin(yaw), cos = (float) Math.cos(yaw);
		Vector3f forward = fly ? getLookVector(cam) : new Vector3f(sin, cos, 0);
		int f = (GameEngine.keyboard_check(Keyboard.KEY_W) ? 1 : 0) - (GameEngine.keyboard_check(Keyboard.KEY_S) ? 1 : 0);
		int r = (GameEngine.keyboard_check(Keyboard.KEY_D) ? 1 : 0) - (GameEngine.keyboard_check(Keyboard.KEY_A) ? 1 : 0);
		Vector3f move = new Vector3f(forward.x * f + cos * r, forward.y * f - sin * r, forward.z * f);
		if (move.lengthSquared() > 0) {
			move.normalise();
		}
		return move;
	}

	/**
	 * A copy of the camera's camera-to-world matrix
	 */
	public static Matrix4f getCameraMatrix() {
		return new Matrix4f(RenderingPipeline.camera_get().getInverseViewMatrix());
	}
}
