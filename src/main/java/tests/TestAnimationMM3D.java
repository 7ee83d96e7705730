/*
 * A demo client that imports an MM3D model from a directory, builds an animated model from it, and
 * draws it over a textured wood floor with a free camera. init loads the resources and sets up the
 * scene. tick moves to another animation when space is pressed. render advances the animation by
 * the pipeline's frame delta and then draws. The shadow pass redraws the same geometry without
 * advancing it, so shadows match the pose shown that frame. main starts the rendering pipeline
 * with an instance of this client.
 */
package tests;

import engine.game.GameEngine;
import engine.game.client.Client;
import engine.game.client.FreeCameraController;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.Material;
import engine.rendering.mesh.animation.AnimatedModel;
import engine.rendering.mesh.animation.Animation;
import engine.rendering.mesh.mm3d.Mm3dImporter;
import engine.rendering.mesh.mm3d.ModelMM3D;
import engine.rendering.util.MeshUtil;
import engine.rendering.util.TextureUtils;
import engine.sys.CVar;
import engine.sys.CmdSystem;

import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class TestAnimationMM3D extends Client
{
	
	private AnimatedModel animatedModel;
	private BufferedPrefab staticModel;
	
	private BufferedPrefab floor;
	
	@Override
	public void init()
	{
		RenderingPipeline.draw_set_ambient(new Vector3f(0.8f, 0.8f, 0.8f));
		
		ModelMM3D mm3d = new Mm3dImporter().setDebug(true).importFromDirectory("res/models/sarge/", "sarge.mm3d", false);
		
		animatedModel = AnimatedModel.fromMM3D(mm3d);
		staticModel = mm3d.getPrefab();
		
		floor = new BufferedPrefab();
		
		// The floor quad runs from -32 to 32 on the first two axes at height 0, so it is 64 units
		// across and centred under the model.
		BufferedMesh floorMesh = MeshUtil.generateFloor(-32f, -32f, 0f, 32f, 32f, 0f, 1, 1);
		
		Material floorMaterial = TextureUtils.loadMaterial("res/textures/temp/woodD.jpg", "res/textures/temp/woodN.jpg", null, null);
		floorMaterial.specularity = 1f;
		floorMaterial.glossiness = 256f;
		
		floor.addModel(floorMesh, floorMaterial, "floor");
		
		this.setController(new FreeCameraController(this.getWorld()));
		
		CmdSystem.testsun.execute(null);
	}
	
	@Override
	public void tick()
	{
		if(GameEngine.keyboard_check_pressed(Keyboard.KEY_SPACE)) {
			// Each press moves to the animation one index past the current one; for example, if
			// the current animation sits at index 2, index 3 is requested.
			int nextIndex = animatedModel.getAnimationIndex(animatedModel.getCurrentAnimation())+1;
			Animation nextAnim = animatedModel.getAnimation(nextIndex);
			
			animatedModel.setAnimation(nextAnim);
		}
	}
	
	public void renderGeo()
	{
		floor.render(new Matrix4f());
		
		Matrix4f worldMatrix = new Matrix4f();
		worldMatrix.translate(new Vector3f(0, 0, 0));
		// The 90 degree turn about the X axis is in radians, as rotate expects. The zero
		// translation before it leaves the model at the origin.
		worldMatrix.rotate((float) Math.toRadians(90), new Vector3f(1f, 0f, 0f));
		
		animatedModel.draw(worldMatrix);
	}
	
	@Override
	public void render() {
		// The animation advances only here and not in renderShadowGeometry, so time moves forward
		// once per frame rather than once per pass.
		animatedModel.updateAnimation(RenderingPipeline.delta);
		renderGeo();
	}
	
	@Override
	public void renderShadowGeometry(View view) {
		renderGeo();
	}
	
	@Override
	public void render2D()
	{}
	
	@Override
	public void onMapLoad()
	{}
	
	@Override
	public boolean onCommand(CVar cvar, String[] args) {
		
		// Server-verified variables are refused with a console message and false. Every other
		// command is accepted.
		if(cvar.isServerVerified()) {
			System.out.println("This is a server protected variable!");
			return false;
		}
		
		return true;
	}
	
	public static void main(String[] args)
	{
		RenderingPipeline.initialize(new TestAnimationMM3D());
	}
	
}
