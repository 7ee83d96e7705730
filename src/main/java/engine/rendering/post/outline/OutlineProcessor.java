/*
 * Draws colored outlines around queued meshes into finalSurface. Meshes are queued with add()
 * during a frame. renderOutline() then goes through each queued mesh in turn. It renders the
 * mesh's silhouette, shrinks it to half size, blurs it, and composites the silhouette and its blur
 * through the outline shader. The queue is emptied after each renderOutline() call, so meshes must
 * be added again every frame to keep their outline.
 */
package engine.rendering.post.outline;

import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.shader.GameShader;
import engine.rendering.mesh.Material;
import engine.rendering.rt.Surface;

import java.awt.Color;
import java.util.ArrayList;

import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class OutlineProcessor {
	public ArrayList<OutlineMesh> outlineMeshes;
	public Surface finalSurface;
	public Surface surf_original, surf_downscale, surf_blurred;
	public GameShader outlineShader;
	/**
	 * Scale of the downscaled and blurred surfaces relative to the display. For example, 1280x720
	 * gives 640x360, and 1281 wide truncates 640.5 to 640.
	 */
	private float downScale = 0.5f;
	private Material mat;
	
	public OutlineProcessor() {
		outlineMeshes = new ArrayList<OutlineMesh>();
		
		//Outline surfaces are created without texture repeat
		Surface.textureRepeat = false; 
		finalSurface = new Surface(Display.getWidth(), Display.getHeight(), false, false);
		surf_original = new Surface(Display.getWidth(), Display.getHeight(), true, false);
		surf_downscale = new Surface((int)(Display.getWidth() * downScale), (int)(Display.getHeight() * downScale), true, false);
		surf_blurred = new Surface((int)(surf_downscale.getWidth()), (int)(surf_downscale.getHeight()), true, false);
		Surface.textureRepeat = true;
		
		outlineShader = new OutlineSubtractShader();
		
		//Clear until ready
		RenderingPipeline.surface_set_target(finalSurface);
		RenderingPipeline.draw_clear_alpha(Color.black, 0f);
		RenderingPipeline.surface_reset_target();
		
		//Prepare a material
		mat = new Material();
		mat.diffuseTexture = RenderingPipeline.surface_get_texture(surf_original);
		mat.normalTexture = RenderingPipeline.surface_get_texture(surf_blurred);
	}
	public void add(OutlineMesh outlineMesh) {
		// Submissions made while the depth shader is current are ignored and never reach the
		// queue.
		if(RenderingPipeline.shader_get_current().equals(RenderingPipeline.depthShader)) return;
		
		outlineMeshes.add(outlineMesh);
	}
	public void renderOutline() {
		RenderingPipeline.surface_set_target(finalSurface);
		RenderingPipeline.draw_clear_alpha(Color.black, 0f);
		// finalSurface is cleared once, before the loop and not for each mesh. Each mesh's outline
		// is therefore drawn on top of the outlines before it.
		if(outlineMeshes.size() > 0) {
			for(int i = 0; i < outlineMeshes.size(); i++) {
				if(i < outlineMeshes.size()) {
					OutlineMesh m = outlineMeshes.get(i);
					RenderingPipeline.shader_set(RenderingPipeline.basicShader);
					
					RenderingPipeline.surface_set_target(surf_original);
					// surf_original is cleared to transparent black before each mesh, so a
					// silhouette never contains earlier meshes.
					RenderingPipeline.draw_clear_alpha(Color.black, 0f);
					Resources.blankMaterial.bind(RenderingPipeline.shader_get_current());
					m.render();
					
					RenderingPipeline.prepare2DRendering();
					RenderingPipeline.shader_set(RenderingPipeline.uiShader);
					RenderingPipeline.projection_set_orthographic(0f, 0f, surf_downscale.getWidth(), surf_downscale.getHeight());
					RenderingPipeline.surface_set_target(surf_downscale);
					RenderingPipeline.draw_clear_alpha(Color.black, 1f);
					// Drawing the full-size silhouette at a scale of 0.5 fills the half-size
					// surf_downscale exactly.
					RenderingPipeline.draw_surface(surf_original, 0,0, downScale,downScale);
					
					//Blur the downscaled silhouette
					RenderingPipeline.shader_set(RenderingPipeline.blurShader);
					// The blur shader is given the blurred surface's pixel size. This surface has
					// the same size as surf_downscale, so the source is drawn at scale 1 below.
					RenderingPipeline.shader_set_uniform_f(RenderingPipeline.shader_get_uniform(RenderingPipeline.blurShader, "uTexWidth"), surf_blurred.getWidth());
					RenderingPipeline.shader_set_uniform_f(RenderingPipeline.shader_get_uniform(RenderingPipeline.blurShader, "uTexHeight"), surf_blurred.getHeight());
					RenderingPipeline.projection_set_orthographic(0f, 0f, surf_blurred.getWidth(), surf_blurred.getHeight());
					RenderingPipeline.surface_set_target(surf_blurred); //Used as normal texture
					RenderingPipeline.draw_clear_alpha(Color.black, 1f);
					RenderingPipeline.draw_surface(surf_downscale, 0,0, 1f,1f);
					
					RenderingPipeline.surface_set_target(finalSurface);
					RenderingPipeline.shader_set(outlineShader);
					RenderingPipeline.projection_set_orthographic(0f, 0f, surf_original.getWidth(), surf_original.getHeight());
					RenderingPipeline.draw_set_color(m.color);
					
					// This matrix maps a vertex (x, y) to (x*w, h - y*h). With a 720-high surface,
					// y=0 lands at 720 and y=1 lands at 0, which flips the quad vertically across
					// the whole surface.
					Matrix4f worldMat = new Matrix4f(); worldMat.translate(new Vector3f(0, surf_original.getHeight(), 0));
					worldMat.scale(new Vector3f(surf_original.getWidth(), -surf_original.getHeight(), 1f));
					Resources.unitQuad.render(worldMat, mat, RenderingPipeline.shader_get_current());
				}
			}
		}
		
		RenderingPipeline.surface_reset_target();
		// Emptying the queue here means every add() is used by exactly one renderOutline() call.
		this.outlineMeshes.clear(); //Clear out after rendering is complete
	}
}
