package engine.rendering.scene.processor;

import engine.rendering.RenderingPipeline;
import engine.rendering.lighting.PointLight;
import engine.rendering.mesh.mm3d.Mm3dPoint;
import engine.rendering.mesh.mm3d.ModelMM3D;

import java.util.Iterator;

/**
 * Turns the light markers of a scene model into lights.
 * <p>
 * Convention: a point whose name starts with "light" marks a shadow casting point light at the point's position.
 * Up to four numbers, separated by spaces, may follow the word: red, green, blue (the colour as given to
 * {@code setColor}, default 1 1 1) and the intensity (the light's range, default 64), e.g. "light 4 3.5 3 96".
 * <p>
 * The markers are removed from the model's points, so that they do not become spawn locations. Without a
 * rendering pipeline (the server) no lights are made.
 */
public class MM3DSceneProcessor {
	
	public void process(ModelMM3D model) {
		for (Iterator<Mm3dPoint> it = model.points.iterator(); it.hasNext();) {
			Mm3dPoint p = it.next();
			if (!p.name.startsWith("light"))
				continue;
			it.remove();
			if (!RenderingPipeline.initialized())
				continue;
			String[] args = p.name.split(" +");
			float[] v = { 1, 1, 1, 64 };
			for (int i = 1; i < args.length && i <= 4; i++)
				v[i - 1] = Float.parseFloat(args[i]);
			PointLight pl = RenderingPipeline.light_point_create();
			pl.position.set(p.getPosition().x, p.getPosition().y, p.getPosition().z);
			pl.setColor(v[0], v[1], v[2]);
			pl.intensity = v[3];
			pl.setShadowsEnabled(true);
		}
	}
	
}
