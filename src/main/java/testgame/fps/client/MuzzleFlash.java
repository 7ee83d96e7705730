/*
 * A short-lived muzzle flash: a randomly rotated flash model with a warm point light that swells
 * for about 0.05 seconds of game time and then removes itself and its light. It keeps the matrix
 * it was given rather than a copy, so later writes to that matrix move the rendered flash. The
 * light stays where the entity was created.
 */
package testgame.fps.client;

import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.ClientEntity;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.PointLight;
import engine.rendering.util.MatrixUtils;
import engine.rendering.util.VectorMath;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class MuzzleFlash extends ClientEntity {

	private float ticks, scale, rot;
	private PointLight pl;
	private Matrix4f worldMatrix;
	
	public MuzzleFlash(World world, Matrix4f worldMatrix) {
		super(world);
		
		teleport(MatrixUtils.getTranslation(worldMatrix));
		this.worldMatrix = worldMatrix;
		
		// Starting scale is between 1/12 and 2/12, and the spin is anywhere in a full turn.
		scale = (float) (Math.random() + 1d) / 12f;
		rot = (float) (Math.random() * Math.PI) * 2f;
		
		Vector3f col = VectorMath.normalize(new Vector3f(5, 4, 1));
		pl = RenderingPipeline.light_point_create();
		pl.setColor(col);
		pl.intensity = 2f;
		pl.position.x = position.x;
		pl.position.y = position.y;
		pl.position.z = position.z;
		pl.setShadowsEnabled(false);
	}
	
	public void render() {
		// Depth writes are off so the flash does not hide what lies behind it; they are turned
		// back on afterwards.
		GL11.glDepthMask(false);
		
		Matrix4f temp = new Matrix4f(worldMatrix);
		temp.rotate(rot, new Vector3f(0f, 0f, 1f));
		temp.scale(new Vector3f(scale, scale, scale));
		FPSResources.flashModel.render(temp);
		GL11.glDepthMask(true);
	}

	@Override
	public void renderShadowGeometry(View view) {
		
	}

	@Override
	public void render2D() {
		
	}

	@Override
	public void renderTransparentGeometry() {
		
	}
	
	@Override
	public void destroy() {
		super.destroy();
		pl.dispose();
	}

	@Override
	public void tick() {
		float dt = GameEngine.delta;
		ticks += dt;
		// Grows by 18 to 23 units per second of delta; the light intensity follows at 48 times the
		// scale.
		scale += dt * (18d + Math.random() * 5d);
		
		// update light intensity
		pl.intensity = scale * 48f;
		
		// At 0.016 per tick, ticks reaches 0.064 on the fourth tick and the flash is destroyed
		// then.
		if (ticks >= 0.05f) {
			destroy();
		}
	}
	
}
