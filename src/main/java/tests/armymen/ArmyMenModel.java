/*
 * Loads an animated soldier model from an MM3D file and a separate OBJ gun mesh, then draws the
 * gun fixed to a named point of the soldier's skeleton. render advances the animation by the
 * rendering pipeline's delta and then draws. The shadow pass draws the same geometry without
 * advancing the animation. tick steps to the next animation whenever space is pressed.
 */
package tests.armymen;

import com.jumi.JUMILoader;
import com.jumi.scene.JUMIScene;

import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.ClientEntity;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.animation.AnimatedModel;
import engine.rendering.mesh.animation.Animation;
import engine.rendering.mesh.mm3d.Mm3dImporter;
import engine.rendering.mesh.mm3d.ModelMM3D;
import engine.rendering.util.TextureUtils;

import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class ArmyMenModel extends ClientEntity {
	
	private AnimatedModel animatedModel;
	private BufferedPrefab weapon;
	
	public ArmyMenModel(World world) {
		super(world);
		ModelMM3D mm3d = new Mm3dImporter().setDebug(true).importFromDirectory("res/models/sarge/", "sarge.mm3d", false);
		animatedModel = AnimatedModel.fromMM3D(mm3d);
		
		JUMIScene scene = JUMILoader.loadModel("res/models/sarge/m60.obj");
		weapon = new BufferedPrefab();
		weapon.fromJUMI(scene);
		// The materials that come with the OBJ scene are dropped, and one material built from the
		// M60 diffuse texture takes their place; the other three texture slots are passed as null.
		weapon.materials.clear();
		weapon.materials.add(TextureUtils.loadMaterial("res/models/sarge/M60_D.png", null, null, null));
	}
	
	private void renderGeo() {
		Matrix4f worldMatrix = new Matrix4f();
		worldMatrix.translate(new Vector3f(0,0,0));
		// The body is turned 90 degrees about X. Both the soldier and the gun are built from this
		// same matrix.
		worldMatrix.rotate((float) Math.toRadians(90), new Vector3f(1,0,0));
		animatedModel.draw(worldMatrix);
		
		// Attach the gun to the hand point of the animated model
		float scale = 1.66f;
		// The hand point's absolute matrix changes as the animation plays, so it is read again on
		// every draw.
		Matrix4f handMat = animatedModel.getPointByName("Point 1").getAbsoluteMatrix();
		Matrix4f gunMat = new Matrix4f();
		// gunMat = worldMatrix × handMat, which puts the hand pose into the same rotated frame as
		// the body. The two 90-degree turns and the 1.66 scale that follow are post-multiplied, so
		// they orient and size the gun in the hand point's own local space.
		Matrix4f.mul(worldMatrix, handMat, gunMat);
		gunMat.rotate((float) Math.toRadians(90), new Vector3f(1,0,0));
		gunMat.rotate((float) Math.toRadians(90), new Vector3f(0,0,1));
		gunMat.scale(new Vector3f(scale,scale,scale));
		weapon.render(gunMat);
	}

	@Override
	public void render() {
		animatedModel.updateAnimation(RenderingPipeline.delta);
		renderGeo();
	}

	@Override
	public void render2D() {
		
	}

	@Override
	public void renderShadowGeometry(View view) {
		renderGeo();
	}

	@Override
	public void renderTransparentGeometry() {
		
	}

	@Override
	public void tick() {
		if (GameEngine.keyboard_check_pressed(Keyboard.KEY_SPACE)) {
			// Moves one position past the index of the current animation. Whatever getAnimation
			// returns for that index is passed straight to setAnimation.
			int nextIndex = animatedModel.getAnimationIndex(animatedModel.getCurrentAnimation()) + 1;
			Animation nextAnim = animatedModel.getAnimation(nextIndex);
			animatedModel.setAnimation(nextAnim);
		}
	}

}
