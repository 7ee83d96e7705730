package engine.rendering.mesh.mm3d;

import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.Vertex;
import engine.rendering.mesh.animation.Animation;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * A model read by {@link Mm3dImporter}: one prefab mesh per group, plus the skeleton, points and animations.
 */
public class ModelMM3D {
	
	public ArrayList<Mm3dPoint> points = new ArrayList<Mm3dPoint>();
	public List<Animation> animations = new ArrayList<Animation>();
	
	/** Rest positions of the vertices */
	public Vector3f[] vertices = new Vector3f[0];
	
	/** Per group, parallel to the prefab's meshes: the vertex index of each triangle corner, and its u, v */
	public List<int[]> groupCorners = new ArrayList<int[]>();
	public List<float[]> groupUVs = new ArrayList<float[]>();
	
	/** Per vertex: its influences {joint, weight}, weights not normalised */
	public List<List<float[]>> influences = new ArrayList<List<float[]>>();
	
	/** Per joint: the parent (-1 for a root), the local rest matrix and the inverse of the absolute rest matrix */
	public int[] jointParents = new int[0];
	public Matrix4f[] jointLocal = new Matrix4f[0];
	public Matrix4f[] jointInverse = new Matrix4f[0];
	
	BufferedPrefab prefab = new BufferedPrefab();
	
	public BufferedPrefab getPrefab() {
		return prefab;
	}
	
	public void renderStaticModel(Matrix4f world) {
		prefab.render(world);
	}
	
	public Mm3dPoint getPoint(String name) {
		for (Mm3dPoint p : points) {
			if (p.name.equals(name))
				return p;
		}
		return null;
	}
	
	public int getAnimationFromName(String name) {
		for (int i = 0; i < animations.size(); i++) {
			if (animations.get(i).getName().equals(name))
				return i;
		}
		return -1;
	}
	
	/**
	 * Returns T(translation) * R(rotation), the rotation being MM3D's Euler angles in radians: Rz * Ry * Rx.
	 */
	public static Matrix4f transform(Vector3f translation, Vector3f rotation) {
		Matrix4f m = new Matrix4f();
		m.translate(translation);
		m.rotate(rotation.z, new Vector3f(0, 0, 1));
		m.rotate(rotation.y, new Vector3f(0, 1, 0));
		m.rotate(rotation.x, new Vector3f(1, 0, 0));
		return m;
	}
	
	/**
	 * Fills a mesh with the triangles of a group, with flat normals, from the given vertex positions.
	 */
	public static void fillMesh(BufferedMesh mesh, Vector3f[] positions, int[] corners, float[] uvs) {
		for (int i = 0; i < corners.length; i += 3) {
			Vector3f a = positions[corners[i]];
			Vector3f n = Vector3f.cross(Vector3f.sub(positions[corners[i + 1]], a, null), Vector3f.sub(positions[corners[i + 2]], a, null), null);
			if (n.lengthSquared() > 0)
				n.normalise();
			for (int k = i; k < i + 3; k++) {
				Vector3f p = positions[corners[k]];
				mesh.setVertex(k, new Vertex(p.x, p.y, p.z, n.x, n.y, n.z, uvs[k * 2], uvs[k * 2 + 1]));
			}
		}
	}
	
}
