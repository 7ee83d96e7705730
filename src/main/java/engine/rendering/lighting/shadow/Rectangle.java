/*
 * Sized item whose offset RectanglePacker sets when placing it.
 */
package engine.rendering.lighting.shadow;

public interface Rectangle
{
	int getWidth();

	int getHeight();

	void setOffset(int x, int y);
}
