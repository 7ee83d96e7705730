package engine.rendering.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.rendering.gl.view.RenderView;
import engine.rendering.tween.ZoomSmoother;

import org.junit.Test;

public class CameraTest {

	/** The view's culler takes the camera's position and far plane of this update, the first one included. */
	@Test
	public void viewCullsFromTheCamerasCurrentPlace() {
		EditorCamera camera = new EditorCamera();
		camera.perspectiveMatrix(70, 1, 1, 1000);
		camera.setPosition(0, 0, 500);
		// The culler is queried right after the first update, so it must already hold this
		// position and far plane.
		camera.updateMatrices();
		RenderView view = new RenderView();
		view.update(camera);
		assertTrue(view.getCuller().pointVisible(0, 0, 400));
	}

	/** A start zoom of zero is taken as the smallest zoom, so smoothing towards a target gives a number. */
	@Test
	public void zoomFromZeroSmoothsToTheTarget() {
		ZoomSmoother zoom = new ZoomSmoother(0.5, 0);
		zoom.setTargetZoom(4);
		for (int i = 0; i < 100; i++) zoom.update();
		// After 100 updates the zoom must be within 1e-3 of 4, which fails if a start of zero
		// leaves it stuck or not a number.
		assertEquals(4, zoom.getCurrentZoom(), 1e-3);
	}
}
