/*
 * Holds a batch of meshes to be drawn as one outline shape, with one world matrix and one outline
 * color. OutlineProcessor draws the batch through render(), which uses whatever shader is current
 * and passes no material.
 */
package engine.rendering.post.outline;

import engine.rendering.RenderingPipeline;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.BufferedPrefab;

import java.awt.Color;
import java.util.ArrayList;

import org.lwjgl.util.vector.Matrix4f;

public class OutlineMesh {
	public Matrix4f worldMatrix;
	public Color color;
	public ArrayList<BufferedMesh> meshes = new ArrayList<BufferedMesh>();
	
	public OutlineMesh(Matrix4f worldMat, Color color) {
		// The matrix is copied, so later changes to the caller's matrix do not move the outline.
		this.worldMatrix = new Matrix4f(worldMat);
		this.color = color;
	}
	public void addMesh(BufferedMesh model) {
		meshes.add(model);
	}
	/**
	 * Appends references to each of the prefab's meshes, not copies, in the prefab's order.
	 */
	public void addPrefab(BufferedPrefab model) {
		for(int i = 0; i < model.meshes.size(); i++) {
			this.meshes.add(model.meshes.get(i));
		}
	}
	/**
	 * The caller must set the shader and bind a material first, because each mesh is drawn with
	 * the current shader and a null material.
	 */
	public void render() {
		for(int j = 0; j < meshes.size(); j++) {
			if(j < meshes.size()) meshes.get(j).render(worldMatrix, null, RenderingPipeline.shader_get_current());
		}
	}
}
