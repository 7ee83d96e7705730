package engine.rendering.mesh;

/**
 * One vertex of a {@code BufferedMesh}: position, normal and texture coordinates.
 * v = 0 is the top row of the texture image.
 */
public class Vertex {
	private float x, y, z;
	private float nx, ny, nz;
	private float u, v;

	public Vertex(float x, float y, float z, float nx, float ny, float nz, float u, float v) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.nx = nx;
		this.ny = ny;
		this.nz = nz;
		this.u = u;
		this.v = v;
	}

	public float[] getXYZ() {
		return new float[] { x, y, z };
	}

	public float[] getNormal() {
		return new float[] { nx, ny, nz };
	}

	public float[] getST() {
		return new float[] { u, v };
	}
}
