/*
 * Builds an OpenGL cube-map texture from one cross-shaped image laid out as a 4-by-3 grid of
 * square faces. The constructor copies each face's cell into one RGB byte buffer through
 * TextureUtils.loadImage, uploads it to the matching cube face, then builds mipmaps. bind and
 * unbind attach or detach the texture on the cube-map target.
 */
package engine.rendering.gl.texture;

import engine.rendering.util.TextureUtils;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;

public class SkyBox {

	private int id;

	public SkyBox(BufferedImage image) {
		int width = image.getWidth() / 4;
		int height = image.getHeight() / 3;

		// Each grid cell must be square: a 1024x768 image gives 256x256 faces, while 1000x768
		// gives 250x256 and is rejected.
		if (width != height) {
			throw new IllegalArgumentException("Invalid sky box dimensions.");
		}

		// Cells sit at (column*size, row*size): +X is column 2 of row 1, -X column 0, +Y the top
		// of column 1, -Y its bottom, +Z the centre, -Z column 3.
		int size = width;
		// Init texture.
		id = GL11.glGenTextures();
		GL11.glBindTexture(GL13.GL_TEXTURE_CUBE_MAP, id);
		// Trilinear minification needs the mipmap chain built at the end of the constructor;
		// without it the cube map would be incomplete for sampling.
		GL11.glTexParameteri(GL13.GL_TEXTURE_CUBE_MAP, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
		GL11.glTexParameteri(GL13.GL_TEXTURE_CUBE_MAP, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

		PixelHandler pixelHandler = TextureUtils.PIXEL_HANDLER_RGB;
		// Three bytes per pixel matches the GL_RGB, GL_UNSIGNED_BYTE uploads; one buffer serves
		// all six faces because each glTexImage2D copies the data before it is refilled.
		ByteBuffer pixelBuffer = BufferUtils.createByteBuffer(size * size * 3);
		// Stored as sRGB, so sampling returns linear colors; the RGB source supplies no alpha.
		int internalFormat = GL21.GL_SRGB8_ALPHA8;

		// Positive X face.
		TextureUtils.loadImage(image, size * 2, size, size, size, pixelHandler, pixelBuffer);
		GL11.glTexImage2D(GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, internalFormat, size, size, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, pixelBuffer);

		// Negative X face.
		TextureUtils.loadImage(image, 0, size, size, size, pixelHandler, pixelBuffer);
		GL11.glTexImage2D(GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, internalFormat, size, size, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, pixelBuffer);

		// Positive Y face.
		TextureUtils.loadImage(image, size, 0, size, size, pixelHandler, pixelBuffer);
		GL11.glTexImage2D(GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, internalFormat, size, size, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, pixelBuffer);

		// Negative Y face.
		TextureUtils.loadImage(image, size, size * 2, size, size, pixelHandler, pixelBuffer);
		GL11.glTexImage2D(GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, internalFormat, size, size, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, pixelBuffer);

		// Positive Z face.
		TextureUtils.loadImage(image, size, size, size, size, pixelHandler, pixelBuffer);
		GL11.glTexImage2D(GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, internalFormat, size, size, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, pixelBuffer);

		// Negative Z face.
		TextureUtils.loadImage(image, size * 3, size, size, size, pixelHandler, pixelBuffer);
		GL11.glTexImage2D(GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, internalFormat, size, size, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, pixelBuffer);

		GL30.glGenerateMipmap(GL13.GL_TEXTURE_CUBE_MAP);
	}

	public void bind() {
		GL11.glBindTexture(GL13.GL_TEXTURE_CUBE_MAP, id);
	}

	public static void unbind() {
		GL11.glBindTexture(GL13.GL_TEXTURE_CUBE_MAP, 0);
	}
}
