/*
 * A demo client that builds a small room from generated meshes and five textured materials, lit by
 * one point light and one directional light that both cast shadows. init sets exposure, the free
 * camera, the materials, the meshes and the lights, in that order. tick grows the angle f that
 * spins one cube. renderGeo draws every mesh with whatever shader the pipeline currently has
 * bound. Both the main pass and the shadow pass call renderGeo, so both see identical geometry.
 * render2D overlays one line of debug text.
 */
package tests;

import engine.game.client.Client;
import engine.game.client.FreeCameraController;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.ConeLight;
import engine.rendering.lighting.DirectionalLight;
import engine.rendering.lighting.PointLight;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.Material;
import engine.rendering.util.MeshUtil;
import engine.rendering.util.TextureUtils;
import engine.sys.CVar;

import java.awt.Color;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class TestGame extends Client
{
	
	// Meshes
	private BufferedMesh mesh1, mesh2, mesh3, mesh4;
	private BufferedMesh mesh_cone;
	
	// Materials
	private Material material_concrete, material_rock, material_stone, material_wood, material_brick;
	
	// Lighting
	private PointLight pl;
	private DirectionalLight dl;
	private ConeLight cl;
	
	@Override
	public void init()
	{
		RenderingPipeline.draw_set_exposure(0.8f);
		
		// Set controller of the world
		this.setController(new FreeCameraController(this.getWorld()));
		
		material_concrete = new Material();
		material_concrete.diffuseTexture = TextureUtils.loadDiffuseTexture("res/textures/temp/texture0.png");
		material_concrete.normalTexture = TextureUtils.loadRGBTexture("res/textures/temp/texture1.png");
		material_concrete.specularity = 1f;
		material_concrete.glossiness = 300f;
		
		material_rock = new Material();
		material_rock.diffuseTexture = TextureUtils.loadDiffuseTexture("res/textures/temp/stoneD.png");
		material_rock.normalTexture = TextureUtils.loadRGBTexture("res/textures/temp/stoneN.png");
		material_rock.specularity = 0.5f;
		material_rock.glossiness = 25f;
		
		material_stone = new Material();
		material_stone.diffuseTexture = TextureUtils.loadDiffuseTexture("res/textures/temp/brick2D.jpg");
		material_stone.normalTexture = TextureUtils.loadRGBTexture("res/textures/temp/brick2N.jpg");
		material_stone.specularity = 1f;
		material_stone.glossiness = 300f;
		
		material_brick = new Material();
		material_brick.diffuseTexture = TextureUtils.loadDiffuseTexture("res/textures/temp/brickD.jpg");
		material_brick.normalTexture = TextureUtils.loadRGBTexture("res/textures/temp/brickN.jpg");
		material_brick.specularity = 0.1f;
		
		material_wood = new Material();
		material_wood.diffuseTexture = TextureUtils.loadDiffuseTexture("res/textures/temp/woodD.jpg");
		material_wood.normalTexture = TextureUtils.loadRGBTexture("res/textures/temp/woodN.jpg");
		material_wood.specularity = 1f;
		material_wood.glossiness = 300f;
		
		mesh_cone = MeshUtil.generateCone(-12f, -12f, 32f, 12f, 12f, 0f, 2048);
		
		mesh3 = MeshUtil.generateCube(24, 24, 24);
		
		// mesh2 is thin along its second size and is placed at the edges of the y axis in
		// renderGeo. mesh4 is thin along its first size and is placed at the edges of the x axis,
		// so together they form the four walls.
		mesh2 = MeshUtil.generateCube(64f, 2f, 64f);
		mesh4 = MeshUtil.generateCube(2f, 64f, 64f);
		
		// The floor tile is 64 units square at height -32. renderGeo repeats it on a 64-unit grid,
		// so neighbouring tiles meet edge to edge.
		mesh1 = MeshUtil.generateFloor(-32f, -32f, -32f, 32f, 32f, -32f, 1f, 1f);
		
		{
			// Create point light
			pl = RenderingPipeline.light_point_create();
			pl.setColor(6f, 6f, 10f);
			pl.intensity = 128f;
			
			// Move our point light up
			pl.position.set(0, 0, 4);
			
			// Enable shadows in point light
			pl.setShadowsEnabled(true);
			pl.shadowBias = 4f;
			pl.shadowSlopeBias = 4f;
		}
		
		{
			// Create directional light
			dl = RenderingPipeline.light_directional_create();
			
			// Set angle of directional light
			dl.direction.set(1f, -1f, -1f);
			
			// Set color of directional light
			dl.setColor(10f, 6f, 6f);
			
			// Set directional light shadow settings
			dl.setShadowsEnabled(true);
			dl.shadowBias = 2f;
			dl.shadowSlopeBias = 2f;
		}
	}
	
	/**
	 * f is a rotation angle in radians. It grows by 0.001 per tick, so a full turn takes about
	 * 6283 ticks.
	 */
	float f = 0f;
	
	@Override
	public void tick()
	{
		f += 0.001f;
	}
	
	public void renderGeo()
	{
		{
			Matrix4f cubeMat = new Matrix4f();
			// Translating before rotating spins the cube about its own origin at (24, 24, -32)
			// rather than about the world origin.
			cubeMat.translate(new Vector3f(24, 24, -32f));
			cubeMat.rotate(f, new Vector3f(0, 0, 1f));
			// Passing the pipeline's current shader lets the same call serve both the main pass
			// and the shadow pass.
			mesh3.render(cubeMat, material_rock, RenderingPipeline.shader_get_current());
		}
		
		{
			Matrix4f coneMat = new Matrix4f();
			coneMat.translate(new Vector3f(-24, -12, -32f));
			mesh_cone.render(coneMat, material_concrete, RenderingPipeline.shader_get_current());
		}
		
		// With amt 1, i and ii run from -1 to 1. This gives a 3 by 3 floor and three wall pieces
		// per side.
		int amt = 1; // Cube room size
		float space = 64f; // Cube room diameter
		
		for (int i = -amt; i <= amt; i++)
		{
			
			for (int ii = -amt; ii <= amt; ii++)
			{
				Matrix4f worldMatrix = new Matrix4f();
				// Tile centres land at -64, 0 and 64. The outer tiles therefore reach out to ±96.
				worldMatrix.translate(new Vector3f(i * space, ii * space, 0));
				mesh1.render(worldMatrix, material_wood, RenderingPipeline.shader_get_current());
			}
			
			Matrix4f worldMatrix = new Matrix4f();
			// Walls sit at ±amt * 1.5 * space, which is ±96. That lines up exactly with the outer
			// edge of the floor.
			worldMatrix.translate(new Vector3f(i * space, -amt * 1.5f * space, -32));
			mesh2.render(worldMatrix, material_brick, RenderingPipeline.shader_get_current());
			
			// translate builds on whatever the matrix already holds. Resetting it to identity
			// before each wall keeps the placements from adding up.
			worldMatrix.setIdentity();
			worldMatrix.translate(new Vector3f(i * space, amt * 1.5f * space, -32));
			mesh2.render(worldMatrix, material_brick, RenderingPipeline.shader_get_current());
			
			worldMatrix.setIdentity();
			worldMatrix.translate(new Vector3f(amt * 1.5f * space, i * space, -32));
			mesh4.render(worldMatrix, material_stone, RenderingPipeline.shader_get_current());
			
			worldMatrix.setIdentity();
			worldMatrix.translate(new Vector3f(-amt * 1.5f * space, i * space, -32));
			mesh4.render(worldMatrix, material_stone, RenderingPipeline.shader_get_current());
			
			worldMatrix.setIdentity();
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
	{
		// The colour is set before drawing, so the text at (8, 32) renders white.
		RenderingPipeline.draw_set_color(Color.WHITE);
		Resources.font_debug.renderText(8, 32, "Hello World!");
	}
	
	@Override
	public void onMapLoad()
	{}
	
	@Override
	public boolean onCommand(CVar cvar, String[] args)
	{
		// Every command is accepted; no variable is refused.
		return true;
	}
	
	public static void main(String[] args)
	{
		RenderingPipeline.initialize(new TestGame());
	}
	
}
