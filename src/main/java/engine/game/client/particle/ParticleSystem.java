package engine.game.client.particle;

import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.mesh.Material;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * Particles that share one texture. They are added on the tick thread and updated and drawn on the render thread.
 */
public class ParticleSystem {

	private Material material;

	List<Particle> particles = Collections.synchronizedList(new ArrayList<Particle>());

	public ParticleSystem(Texture2D texture) {
		material = new Material().setDiffuseTexture(texture);
	}

	public void addParticle(Particle p) {
		particles.add(p);
	}

	void update(float dt) {
		synchronized (particles) {
			for (Iterator<Particle> it = particles.iterator(); it.hasNext();) {
				if (!it.next().update(dt)) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Draws each particle as a quad spanned by the camera's right and up vectors (world space)
	 */
	void render(Vector3f right, Vector3f up) {
		Vector3f normal = Vector3f.cross(right, up, null);
		Matrix4f mat = new Matrix4f();
		synchronized (particles) {
			for (Particle p : particles) {
				float s = p.size;
				mat.m00 = right.x * s;
				mat.m01 = right.y * s;
				mat.m02 = right.z * s;
				mat.m10 = up.x * s;
				mat.m11 = up.y * s;
				mat.m12 = up.z * s;
				mat.m20 = normal.x;
				mat.m21 = normal.y;
				mat.m22 = normal.z;
				mat.m30 = p.position.x - (right.x + up.x) * s / 2;
				mat.m31 = p.position.y - (right.y + up.y) * s / 2;
				mat.m32 = p.position.z - (right.z + up.z) * s / 2;
				RenderingPipeline.draw_set_color(Color.WHITE, p.alpha);
				Resources.unitQuad.render(mat, material, RenderingPipeline.shader_get_current());
			}
		}
		RenderingPipeline.draw_set_color(Color.WHITE);
	}

}
