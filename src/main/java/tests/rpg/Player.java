/*
 * Draws the RPG player from an OBJ model loaded into a BufferedPrefab and leaves movement to
 * WalkingEntity. The walker's world matrix is scaled by 1/16, stood upright with a 90° turn about
 * x, then turned about y by tileDirection degrees. The same drawing is used for the shadow pass,
 * so the model casts shadows.
 */
package tests.rpg;

import com.jumi.JUMILoader;
import com.jumi.scene.JUMIScene;

import engine.game.World;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedPrefab;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class Player extends WalkingEntity {

	private final float scale = 1f/16f;
	private BufferedPrefab test;

	public Player(World world, Tile tile) {
		super(world, tile);
		JUMIScene t = JUMILoader.loadModel("res/rpg/Player.obj");
		test = new BufferedPrefab();
		test.fromJUMI(t);
	}

	private void renderPlayer() {
		Matrix4f worldMatrix = getWorldMatrix();
		// Scale and rotations are applied in this order on the right of the walker's matrix, so
		// they act in the model's local space.
		worldMatrix.scale(new Vector3f(scale, scale, scale));
		worldMatrix.rotate((float) Math.toRadians(90), new Vector3f(1, 0, 0));
		worldMatrix.rotate((float) Math.toRadians(tileDirection), new Vector3f(0, 1, 0));
		test.render(worldMatrix);
	}

	@Override
	public void render() {
		renderPlayer();
	}

	@Override
	public void render2D() {

	}

	@Override
	public void renderShadowGeometry(View view) {
		renderPlayer();
	}

	@Override
	public void renderTransparentGeometry() {
		
	}

	@Override
	public void tick() {
		super.tick();
	}

}
