package engine.game.client.menu;

/**
 * A widget of a {@link Menu}. Positions are in screen pixels, starting at the top left.
 */
public abstract class MenuComponent {

	protected float x;
	protected float y;
	protected float width;
	protected float height;

	/**
	 * If true, x is the horizontal centre of the component instead of its left edge
	 */
	private boolean centered;

	public abstract void tick();

	public abstract void render2D();

	/**
	 * Called when the component leaves its menu, to let go of what it holds
	 */
	protected void destroy() {
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	/**
	 * @return the left edge of the component on screen
	 */
	protected float getLeft() {
		return centered ? x - width / 2f : x;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

}
