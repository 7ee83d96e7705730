/*
 * Shows a brief spark at a point, oriented along a direction, with an emissive mesh and a warm
 * point light. The mesh is loaded once, on the first render, and shared by all sparks. Each tick
 * the scale grows up to a cap, the light's intensity follows the scale, and after 0.07 of
 * accumulated time the spark destroys itself and disposes of its light.
 */
package tests.fps;

import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.ClientEntity;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.PointLight;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.mm3d.Mm3dImporter;
import engine.rendering.util.MatrixUtils;
import engine.rendering.util.VectorMath;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class Spark extends ClientEntity {
	
	private float ticks, scale=1, rot;
	private Matrix4f rotMatrix;
	private PointLight pl;
	private static BufferedPrefab sparkMesh;

	public Spark(World world, Vector3f position, Vector3f direction) {
		super(world);

		// The caller's vector is stored as is rather than copied.
		this.position = position;
		// Builds a look-at matrix from the origin toward the reversed direction with Z up.
		// Inverting that view-style matrix turns it into a rotation that aligns the mesh with the
		// direction.
		rotMatrix = MatrixUtils.createLookAtMatrix(new Matrix4f(), new Vector3f(0,0,0), VectorMath.mult(direction,-1), new Vector3f(0,0,1));
		rotMatrix = (Matrix4f) rotMatrix.invert();
		// The starting scale is in [0.125, 0.25), and the roll is in [0, 2π).
		scale = (float)(Math.random()+1) / 8f;
		rot = (float)(Math.random()*Math.PI) * 2f;
		
		Vector3f col = VectorMath.normalize(new Vector3f(3,2,1));
		pl = RenderingPipeline.light_point_create();
		pl.setColor(col);
		pl.intensity = 2;
		// The light sits 0.25 units along the direction from the spark's position.
		pl.position.x = position.x + direction.x*0.25f; pl.position.y = position.y + direction.y*0.25f; pl.position.z = position.z + direction.z*0.25f;
		pl.setShadowsEnabled(false);
	}

	@Override
	public void render() {
		// The lazy load happens on the render path, and the emissive colour is written into the
		// first material of the shared prefab, so every spark shares it.
		if (sparkMesh == null) {
			sparkMesh = new Mm3dImporter().importFromDirectory("res/models/spark/", "spark.mm3d", false).getPrefab();
			sparkMesh.materials.get(0).emissive = new Vector3f(15,14,10);
		}
		Matrix4f worldMatrix = new Matrix4f();
		// The steps are post-multiplied in the order translate, orient, roll and scale. The mesh
		// is therefore scaled first, then rolled about its own Z, then aligned with the direction,
		// and finally moved to the position.
		Matrix4f.translate(position,worldMatrix,worldMatrix);
		Matrix4f.mul(worldMatrix, rotMatrix, worldMatrix);
		Matrix4f.rotate(rot, new Vector3f(0,0,1), worldMatrix, worldMatrix);
		Matrix4f.scale(new Vector3f(scale,scale,scale), worldMatrix, worldMatrix);
		sparkMesh.render(worldMatrix);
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
		// The scale grows by dt times a value between 20 and 30 and is capped at 3, which limits
		// the light intensity to 36. With a dt of 0.016 the time counter first reaches 0.07 on the
		// fifth tick, at 0.08.
		scale += dt * (20 + Math.random()*10);
		if (scale > 3) scale = 3;
		pl.intensity = scale*12;
		if (ticks >= 0.07f) {
			destroy();
		}
	}

}
