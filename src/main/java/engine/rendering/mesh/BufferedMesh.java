/*
 * Keeps vertices as Vertex objects in memory and packs them 8 floats each into one VBO. The upload
 * happens lazily inside render whenever a vertex was replaced. render sets the world and normal
 * matrices on the shader, points the available attributes at the buffer, draws, and disables those
 * attributes again.
 */
package engine.rendering.mesh;

import engine.rendering.gl.shader.GameShader;
import engine.rendering.util.MatrixUtils;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;

/**
 * A non-indexed triangle list. The vertices live in memory and are uploaded to
 * one interleaved VBO (position, normal, uv) on the first render after they
 * changed, so meshes can be built without a GL context.
 */
public class BufferedMesh {
	/**
	 * Each vertex is 8 floats of 4 bytes: position at byte 0, normal at byte 12 and uv at byte 24,
	 * which are the offsets render uses.
	 */
	private static final int STRIDE = 8 * 4;
	/**
	 * Shared by every mesh; each use stores, flips and then clears it. A 3x3 matrix uses its first
	 * 9 floats.
	 */
	private static final FloatBuffer matrixBuffer = BufferUtils.createFloatBuffer(16);

	private Vertex[] vertices;
	private FloatBuffer data;
	private int vbo;
	/**
	 * Starts true, so the first render uploads.
	 */
	private boolean dirty = true;

	public BufferedMesh(int size) {
		vertices = new Vertex[size];
	}

	public void setVertex(int index, Vertex vertex) {
		vertices[index] = vertex;
		dirty = true;
	}

	public int getSize() {
		return vertices.length;
	}

	/**
	 * Changes made through this array skip the dirty flag that setVertex sets.
	 */
	public Vertex[] getVertices() {
		return vertices;
	}

	private void upload() {
		// Allocated once; the size never changes because the vertex count is fixed at
		// construction.
		if (data == null)
			data = BufferUtils.createFloatBuffer(vertices.length * 8);
		data.clear();
		for (int i = 0; i < vertices.length; i++) {
			// Every slot must be set; a null entry throws a NullPointerException here.
			data.put(vertices[i].getXYZ());
			data.put(vertices[i].getNormal());
			data.put(vertices[i].getST());
		}
		// Flipping limits the buffer to the floats written, which is what glBufferData sends.
		data.flip();

		// The first upload creates the buffer with STATIC_DRAW and later uploads use DYNAMIC_DRAW.
		// glBufferData replaces the storage each time.
		int usage = GL15.GL_DYNAMIC_DRAW;
		if (vbo == 0) {
			vbo = GL15.glGenBuffers();
			usage = GL15.GL_STATIC_DRAW;
		}
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, usage);
		dirty = false;
	}

	/**
	 * Draws the mesh with {@code shader}, placed by {@code world}. A null
	 * {@code material} keeps the textures and material uniforms already bound.
	 */
	public void render(Matrix4f world, Material material, GameShader shader) {
		if (material != null)
			material.bind(shader);

		// -1 means the shader lacks this uniform, so its upload is skipped.
		if (shader.modelWorldMatrixLocation != -1) {
			world.store(matrixBuffer);
			matrixBuffer.flip();
			GL20.glUniformMatrix4(shader.modelWorldMatrixLocation, false, matrixBuffer);
		}

		if (shader.modelNormalMatrixLocation != -1) {
			Matrix3f normal = new Matrix3f();
			MatrixUtils.createNormalMatrix(world, normal);
			normal.store(matrixBuffer);
			matrixBuffer.flip();
			GL20.glUniformMatrix3(shader.modelNormalMatrixLocation, false, matrixBuffer);
		}
		// Resets the position and limit for the next mesh that uses the shared buffer.
		matrixBuffer.clear();

		// upload binds the VBO only when dirty, so the bind after it covers the clean case.
		if (dirty)
			upload();
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);

		attribute(shader.positionLocation, 3, 0);
		attribute(shader.normalLocation, 3, 12);
		attribute(shader.texCoordsLocation, 2, 24);
		// The VBO has no color, so the attribute is given a constant white value.
		if (shader.colorLocation != -1)
			GL20.glVertexAttrib4f(shader.colorLocation, 1f, 1f, 1f, 1f);

		// The count is in vertices, so the size should be a multiple of 3.
		GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, vertices.length);

		// Disabling the arrays keeps later draws with other layouts from reading this buffer.
		if (shader.positionLocation != -1)
			GL20.glDisableVertexAttribArray(shader.positionLocation);
		if (shader.normalLocation != -1)
			GL20.glDisableVertexAttribArray(shader.normalLocation);
		if (shader.texCoordsLocation != -1)
			GL20.glDisableVertexAttribArray(shader.texCoordsLocation);
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
	}

	/**
	 * The offset is in bytes within the 32-byte stride; a location of -1 means the shader has no
	 * such input.
	 */
	private static void attribute(int location, int size, int offset) {
		if (location == -1)
			return;
		GL20.glEnableVertexAttribArray(location);
		GL20.glVertexAttribPointer(location, size, GL11.GL_FLOAT, false, STRIDE, offset);
	}
}
