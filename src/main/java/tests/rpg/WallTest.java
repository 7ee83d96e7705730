/*
 * Wall segment drawn as a box 1 by 0.1 by 2 in a given colour. It is placed at its tile's centre,
 * rotated by rot degrees about the z (height) axis, and drawn again for the shadow pass. Its tick
 * does nothing.
 */
package tests.rpg;

import engine.game.World;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.Material;
import engine.rendering.util.MeshUtil;

import java.awt.Color;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class WallTest extends TileEntity {
	
	private BufferedMesh mesh;
	private Material mat;
	private float rot;
	
	public WallTest(World world, Tile position, Color color, float rot) {
		super(world, position);
		mesh = MeshUtil.generateCube(1F, 0.1F, 2F);
		mat = new Material(Resources.blankMaterial);
		mat.diffuseColor = color;
		this.rot = rot;
	}

	@Override
	public void tick() {
		
	}

	@Override
	public void render() {
		Matrix4f worldMatrix = getTile().getWorldMatrix();
		worldMatrix.rotate((float)Math.toRadians(rot), new Vector3f(0, 0, 1));
		// Because this comes after the rotation, the half-unit shift runs along the rotated y
		// axis.
		worldMatrix.translate(new Vector3f(0, -.5F, 0));
		mesh.render(worldMatrix, mat, RenderingPipeline.shader_get_current());
	}
	
	public void render2D() {}
	
	public void renderShadowGeometry(View view) {
		render();
	}
	
	public void renderTransparentGeometry() {
		
	}

}
