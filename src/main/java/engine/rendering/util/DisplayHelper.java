package engine.rendering.util;

import engine.sys.CVarSystem;
import engine.sys.SysConsole;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.PixelFormat;

public class DisplayHelper {
	
	/**
	 * Creates the window and its OpenGL context. No context attributes are given, so the context is a legacy
	 * (compatibility) one: meshes are drawn from VBOs with VAO 0 bound.
	 */
	public static void initDisplay(int width, int height, boolean fullscreen) throws Exception {
		Display.setDisplayMode(getDisplayMode(width, height, fullscreen));
		Display.setFullscreen(fullscreen);
		Display.setTitle(CVarSystem.g_name.getValue());
		Display.setVSyncEnabled(false);
		Display.create(new PixelFormat(8, 24, 8));
	}
	
	/**
	 * Changes the size and fullscreen state of the window, keeping its context.
	 */
	public static void setDisplayFullscreen(int width, int height, boolean fullscreen) {
		try {
			Display.setDisplayMode(getDisplayMode(width, height, fullscreen));
			Display.setFullscreen(fullscreen);
		} catch (LWJGLException e) {
			SysConsole.warning("Unable to set display mode " + width + "x" + height + " fullscreen=" + fullscreen + ": " + e.getMessage());
		}
	}
	
	private static DisplayMode getDisplayMode(int width, int height, boolean fullscreen) throws LWJGLException {
		if (fullscreen) {
			for (DisplayMode mode : Display.getAvailableDisplayModes()) {
				if (mode.getWidth() == width && mode.getHeight() == height && mode.isFullscreenCapable()) {
					return mode;
				}
			}
		}
		return new DisplayMode(width, height);
	}
}
