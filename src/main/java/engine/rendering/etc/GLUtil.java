/*
 * Reads one pending OpenGL error and, when it is non-zero, prints it to stderr with the given
 * label.
 */
package engine.rendering.etc;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

public class GLUtil
{
	public static void checkError(String procedure)
	{
		int error = GL11.glGetError();
		if(error != 0)
		{
			System.err.println("Error occured: " + procedure + ": " + GLU.gluErrorString(error));
		}
	}
}
