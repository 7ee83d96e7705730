/*
 * Shows a damage texture as a HUD marker set off from the screen centre toward a given direction,
 * and fades it out. The constructor turns the degree direction into radians, tick advances the
 * timer and the alpha, and render2D reads both each frame.
 */
package testgame.fps.client;

import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.ClientEntity;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.Material;

import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class DamageIndecator extends ClientEntity {

	private Material material;
	private float ticks;
	private float angle;
	private float alpha = 1.0f;
		
	public DamageIndecator(World world, float direction) {
		super(world);
		material = new Material();
		material.setDiffuseTexture(FPSResources.damage_ind);
		angle = (float) Math.toRadians(direction);
	}
	
	@Override
	public void render2D() {
		if(material == null) {
			System.out.println("INVIS DAMAGE");
			return;
		}
		
		float wid = material.diffuseTexture.getWidth();
		float hei = material.diffuseTexture.getHeight();
		
		material.alpha = alpha;
		
		Matrix4f worldMatrix = new Matrix4f();
		worldMatrix.translate(new Vector3f(Display.getWidth()/2f, Display.getHeight()/2f, 0));
		worldMatrix.rotate(angle, new Vector3f(0,0,1));
		worldMatrix.translate(new Vector3f(-wid / 2f, -hei / 2f, 0));
		// Matrix4f applies the later calls to vertices first, so the unit quad is scaled to
		// texture size, centred, pushed left by 40% of the display height, rotated, then moved to
		// the screen centre; at a 600 px tall display it sits 240 px out, left of centre at angle
		// 0.
		worldMatrix.translate(new Vector3f(-Display.getHeight() * 0.4f, 0, 0));
		worldMatrix.scale(new Vector3f(wid, hei, 1));
		Resources.unitQuad.render(worldMatrix, material, RenderingPipeline.shader_get_current());
	}

	@Override
	public void tick() {
		
		ticks += GameEngine.delta;
		
		// The marker stays opaque for the first 1.0 of accumulated delta, then alpha falls by
		// delta and reaches zero near ticks 2; destroy is called once alpha goes negative or ticks
		// passes 3.
		if(ticks > 3 || alpha < 0) {
			destroy();
		}
		
		if(ticks > 1f) {
			alpha -= GameEngine.delta;
		}
	}

	@Override
	public void render() {}
	@Override
	public void renderShadowGeometry(View view) {}
	@Override
	public void renderTransparentGeometry() {}
}
