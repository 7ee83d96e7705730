package engine.game;

import engine.game.client.Client;
import engine.game.client.io.GameMouse;
import engine.game.client.io.Typeable;
import engine.rendering.RenderingConsole;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.EditorCamera;
import engine.sys.CVarSystem;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Matrix4f;

import paulscode.sound.SoundSystem;

/**
 * Runs the game: a tick loop on its own thread at g_tpsmax ticks per second,
 * keyboard and mouse input, and sound. Rendering runs separately in RenderingPipeline.
 */
public class GameEngine {

	/**
	 * Seconds the last tick took, scaled by g_timescale
	 */
	public static float delta;

	/**
	 * Measured ticks per second
	 */
	public static int tps = CVarSystem.g_tpsmax.getIntValue();

	/**
	 * Written by game_end from any thread and read by the tick thread, hence volatile. Nothing
	 * here sets it back to true, so once the loop stops it stays stopped.
	 */
	private static volatile boolean running = true;
	private static boolean client;
	private static SoundSystem sound;
	private static GameMouse mouse = new GameMouse();
	/**
	 * A copy-on-write list lets a typeable register or deregister itself from inside onKeyPressed
	 * without breaking the loop over the list.
	 */
	private static List<Typeable> typeables = new CopyOnWriteArrayList<Typeable>();
	/**
	 * Both arrays are indexed by LWJGL key codes. keyPressed is true only during the tick in which
	 * the key went down.
	 */
	private static boolean[] keyDown = new boolean[Keyboard.KEYBOARD_SIZE];
	private static boolean[] keyPressed = new boolean[Keyboard.KEYBOARD_SIZE];

