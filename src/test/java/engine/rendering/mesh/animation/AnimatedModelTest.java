/*
 * Drives the looping "move" animation of point_anim.mm3d with fixed time steps and records each
 * frame change and end callback in order.
 */
package engine.rendering.mesh.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import engine.rendering.mesh.mm3d.Mm3dImporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AnimatedModelTest {
	
	/** "move" in point_anim.mm3d: 4 frames at 10 fps, looping */
	@Test
	public void callsFrameChangeAndEnd() {
		final AnimatedModel a = AnimatedModel.fromMM3D(new Mm3dImporter().importFromDirectory("src/test/resources/models/", "point_anim.mm3d", false));
		final List<String> calls = new ArrayList<String>();
		a.setParent(new Animatable() {
			public void onFrameChange() {
				calls.add("frame " + a.getCurrentAnimation().getCurrent());
			}
			
			public void onAnimationEnd(Animation animation) {
				calls.add("end " + animation.getName());
			}
		});
		// At 10 fps a frame lasts 0.1 s, so 0.05 s stays in frame 0; adding 0.1 s more makes 0.15
		// s and frame 1.
		a.updateAnimation(0.05f);
		a.updateAnimation(0.1f);
		a.updateAnimation(0.3f); // past the end: wraps to frame 0
		a.getCurrentAnimation().loop = false;
		a.updateAnimation(0.5f); // past the end: holds the last frame
		// The animation already holds the last frame without looping, so this update is expected
		// to add no call.
		a.updateAnimation(0.5f);
		assertEquals(Arrays.asList("frame 1", "frame 0", "end move", "frame 3", "end move"), calls);
		assertSame(a.getAnimation(0), a.getAnimation(1));
	}
	
}
