/*
 * Loads images from the classpath or the file system, packs their pixels into byte buffers and
 * uploads them as OpenGL 2D textures, caching each result by path or image key. loadBufferedImage
 * reads the image. The loadTexture overloads resize it to power-of-two sides, convert it with a
 * PixelHandler and create a Texture2D using the static filtering and mipmap flags. loadMaterial
 * builds one combined RGBA texture from a normal map plus optional specular and gloss maps. The
 * flags are read at call time, so set them before loading; uploads need a current GL context
 * unless Resources.noDisplay is set.
 */
package engine.rendering.util;

import engine.rendering.Resources;
import engine.rendering.gl.texture.PixelHandler;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.mesh.Material;
import engine.sys.SysConsole;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;

import javax.swing.ImageIcon;

import net.coobird.thumbnailator.Thumbnails;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;

/**
 * Utilities for textures.
 */
public class TextureUtils {
    /**
     * When false, only loadDiffuseTexture(String) short-circuits to the blank material's diffuse
     * texture; the other loaders still read and upload.
     */
    public static boolean loadTextures = true;

    /**
     * Returns null for a null or empty ref, for an unreadable URL, and for failed reads whose name
     * contains NULL or NONE; a failed read with neither fallback working also yields null, after a
     * warning.
     */
    public static BufferedImage loadBufferedImage(String ref) {
        if (ref == null || ref.length() <= 0) {
            return null;
        }

        // Collapses current-directory segments, e.g. "textures/./wall.png" becomes
        // "textures/wall.png", before either lookup.
        ref = ref.replace("/./", "/");

        // Any ref containing ".tga" anywhere, in any case, goes to TGAReader and skips the URL
        // lookup entirely.
        if (ref.toLowerCase().contains(".tga")) {
            return TGAReader.loadTGA(ref);
        }

        // Classpath resources win; otherwise the ref is taken as a file path, and the URL is built
        // even if no such file exists, so a missing file fails only at the read below.
        URL url = TextureUtils.class.getClassLoader().getResource(ref);

        if (url == null) {
            try {
                url = new File(ref).toURI().toURL();
            } catch (MalformedURLException e1) {
                return null;
            }
        }

        BufferedImage bufferedImage = null;

        try {
            // scale(1) decodes the image at its original size.
            bufferedImage = Thumbnails.of(url).scale(1).asBufferedImage();
        } catch (Exception e) {
            try {
                // Names containing NULL or NONE are treated as "no image": null is returned with
                // no fallback attempt and no warning.
                if (ref.contains("NULL") || ref.contains("NONE")) {
                    return null;
                }

                // Exceptions thrown by the fallback are swallowed, leaving the result null.
                BufferedImage b = loadBufferedImageFallback(url);
                if (b != null) {
                    bufferedImage = b;
                } else {
                    SysConsole.warning(e.getClass().toString()
                            + " when attempting to read image: " + ref);
                }
            } catch (Exception e1) {}
        }
        return bufferedImage;
    }

    /**
     * ImageIcon reports -1 for width or height when it could not load the image; otherwise the
     * image is redrawn into a new ARGB buffer so callers get a BufferedImage.
     */
    private static BufferedImage loadBufferedImageFallback(URL url) {
        Image img = new ImageIcon(url).getImage();
        int wid = img.getWidth(null);
        int hei = img.getHeight(null);

        if (wid == -1 || hei == -1) {
            return null;
        }

        BufferedImage bufferedImage = new BufferedImage(wid, hei, BufferedImage.TYPE_INT_ARGB);
        Graphics g = bufferedImage.getGraphics();
        g.drawImage(img, 0, 0, wid, hei, null);
        g.dispose();

        return bufferedImage;
    }

    /**
     * Two caches exist because the same source is uploaded with a different internal format by the
     * diffuse and RGB loaders. Entries are never removed, and the null returned under noDisplay is
     * cached too.
     */
    private static HashMap<String, Texture2D> textures = new HashMap<String, Texture2D>();
    private static HashMap<String, Texture2D> rgbTextures = new HashMap<String, Texture2D>();

    public static Texture2D loadDiffuseTexture(String path) {
        if (!loadTextures) {
            return Resources.blankMaterial.diffuseTexture;
        }

        if (textures.containsKey(path)) {
            return textures.get(path);
        }

        // GL_SRGB8_ALPHA8 makes GL treat the stored colour as sRGB and convert it to linear when
        // sampling; the uploaded bytes are plain RGBA.
        Texture2D tex = loadTexture(path, GL21.GL_SRGB8_ALPHA8, GL11.GL_RGBA);

        textures.put(path, tex);
        return tex;
    }

