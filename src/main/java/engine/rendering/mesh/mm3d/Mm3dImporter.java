package engine.rendering.mesh.mm3d;

import engine.rendering.Resources;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.Material;
import engine.rendering.mesh.animation.Animation;
import engine.rendering.util.TextureUtils;
import engine.sys.SysConsole;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * Reads Misfit Model 3D binary files (.mm3d, format 1.4 to 1.7): vertices, triangles, texture coordinates,
 * groups (one prefab mesh each, named after the group), external textures, materials, joints, joint vertices,
 * weighted influences, points and skeletal animations. Other sections are skipped.
 * <p>
 * Skeletal keyframe type byte: <b>0 = rotation, 1 = translation</b>, as in files written by Misfit Model 3D
 * (the published format text gives the reverse).
 */
public class Mm3dImporter {
	
	private boolean debug;
	
	public Mm3dImporter setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}
	
	/**
	 * Reads {@code dir + fileName}; texture paths are relative to {@code dir}. A missing or broken file gives a
	 * warning and an empty model. The last argument is false at every call site and changes nothing.
	 */
	public ModelMM3D importFromDirectory(String dir, String fileName, boolean unused) {
		try {
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(dir + fileName))).order(ByteOrder.LITTLE_ENDIAN);
			ModelMM3D m = read(dir, b);
			if (debug) {
				SysConsole.log("MM3D " + dir + fileName + ": " + m.vertices.length + " vertices, " + m.groupCorners.size() + " meshes, "
						+ m.jointParents.length + " joints, " + m.points.size() + " points, " + m.animations.size() + " animations");
			}
			return m;
		} catch (Exception e) {
			SysConsole.warning("Cannot load MM3D model " + dir + fileName + ": " + e);
			return new ModelMM3D();
		}
	}
	
	private ModelMM3D read(String dir, ByteBuffer b) {
		byte[] magic = new byte[8];
		b.get(magic);
		if (!new String(magic, StandardCharsets.US_ASCII).equals("MISFIT3D"))
			throw new IllegalArgumentException("not an MM3D file");
		b.get();
		int minor = b.get();
		b.get();
		int count = b.get() & 0xff;
		
		// section type (dirty bit 0x4000 masked off) -> its elements
		Map<Integer, List<ByteBuffer>> s = new HashMap<Integer, List<ByteBuffer>>();
		for (int i = 0; i < count; i++) {
			b.position(12 + i * 6);
			int type = b.getShort() & 0xbfff;
			int offset = b.getInt();
			if (type != 0x3fff)
				s.put(type, elements(b, offset, (type & 0x8000) != 0));
		}
		
		ModelMM3D m = new ModelMM3D();
		
		List<ByteBuffer> l = get(s, 0x8001);
		m.vertices = new Vector3f[l.size()];
		for (int i = 0; i < l.size(); i++) {
			l.get(i).getShort();
			m.vertices[i] = vec(l.get(i));
			m.influences.add(new ArrayList<float[]>());
		}
		
		l = get(s, 0x8021);
		int[][] tris = new int[l.size()][];
		float[][] uvs = new float[l.size()][6];
		for (int i = 0; i < l.size(); i++) {
			ByteBuffer e = l.get(i);
			e.getShort();
			tris[i] = new int[] { e.getInt(), e.getInt(), e.getInt() };
		}
		for (ByteBuffer e : get(s, 0x8121)) {
			e.getShort();
			float[] uv = uvs[e.getInt()], st = new float[6];
			for (int k = 0; k < 6; k++)
				st[k] = e.getFloat();
			// s1 s2 s3 t1 t2 t3 -> u, v per corner; t flipped: its origin is lower-left, textures are uploaded top row first
			for (int k = 0; k < 3; k++) {
				uv[k * 2] = st[k];
				uv[k * 2 + 1] = 1 - st[k + 3];
			}
		}
		
		List<String> textures = new ArrayList<String>();
		for (ByteBuffer e : get(s, 0x0142)) {
			e.getShort();
			textures.add(str(e).replace('\\', '/'));
		}
		List<Material> materials = new ArrayList<Material>();
		for (ByteBuffer e : get(s, 0x0161)) {
			int flags = e.getShort();
			int tex = e.getInt();
			materials.add((flags & 0x0f) == 0 ? TextureUtils.loadMaterial(dir + textures.get(tex), null, null, null) : new Material());
		}
		
		boolean[] grouped = new boolean[tris.length];
		for (ByteBuffer e : get(s, 0x0101)) {
			e.getShort();
			String name = str(e);
			int[] t = new int[e.getInt()];
			for (int k = 0; k < t.length; k++) {
				t[k] = e.getInt();
				grouped[t[k]] = true;
			}
			e.get();
			int mat = e.getInt();
			addGroup(m, name, t, tris, uvs, mat < 0 ? Resources.blankMaterial : materials.get(mat));
		}
		int n = 0;
		int[] ungrouped = new int[tris.length];
		for (int i = 0; i < tris.length; i++) {
			if (!grouped[i])
				ungrouped[n++] = i;
		}
		addGroup(m, "default", Arrays.copyOf(ungrouped, n), tris, uvs, Resources.blankMaterial);
		
		l = get(s, 0x8041);
		int joints = l.size();
		m.jointParents = new int[joints];
		m.jointLocal = new Matrix4f[joints];
		m.jointInverse = new Matrix4f[joints];
		Matrix4f[] absolute = new Matrix4f[joints];
		for (int j = 0; j < joints; j++) {
			ByteBuffer e = l.get(j);
			e.position(42); // flags, name
			int parent = m.jointParents[j] = e.getInt();
			Vector3f rot = vec(e);
			m.jointLocal[j] = ModelMM3D.transform(vec(e), rot);
			absolute[j] = parent < 0 ? m.jointLocal[j] : Matrix4f.mul(absolute[parent], m.jointLocal[j], null);
			m.jointInverse[j] = Matrix4f.invert(absolute[j], null);
		}
		
		for (ByteBuffer e : get(s, 0x8061)) {
			e.getShort();
			String name = name40(e);
			e.getInt();
			int joint = e.getInt();
			Vector3f rot = vec(e);
			m.points.add(new Mm3dPoint(name, joint, rot, vec(e)));
		}
		
		// weighted influences replace the older joint vertices and the point's joint field
		List<ByteBuffer> weighted = get(s, 0x8146);
		if (weighted.isEmpty()) {
			for (ByteBuffer e : get(s, 0x8046))
				m.influences.get(e.getInt()).add(new float[] { e.getInt(), 1 });
		}
		for (ByteBuffer e : weighted) {
			int posType = e.get();
			int index = e.getInt();
			int joint = e.getInt();
			e.get();
			int weight = e.get();
			if (posType == 0)
				m.influences.get(index).add(new float[] { joint, weight });
			else if (posType == 2)
				m.points.get(index).joint = joint;
		}
		
		for (ByteBuffer e : get(s, 0x0301)) {
			int flags = e.getShort();
			String name = str(e);
			float fps = e.getFloat();
			int frames = e.getInt();
			List<List<float[]>> tracks = new ArrayList<List<float[]>>();
			for (int i = 0; i < joints * 2; i++)
				tracks.add(new ArrayList<float[]>());
			for (int f = 0; f < frames; f++) {
				for (int k = e.getInt(); k > 0; k--) {
					int joint = e.getInt();
					int type = e.get();
					tracks.get(joint * 2 + type).add(new float[] { f, e.getFloat(), e.getFloat(), e.getFloat() });
				}
			}
			// no loop flag before 1.7: those animations loop
			m.animations.add(new Animation(name, fps, frames, minor < 7 || (flags & 1) != 0, tracks));
		}
		return m;
	}
	
	private static void addGroup(ModelMM3D m, String name, int[] t, int[][] tris, float[][] uvs, Material material) {
		if (t.length == 0)
			return;
		int[] corners = new int[t.length * 3];
		float[] uv = new float[t.length * 6];
		for (int i = 0; i < t.length; i++) {
			System.arraycopy(tris[t[i]], 0, corners, i * 3, 3);
			System.arraycopy(uvs[t[i]], 0, uv, i * 6, 6);
		}
		m.groupCorners.add(corners);
		m.groupUVs.add(uv);
		BufferedMesh mesh = new BufferedMesh(corners.length);
		ModelMM3D.fillMesh(mesh, m.vertices, corners, uv);
		m.prefab.addModel(mesh, material, name);
	}
	
	/** The elements of a section; Type B sections (0x8000) have one element size, Type A a size per element */
	private static List<ByteBuffer> elements(ByteBuffer b, int offset, boolean typeB) {
		b.position(offset + 2);
		int count = b.getInt();
		int size = typeB ? b.getInt() : 0;
		List<ByteBuffer> list = new ArrayList<ByteBuffer>();
		for (int i = 0; i < count; i++) {
			if (!typeB)
				size = b.getInt();
			list.add(b.slice(b.position(), size).order(ByteOrder.LITTLE_ENDIAN));
			b.position(b.position() + size);
		}
		return list;
	}
	
	private static List<ByteBuffer> get(Map<Integer, List<ByteBuffer>> s, int type) {
		return s.getOrDefault(type, Collections.<ByteBuffer>emptyList());
	}
	
	private static Vector3f vec(ByteBuffer e) {
		return new Vector3f(e.getFloat(), e.getFloat(), e.getFloat());
	}
	
	private static String str(ByteBuffer e) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte c; (c = e.get()) != 0;)
			out.write(c);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
	
	private static String name40(ByteBuffer e) {
		byte[] name = new byte[40];
		e.get(name);
		String s = new String(name, StandardCharsets.UTF_8);
		return s.indexOf(0) < 0 ? s : s.substring(0, s.indexOf(0));
	}
	
}
