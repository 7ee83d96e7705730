/*
 * Builds a 16-by-16 texture atlas of character codes 0 to 255 from an AWT font and renders text as
 * one textured quad per character. The constructor draws the glyphs with Java2D. When the static
 * FONT_BLUR is positive, it inverts and box-blurs the image. It then uploads the image as the
 * diffuse texture of a Material and writes it to font.png. CharData holds each glyph's atlas quad,
 * its bounds and its offset inside its cell. renderText and getStringWidth both advance by those
 * bounds, so measured and drawn widths agree.
 */
package engine.rendering.gl.font;

import engine.rendering.RenderingPipeline;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.Material;
import engine.rendering.util.MeshUtil;
import engine.rendering.util.TextureUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.io.File;

import javax.imageio.ImageIO;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

/**
 * OpenGL font rendering
 */
public class GLFont {

	private Font font;
	private int fontSize;
	private CharData[] charData;
	private Material material;
	
	
	public static final boolean FONT_DEBUG = false;
	public static final int CHAR_PADDING = 4;
	
	// Draw anchoring modes
	public static final int FA_LEFT = 0;
	public static final int FA_CENTER = 1;
	public static final int FA_RIGHT = 2;
	/**
	 * Per-instance anchoring that renderText applies to every line: FA_RIGHT ends the line at x,
	 * FA_CENTER centres it on x, and any other value starts it at x.
	 */
	public int DRAW_STYLE = FA_LEFT;
	
	/**
	 * Blur kernel side length, read only while a GLFont is being constructed; zero or less skips
	 * the blur.
	 */
	public static int FONT_BLUR = 0;
	
	public GLFont(Font font) {
		this.charData = new CharData[256];
		this.font = font;
		this.fontSize = font.getSize();
		System.currentTimeMillis();
		BufferedImage fontImage = generateFontBitmap();
		if(GLFont.FONT_BLUR>0){
			final LookupTable lookup = new LookupTable(0, 4) {
			    @Override
			    public int[] lookupPixel(int[] src, int[] dest) {
			        // Each of the first three channels becomes 255 minus its value, so white
			        // glyphs on black turn black on white.
			        dest[0] = (255 - src[0]);
			        dest[1] = (255 - src[1]);
			        dest[2] = (255 - src[2]);
			        return dest;
			    }
			};
			final LookupOp lookupOp = new LookupOp(lookup, new RenderingHints(null));
			
			fontImage = lookupOp.filter(fontImage, null);
			
			// Every weight is 1/(n*n), so the weights sum to one; with FONT_BLUR 3 there are nine
			// weights of 1/9 each.
			float[] kernalData = new float[GLFont.FONT_BLUR*GLFont.FONT_BLUR];
			for (int i = 0; i < kernalData.length; i++) {
				kernalData[i] = 1f / (GLFont.FONT_BLUR * GLFont.FONT_BLUR);// 1/x = equivalent to dividing by x
			}
			Kernel kernel = new Kernel(GLFont.FONT_BLUR, GLFont.FONT_BLUR, kernalData);
			ConvolveOp convolveOp = new ConvolveOp(kernel);
			fontImage = convolveOp.filter(fontImage, null);
		}
		// Linear filtering is switched off only for this upload and restored afterwards, so later
		// texture loads keep it.
		TextureUtils.setEnableLinearFiltering(false);
		Texture2D diff = TextureUtils.loadRGBTexture(fontImage);
		TextureUtils.setEnableLinearFiltering(true);
		
		this.material = new Material();
		this.material.setDiffuseTexture(diff);
		
		exportFont(fontImage, "font.png");
	}

	public void exportFont(BufferedImage fontImage, String fileName) {
		if (fontImage == null) return;
		try {
			File outputfile = new File(fileName);
			if (outputfile != null) {
				ImageIO.write(fontImage, "png", outputfile);
			}
		} catch (Exception e) {
		}
	}

	public void renderText(float x, float y, String text) {
		if (text == null || text.length() > 256) return;
		material.bind(RenderingPipeline.shader_get_current());// bind our texture to render as the texture of the font
		
		String[] lines = text.split("\n");
		
		for (int j = 0; j < lines.length; ++j) {
			String line = lines[j];
			Matrix4f worldMatrix = new Matrix4f();
			// Each line starts fontSize pixels below the previous one; the third line (j = 2) of a
			// 16-point font starts at y + 32.
			worldMatrix.translate(new Vector3f(x, y + (j*fontSize), 0));
			
			if (DRAW_STYLE == FA_RIGHT) {
				float wid = getStringWidth(line);
				worldMatrix.translate(new Vector2f(-wid, 0));
			} else if (DRAW_STYLE == FA_CENTER) {
				worldMatrix.translate(new Vector2f(-getStringWidth(line) / 2, 0));
			}
			
			// The pen position is held in worldMatrix: each glyph shifts it by its cell offset,
			// draws, shifts back, then advances by the glyph's bound width.
			int chars = lines[j].length();
			//parse it out an render the letters
			for (int i = 0; i < chars; ++i) {
	
				char c = line.charAt(i);
				// A section sign followed by another character is a two-character colour code
				// handed to ChatColor; a section sign that ends the line is drawn as a glyph.
				if (c == "§".charAt(0) && i < chars-1) {
					String check = line.substring(i, i+2);
					ChatColor chatColor = ChatColor.getChatColor(check);
					RenderingPipeline.draw_set_color(chatColor.toColor());
					++i;// advance to next character now
				} else {// draw character
				
					if (c >= charData.length) { // character is out of range
						c = ' '; // render nothing
					}
					//setup matrix which position this on the screen
					
					CharData d = charData[c];
		
					// Moves back by the glyph's offset inside its cell, so the visible glyph, not
					// the cell corner, lands at the pen position.
					worldMatrix.translate(new Vector3f(Math.round(-d.xoff), Math.round(-d.yoff), 0));
					d.charMesh.render(worldMatrix, null, RenderingPipeline.shader_get_current());
		
					worldMatrix.translate(new Vector3f(Math.round(d.xoff), Math.round(d.yoff), 0));
					
					worldMatrix.translate(new Vector3f((float) d.charBound.getWidth(), 0, 0));
				}
			}
		}
		RenderingPipeline.draw_set_color(Color.WHITE);
	}

