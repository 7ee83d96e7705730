package engine.rendering.tween;

/**
 * Smooths in log space, so each update closes the fraction zoomSpeed of the remaining ratio. From
 * 1 to 4 at speed 0.5, one update gives 2. A speed of 1 jumps straight to the target.
 */
public class ZoomSmoother
{

	// ========== Variables ==========

	/** how fast zooming smoothes */
	protected double zoomSpeed;

	/** log of the target zoom level */
	protected double targetZoom;

	/** log of the current zoom level */
	protected double currentZoom;

	// ========== Constructors ==========

	public ZoomSmoother(double zoomSpeed)
	{
		this(zoomSpeed, 1.0);
	}

	public ZoomSmoother(double zoomSpeed, double startZoom)
	{
		// Clamped to a tiny positive value because the log of zero or a negative number is
		// undefined.
		if (startZoom < 0.000000001)
			startZoom = 0.000000001;

		this.zoomSpeed = zoomSpeed;
		this.targetZoom = Math.log(startZoom);
		this.currentZoom = targetZoom;
	}

	// ========== Get/Set ==========

	public void setZoom(double zoom)
	{
		setTargetZoom(zoom);
		currentZoom = targetZoom;
	}

	public void setTargetZoom(double zoom)
	{
		zoom = Math.max(zoom, 0.000000001);
		targetZoom = Math.log(zoom);
	}

	// ========== Functions ==========

	// Changes zoom with a smooth effect
	public void update()
	{
		// apply zoom
		currentZoom += (targetZoom - currentZoom) * zoomSpeed;
	}

	// ========== Gets/Sets ==========

	public float getCurrentZoom()
	{
		return (float) Math.exp(currentZoom);
	}

	public double getTargetZoom()
	{
		return Math.exp(targetZoom);
	}
}
