/*
 * A demo client that imports a light-test MM3D scene, runs the scene processor over it, and draws
 * the model's prefab with a free camera. The same draw call feeds the shadow pass.
 */
package tests;

import engine.game.client.Client;
import engine.game.client.FreeCameraController;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.mm3d.Mm3dImporter;
import engine.rendering.mesh.mm3d.ModelMM3D;
import engine.rendering.scene.processor.MM3DSceneProcessor;
import engine.sys.CVar;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class TestLights extends Client
{
	private BufferedPrefab testModel;
	
	@Override
	public void init()
	{
		RenderingPipeline.draw_set_ambient(new Vector3f(0.5f, 0.5f, 0.5f));
		
		ModelMM3D mm3d = new Mm3dImporter().setDebug(true).importFromDirectory("res/models/scene_light/", "scene.mm3d", false);
		testModel = mm3d.getPrefab();
		
		// The processor works on the same imported model whose prefab is drawn below.
		new MM3DSceneProcessor().process(mm3d);
		
		this.setController(new FreeCameraController(this.getWorld()));
	}
	
	@Override
	public void tick()
	{}
	
	@Override
	public void render()
	{
		// A fresh identity matrix draws the prefab at its own imported coordinates. The shadow
		// pass uses the same matrix, so both passes agree.
		testModel.render(new Matrix4f());
	}
	
	@Override
	public void renderShadowGeometry(View view)
	{
		testModel.render(new Matrix4f());
	}
	
	@Override
	public void render2D()
	{}
	
	@Override
	public void onMapLoad()
	{}
	
	@Override
	public boolean onCommand(CVar cvar, String[] args)
	{
		return true;
	}
	
	public static void main(String[] args)
	{
		RenderingPipeline.initialize(new TestLights());
	}
	
}
