package engine.rendering.post;

import engine.rendering.gl.view.RenderView;
import engine.rendering.rt.RenderTargets;
import engine.rendering.rt.RenderableTexture2D;

/**
 * A post processing step. It either returns {@code input}, or writes a buffer reserved from the render targets, frees
 * {@code input} and returns the new buffer.
 */
public interface PostProcessor {
	
	public RenderableTexture2D process(RenderView view, RenderableTexture2D input);
	
	public void setRenderTargets(RenderTargets renderTargets);
	
	public boolean requiresGBuffer0();
	
	public boolean requiresGBuffer1();
	
	public boolean requiresTransparencyBuffer();
	
	public void dispose();
}