	/**
	 * Starts the tick loop on a new thread and returns. On a client (a game with a
	 * window) this also reads the input and opens the sound device.
	 */
	public static void initialize(final Game game) {
		client = game instanceof Client;
		if (client) {
			sound = new SoundSystem();
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loop(game);
			}
		}, "Game tick");
		// a server runs until game_end; a client ends with its window
		thread.setDaemon(client);
		thread.start();
	}

	private static void loop(Game game) {
		long period = 1000000000L / CVarSystem.g_tpsmax.getIntValue();
		// last starts one period back, so the first delta is about one tick long and not zero.
		long last = System.nanoTime() - period, second = last, next = last;
		int ticks = 0;
		while (running) {
			long now = System.nanoTime();
			// For example, a tick 5 ms after the previous one with g_timescale 2 gives delta =
			// 0.005 * 2 = 0.01.
			delta = (now - last) / 1e9f * CVarSystem.g_timescale.getFloatValue();
			last = now;
			try {
				tick(game);
			} catch (Exception e) {
				// An exception in a tick ends the loop after this pass instead of ticking a broken
				// game again.
				e.printStackTrace();
				game_end();
			}
			ticks++;
			// tps becomes the number of ticks counted over the last window of at least one second.
			if (now - second >= 1000000000L) {
				tps = ticks;
				ticks = 0;
				second = now;
			}
			// next advances from the schedule, not from now, so short overshoots are made up.
			// g_tpsmax is read each pass, so a change takes effect on the next tick.
			next += 1000000000L / CVarSystem.g_tpsmax.getIntValue();
			long wait = next - System.nanoTime();
			if (wait > 0) {
				LockSupport.parkNanos(wait);
			} else {
				// When behind, the schedule restarts from now instead of running a burst of
				// catch-up ticks.
				next = System.nanoTime();
			}
		}
	}

	private static void tick(Game game) {
		if (client) {
			// Input is read before the game ticks, so keyboard_check_pressed sees this tick's
			// presses. mouse.endTick runs only after the world has ticked.
			pollKeyboard();
			mouse.tick();
			EditorCamera cam = RenderingPipeline.camera_get();
			if (cam != null) {
				Matrix4f m = cam.getInverseViewMatrix();
				sound.setListenerPosition(cam.getX(), cam.getY(), cam.getZ());
				// The listener looks along the camera's negated z axis (column 2 of the inverse
				// view matrix), with column 1 as its up direction.
				sound.setListenerOrientation(-m.m20, -m.m21, -m.m22, m.m10, m.m11, m.m12);
			}
			sound.setMasterVolume(CVarSystem.g_mastervolume.getFloatValue());
		}
		game.tick();
		game.getWorld().tick();
		if (client) {
			mouse.endTick();
		}
	}

	/**
	 * Reads the keyboard events and passes each one to the typeables while it is current
	 */
	private static void pollKeyboard() {
		// Cleared on every poll, even without a keyboard, so a press lasts exactly one tick.
		Arrays.fill(keyPressed, false);
		if (!Keyboard.isCreated()) {
			return;
		}
		while (Keyboard.next()) {
			int key = Keyboard.getEventKey();
			if (Keyboard.getEventKeyState()) {
				// the console closes itself on its key, so open it before it sees the key; no other typeable takes it
				RenderingConsole console = RenderingPipeline.console_get();
				boolean consoleKey = key == Keyboard.KEY_GRAVE && CVarSystem.enableConsole && console != null;
				if (consoleKey && !console.rendering) {
					console.open();
					// Keys held while the console opens would otherwise stay down in the game.
					keyboard_clear();
				}
				// while the console is open, typing goes to it and not to the game
				if (console == null || !console.rendering) {
					if (!keyDown[key]) {
						keyPressed[key] = true;
					}
					keyDown[key] = true;
				}
				for (Typeable t : typeables) {
					// The console key reaches only the console. Every other key reaches all
					// typeables.
					if (!consoleKey || t == console) {
						t.onKeyPressed(key);
					}
				}
			} else {
				// A release always clears the key, even while the console is open, so a key held
				// before opening does not stick.
				keyDown[key] = false;
				for (Typeable t : typeables) {
					t.onKeyReleased(key);
				}
			}
		}
	}

	public static void game_end() {
		running = false;
	}

	public static boolean is_running() {
		return running;
	}

	/**
	 * @return whether the key is held down
	 */
	public static boolean keyboard_check(int key) {
		return keyDown[key];
	}

	/**
	 * @return whether the key went down this tick
	 */
	public static boolean keyboard_check_pressed(int key) {
		return keyPressed[key];
	}

	/**
	 * Forgets every held and pressed key
	 */
	public static void keyboard_clear() {
		Arrays.fill(keyDown, false);
		Arrays.fill(keyPressed, false);
	}

	public static void register_typeable(Typeable t) {
		typeables.add(t);
	}

	public static void deregister_typeable(Typeable t) {
		typeables.remove(t);
	}

	public static GameMouse mouse_get() {
		return mouse;
	}

	/**
	 * @param button - 0 left, 1 right
	 */
	public static boolean mouse_check_button(int button) {
		// Any button other than 0 reads the right button.
		return button == 0 ? mouse.isButtonLeftDown() : mouse.isButtonRightDown();
	}

	/**
	 * @param button - 0 left, 1 right
	 * @return whether the button went down this tick
	 */
	public static boolean mouse_check_button_pressed(int button) {
		return button == 0 ? mouse.isButtonLeftPressed() : mouse.isButtonRightPressed();
	}

	public static float mouse_get_delta_x() {
		return mouse.mouse_dx;
	}

	/**
	 * @return the mouse movement this frame, positive is up
	 */
	public static float mouse_get_delta_y() {
		return mouse.mouse_dy;
	}

	public static int mouse_get_wheel() {
		return mouse.mouse_wheel;
	}

	/**
	 * Plays a sound where the listener is
	 * @param loop - play it again when it ends
	 * @param noAttenuation - no effect on a sound at the listener (see sound_play_3d_stream)
	 * @return the source name, to stop it or change its volume; null on a server
	 */
	public static String sound_play_stream(String file, boolean loop, boolean noAttenuation) {
		// sound is null on a server, so every sound call there does nothing.
		if (sound == null) {
			return null;
		}
		return sound.quickStream(file, loop, true, 0, 0, 0, 0);
	}

	/**
	 * Plays a sound at a point in the world
	 * @param range - distance at which the sound fades out
	 * @param noAttenuation - the caller sets the volume itself (PositionalAudio), so the sound does not fade with distance
	 * @return the source name, to stop it or change its volume; null on a server
	 */
	public static String sound_play_3d_stream(String file, float x, float y, float z, float range, boolean loop,
			boolean noAttenuation) {
		if (sound == null) {
			return null;
		}
		return sound.quickStream(file, loop, false, x, y, z, noAttenuation ? 0 : range);
	}

	public static void sound_stop(String source) {
		if (sound != null) {
			sound.stop(source);
		}
	}

	public static void sound_stop_all() {
		if (sound != null) {
			sound.stopAll();
		}
	}

	public static SoundSystem sound_system_get() {
		return sound;
	}
}
