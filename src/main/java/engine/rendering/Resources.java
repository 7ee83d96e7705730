/*
 * Builds shared default rendering resources: a blank material made from two generated images, a
 * unit floor mesh and a debug font loaded from a TrueType file. The public static fields stay null
 * until initialize runs, so it must be called before any of them is read.
 */
package engine.rendering;

import engine.rendering.gl.font.GLFont;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.Material;
import engine.rendering.util.MeshUtil;
import engine.rendering.util.TextureUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class Resources 
{
	public static Material blankMaterial;
	
	public static BufferedMesh unitQuad;
	
	public static GLFont font_debug;
	
	public static boolean noDisplay;
	
	public static void initialize()
	{
		BufferedImage white = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		white.getGraphics().setColor(Color.WHITE);
		white.getGraphics().drawRect(0, 0, 1, 1);
		
		BufferedImage normal = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		Graphics g = normal.getGraphics();
		// The colour (128, 128, 255) encodes a flat normal along +Z when each channel in [0, 255]
		// is read as [-1, 1].
		g.setColor(new Color(128, 128, 255));
		g.fillRect(0, 0, 2, 2);
		
		blankMaterial = new Material();
		
		blankMaterial.diffuseTexture = TextureUtils.loadDiffuseTexture(white);
		blankMaterial.normalTexture = TextureUtils.loadRGBTexture(normal);
		
		unitQuad = MeshUtil.generateFloor(
				0, 0, 0, 
				1, 1, 
				0,
				1, 1);

		font_debug = new GLFont(loadFontFile("res/natives/CONSOLAB.TTF"));
	}
	
	private static Font loadFontFile(String file)
	{
		// The default size is 14 points.
		return loadFontFile(file, 14);
	}
	
	public static Font loadFontFile(String file, int size)
	{
		// On a bad or unreadable file, the stack trace is printed and null is returned, so
		// initialize would then pass null to GLFont.
		try
		{
			return Font.createFont(Font.PLAIN, new File(file)).deriveFont(Font.PLAIN, size);
		} 
		catch (FontFormatException | IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
