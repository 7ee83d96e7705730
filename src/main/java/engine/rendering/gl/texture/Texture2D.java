/*
 * Stores one GL texture's name, target, internal format, pixel format and data type, and issues GL
 * calls on that target. Every call except delete acts on the texture currently bound to the
 * target, so bind must come first. The width and height are bookkeeping for level 0 only.
 */
package engine.rendering.gl.texture;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;

public class Texture2D {
    
    private int target;
    private int internalFormat;
    private int dataType;
    private int format;
    private int id;
    
    private int width, height;
    
    public Texture2D(int target, int internalFormat, int dataType, int format) {
        // glGenTextures runs before the other constructor, so a GL context must already be
        // current.
        this(GL11.glGenTextures(), target, internalFormat, dataType, format);
    }
    
    /**
     * Wraps an existing GL texture.
     */
    public Texture2D(int id, int target, int internalFormat, int dataType, int format) {
        this.id = id;
        this.target = target;
        this.internalFormat = internalFormat;
        this.dataType = dataType;
        this.format = format;
    }
    
    public void bind() {
        GL11.glBindTexture(target, id);
    }
    
    /**
     * Null data reserves storage with undefined contents, as used for render targets.
     */
    public void allocate(int level, int width, int height) {
        load(level, width, height, null);
    }
    
    public void allocateMSAA(int width, int height, int samples) {
        // Fixed sample locations is passed as true. There is no mip level, so the size is recorded
        // directly.
        GL32.glTexImage2DMultisample(target, samples, internalFormat, width, height, true);
        setSize(width, height);
    }
    
    public void load(int level, int width, int height, ByteBuffer data) {
        GL11.glTexImage2D(target, level, internalFormat, width, height, 0, format, dataType, data);
        // Only level 0 sets the stored size. For example, loading level 1 of a 256x256 texture at
        // 128x128 leaves 256x256 recorded.
        if (level == 0) {
            setSize(width, height);
        }
    }
    
    /**
     * Both filters are set on the texture currently bound to the target.
     */
    public void setMipMapFilter(int magFilter, int minFilter) {
        GL11.glTexParameteri(target, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
        GL11.glTexParameteri(target, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
    }
    
    /**
     * Builds the lower levels from the content of level 0.
     */
    public void generateMipmaps() {
        GL30.glGenerateMipmap(target);
    }
    
    /**
     * Makes no GL call; it is only used to record a size known from elsewhere, such as for a
     * wrapped texture.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public int getTarget() {
        return target;
    }
    
    public int getID() {
        return id;
    }
    
    public void delete() {
        GL11.glDeleteTextures(id);
    }
}
