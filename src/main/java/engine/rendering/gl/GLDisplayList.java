/*
 * Wraps one OpenGL display list: commands issued between begin and end are compiled into it, and
 * call replays them.
 */
package engine.rendering.gl;

import org.lwjgl.opengl.GL11;

public class GLDisplayList
{
	
	private int listID;
	
	public GLDisplayList()
	{
		listID = GL11.glGenLists(1);
		// glGenLists returns 0 when it cannot allocate a list.
		if(listID == 0)
			throw new RuntimeException("Could not create display list!");
	}
	
	public void begin()
	{
		GL11.glNewList(listID, GL11.GL_COMPILE);
	}
	
	public void end()
	{
		GL11.glEndList();
	}
	
	public void call()
	{
		GL11.glCallList(listID);
	}
	
}
