/*
 * Shows and drives a first-person gun: it loads an animated model and a crosshair material, then
 * each tick reads the mouse to set aiming and moves aimTransition between 0 and 1. That one value
 * blends the gun's screen position, the field of view and the shot spread. A left click while the
 * idle animation plays starts the fire animation, plays a sound, spawns a muzzle flash at
 * barrelMatrix and casts a ray from the eye. A hit leaves a decal on immovable bodies or pushes
 * movable ones. Animation callbacks play reload sounds on given frames and return the gun to idle.
 */
package tests.fps;

import com.bulletphysics.collision.dispatch.CollisionWorld;
import com.bulletphysics.dynamics.RigidBody;

import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.Client;
import engine.game.client.ClientEntity;
import engine.game.physics.PhysicsObject;
import engine.game.physics.SoundMaterial;
import engine.game.util.PlayerUtils;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.Material;
import engine.rendering.mesh.animation.Animatable;
import engine.rendering.mesh.animation.AnimatedModel;
import engine.rendering.mesh.animation.Animation;
import engine.rendering.mesh.animation.Point;
import engine.rendering.mesh.mm3d.Mm3dImporter;
import engine.rendering.mesh.mm3d.ModelMM3D;
import engine.rendering.tween.Tween;
import engine.rendering.util.MatrixUtils;
import engine.rendering.util.TextureUtils;
import engine.rendering.util.VectorMath;
import engine.sys.CVarSystem;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class WeaponRenderer extends ClientEntity implements Animatable {

	private AnimatedModel gun;
	private Material crosshair;

	/**
	 * World transform of the model's tag_flash point, rewritten by drawGun each frame; tick hands
	 * it to MuzzleFlash, so the flash uses the pose from the latest draw, or the identity before
	 * any first-person draw.
	 */
	private Matrix4f barrelMatrix = new Matrix4f();

	private boolean aiming;
	/**
	 * Runs from 0 (hip) to 1 (fully aimed) and changes by 5 × GameEngine.delta per tick, so a full
	 * swing needs a total delta of 0.2.
	 */
	private float aimTransition;

	/**
	 * Hip-fire translation, applied after the 0.33 scale, so it is measured in the gun's own
	 * scaled units.
	 */
	private static final float offset_x = -2;
	private static final float offset_y = -1.5f;
	private static final float offset_z = 0.0f;

	public WeaponRenderer(World world) {
		super(world);
		ModelMM3D mm3d = new Mm3dImporter().importFromDirectory("res/models/ump/", "base.mm3d", false);
		this.gun = AnimatedModel.fromMM3D(mm3d);
		this.gun.setParent(this);
		crosshair=TextureUtils.loadMaterial("res/textures/crosshair.png", null, null, null);
	}

	private void drawGun() {
		// In third person the gun is not drawn, and barrelMatrix keeps whatever value it had.
		if(CVarSystem.g_thirdperson.getIntValue()!=0){
			return;
		}
		
		Matrix4f worldMatrix = getGunMatrix();
		gun.draw(worldMatrix);
		
		// Without a tag_flash point, barrelMatrix is left unchanged.
		Point p=gun.getPointByName("tag_flash");
		if(p!=null){
			Matrix4f mat=p.getAbsoluteMatrix();
			Matrix4f.mul(worldMatrix, mat, barrelMatrix);
		}
	}

	private Matrix4f getGunMatrix() {
		// The camera dip is reduced to a fifth and applied as a z shift.
		float dip=Client.getClientGame().getPlayerController().getCameraDip() / 5;

		Matrix4f tmp = new Matrix4f();
		tmp.translate(new Vector3f(0, 0, dip));
		Matrix4f worldMatrix = PlayerUtils.getCameraMatrix();
		// Multiplying with tmp on the left puts the dip shift outside the camera transform rather
		// than along the camera's local axes.
		Matrix4f.mul(tmp, worldMatrix, worldMatrix);

		// The two quarter turns and the scale map the model's axes and size onto the view.
		worldMatrix.rotate((float) Math.toRadians(90), new Vector3f(1, 0, 0));
		worldMatrix.rotate((float) Math.toRadians(90), new Vector3f(0, 1, 0));
		float s1 = 0.33f;
		worldMatrix.scale(new Vector3f(s1, s1, s1));

		Vector3f aimVector1 = new Vector3f(offset_x, offset_y, offset_z);
		Vector3f aimVector2 = new Vector3f();
		// The negated tag_aim position, pushed 3.25 along z, moves that point toward the view
		// centre, so it follows the current animation pose; e.g. a tag at (1, 2, -1) gives (-1,
		// -2, 4.25). Without the tag the aimed offset stays zero.
		Point p = gun.getPointByName("tag_aim");
		if (p != null) {
			Matrix4f absoluteMatrix = p.getAbsoluteMatrix();
			Vector3f v=MatrixUtils.getTranslation(absoluteMatrix);
			v = VectorMath.mult(v, -1);
			v.z += 3.25f;
			aimVector2 = v;
		}
		Vector3f aimVector = VectorMath.tween(aimVector1, aimVector2,	aimTransition);
		worldMatrix.translate(aimVector);
		return worldMatrix;
	}

	@Override
	public void render() {
		gun.updateAnimation(RenderingPipeline.delta);
		drawGun();
	}

	@Override
	public void renderShadowGeometry(View view) {
	}

	@Override
	public void render2D() {
		// The crosshair is hidden while the right button is held.
		if(!aiming){
			Matrix4f worldMatrix = new Matrix4f();
			worldMatrix.translate(new Vector3f(Display.getWidth()/2f, Display.getHeight()/2f, 0));
			// The scale is half the texture size, so a 32-pixel texture covers 16 pixels on
			// screen, and the -0.5 shift centres it on the screen midpoint.
			worldMatrix.scale(new Vector3f(crosshair.diffuseTexture.getWidth()/2f, crosshair.diffuseTexture.getHeight()/2f, 1));
			worldMatrix.translate(new Vector3f(-0.5f, -0.5f, 0));
			Resources.unitQuad.render(worldMatrix, crosshair, RenderingPipeline.shader_get_current());
		}
	}

	@Override
	public void renderTransparentGeometry() {

	}

	@Override
	public void tick() {		
		// With no mouse created, aiming is always off.
		aiming = Mouse.isCreated() ? Mouse.isButtonDown(1) : false;

		// The FOV is set from the previous tick's aimTransition, going from 80 at hip to 60 when
		// aimed, before the value is stepped.
		CVarSystem.g_fov.setValue(""+Tween.value(80, 60, aimTransition));
		aimTransition += (aiming ? 1 : -1)*5 * GameEngine.delta;
		aimTransition = Math.min(1, Math.max(0, aimTransition));

		if (gun != null) {
			if (GameEngine.keyboard_check_pressed(Keyboard.KEY_R)) {
				gun.setAnimation(gun.getAnimation("reload"));
			}
			if (GameEngine.keyboard_check_pressed(Keyboard.KEY_1)) {
				gun.setAnimation(gun.getAnimation("takeout"));
				GameEngine.sound_play_stream("res/sounds/ruffle2.wav", false, false);
			}

			Animation fire = gun.getAnimation("fire");
			Animation idle = gun.getAnimation("idle");

			// A shot can only start from idle, so the fire animation's length limits the fire
			// rate; holding the button fires again each time onAnimationEnd restores idle.
			if (Mouse.isButtonDown(0) && gun.getCurrentAnimation().equals(idle)) {
				gun.setAnimation(fire);

				// s is 1 to 4, choosing UMP45_Fire01 to UMP45_Fire04.
				int s = (int) (Math.random() * 4) + 1;
				String f = "res/sounds/guns/UMP45/UMP45_Fire0" + s + ".wav";
				GameEngine.sound_play_stream(f, false, false);

				new MuzzleFlash(getWorld(), barrelMatrix);

				Vector3f origin = Client.getClientGame().getPlayerController().getPlayer().getEyeLocation();
				Vector3f direction=PlayerUtils.getLookVector(RenderingPipeline.camera_get());
				{
					// Spread shrinks from 0.07 at hip to 0.015 when aimed; each axis gets the
					// difference of two uniform randoms, which lies in (-1, 1) and peaks at 0,
					// times that value.
					float accuracy = Tween.value(0.07f, 0.015f, aimTransition);
					{
						direction.x += ( (Math.random()-Math.random())*accuracy);
					}
					{
						direction.y += ( (Math.random()-Math.random())*accuracy);
					}
					{
						direction.z += ( (Math.random()-Math.random())*accuracy);
					}
				}
				CollisionWorld.ClosestRayResultCallback callback = getWorld().getPhysicsWorld().rayTestClosestAll(origin, direction);
				// The closest hit's collision object is cast to RigidBody and mapped back to the
				// engine's PhysicsObject.
				PhysicsObject hit = getWorld().getPhysicsWorld().findObject(((RigidBody) callback.collisionObject));

				{

					if (hit != null) {
						SoundMaterial mat = hit.getSoundMaterial();

						Vector3f eye = VectorMath.getVector(callback.hitPointWorld);
						Vector3f nor = VectorMath.getVector(callback.hitNormalWorld);
						// A zero normal is left as is, because it cannot be normalised.
						if(!VectorMath.isZero(nor)){
							nor=(Vector3f) nor.normalise();
						}

						// A body with zero inverse mass cannot be moved, so it gets a 2×2
						// bullet-hole decal chosen by its sound material's id. Any other body gets
						// an impulse of 0.125 × the shot direction at the hit point's offset from
						// its location.
						if (hit.getBody().getInvMass() <= 0) {
							RenderingPipeline.decal_create(TestFPSResources.bulletholes[mat.getId()], new Vector3f(eye), new Vector3f(nor), 2, 2, 0.25f);
						} else {
							Vector3f relativePosition=VectorMath.sub(eye, hit.getLocation());
							Vector3f impulse=new Vector3f(direction);
							impulse.scale(0.125f);
							hit.applyImpulse(impulse,relativePosition);
						}

						if(mat.equals(SoundMaterial.METAL)){
							new Spark(getWorld(),eye,nor);
						}
						// num is 1 to 3; the file folder is the material's name in lower case.
						int num=(int)(Math.random()*3)+1;
						GameEngine.sound_play_3d_stream("res/sounds/bullet/"+mat.toString().toLowerCase()+"/impact"+num+".wav", eye.x, eye.y, eye.z, 350, false, false);
					}
				}
			}
		}
	}

	@Override
	public void onFrameChange() {
		Animation reload = gun.getAnimation("reload");
		if (gun.getCurrentAnimation().equals(reload)) {
			int c = gun.getCurrentAnimation().getCurrent();
			// Frames 3 and 10 of the reload animation carry the magazine-out and magazine-in
			// sounds.
			if (c == 3) {
				GameEngine.sound_play_stream("res/sounds/guns/UMP45/UMP45_Mag_Out.wav", false, false);
			}
			if (c == 10) {
				GameEngine.sound_play_stream("res/sounds/guns/UMP45/UMP45_Mag_In.wav", false, false);
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The takeout, reload and fire animations hand back to idle when they end, which lets the
		// next shot start.
		if (animation.getName().equals("takeout") || animation.getName().equals("reload") || animation.getName().equals("fire"))
			gun.setAnimation(gun.getAnimation("idle"));
		
	}

}
