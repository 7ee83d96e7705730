/*
 * Builds a small test scene: a wooden floor, a free-flying camera, a light added through a console
 * command, and one ArmyMenModel entity. The floor is rendered from the same identity-matrix call
 * in both the main pass and the shadow pass. main starts everything by handing a new instance to
 * RenderingPipeline.initialize.
 */
package tests.armymen;

import engine.game.client.Client;
import engine.game.client.FreeCameraController;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.Material;
import engine.rendering.util.MeshUtil;
import engine.rendering.util.TextureUtils;
import engine.sys.CVar;
import engine.sys.CmdSystem;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class ArmyMenRenderer extends Client {

	private BufferedPrefab floor;
	
	@Override
	public void init() {
		RenderingPipeline.draw_set_ambient(new Vector3f(0.8f,0.8f,0.8f));
		
		floor = new BufferedPrefab();

		// The floor spans -32 to 32 in both x and y at z = 0.
		BufferedMesh floorMesh = MeshUtil.generateFloor(-32,-32,0,32,32,0,1,1);
		Material floorMaterial = TextureUtils.loadMaterial("res/textures/temp/woodD.jpg","res/textures/temp/woodN.jpg",null,null);
		// Full specularity with a high glossiness value of 256 gives the wood a tight highlight.
		floorMaterial.specularity = 1.0f; floorMaterial.glossiness = 256f;
		floor.addModel(floorMesh, floorMaterial, "floor");

		setController( new FreeCameraController(getWorld()) );
		
		// Runs the testlight command as if it had been typed with the arguments 24, -24 and 24.
		CmdSystem.testlight.execute(new String[]{"24","-24","24"} );
		// The entity is built with this client's world and no reference to it is kept here.
		new ArmyMenModel(getWorld());
	}

	@Override
	public void tick() {
		
	}

	public void renderGeo() {
		floor.render(new Matrix4f());
	}

	@Override
	public void render() {
		renderGeo();
	}

	@Override
	public void renderShadowGeometry(View view) {
		renderGeo();
	}

	@Override
	public void render2D() {
		
	}

	@Override
	public void onMapLoad() {
		
	}

	@Override
	public boolean onCommand(CVar var, String[] args) {
		// A command aimed at a server-verified variable is refused with a console message and
		// false; every other command returns true.
		if (var.isServerVerified()) {
			System.out.println("This is a server protected variable!");
			return false;
		}
		return true;
	}
	
	public static void main(String[] args) {
		RenderingPipeline.initialize(new ArmyMenRenderer());
	}

}
