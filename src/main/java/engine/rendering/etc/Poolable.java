/*
 * Objects a Pool can reuse; reset runs when one is recycled.
 */
package engine.rendering.etc;

public interface Poolable
{
	public void reset();
}