    public static Texture2D loadDiffuseTexture(BufferedImage img) {
        // Image keys are img.toString() and share the map with path keys.
        if (textures.containsKey(img.toString())) {
            return textures.get(img.toString());
        }

        Texture2D tex = loadTexture(img, GL21.GL_SRGB8_ALPHA8, GL11.GL_RGBA);

        textures.put(img.toString(), tex);
        return tex;
    }

    public static Texture2D loadRGBTexture(String path) {
        if (rgbTextures.containsKey(path)) {
            return rgbTextures.get(path);
        }

        // Plain GL_RGBA storage keeps values linear, which suits textures holding data rather than
        // colour.
        Texture2D tex = loadTexture(path, GL11.GL_RGBA, GL11.GL_RGBA);

        rgbTextures.put(path, tex);
        return tex;
    }

    public static Texture2D loadRGBTexture(BufferedImage img) {
        if (rgbTextures.containsKey(img.toString())) {
            return rgbTextures.get(img.toString());
        }

        Texture2D tex = loadTexture(img, GL11.GL_RGBA, GL11.GL_RGBA);

        rgbTextures.put(img.toString(), tex);
        return tex;
    }

    /**
     * Returns null under noDisplay. Without a readable normal map the material gets the blank
     * normal texture and only its diffuse texture is loaded. Otherwise the normal texture holds
     * normal red and green in R and G, specular red in B and gloss red in A.
     */
    public static Material loadMaterial(String diffuseTexture,
            String normalmap, String specularTexture, String glossTexture) {
        if (Resources.noDisplay) {
            return null;
        }

        Material m = new Material();
        m.diffuseTexture = loadDiffuseTexture(diffuseTexture);

        /*
         * Load normal and specular/gloss-maps.
         */

        // --- Use normalmap dimensions (size of other images should be equal).

        int width, height;

        // The normal map's size is the target size for the specular and gloss maps.
        BufferedImage image_normalmap = loadBufferedImage(normalmap);
        if (image_normalmap != null) {
            width = image_normalmap.getWidth();
            height = image_normalmap.getHeight();
        } else {
            m.normalTexture = Resources.blankMaterial.normalTexture;
            return m;
        }

        BufferedImage image_specularmap = loadBufferedImage(specularTexture);
        BufferedImage image_glossmap = loadBufferedImage(glossTexture);

        // --- Resize images.

        try {
            // A resize failure is ignored and leaves that map at its original size.
            if (image_specularmap != null) {
                image_specularmap = Thumbnails.of(image_specularmap)
                        .size(width, height).asBufferedImage();
            }

            if (image_glossmap != null) {
                image_glossmap = Thumbnails.of(image_glossmap).size(width, height)
                        .asBufferedImage();
            }
        } catch (Exception e) {}

        // --- Create pixel arrays.

        int[] pixels_normalmap = new int[width * height];
        image_normalmap.getRGB(0, 0, width, height, pixels_normalmap, 0, width);

        int[] pixels_specularmap = null;
        if (image_specularmap != null) {
            pixels_specularmap = new int[width * height];
            image_specularmap.getRGB(0, 0, width, height, pixels_specularmap, 0,
                    width);
        }

        int[] pixels_glossmap = null;
        if (image_glossmap != null) {
            pixels_glossmap = new int[width * height];
            image_glossmap.getRGB(0, 0, width, height, pixels_glossmap, 0, width);
        }

        // --- Create byte collection.

        ByteBuffer buffer = BufferUtils.createByteBuffer(width * height * 4);

        // Pixels are row-major, e.g. width 4 at xx=1, yy=2 gives index 9.
        for (int yy = 0; yy < height; ++yy) {
            for (int xx = 0; xx < width; ++xx) {
                int index = yy * width + xx;

                // --- Handle the normalmap.

                int pixel_normal = pixels_normalmap[index];
                buffer.put((byte) ((pixel_normal >> 16) & 0xFF)); // Red
                buffer.put((byte) ((pixel_normal >> 8) & 0xFF)); // Green

                int specularValue;
                int glossValue;

                /*
                 * Handle specular and gloss values.
                 * If no specular/gloss images were loaded, the normalmap's own
                 * blue and alpha values are kept.
                 */

                if (pixels_specularmap == null && pixels_glossmap == null) {
                    // With neither extra map, the normal map's own blue and alpha pass through
                    // unchanged.
                    buffer.put((byte) ((pixel_normal) & 0xFF)); // Blue

                    byte alpha = (byte) ((pixel_normal >> 24) & 0xFF);
                    buffer.put(alpha);
                } else {
                    // A missing map contributes 255, e.g. a specular red of 0x80 with no gloss map
                    // gives B=0x80, A=0xFF.
                    specularValue = 0xFF;
                    glossValue = 0xFF;

                    if (pixels_specularmap != null) {
                        specularValue = (pixels_specularmap[index] >> 16) & 0xFF;
                    }

                    if (pixels_glossmap != null) {
                        glossValue = (pixels_glossmap[index] >> 16) & 0xFF;
                    }

                    buffer.put((byte) specularValue); // Blue
                    buffer.put((byte) glossValue);
                }
            }
        }

        // Sets the limit to the bytes written and rewinds, so the upload reads exactly
        // width*height*4 bytes.
        buffer.flip();
        // Uploaded directly, so this texture skips the power-of-two resize and uses linear RGBA
        // storage.
        m.normalTexture = loadTexture(buffer, width, height, GL11.GL_RGBA, GL11.GL_RGBA);

        // --- Return.

        return m;
    }

