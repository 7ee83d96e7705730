package tests;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Starts tests.TestGame in its own JVM on the current X display and checks, through screenshots of the
 * display, that it draws a lit scene.
 */
public class TestGameTest {

	@Test
	public void drawsLitScene() throws Exception {
		File shot = File.createTempFile("frame", ".png");
		// The child JVM uses the same classpath and finds its natives in res/natives.
		Process game = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Djava.library.path=res/natives", TestGame.class.getName())
				.inheritIO().start();
		float lit = 0;
		try {
			long end = System.currentTimeMillis() + 120000;
			// A screenshot every 2 s for up to 2 min, stopping early if the game exits.
			while (lit < 0.2f && game.isAlive() && System.currentTimeMillis() < end) {
				Thread.sleep(2000);
				// ImageMagick's import grabs the root window. A failed grab is skipped and
				// retried.
				if (new ProcessBuilder("import", "-window", "root", shot.getPath()).start().waitFor() == 0) {
					lit = litFraction(ImageIO.read(shot));
				}
			}
		} finally {
			// Descendants are killed before the game itself, so none outlive the test.
			for (Iterator<ProcessHandle> it = game.descendants().iterator(); it.hasNext();) {
				it.next().destroyForcibly();
			}
			game.destroyForcibly();
			shot.delete();
		}
		// At least a fifth of the screen must be lit.
		assertTrue("share of brightly lit pixels: " + lit, lit >= 0.2f);
	}

	/** Share of pixels brighter than unlit (ambient only) surfaces can be. */
	private static float litFraction(BufferedImage img) {
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int c = img.getRGB(x, y);
				// A pixel counts as lit when its brightest channel exceeds 160.
				if (Math.max(c >> 16 & 255, Math.max(c >> 8 & 255, c & 255)) > 160) n++;
			}
		}
		return n / (float) (img.getWidth() * img.getHeight());
	}
}
