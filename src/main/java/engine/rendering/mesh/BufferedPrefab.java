package engine.rendering.mesh;

import com.jumi.scene.JUMIScene;

import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.shader.GameShader;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Matrix4f;

/**
 * A model made of several meshes, each with its own material and name.
 */
public class BufferedPrefab {
	public List<BufferedMesh> meshes = new ArrayList<BufferedMesh>();
	public List<Material> materials = new ArrayList<Material>();
	public List<String> meshNames = new ArrayList<String>();

	public BufferedPrefab() {
	}

	public BufferedPrefab(BufferedMesh mesh, Material material) {
		addModel(mesh, material, "mesh");
	}

	public void addModel(BufferedMesh mesh, Material material, String name) {
		meshes.add(mesh);
		materials.add(material);
		meshNames.add(name);
	}

	/**
	 * Draws every mesh with the current shader. Meshes past the end of
	 * {@code materials} use its last material.
	 */
	public void render(Matrix4f world) {
		GameShader shader = RenderingPipeline.shader_get_current();
		for (int i = 0; i < meshes.size(); i++) {
			Material material = materials.isEmpty() ? Resources.blankMaterial : materials.get(Math.min(i, materials.size() - 1));
			meshes.get(i).render(world, material, shader);
		}
	}

	/**
	 * Adds the triangles of an OBJ scene as one mesh with the blank material.
	 */
	public void fromJUMI(JUMIScene scene) {
		if (scene.vertices.isEmpty())
			return;
		BufferedMesh mesh = new BufferedMesh(scene.vertices.size());
		for (int i = 0; i < mesh.getSize(); i++) {
			float[] v = scene.vertices.get(i);
			mesh.setVertex(i, new Vertex(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]));
		}
		addModel(mesh, Resources.blankMaterial, scene.name);
	}
}