    /**
     * A missing image yields the blank diffuse texture, even when called from the RGB loaders.
     */
    private static Texture2D loadTexture(String filePath,
            int internalFormat, int format) {
        if (Resources.noDisplay) {
            return null;
        }

        BufferedImage src = loadBufferedImage(filePath);

        if (src == null) {
            return Resources.blankMaterial.diffuseTexture;
        }

        return loadTexture(src, internalFormat, format);
    }

    private static Texture2D loadTexture(BufferedImage src,
            int internalFormat, int format) {
        if (Resources.noDisplay) {
            return null;
        }

        BufferedImage image = resizeBufferedImage(src);
        if (image != null) {
            // Always packs four bytes per pixel in R, G, B, A order.
            ByteBuffer data = loadImage(image, PIXEL_HANDLER_RGBA);
            return loadTexture(data, image.getWidth(), image.getHeight(),
                    internalFormat, format);
        }
        return null;
    }

    /**
     * The texture is bound before the GL11.glTexParameter calls because those act on whatever is
     * bound to GL_TEXTURE_2D.
     */
    private static Texture2D loadTexture(ByteBuffer data, int width, int height,
            int internalFormat, int format) {
        if (Resources.noDisplay) {
            return null;
        }

        Texture2D texture = new Texture2D(GL11.GL_TEXTURE_2D, internalFormat,
                GL11.GL_UNSIGNED_BYTE, format);
        texture.bind();
        texture.load(0, width, height, data);
        if (linearFilter) {
            texture.setMipMapFilter(GL11.GL_LINEAR, GL11.GL_LINEAR_MIPMAP_LINEAR);
        } else {
            texture.setMipMapFilter(GL11.GL_NEAREST,
                    GL11.GL_NEAREST_MIPMAP_NEAREST);
        }
        texture.setSize(width, height);

        // With mipmapping on, sampling is capped at level 2 (three levels in total). With it off,
        // max level 0 keeps sampling at the base image even though generateMipmaps still runs.
        if (mipmapping) {
            GL11.glTexParameterf(GL11.GL_TEXTURE_2D,
                    GL12.GL_TEXTURE_MAX_LOD, 2.0f);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 2);

        } else {
            GL11.glTexParameterf(GL11.GL_TEXTURE_2D,
                    GL12.GL_TEXTURE_MAX_LOD, 0.0f);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        }

