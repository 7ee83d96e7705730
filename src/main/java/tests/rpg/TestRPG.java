/*
 * Test game client: main hands a new instance to the rendering pipeline, and init builds the
 * terrain, installs the RPG player controller and adds one shadow-casting directional light. Each
 * frame forces third-person view and draws the terrain, and the shadow pass reuses the same draw.
 */
package tests.rpg;

import engine.game.client.Client;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.DirectionalLight;
import engine.sys.CVar;
import engine.sys.CVarSystem;

public class TestRPG extends Client {
	
	private Terrain terrain;
	
	@Override
	public void init() {
		terrain = new Terrain();
		setController(new PlayerControllerRPG(getWorld()));
		
		DirectionalLight light = RenderingPipeline.light_directional_create();
		light.setShadowsEnabled(true);
		// The shadow range becomes an eighth of the light's starting value.
		light.shadowDistance /= 8F;
		// The negative z points the light down, since z is the height axis in Tile.
		light.direction.x = 1;
		light.direction.y = 1;
		light.direction.z = -1;
	}

	@Override
	public void render() {
		// This is set on every frame, so any other change to g_thirdperson is overwritten at the
		// next render.
		CVarSystem.g_thirdperson.setValue("1");
		terrain.render();
	}
	
	@Override
	public void renderShadowGeometry(View view) {
		render();
	}
	
	@Override
	public void render2D() {}

	@Override
	public void onMapLoad() {}

	@Override
	public void tick() {}

	@Override
	public boolean onCommand(CVar cmd, String[] args) {
		// Reports every command as handled without acting on it.
		return true;
	}
	
	public static void main(String args[]) {
		RenderingPipeline.initialize(new TestRPG());
	}
}
