/*
 * The constructor creates the texture, allocates level 0 at the given size with nearest filtering
 * and edge clamping, and then builds a framebuffer with the texture as color attachment 0. A
 * depth-stencil attachment is optional: a renderbuffer when the hack flag is set, otherwise a
 * texture if one is given. bindFBO selects this framebuffer and sizes the viewport to match.
 * delete frees the framebuffer and then the texture.
 */
package engine.rendering.rt;

import engine.rendering.gl.texture.Texture2D;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * A screen-sized texture with its own framebuffer object, which shares the scene's depth-stencil buffer.
 */
public class RenderableTexture2D extends Texture2D {
	
	private int fbo;
	
	public RenderableTexture2D(int width, int height, int internalFormat, boolean depthStencilHack, Texture2D depthStencilTexture, int depthStencilRenderbuffer) {
		// Pixel data is given as floats; GL_R8 textures use a single red channel and every other
		// format uses RGBA.
		super(GL11.GL_TEXTURE_2D, internalFormat, GL11.GL_FLOAT, internalFormat == GL30.GL_R8 ? GL11.GL_RED : GL11.GL_RGBA);
		
		bind();
		allocate(0, width, height);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
		
		fbo = GL30.glGenFramebuffers();
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, getTarget(), getID(), 0);
		GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
		// When the flag is set, the renderbuffer is attached and any depth-stencil texture is
		// ignored; with the flag clear and a null texture, the framebuffer has no depth-stencil
		// attachment.
		if (depthStencilHack) {
			GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER, depthStencilRenderbuffer);
		} else if (depthStencilTexture != null) {
			GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, depthStencilTexture.getTarget(), depthStencilTexture.getID(), 0);
		}
		// The default framebuffer is bound again so the setup leaves no framebuffer of this
		// texture active.
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
	}
	
	public RenderableTexture2D(int width, int height, int internalFormat, Texture2D depthStencilTexture) {
		this(width, height, internalFormat, false, depthStencilTexture, 0);
	}
	
	public void bindFBO() {
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
		// Binding a framebuffer does not change the viewport, so it is set to this texture's size
		// each time.
		GL11.glViewport(0, 0, getWidth(), getHeight());
	}
	
	@Override
	public void delete() {
		GL30.glDeleteFramebuffers(fbo);
		super.delete();
	}
}
