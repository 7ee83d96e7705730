/*
 * Base for a unit of GL work with a tick and an executed flag; subclasses implement execute.
 */
package engine.rendering.gl;

public abstract class GLTask 
{
	public int tick;
	public boolean executed = false;

	public abstract void execute();
}
