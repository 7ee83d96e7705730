/*
 * Pairs an OpenGL buffer object with a buffer texture that shaders can read as texels in the given
 * internal format. Both constructors end in the same private setup, which records the buffer and
 * its target, then creates a texture and attaches the buffer to it. bindBuffer and
 * bindTextureBuffer rebind the two objects separately, and dispose deletes both.
 */
package engine.rendering.gl.texture;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL31;

public class BufferTexture {
    
    protected int bufferTarget;
    protected int buffer;
    private int bufferTexture;
    
    public BufferTexture(int internalFormat) {
        int buffer = GL15.glGenBuffers();
        GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, buffer);
        // The store starts at zero bytes, so data must be uploaded through bindBuffer before any
        // texel can be read.
        GL15.glBufferData(GL31.GL_TEXTURE_BUFFER, 0L, GL15.GL_STREAM_DRAW);
        
        _BufferTexture(GL31.GL_TEXTURE_BUFFER, buffer, internalFormat);
    }
    
    public BufferTexture(int bufferTarget, int buffer, int internalFormat) {
        _BufferTexture(bufferTarget, buffer, internalFormat);
    }

    private void _BufferTexture(int bufferTarget, int buffer, int internalFormat) {
        this.bufferTarget = bufferTarget;
        this.buffer = buffer;
        
        this.bufferTexture = GL11.glGenTextures();
        // glTexBuffer attaches to whichever texture is bound on GL_TEXTURE_BUFFER, so the bind
        // must come first; the new texture stays bound afterwards.
        GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, this.bufferTexture);
        GL31.glTexBuffer(GL31.GL_TEXTURE_BUFFER, internalFormat, buffer);
    }
    
    public void bindBuffer() {
        GL15.glBindBuffer(bufferTarget, buffer);
    }
    
    public void bindTextureBuffer() {
        GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, bufferTexture);
    }
    
    public int getBufferTarget() {
        return bufferTarget;
    }
    
    public int getBuffer() {
        return buffer;
    }
    
    public int getTextureBuffer() {
        return bufferTexture;
    }
    
    public void dispose() {
        GL15.glDeleteBuffers(buffer);
        GL11.glDeleteTextures(bufferTexture);
    }
}
