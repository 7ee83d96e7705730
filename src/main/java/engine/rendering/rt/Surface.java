/*
 * Wraps an OpenGL framebuffer whose colour attachment is an RGBA8 texture of the given size, with
 * an optional 24-bit depth renderbuffer. The constructor creates and configures the texture,
 * attaches it, adds depth if asked, then unbinds the framebuffer and texture so that building a
 * surface leaves the GL bindings at 0. activate sends later drawing into this surface,
 * getTextureId lets other passes sample what was drawn, and delete frees all three GL objects.
 * Every method calls GL, so each needs a current context.
 */
package engine.rendering.rt;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * A render target in the style of GameMaker surfaces: an RGBA8 texture, optionally with a depth buffer.
 */
public class Surface {
	
	/**
	 * Whether new surfaces wrap their texture with GL_REPEAT (otherwise GL_CLAMP_TO_EDGE).
	 */
	public static boolean textureRepeat = true;
	
	private int width, height;
	private int texture, fbo, depthBuffer;
	
	public Surface(int width, int height, boolean linear) {
		this(width, height, linear, true);
	}
	
	public Surface(int width, int height, boolean linear, boolean depth) {
		this.width = width;
		this.height = height;
		
		int filter = linear ? GL11.GL_LINEAR : GL11.GL_NEAREST;
		// textureRepeat is read only here, so changing it affects only surfaces created
		// afterwards.
		int wrap = textureRepeat ? GL11.GL_REPEAT : GL12.GL_CLAMP_TO_EDGE;
		texture = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
		// Null data allocates width x height storage without uploading pixels, so the contents are
		// undefined until something is drawn.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrap);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrap);
		
		fbo = GL30.glGenFramebuffers();
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, texture, 0);
		// While this framebuffer is bound, fragment output goes to its colour attachment.
		GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
		
		// Without depth, depthBuffer stays 0, and delete then passes 0 to glDeleteRenderbuffers,
		// which GL silently ignores.
		if (depth) {
			depthBuffer = GL30.glGenRenderbuffers();
			GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depthBuffer);
			GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL14.GL_DEPTH_COMPONENT24, width, height);
			GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, depthBuffer);
			GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, 0);
		}
		
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
	}
	
	/**
	 * Makes this surface the render target.
	 */
	public void activate() {
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
		// Binding a framebuffer does not change the viewport, so it is set here; a 256x128
		// surface, for example, draws to 0,0 through 256,128.
		GL11.glViewport(0, 0, width, height);
	}
	
	/**
	 * Frees the texture, framebuffer and depth buffer.
	 */
	public void delete() {
		GL11.glDeleteTextures(texture);
		GL30.glDeleteFramebuffers(fbo);
		GL30.glDeleteRenderbuffers(depthBuffer);
	}
	
	public int getTextureId() {
		return texture;
	}
	
	/**
	 * Stored as an int but returned as a float.
	 */
	public float getWidth() {
		return width;
	}
	
	public float getHeight() {
		return height;
	}
}