        texture.generateMipmaps();
        return texture;
    }

    /**
     * When false, resizeBufferedImage returns the image unchanged.
     */
    public static boolean autoResize = true;

    private static boolean mipmapping = true;

    public static void setEnableMipmapping(boolean mip) {
        mipmapping = mip;
    }

    private static boolean linearFilter = true;

    public static void setEnableLinearFiltering(boolean filter) {
        linearFilter = filter;
    }

    /**
     * Rounds each side up to a power of two and clamps it to 2048, e.g. 300×1000 becomes 512×1024
     * and 3000 becomes 4096 then 2048. forceSize ignores aspect ratio, and on IOException the
     * original image is returned.
     */
    private static BufferedImage resizeBufferedImage(BufferedImage img) {
        int wid = img.getWidth();
        int hei = img.getHeight();

        if (autoResize) {
            if (!isPowerOf2(wid)) {
                wid = getNextPowerOf2(wid);
            }

            if (!isPowerOf2(hei)) {
                hei = getNextPowerOf2(hei);
            }

            int maxSize = 2048;

            if (wid > maxSize) {
                wid = maxSize;
            }

            if (hei > maxSize) {
                hei = maxSize;
            }
        }

        if (wid == img.getWidth() && hei == img.getHeight()) {
            return img;
        } else {
            try {
                return Thumbnails.of(img).forceSize(wid, hei)
                        .asBufferedImage();
            } catch (IOException e) {
                return img;
            }
        }
    }

    /**
     * Doubles from 1 until it reaches the dimension, e.g. 300 gives 512; any dimension of 1 or
     * less gives 1.
     */
    private static int getNextPowerOf2(int dimension) {
        int powof2 = 1;

        while (powof2 < dimension) {
            powof2 <<= 1;
        }

        return powof2;
    }

    /**
     * number & -number isolates the lowest set bit, which equals number only when just one bit is
     * set, e.g. 12 & -12 is 4, not 12.
     */
    private static boolean isPowerOf2(int number) {
        if (number <= 0) {
            throw new IllegalArgumentException("number: " + number);
        }

        if (((number) & -(number)) == number) {
            return true;
        } else {
            return false;
        }
    }

    public static ByteBuffer loadImage(BufferedImage image,
            PixelHandler handler) {
        return loadImage(image, 0, 0, image.getWidth(), image.getHeight(), handler, null);
    }

    public static ByteBuffer loadImage(BufferedImage image,
            PixelHandler handler, ByteBuffer buffer) {
        return loadImage(image, 0, 0, image.getWidth(), image.getHeight(), handler, buffer);
    }

    public static ByteBuffer loadImage(BufferedImage image, int x, int y, int width,
            int height, PixelHandler handler) {
        return loadImage(image, x, y, width, height, handler, null);
    }

    /**
     * getRGB yields packed ARGB ints row by row, and the handler writes each one in turn. A
     * supplied buffer is filled from its current position and must have room for
     * width*height*bytesPerPixel bytes; the final flip leaves it ready for reading from the start.
     */
    public static ByteBuffer loadImage(BufferedImage image, int x, int y, int width,
            int height, PixelHandler handler, ByteBuffer buffer) {
        int[] pixels = new int[width * height];
        image.getRGB(x, y, width, height, pixels, 0, width);

        if (buffer == null) {
            buffer = BufferUtils.createByteBuffer(width * height *
                    handler.getBytesPerPixel());
        }

        for (int yy = 0; yy < height; ++yy) {
            for (int xx = 0; xx < width; ++xx) {
                handler.handlePixel(buffer, pixels[yy * width + xx]);
            }
        }

        buffer.flip();
        return buffer;
    }

    /**
     * Reorders a packed ARGB int into R, G, B, A bytes, e.g. 0x80FF0000 becomes FF 00 00 80.
     */
    public static final PixelHandler PIXEL_HANDLER_RGBA = new PixelHandler() {
        @Override
        public int getBytesPerPixel() {
            return 4;
        }

        @Override
        public void handlePixel(ByteBuffer b, int pixel) {
            b.put((byte) ((pixel >> 16) & 0xFF)); // Red
            b.put((byte) ((pixel >> 8) & 0xFF)); // Green
            b.put((byte) (pixel & 0xFF)); // Blue
            b.put((byte) ((pixel >> 24) & 0xFF)); // Alpha
        }
    };

    /**
     * Same as the RGBA handler but drops alpha, three bytes per pixel.
     */
    public static final PixelHandler PIXEL_HANDLER_RGB = new PixelHandler() {
        @Override
        public int getBytesPerPixel() {
            return 3;
        }

        @Override
        public void handlePixel(ByteBuffer b, int pixel) {
            b.put((byte) ((pixel >> 16) & 0xFF)); // Red
            b.put((byte) ((pixel >> 8) & 0xFF)); // Green
            b.put((byte) (pixel & 0xFF)); // Blue
        }
    };

    /*
     * --- TEXTURE UNITS ---
     */

    public static final int TEXTURE_UNITS = (Resources.noDisplay ? 0 :
            GL11.glGetInteger(GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS));

    /**
     * Valid units are 0 to TEXTURE_UNITS-1; under noDisplay TEXTURE_UNITS is 0, so every call
     * throws.
     */
    public static void setActiveUnit(int i) {
        if (i < 0 || i >= TEXTURE_UNITS) {
            throw new IllegalArgumentException("Texture unit " + i +
                    " out of bounds. GL_MAX_TEXTURE_UNITS: " + TEXTURE_UNITS);
        } else {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
        }
    }

    /**
     * Counts halvings of the larger side until it reaches 0, i.e. floor(log2(max))+1, e.g. 512×256
     * gives 10; a 0×0 size gives 0.
     */
    public static int possibleMipmapLevels(int width, int height) {
        int res = Math.max(width, height);
        int i = 0;

        while (res > 0) {
            res /= 2;
            i++;
        }
        return i;
    }
}
