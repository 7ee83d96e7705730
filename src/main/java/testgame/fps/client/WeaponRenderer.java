/*
 * Draws a first-person gun model that follows the camera, and runs its per-tick input and
 * animation logic. tick reads the right mouse button into aiming and moves aimTransition toward 1
 * or 0. It also advances the sway phases from horizontal speed and starts the reload, takeout and
 * fire animations. render advances the animation, then builds the gun matrix from the camera, aim
 * blend, sway and mouse lag. The world matrix of the tag_flash point is stored in barrelMatrix,
 * which tick later uses to place the muzzle flash. The animation callbacks play reload sounds on
 * set frames and return the gun to idle.
 */
package testgame.fps.client;

import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.Client;
import engine.game.util.PlayerUtils;
import engine.net.Packet;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.Material;
import engine.rendering.mesh.animation.Animatable;
import engine.rendering.mesh.animation.AnimatedModel;
import engine.rendering.mesh.animation.Animation;
import engine.rendering.mesh.animation.Point;
import engine.rendering.tween.Tween;
import engine.rendering.util.MatrixUtils;
import engine.rendering.util.TextureUtils;
import engine.rendering.util.VectorMath;
import engine.sys.CVarSystem;

import java.awt.Color;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class WeaponRenderer extends Gun implements Animatable {
	
	private AnimatedModel gun;
	private Material crosshair;
	/**
	 * World transform of the model's tag_flash point. drawGun writes it and tick reads it when
	 * firing, so a flash uses the pose from the latest render. It stays identity until a draw
	 * finds the point.
	 */
	private Matrix4f barrelMatrix = new Matrix4f();
	
	/**
	 * Sway phases advanced in tick: the first two grow with horizontal speed and the IDLE pair at
	 * fixed rates.
	 */
	private float gunWaggle;
	private float gunWaggle2;
	private float gunWaggleIDLE;
	private float gunWaggleIDLE2;
	
	public WeaponRenderer(World world) {
		super(world);
		gun = AnimatedModel.fromMM3D(FPSResources.gun);
		gun.setParent(this);
		crosshair = TextureUtils.loadMaterial("res/textures/crosshair.png", null, null, null);
		crosshair.setDiffuseColor(Color.GREEN);
	}
	
	private void drawGun() {
		// In third person nothing is drawn and barrelMatrix keeps its last value.
		if(CVarSystem.g_thirdperson.getIntValue() != 0) { return; }
		
		Matrix4f worldMatrix = getGunMatrix();
		
		gun.draw(worldMatrix);
		
		Point p = gun.getPointByName("tag_flash");
		if(p != null) {
			Matrix4f absoluteMatrix = p.getAbsoluteMatrix();
			Matrix4f.mul(worldMatrix, absoluteMatrix, barrelMatrix);
		}
	}
	
	/**
	 * Static, so every instance shares them: the hip position that the numpad tunes and render2D
	 * shows.
	 */
	private static float offset_x = -1.78f;
	private static float offset_y = -0.76f;
	private static float offset_z = 1.48f;
	
	/**
	 * Mouse-driven lag angles, added in tick and pulled back toward zero each tick.
	 */
	private static float rot_y = 0;
	private static float rot_x = 0;
	
	private Matrix4f getGunMatrix() {
		if(Client.getClientGame().getPlayerController() == null) {
			return new Matrix4f();
		}
		
		// Camera dip, scaled to a fifth, is applied as a z shift before the camera matrix.
		float dip = Client.getClientGame().getPlayerController().getCameraDip() / 5;
		
		Matrix4f tmp = new Matrix4f();
		tmp.translate(new Vector3f(0, 0, dip));
		
		Vector3f vel = Client.getClientGame().getPlayerController().getPlayer().getVelocity();
		// Zeroing z leaves only horizontal speed. Divided by 32, walking sway starts only above
		// 3.2 units of real speed.
		vel.setZ(0);
		float speed = VectorMath.getMagnitude(vel) / 32.0f;
		float doWobble = speed > 0.1f ? 1 : 0;
		
		float zWob = 0;
		float yWob = 0;
		if(doWobble != 0) {
			float mdiv = 8f;
			// Walking sway: at the hip the y amplitude is 1/4/8 = 0.03125, and zWob adds a
			// constant 0.03125 lift. Both are multiplied to zero at full aim.
			yWob = (float)( Math.sin(gunWaggle2)  / (4 + aimTransition*10)/mdiv);
			zWob = (float)(-Math.cos(gunWaggle) / (4 + aimTransition*10)/mdiv + (0.25/mdiv)*(1-aimTransition) + (0.06125/mdiv) * aimTransition);
			yWob *= (1 - aimTransition);
			zWob *= (1 - aimTransition);
		}
		
		float mult = 8;
		
		// Idle breathing sway, amplitude 1/20/4 = 0.0125 at the hip, also removed at full aim.
		float yWob2 = (float)(Math.sin(gunWaggleIDLE2)  / (20 + aimTransition*40)/4);
		float zWob2 = (float)(-Math.cos(gunWaggleIDLE) / (20 + aimTransition*40)/4);
		yWob2 *= (1 - aimTransition);
		zWob2 *= (1 - aimTransition);
		
		// Bob and the yaw and pitch wobbles are in degrees and scale with speed. The next lines
		// keep 20% of them at full aim.
		float bob = (float)(speed * Math.sin(gunWaggleIDLE * 8));
		float dirWob = (float)(Math.sin((gunWaggle - gunWaggle2) / 1.33f) * speed * 1.5f);
		float pitWob = (float)(Math.sin((gunWaggle2 - gunWaggle) / 2f)  * speed * 1.25f);
		
		bob *= (1-aimTransition*0.8);
		dirWob *= (1-aimTransition*0.8);
		pitWob *= (1-aimTransition*0.8);
		
		// The two 90 degree turns and the 0.33 scale bring the model's axes and size into camera
		// space.
		Matrix4f worldMatrix = PlayerUtils.getCameraMatrix();
		Matrix4f.mul(tmp, worldMatrix, worldMatrix);
		worldMatrix.rotate((float)Math.toRadians(90), new Vector3f(1, 0, 0));
		worldMatrix.rotate((float)Math.toRadians(90), new Vector3f(0, 1, 0));
		worldMatrix.scale(new Vector3f(0.33f, 0.33f, 0.33f));
		
		// aimVector1 is the hip offset. The iron-sight offset moves the negated tag_aim point to
		// the view axis plus 2.4 in z. With no tag_aim point the sight target is (0, 0, 2.4).
		Vector3f aimVector1 = new Vector3f(offset_x, offset_y, offset_z);
		Vector3f aimVector2 = new Vector3f(0, 0, 0);
		
		Point p = gun.getPointByName("tag_aim");
		if(p != null) {
			Matrix4f absoluteMatrix = p.getAbsoluteMatrix();
			aimVector2 = MatrixUtils.getTranslation(absoluteMatrix);
			aimVector2 = VectorMath.mult(aimVector2, -1 );
		}
		
		Vector3f ironSight = new Vector3f(aimVector2.x, aimVector2.y, aimVector2.z + 2.4f);
		Vector3f aimVector = VectorMath.tween(aimVector1, ironSight, aimTransition);
		
		worldMatrix.translate(aimVector);
		
		// Both sway offsets are multiplied by 8 before translating.
		worldMatrix.translate(new Vector3f(yWob * mult, -zWob * mult, 0));
		worldMatrix.translate(new Vector3f(yWob2 * mult, zWob2 * mult, 0));
		
		// Translating by the negated centre, rotating, then translating back makes the lag and
		// wobble rotations pivot about the point -centerVector in model space rather than the
		// model origin.
		Vector3f centerVector = new Vector3f(aimVector2.x, aimVector2.y + 1, aimVector2.z - 2.0f);
		worldMatrix.translate(VectorMath.mult(centerVector, -1));
		
		// Mouse lag is blended between full and a tenth by aimTransition, so aimed weapons barely
		// trail the view.
		float aim_mult = Tween.value(1, 0.1f, aimTransition);
		worldMatrix.rotate(rot_x * aim_mult, new Vector3f(1, 0, 0));
		worldMatrix.rotate((float)Math.toRadians(pitWob), new Vector3f(1, 0, 0));
		worldMatrix.rotate(rot_y * aim_mult, new Vector3f(0, 1, 0));
		worldMatrix.rotate((float)Math.toRadians(bob - dirWob), new Vector3f(0, 1, 0));
		
		worldMatrix.translate(centerVector);
		
		// While running, the gun swings 50 degrees sideways and pulls back 2 units.
		if(CVarSystem.pm_running.getBooleanValue()) {
			worldMatrix.rotate((float)Math.toRadians(50), new Vector3f(0, 1, 0));
			worldMatrix.translate(new Vector3f(0, 0, -2f));
		}
		return worldMatrix;
	}
	
	public void render() {
		// Advancing the animation first means the tag points read in drawGun match the current
		// frame.
		gun.updateAnimation(RenderingPipeline.delta);
		
		drawGun();
	}
	
	public void renderShadowGeometry(View view) {}
	
	public void render2D() {
		// The crosshair is hidden while aiming. It is moved to the screen centre, scaled to half
		// the texture size, and shifted back by half of that drawn size.
		if(!aiming) {
			Matrix4f worldMatrix = new Matrix4f();
			worldMatrix.translate(new Vector3f(Display.getWidth()/2f, Display.getHeight()/2f, 0));
			worldMatrix.scale(new Vector3f(crosshair.diffuseTexture.getWidth()/2f, crosshair.diffuseTexture.getHeight()/2f, 1));
			worldMatrix.translate(new Vector3f(-0.5f, -0.5f, 0));
			Resources.unitQuad.render(worldMatrix, crosshair, RenderingPipeline.shader_get_current());
		}
		
		// Debug readout of the numpad-tuned hip offsets.
		Resources.font_debug.renderText(8, 64,  "x offset: " + offset_x);
		Resources.font_debug.renderText(8, 80,  "y offset: " + offset_y);
		Resources.font_debug.renderText(8, 96,  "z offset: " + offset_z);
	}
	
	public void renderTransparentGeometry() {}

	public void tick() {
		
		// Without a player controller no aim, sway or firing state changes.
		if(Client.getClientGame().getPlayerController() == null) {
			return;
		}
		
		teleport(Client.getClientGame().getPlayerController().getPlayer().getEyeLocation());
		look = PlayerUtils.getLookVector(RenderingPipeline.camera_get());
		
		// Right mouse button (index 1) drives aiming, and reads false when no mouse exists.
		boolean aim1 = Mouse.isCreated() ? Mouse.isButtonDown(1) : false;
		
		// Sounds play only on the press and release edges, not while held.
		if(!aiming && aim1) {
			GameEngine.sound_play_stream("res/sounds/aim1.wav", false, true);
		} else
		if(aiming && !aim1) {
			GameEngine.sound_play_stream("res/sounds/aim2.wav", false, true);
		}
		aiming = aim1;
		
		// FOV is set from the previous tick's aimTransition, 80 at the hip to 60 aimed. The blend
		// then moves 5 × delta per tick and is clamped to [0, 1]; with delta 0.05 a full change
		// takes four ticks.
		CVarSystem.g_fov.setValue(Tween.value(80, 60, aimTransition) + "");
		aimTransition += (aiming ? 1 : -1) * 5.0f * GameEngine.delta;
		aimTransition = Math.min(1, Math.max(0, aimTransition));
		
		// Horizontal mouse motion moves rot_y the opposite way, which makes the gun trail the
		// view.
		rot_y -= GameEngine.mouse_get_delta_x() * 0.00015f;
		rot_x += GameEngine.mouse_get_delta_y() * 0.00013f;
		
		
		rot_y = Tween.value(rot_y, 0, 0.033f);
		rot_x = Tween.value(rot_x, 0, 0.033f);
		
		float amt = 0.1f;
		// Each numpad press shifts one hip offset by 0.1: 4/6 for x, 8/2 for y, 7/9 for z.
		if(GameEngine.keyboard_check_pressed(Keyboard.KEY_NUMPAD4)) { offset_x += amt; }
		if(GameEngine.keyboard_check_pressed(Keyboard.KEY_NUMPAD6)) { offset_x -= amt; }
		
		if(GameEngine.keyboard_check_pressed(Keyboard.KEY_NUMPAD8)) { offset_y += amt; }
		if(GameEngine.keyboard_check_pressed(Keyboard.KEY_NUMPAD2)) { offset_y -= amt; }
		
		if(GameEngine.keyboard_check_pressed(Keyboard.KEY_NUMPAD7)) { offset_z += amt; }
		if(GameEngine.keyboard_check_pressed(Keyboard.KEY_NUMPAD9)) { offset_z -= amt; }
		
		if(gun != null && Mouse.isCreated()) {
			if(GameEngine.keyboard_check_pressed(Keyboard.KEY_R)) {
				gun.setAnimation(gun.getAnimation("reload"));
			}
			if(GameEngine.keyboard_check_pressed(Keyboard.KEY_1)) {
				gun.setAnimation(gun.getAnimation("takeout"));
				GameEngine.sound_play_stream("res/sounds/ruffle2.wav", false, true);
			}
			Animation fire = gun.getAnimation("fire");
			Animation idle = gun.getAnimation("idle");
			// Firing is allowed only from idle, so a shot waits until reload, takeout or fire
			// finishes. Each shot spawns a muzzle flash at barrelMatrix, sends a packet holding
			// the byte 16 and calls shootGun.
			if(Mouse.isButtonDown(0) && gun.getCurrentAnimation().equals(idle)) {
				gun.setAnimation(fire);
				new MuzzleFlash(getWorld(), barrelMatrix);
				Packet p = new Packet();
				p.writebyte(16);
				FPSGame.sendPacket(p);
				shootGun();
			}
		}
		
		// Unlike getGunMatrix, speed is not divided by 32 here. gunWaggle advances speed/3.5 per
		// delta and gunWaggle2 speed/7, so the first phase runs twice as fast.
		Vector3f vel = Client.getClientGame().getPlayerController().getPlayer().getVelocity();
		vel.setZ(0);
		float speed = VectorMath.getMagnitude(vel);
		float mdiv = 7.0f;
		gunWaggle += (speed / (mdiv/2)) * GameEngine.delta;
		gunWaggle2 += (speed / mdiv) * GameEngine.delta;
		gunWaggleIDLE += 0.0125f * GameEngine.delta;
		gunWaggleIDLE2 += 0.025f * GameEngine.delta;
		
	}

	/**
	 * During reload, frame 3 plays the magazine-out sound and frame 10 the magazine-in sound.
	 */
	public void onFrameChange() {
		Animation reload = gun.getAnimation("reload");
		if(gun.getCurrentAnimation().equals(reload)) {
			int c = gun.getCurrentAnimation().getCurrent();
			if(c == 3) {
				GameEngine.sound_play_stream("res/sounds/guns/UMP45/UMP45_Mag_Out.wav", false, true);
			}
			if(c == 10) {
				GameEngine.sound_play_stream("res/sounds/guns/UMP45/UMP45_Mag_In.wav", false, true);
			}
		}
	}

	public void onAnimationEnd(Animation animation) {
		// Returning to idle after these three animations is what lets tick fire again.
		if(animation.getName().equals("takeout") || animation.getName().equals("reload") || animation.getName().equals("fire")) {
			gun.setAnimation(gun.getAnimation("idle"));
		}
	}

	
}
