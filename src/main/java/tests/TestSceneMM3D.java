/*
 * A demo client that imports a shipment scene and draws it 32 units below the origin. It is lit by
 * one shadow-casting directional light, and tick swings that light's direction around the vertical
 * axis. init grabs the mouse, builds the light before loading the model, then sets the free camera
 * and spawns the player. The same draw serves the main and shadow passes.
 */
package tests;

import engine.game.client.Client;
import engine.game.client.FreeCameraController;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.DirectionalLight;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.mm3d.Mm3dImporter;
import engine.rendering.mesh.mm3d.ModelMM3D;
import engine.sys.CVar;

import org.lwjgl.input.Mouse;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class TestSceneMM3D extends Client
{
	
	private DirectionalLight dl;
	private BufferedPrefab testModel;
	
	@Override
	public void init()
	{
		Mouse.setGrabbed(true);
		
		float bright = 6f;

		dl = RenderingPipeline.light_directional_create();
		
		// Set angle of directional light
		dl.direction.set(1f, -1f, -3.5f);
		
		// Set color of directional light
		dl.setColor(1f, 1f, 1f);
		
		// Each channel is scaled after setColor, so white (1, 1, 1) becomes (6, 6, 6).
		dl.r *= bright;
		dl.g *= bright;
		dl.b *= bright;
		
		// Set directional light shadow settings
		dl.setShadowsEnabled(true);
		dl.shadowBias = 2f;
		dl.shadowSlopeBias = 2f;
		
		ModelMM3D mm3d = new Mm3dImporter().importFromDirectory("res/models/shipment/", "shipment.mm3d", false);

		testModel = mm3d.getPrefab();
		
		this.setController(new FreeCameraController(this.getWorld()));
		this.getPlayerController().spawn(new Vector3f(0, 16, 8));
	}
	
	float f = 0f;
	
	@Override
	public void tick()
	{
		f += 0.001f;
		
		// This guard skips the update while dl has not been assigned yet.
		if(dl != null) {
			// The horizontal part (cos f, sin f) always has length 1 while z stays at -3.5, so the
			// light circles at a fixed downward tilt. At f = 0 the direction is (1, 0, -3.5). One
			// full turn takes about 6283 ticks.
			dl.direction.set((float)Math.cos(f), (float)Math.sin(f), -3.5f);
		}
	}
	
	public void renderGeo()
	{		
		{
			Matrix4f m = new Matrix4f();

			// The scene is lowered 32 units along z before it is drawn.
			m.translate(new Vector3f(0f, 0f, -32f));
			
			this.testModel.render(m);
		}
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
		RenderingPipeline.initialize(new TestSceneMM3D());
	}
	
}