	/**
	 * Get the width of a string
	 */
	public float getStringWidth(String text) {
		if (text.length() > 256) {
			return 0;
		}
		text = ChatColor.stripColor(text);
		int stringWid = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= charData.length) { // character is out of range, measured like renderText draws it
				c = ' ';
			}
			// The compound assignment truncates the running sum to int after each glyph, so widths
			// 5.5 and 5.5 give 5, then 10.
			stringWid += charData[c].charBound.getWidth();
		}
		return stringWid;
	}

	/**
	 * Smallest power of two that is at least dimension, found by doubling from 1; 240 gives 256,
	 * and any value of 1 or less gives 1.
	 */
	private static int getNextPowerOf2(int dimension) {
		int val = dimension;
		int powof2 = 1;
		while (powof2 < val) {
			powof2 = powof2 << 1;
		}
		return powof2;
	}

	private BufferedImage generateFontBitmap() {
		// The atlas side is 20 times the point size rounded up to a power of two, split into 16
		// cells: a 12-point font gives 240, then 256, with 16-pixel cells.
		int width = getNextPowerOf2(20 * fontSize);
		int height = getNextPowerOf2(20 * fontSize);
		int cellSize = width / 16;
		
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) image.getGraphics();

		g.setColor(new Color(0, 0, 0, 1));// use alpha
		g.fillRect(0, 0, width, height);// make background black but transparent
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g.setColor(Color.white);
		g.setFont(font);

		FontMetrics fontMetrics = g.getFontMetrics();

		for (int i = 0; i < charData.length; i++) {
			int cellX = (i % 16) * cellSize;
			int cellY = (i / 16) * cellSize;
			float centerX = cellX + cellSize / 2.0f;
			float centerY = cellY + cellSize / 2.0f;
			// Texture coordinates are the cell's position and size as fractions of the atlas; the
			// height fraction also divides by width, which equals height here.
			charData[i] = new CharData((char) i, fontMetrics, g, cellSize, (float) cellX / (float) width, (float) cellY / (float) height, (float) cellSize / (float) width, (float) cellSize / (float) width);

			Rectangle2D rect = charData[i].charBound;
			float boundsWid = (float) rect.getWidth();
			float boundsHei = (float) rect.getHeight();

			g.setColor(Color.white);
			// add the fontMetrics.getAscent to make up for the anchor being top and not where the draw happens
			g.drawString(charData[i].c, centerX - (boundsWid / 2), (int) (centerY - (boundsHei / 2.0)) + fontMetrics.getAscent());
		}

		return image;
	}

	/**
	 * Used to contain data about characters
	 */
	private class CharData {
		
		private String c;// text version of character
		private int ascent;// highest point letter goes
		
		private Rectangle2D charBound;
		/**
		 * Truncated offset from the cell's top-left corner to the glyph's bounds when the glyph is
		 * centred in the cell.
		 */
		private int xoff, yoff;
		
		private float cellSize;// size of cell on texture
		
		private BufferedMesh charMesh;
		
		public CharData(char c, FontMetrics metrics, Graphics g, float cellSize, float tx, float ty, float tw, float th) {
			this.c = String.valueOf(c);
			this.ascent = metrics.getAscent();
			// Get bounds for characters. It will be used as the size of the quad for each character
			this.charBound = metrics.getStringBounds(this.c, g);
			this.cellSize = cellSize;
			// Make mesh for character to render
			this.charMesh = MeshUtil.generateQuad(0,0, cellSize, cellSize, tx,ty, tx+tw,ty+th);
			final float centerX = cellSize / 2.0f;
			final float centerY = cellSize / 2.0f;
			float boundsWid = (float) this.charBound.getWidth();
			float boundsHei = (float) this.charBound.getHeight();
			// With a 16-pixel cell and 6-by-14 bounds, left is 8 - 3 = 5 and top is 8 - 7 = 1.
			float left = centerX - (boundsWid / 2f);
			float top = centerY - (boundsHei / 2f);
			xoff = (int)left;
			yoff = (int)top;
		}
	}

	public int getSize() {
		return this.fontSize;
	}
	
	public Material getTexture() {
		return material;
	}
	
}
