/*
 * A demo client that draws an imported monkey model with its first material replaced by brick,
 * then draws a red outline around it. A wood floor sits beneath, and three shadow-casting point
 * lights light the scene. init grabs the mouse, builds the model, floor and lights, then sets the
 * free camera and spawns the player at (0, 16, 8). renderGeo serves both the main and shadow
 * passes, so the outline call runs in each.
 */
package tests;

import engine.game.client.Client;
import engine.game.client.FreeCameraController;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.PointLight;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.Material;
import engine.rendering.mesh.mm3d.Mm3dImporter;
import engine.rendering.mesh.mm3d.ModelMM3D;
import engine.rendering.util.MeshUtil;
import engine.rendering.util.TextureUtils;
import engine.sys.CVar;

import java.awt.Color;

import org.lwjgl.input.Mouse;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class TestOutlines extends Client
{
	private BufferedPrefab testModel;
	private BufferedPrefab floor;
	
	@Override
	public void init()
	{
		Mouse.setGrabbed(true);
		
		RenderingPipeline.draw_set_ambient(new Vector3f(0.1f, 0.1f, 0.1f));
		
		ModelMM3D mm3d = new Mm3dImporter().importFromDirectory("res/models/", "Monkey.mm3d", false);

		testModel = mm3d.getPrefab();
		
		Material mat = TextureUtils.loadMaterial("res/textures/temp/brickD.jpg", "res/textures/temp/brickN.jpg", null, null);
		
		mat.specularity = 3f;
		mat.glossiness = 150f;
		
		// The brick material replaces whatever the importer put at index 0 of the prefab's
		// materials.
		testModel.materials.set(0, mat);
		
		floor = new BufferedPrefab();
		
		BufferedMesh floorMesh = MeshUtil.generateFloor(-32f, -32f, -10f, 32f, 32f, -10f, 1, 1);
		
		Material floorMaterial = TextureUtils.loadMaterial("res/textures/temp/woodD.jpg", "res/textures/temp/woodN.jpg", null, null);
		floorMaterial.specularity = 1f;
		floorMaterial.glossiness = 256f;
		
		floor.addModel(floorMesh, floorMaterial, "floor");
		
		float bright = 2f;
		
		{
			PointLight pl = RenderingPipeline.light_point_create();
			// Normalising then scaling by bright sets only the brightness. For example, (255, 195,
			// 135) normalises to about (0.73, 0.56, 0.39), and times 2 that becomes about (1.46,
			// 1.12, 0.78).
			pl.setColor((Vector3f) new Vector3f(255, 255, 255).normalise().scale(bright));
			pl.intensity = 48f;
			pl.position.set(20f, 0, 8f);
			pl.setShadowsEnabled(true);
		}
		
		{
			PointLight pl = RenderingPipeline.light_point_create();
			pl.setColor((Vector3f) new Vector3f(255, 195, 135).normalise().scale(bright));
			pl.intensity = 48f;
			pl.position.set(8f, 30f, 10f);
			pl.setShadowsEnabled(true);
		}
		
		{
			PointLight pl = RenderingPipeline.light_point_create();
			// Scaled by bright * 2, which gives this light a colour vector twice as long as the
			// other two.
			pl.setColor((Vector3f) new Vector3f(178, 245, 255).normalise().scale(bright * 2f));
			pl.intensity = 48f;
			pl.position.set(-20f, -16f, 9f);
			pl.setShadowsEnabled(true);
		}
		
		this.setController(new FreeCameraController(this.getWorld()));
		this.getPlayerController().spawn(new Vector3f(0, 16, 8));
	}
	
	float f = 0f;
	
	@Override
	public void tick()
	{
		f += 0.001f;
	}
	
	public void renderGeo()
	{		
		// One identity matrix is shared by the floor, the model and the outline, so the outline
		// lines up exactly with the model it surrounds.
		Matrix4f m = new Matrix4f();

		floor.render(m);
		
		testModel.render(m);
		// The outline uses the prefab and matrix just drawn. Changing either call alone would make
		// the outline drift from the model.
		RenderingPipeline.render_mesh_outline(testModel, m, Color.RED);
	}
	
	@Override
	public void render()
	{
		renderGeo();
	}
	
	@Override
	public void renderShadowGeometry(View view)
	{
		renderGeo();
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
		RenderingPipeline.initialize(new TestOutlines());
	}
	
}
