/*
 * Wraps one OpenGL texture object whose target, internal format, pixel data type and pixel format
 * are fixed at construction and reused by every upload. Apart from bind and unbind, each method
 * acts on whatever texture is currently bound to the target, so bind must come first. allocate
 * reserves storage for a level without data, and subLoad then fills regions of it.
 */
package engine.rendering.gl.texture;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

public class Texture3D {
    
    private int target;
    private int internalFormat;
    /**
     * dataType and format describe the layout of pixels in every upload buffer; internalFormat is
     * how GL stores the texels.
     */
    private int dataType;
    private int format;
    private int id;
    
    public Texture3D(int target, int internalFormat, int dataType, int format) {
        this.target = target;
        this.internalFormat = internalFormat;
        this.dataType = dataType;
        this.format = format;
        
        // Only names the texture; no storage exists until a level is allocated or loaded while it
        // is bound.
        id = GL11.glGenTextures();
    }
    
    public void bind() {
        GL11.glBindTexture(target, id);
    }
    
    public void unbind() {
        GL11.glBindTexture(target, 0);
    }
    
    public void allocate(int level, int width, int height, int depth) {
        // The cast selects the ByteBuffer overload; a null buffer makes GL reserve storage of the
        // given size with undefined contents.
        load(level, width, height, depth, (ByteBuffer) null);
    }

    public void load(int level, int width, int height, int depth, ByteBuffer data) {
        // Redefines the whole level each call, discarding its earlier contents; data must hold
        // width*height*depth pixels in format and dataType.
        GL12.glTexImage3D(target, level, internalFormat, width, height, depth, 0, format, dataType, data);
    }
    
    public void load(int level, int width, int height, int depth, ShortBuffer data) {
        GL12.glTexImage3D(target, level, internalFormat, width, height, depth, 0, format, dataType, data);
    }
    
    public void load(int level, int width, int height, int depth, IntBuffer data) {
        GL12.glTexImage3D(target, level, internalFormat, width, height, depth, 0, format, dataType, data);
    }
    
    public void load(int level, int width, int height, int depth, FloatBuffer data) {
        GL12.glTexImage3D(target, level, internalFormat, width, height, depth, 0, format, dataType, data);
    }
    
    public void load(int level, int width, int height, int depth, DoubleBuffer data) {
        GL12.glTexImage3D(target, level, internalFormat, width, height, depth, 0, format, dataType, data);
    }
    
    /**
     * The offset comes first and the level fourth, unlike glTexSubImage3D: subLoad(0, 0, 2, 0, w,
     * h, 1, p) writes one slice at depth 2 of level 0. The region must lie inside storage already
     * defined by allocate or load.
     */
    public void subLoad(int x, int y, int z, int level, int width, int height, int depth, ByteBuffer pixels) {
        GL12.glTexSubImage3D(target, level, x, y, z, width, height, depth, format, dataType, pixels);
    }
    
    public void subLoad(int x, int y, int z, int level, int width, int height, int depth, ShortBuffer pixels) {
        GL12.glTexSubImage3D(target, level, x, y, z, width, height, depth, format, dataType, pixels);
    }
    
    public void subLoad(int x, int y, int z, int level, int width, int height, int depth, IntBuffer pixels) {
        GL12.glTexSubImage3D(target, level, x, y, z, width, height, depth, format, dataType, pixels);
    }
    
    public void subLoad(int x, int y, int z, int level, int width, int height, int depth, FloatBuffer pixels) {
        GL12.glTexSubImage3D(target, level, x, y, z, width, height, depth, format, dataType, pixels);
    }
    
    public void subLoad(int x, int y, int z, int level, int width, int height, int depth, DoubleBuffer pixels) {
        GL12.glTexSubImage3D(target, level, x, y, z, width, height, depth, format, dataType, pixels);
    }
    
    /**
     * Limits which levels sampling and generateMipmaps use; for example (0, 3) allows levels 0
     * through 3.
     */
    public void setMipMapLevels(int baseLevel, int lastLevel) {
        GL11.glTexParameteri(target, GL12.GL_TEXTURE_BASE_LEVEL, baseLevel);
        GL11.glTexParameteri(target, GL12.GL_TEXTURE_MAX_LEVEL, lastLevel);
    }
    
    public void generateMipmaps() {
        // Derives the levels above the base level from it, up to the max level set by
        // setMipMapLevels.
        GL30.glGenerateMipmap(target);
    }
    
    public int getTarget() {
        return target;
    }
    
    public int getID() {
        return id;
    }
}
