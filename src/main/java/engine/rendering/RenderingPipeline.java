package engine.rendering;

import engine.error.ErrorFrame;
import engine.game.GameEngine;
import engine.game.client.Client;
import engine.game.client.io.GameMouse;
import engine.game.client.particle.ParticleController;
import engine.rendering.gl.DecalRenderer;
import engine.rendering.gl.EditorCamera;
import engine.rendering.gl.GLTask;
import engine.rendering.gl.font.ChatColor;
import engine.rendering.gl.shader.GameShader;
import engine.rendering.gl.shader.ShaderProgram;
import engine.rendering.gl.texture.SkyBox;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.gl.view.RenderView;
import engine.rendering.gl.view.View;
import engine.rendering.lighting.ConeLight;
import engine.rendering.lighting.DirectionalLight;
import engine.rendering.lighting.PointLight;
import engine.rendering.lighting.ShadowGeometryRenderer;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.Material;
import engine.rendering.post.outline.OutlineMesh;
import engine.rendering.post.outline.OutlineProcessor;
import engine.rendering.rt.Surface;
import engine.rendering.shader.BasicShader;
import engine.rendering.shader.BlurShader;
import engine.rendering.shader.DepthShader;
import engine.rendering.shader.ParticleShader;
import engine.rendering.shader.RenderShader;
import engine.rendering.shader.SkinningShader;
import engine.rendering.shader.TransparencyShader;
import engine.rendering.shader.UIShader;
import engine.rendering.util.DisplayHelper;
import engine.rendering.util.MatrixUtils;
import engine.rendering.util.QuatUtils;
import engine.rendering.util.TextureUtils;
import engine.rendering.util.VectorMath;
import engine.sys.CVarSystem;
import engine.sys.SysConsole;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.ARBDebugOutput;
import org.lwjgl.opengl.ARBDebugOutputCallback;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL43;
import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Quaternion;
import org.lwjgl.util.vector.Vector3f;

/**
 * Nearly everything here is static and meant for the GL thread. The single instance exists only so
 * the lighting engine can call back through ShadowGeometryRenderer.
 */
public class RenderingPipeline implements ShadowGeometryRenderer {

	/**
	 * The camera rereads these every frame, so a change applies from the next draw.
	 */
	public static float NEAR_PLANE = 0.1f, FAR_PLANE = 2048f;

	private static RenderingPipeline pipeline;

	private static GameShader currentShader;
	private static boolean initialized;

	/**
	 * Shader for first pass. This is going to be used for the majority of
	 * rendering. This usually includes all world-geometry, like models. Gets
	 * specular, gloss and emissive from draw_set_specularity, draw_set_glossiness
	 * and draw_set_emissive functions.
	 */
	public static RenderShader renderShader;

	/**
	 * Shader used to render shadow maps.
	 */
	public static DepthShader depthShader;

	/**
	 * 2D Shader for displaying framebuffers on the screen and rendering in 2D
	 * space.
	 */
	public static UIShader uiShader;

	/**
	 * Basic unlit {@code ShaderProgram}.
	 */
	public static BasicShader basicShader;

	/**
	 * Shader for blur post-processing effect.
	 */
	public static BlurShader blurShader;

	/**
	 * Shader for skeletal animated meshes.
	 */
	public static SkinningShader skinningShader;

	/**
	 * The particle shader.
	 */
	public static ParticleShader particleShader;

	/**
	 * Shader used for rendering transparent geometry.
	 */
	public static TransparencyShader transparencyShader;

	/**
	 * The particle controller.
	 */
	private static ParticleController particleController;

	/**
	 * The current {@code OutlineProcessor}.
	 */
	private static OutlineProcessor outlineProcessor;

	// =============== GAME RENDERING UTILITY DATA ============== //

	private static FloatBuffer matrixBuffer;
	private static Client game;


	private static LightingEngine lightingEngine;
	private static EditorCamera camera;

	private static View currentView;

	public static int fps;
	private static long lastFrame;



	// =============== RENDERING SETTINGS ==================== //
	private static Vector3f ambient = new Vector3f(1, 1, 1);
	/**
	 * A -1 sentinel guarantees the first draw_set call after a reset reaches GL.
	 */
	private static Vector3f lastEmissive = new Vector3f(-1, -1, -1);
	private static float lastSpecularity = -1;
	private static float lastGloss = -1;

	private static List<GLTask> tasks;

	private static List<Renderable> renderables;

	private static RenderingConsole console;

	private static DecalRenderer decalRenderer;

	private static List<ResourceLoader> resourcesToLoad = new ArrayList<ResourceLoader>();

	/**
	 * Frame time in seconds, scaled by g_timescale.
	 */
	public static float delta;
	public static boolean loading;
	private static int frames;
	private static long lastFpsUpdate;

	public static void initialize(Client game) {
		CVarSystem.readConfig("RenderSettings.cfg");

		initialize(game, CVarSystem.r_width.getIntValue(), CVarSystem.r_height.getIntValue(), CVarSystem.r_fullscreen.getBooleanValue());
	}

	public static void initialize(Client game, int width, int height, boolean fullscreen) {
		CVarSystem.readConfig("RenderSettings.cfg");
		CVarSystem.createConfigByVarType("RenderSettings.cfg", "r_", "post_");

		loading = true;

		SysConsole.log(".......................................");
		SysConsole.log("... Initializing Rendering Pipeline ...");
		SysConsole.log(".......................................");

		try {
			DisplayHelper.initDisplay(width, height, fullscreen);
		} catch (Exception e) {
			error("Failed to create OpenGL Context.");
		}

		// Debug output setup
		try {
			// Notification-level messages and any message mentioning "Sampler object 0" are
			// dropped. If this setup throws, startup continues without debug output.
			ARBDebugOutput.glDebugMessageCallbackARB(new ARBDebugOutputCallback(new ARBDebugOutputCallback.Handler() {
				@Override
				public void handleMessage(int source, int type, int id, int severity, String msg) {
					// The notification severity is skipped
					if (severity != GL43.GL_DEBUG_SEVERITY_NOTIFICATION && !msg.contains("Sampler object 0")) {
						System.out.println("GL Debug: " + source + " " + type + " " + id + " " + severity + " " + msg);
					}
				}
			}));
		} catch (Exception e) {
		}

		// -----------------------------------------------

		SysConsole.log(".......... Creating Shaders ...........");
		try {
			RenderingPipeline.game = game;
			// The instance must exist before initialize_lighting_engine, which hands it to
			// LightingEngine as the shadow renderer.
			pipeline = new RenderingPipeline();

			renderShader = new RenderShader();
			skinningShader = new SkinningShader();
			depthShader = new DepthShader();
			basicShader = new BasicShader();
			uiShader = new UIShader();
			blurShader = new BlurShader();
			particleShader = new ParticleShader();
			particleController = new ParticleController();

			// shader_set uploads view matrices through this buffer, so it has to be allocated
			// before any shader is set.
			matrixBuffer = BufferUtils.createFloatBuffer(16);
			outlineProcessor = new OutlineProcessor();
			transparencyShader = new TransparencyShader();
		} catch (Exception e) {
			error("Failed to create shaders...");
		}

		// ===========================================
		renderables = Collections.synchronizedList(new ArrayList<Renderable>());
		tasks = Collections.synchronizedList(new ArrayList<GLTask>());
		// ========== CAMERA SETTINGS ===============
		SysConsole.log("......... Setting Up Camera ...........");
		// The camera is created before the lighting engine because it is passed into that engine.
		camera = new EditorCamera();
		camera.perspectiveMatrix(CVarSystem.g_fov.getFloatValue(), (float) Display.getWidth() / (float) Display.getHeight(), NEAR_PLANE, FAR_PLANE);
		camera.setOffset(48f);
		camera.updateMatrices();

		// =========== LIGHTING SETTINGS ===================
		SysConsole.log("..... Setting Up Lighting Engine ......");
		initialize_lighting_engine();

		SysConsole.log("....... Initializing resources ........");
		Resources.initialize();

		// Render resource loading text
		shader_set(uiShader);
		prepare2DRendering();
		GL11.glClearColor(0f, 0f, 0f, 0f);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		Resources.font_debug.renderText(8, 8, "Loading...");
		// The swap puts the loading text on screen before the slow game and resource setup that
		// follows.
		org.lwjgl.opengl.Display.update();

		initialized = true;

		// Initialize game screen, stuff that has to be done after
		// the initialization of the graphics engine goes here.
		SysConsole.log("........ Setting up Game Logic ........");
		GameEngine.initialize(game);
		console = new RenderingConsole();

		// The size is re-read on every pass, so loaders queued by another loader also run. The
		// list is cleared only after game.init.
		for (int i = 0; i < resourcesToLoad.size(); i++) {
			resourcesToLoad.get(i).loadResources();
		}

		RenderingPipeline.game.init();
		resourcesToLoad.clear();

		SysConsole.log("Done!");
		SysConsole.log("");

		gameLoop();
	}

	/**
	 * Initializes the lighting engine.
	 */
	private static void initialize_lighting_engine() {
		try {
			Matrix3f skyBoxRotation = new Matrix3f();
			// Render targets are sized from the display at the time of the call. render_update
			// calls this again after the display changes.
			lightingEngine = new LightingEngine(org.lwjgl.opengl.Display.getWidth(), org.lwjgl.opengl.Display.getHeight(), "res/shaders/", pipeline, camera);
			lightingEngine.setSkyBoxRotation(skyBoxRotation);
			lightingEngine.setSkyBox(new SkyBox(TextureUtils.loadBufferedImage("res/textures/skybox.png")));
			lightingEngine.setSkyBoxColor(1.0f, 1.0f, 1.0f);
			lightingEngine.setAmbientColor(ambient.x, ambient.y, ambient.z);
			lightingEngine.setExposure(0.8f);
			lightingEngine.getCameraView().update(camera);
			Quaternion tempQuaternion = new Quaternion();
			QuatUtils.setFromEulerAngles((float) Math.toRadians(-90), 0, 0, tempQuaternion);
			QuatUtils.toMatrix(tempQuaternion, skyBoxRotation);

			decalRenderer = new DecalRenderer(lightingEngine.getRenderTargets());
		} catch (Exception e) {
			error("Failed to initialize lighting engine...");
		}
	}

	/**
	 * The display is destroyed first, ignoring any failure, before the error window is shown and
	 * the game is ended.
	 */
	private static void error(String desc) {
		try {
			org.lwjgl.opengl.Display.destroy();
		} catch (Exception e) {
		}
		new ErrorFrame(desc);
		GameEngine.game_end();
	}

	private static void gameLoop() {
		lastFrame = System.nanoTime();
		while (! org.lwjgl.opengl.Display.isCloseRequested() && GameEngine.is_running()) {
			long current = System.nanoTime();
			// Nanoseconds become seconds, then are scaled by g_timescale. For example, 16,666,667
			// ns gives about 0.0167 s, or about 0.0083 s at a timescale of 0.5.
			delta = (float) ((current - lastFrame) / (1e9));
			delta *= CVarSystem.g_timescale.getFloatValue();
			frames++;

			if (current - lastFpsUpdate > 1e9) {
				fps = frames;
				frames = 0;
				lastFpsUpdate = current;
			}

			draw();
			// lastFrame is taken from the start of this frame, so delta spans from frame start to
			// frame start, including sync and input time.
			lastFrame = current;

			int tpsmax = CVarSystem.g_tpsmax.getIntValue();
			int fpsmax = CVarSystem.g_fpsmax.getIntValue();
			// The loop syncs to tps unless fpsmax is set (-1 means unset) and lower. With tpsmax
			// 60 and fpsmax 30 it syncs to 30; with fpsmax -1 it syncs to 60.
			int sync = tpsmax;
			if (fpsmax != -1 && fpsmax < tpsmax) {
				sync = fpsmax;
			}

			org.lwjgl.opengl.Display.sync(sync);

			GameMouse mouse = GameEngine.mouse_get();
			// Deltas and wheel movement are summed over all queued events since the last frame.
			// The position keeps only the last event.
			mouse.clear();

			Mouse.poll();

			while (Mouse.next()) {
				mouse.mouse_dx += Mouse.getDX();
				mouse.mouse_dy += Mouse.getDY();
				mouse.mouse_x = Mouse.getX();
				// LWJGL reports y from the bottom edge, so it is flipped to measure from the top.
				// With a height of 720, getY 0 becomes 720.
				mouse.mouse_y = org.lwjgl.opengl.Display.getHeight() - Mouse.getY();
				mouse.mouse_wheel += Mouse.getDWheel();
			}
		}

		try {
			org.lwjgl.opengl.Display.destroy();
		} catch (Exception e) {
		}

		// The process exits here, so initialize never returns to its caller.
		System.exit(0);
	}

	private static void draw() {
		// --------- PREPARATION -----------------
		// Sets up general settings for OpenGL
		GL11.glClearColor(0f, 0f, 0f, 0f);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		// Update important settings
		camera.perspectiveMatrix(CVarSystem.g_fov.getFloatValue(), (float) org.lwjgl.opengl.Display.getWidth() / (float) org.lwjgl.opengl.Display.getHeight(), NEAR_PLANE, FAR_PLANE);
		camera.updateMatrices();
		particleController.update();

		// ---------- RENDERING STEPS ---------------------

		lightingEngine.beginGeometryPass();

		// A shadow pass may have left currentView pointing at a light. It is reset before
		// shader_set so the camera matrices are uploaded.
		currentView = lightingEngine.getCameraView();
		shader_set(renderShader);
		// These come after shader_set because its reset forces all three uniforms to be uploaded
		// for the first frame's state.
		draw_set_specularity(1.0f);
		draw_set_glossiness(400);
		draw_set_emissive(new Vector3f(0, 0, 0));

		game.render();
		game.getClientWorld().renderWorld();

		// Everything drawn before endGeometryPass is in the targets when decals are applied. The
		// world and renderables drawn after continueGeometryPass come after the decals.
		lightingEngine.endGeometryPass();
		lightingEngine.beginDecalPass();

		// Render decals
		decalRenderer.render(lightingEngine.getCameraView());

		lightingEngine.endDecalPass();
		lightingEngine.continueGeometryPass();

		// The shader is set again because the decal pass may have bound its own program.
		shader_set(renderShader);

		game.getClientWorld().render();

		for (int i = 0; i < renderables.size(); i++) {
			renderables.get(i).render();
		}

		// This stays true until the first frame's opaque geometry has been drawn.
		loading = false;

		// ----------- TRANSPARENT OBJECT RENDERING -----------------

		draw_set_emissive(new Vector3f(0, 0, 0));

		shader_set(transparencyShader);
		game.getClientWorld().renderTransparentGeometry();

		lightingEngine.endGeometryPass();
		// Outlines are composed after opaque geometry and before transparent particles.
		// finalSurface is what reaches the screen.
		outlineProcessor.renderOutline();
		lightingEngine.beginTransparencyPass();

		renderParticles();

		lightingEngine.endTransparencyPass();

		lightingEngine.postProcess();

		shader_set(uiShader);
		prepare2DRendering();

		draw_surface(outlineProcessor.finalSurface, 0, 0, 1, 1);

		// User 2D rendering
		game.render2D();
		game.getClientWorld().render2D();

		// Each line is drawn twice, first in black offset one pixel down-right and then in green,
		// to give it a drop shadow.
		if (CVarSystem.g_showfps.getIntValue() == 1) {
			draw_set_color(Color.WHITE);
			Resources.font_debug.renderText(9, 9, ChatColor.BLACK + "fps: " + fps);
			Resources.font_debug.renderText(8, 8, "fps: " + ChatColor.GREEN + fps);
			Resources.font_debug.renderText(9, 25, ChatColor.BLACK + "tps: " + GameEngine.tps);
			Resources.font_debug.renderText(8, 24, "tps: " + ChatColor.GREEN + GameEngine.tps);
		}

		for (int i = 0; i < renderables.size(); i++) {
			renderables.get(i).render2D();
		}

		// Console
		console.render();

		// Tasks run inside the same lock that add_opengl_task's synchronized list uses. The size
		// check before locking only skips the lock on frames with no work.
		if (tasks.size() > 0) {
			synchronized (tasks) {
				// Iterating backwards means removing the current task never shifts an entry that
				// is still unvisited.
				for (int i = tasks.size() - 1; i >= 0; i--) {
					if (i < tasks.size()) {
						try {
							GLTask task = tasks.get(i);
							task.tick++;
							// A task runs on the second frame it is seen, not on the frame it was
							// queued. A task that throws has its stack trace printed, and the
							// other tasks still run.
							if (task.tick == 2 && ! task.executed) {
								task.execute();
								task.executed = true;
								tasks.remove(task);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// ============= OUTPUT BUFFER RENDERING ================ //

		org.lwjgl.opengl.Display.update();
		decalRenderer.update();
	}

	/**
	 * currentView is null until the first draw, for example during the loading screen in
	 * initialize. In that case no matrices are uploaded.
	 */
	private static void uploadView(View view, GameShader shader) {
		if (view == null)
			return;

		// Update view matrix
		if (shader.viewProjectionMatrixLocation == - 1) {
			// A shader with a combined view-projection uniform gets only that matrix. Otherwise it
			// gets the projection matrix plus the view matrix if that uniform exists.
			view.getProjectionMatrix().store(matrixBuffer);
			matrixBuffer.flip();
			GL20.glUniformMatrix4(shader.projectionMatrixLocation, false, matrixBuffer);

			if (shader.viewMatrixLocation != - 1) {
				view.getViewMatrix().store(matrixBuffer);
				matrixBuffer.flip();
				GL20.glUniformMatrix4(shader.viewMatrixLocation, false, matrixBuffer);
			}
		} else {
			view.getViewProjectionMatrix().store(matrixBuffer);
			matrixBuffer.flip();
			GL20.glUniformMatrix4(shader.viewProjectionMatrixLocation, false, matrixBuffer);
		}

		// Update normal matrix
		if (shader.normalMatrixLocation != - 1 && view instanceof RenderView) {
			((RenderView) view).getNormalMatrix().store(matrixBuffer);
			matrixBuffer.flip();
			GL20.glUniformMatrix3(shader.normalMatrixLocation, false, matrixBuffer);
			// The normal matrix stores only 9 floats, and flip leaves the limit at 9. clear
			// restores the limit to 16 so the next 4x4 store fits in the shared buffer.
			matrixBuffer.clear();
		}
	}

	private static void renderParticles() {
		shader_set(particleShader);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glClearColor(1f, 1f, 1f, 0f);
		particleController.render();
		GL11.glDisable(GL11.GL_BLEND);
	}

	/**
	 * The old render targets and outline surfaces are released before new ones are built for the
	 * new display size.
	 */
	public static void render_update() {
		SysConsole.log(".......................................");
		SysConsole.log("..... Updating Rendering Pipeline .....");
		SysConsole.log(".......................................");

		DisplayHelper.setDisplayFullscreen(CVarSystem.r_width.getIntValue(), CVarSystem.r_height.getIntValue(), CVarSystem.r_fullscreen.getBooleanValue());
		lightingEngine.getRenderTargets().dispose();
		initialize_lighting_engine();

		// Create new outline processor
		outlineProcessor.finalSurface.delete();
		outlineProcessor.surf_original.delete();
		outlineProcessor.surf_downscale.delete();
		outlineProcessor.surf_blurred.delete();
		outlineProcessor = new OutlineProcessor();
	}

	@Override
	public void renderShadowGeometry(View view) {
		// Setting currentView to the light's view makes every shader_set inside the callbacks
		// below upload the shadow matrices instead of the camera's.
		currentView = view;
		GL11.glDisable(GL11.GL_BLEND);
		// Culling stays off for the whole shadow pass and is switched back on at the end. Blending
		// is not restored here.
		GL11.glDisable(GL11.GL_CULL_FACE);

		shader_set(depthShader);
		uploadView(view, depthShader);

		game.renderShadowGeometry(view);
		game.getClientWorld().renderWorld();
		game.getClientWorld().renderShadowGeometry(view);

		for (int i = 0; i < renderables.size(); i++) {
			renderables.get(i).renderShadowGeometry(view);
		}

		GL11.glEnable(GL11.GL_CULL_FACE);
	}

	/**
	 * Sets a color modifier for the current shader.
	 */
	public static void draw_set_color(java.awt.Color c) {
		draw_set_color(c, 1);
	}

	/**
	 * Sets a color modifier for the current shader, with a custom alpha value.
	 */
	public static void draw_set_color(java.awt.Color c, float alpha) {
		if (currentShader != null) {
			if (currentShader.pipelineColorLocation != - 1) {
				// Channels are converted from 0–255 to 0–1; for example, 128 becomes about 0.502.
				GL20.glUniform4f(currentShader.pipelineColorLocation, c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, alpha);
			}
		}
	}

	/**
	 * Sets the specularity value for rendering. This needs to be called when
	 * rendering specularity-enabled shaders.
	 */
	public static void draw_set_specularity(float specularity) {
		if (currentShader != null) {
			// A GL call is made only when the value changes. Passing -1 right after a shader
			// switch is therefore skipped.
			if (specularity != lastSpecularity) {
				lastSpecularity = specularity;
				shader_set_uniform_f(currentShader.specularityLocation, specularity);
			}
		}
	}

	/**
	 * Sets the gloss value for rendering. This needs to be called when rendering
	 * specularity-enabled shaders and a specular highlight is desired in the scene.
	 */
	public static void draw_set_glossiness(float gloss) {
		if (currentShader != null) {
			if (gloss != lastGloss) {
				lastGloss = gloss;
				shader_set_uniform_f(currentShader.glossLocation, gloss);
			}
		}
	}

	/**
	 * Sets the amount of emissive light rendered by shaders that support emissives.
	 */
	public static void draw_set_emissive(Vector3f emissive) {
		// A null vector leaves the emissive unchanged.
		if (emissive == null)
			return;
		if (currentShader != null) {
			if (emissive.equals(lastEmissive) == false) {
				// set copies the components, so the caller can reuse its vector.
				lastEmissive.set(emissive);
				shader_set_uniform_f(currentShader.emissiveLocation, emissive.x, emissive.y, emissive.z);
			}
		}
	}

	/**
	 * Sets the ambient lighting value for rendering.
	 */
	public static void draw_set_ambient(Vector3f vec) {
		// The caller's vector itself is kept. initialize_lighting_engine reads it again on
		// render_update.
		ambient = vec;
		lightingEngine.setAmbientColor(ambient.x, ambient.y, ambient.z);
	}

	public static void draw_set_exposure(float exposure) {
		lightingEngine.setExposure(exposure);
	}

	/**
	 * @return The current rendering camera.
	 */
	public static EditorCamera camera_get() {
		return camera;
	}

	// ============= SHADER HANDLING METHODS ====================== //

	/**
	 * @return The active {@code GameShader}.
	 */
	public static GameShader shader_get_current() {
		return currentShader;
	}

	/**
	 * Sets the current active {@code GameShader} to {@code shader}.
	 */
	public static void shader_set(GameShader shader) {
		// GL uniforms belong to each program, so the cached specularity, gloss and emissive are
		// reset to the -1 sentinel only when the program actually changes. Rebinding the same
		// shader keeps the cache.
		if (shader != currentShader) {
			lastSpecularity = -1;
			lastGloss = -1;
			lastEmissive.set(-1, -1, -1);
		}
		currentShader = shader;
		// The program must be bound before the color and view uniforms below are written, since
		// glUniform targets the bound program.
		shader.bind();
		draw_set_color(Color.white);

		// Update view matrix
		uploadView(currentView, shader);
	}

	/**
	 * Sets a uniform in the current {@code ShaderProgram}.
	 */
	public static void shader_set_uniform_i(int handle, int... value) {
		// A -1 handle, meaning the uniform was not found, is ignored. Arrays shorter than 1 or
		// longer than 4 values also do nothing.
		if (handle == - 1)
			return;

		switch (value.length) {
			case 1:
				GL20.glUniform1i(handle, value[0]);
				break;
			case 2:
				GL20.glUniform2i(handle, value[0], value[1]);
				break;
			case 3:
				GL20.glUniform3i(handle, value[0], value[1], value[2]);
				break;
			case 4:
				GL20.glUniform4i(handle, value[0], value[1], value[2], value[3]);
				break;
		}
	}

	/**
	 * Sets a uniform in the current {@code ShaderProgram}.
	 */
	public static void shader_set_uniform_f(int handle, float... value) {
		if (handle == - 1)
			return;

		switch (value.length) {
			case 1:
				GL20.glUniform1f(handle, value[0]);
				break;
			case 2:
				GL20.glUniform2f(handle, value[0], value[1]);
				break;
			case 3:
				GL20.glUniform3f(handle, value[0], value[1], value[2]);
				break;
			case 4:
				GL20.glUniform4f(handle, value[0], value[1], value[2], value[3]);
				break;
		}
	}

	/**
	 * Sets a matrix uniform in the current {@code ShaderProgram}.
	 */
	public static void shader_set_uniform_matrix(int handle, Matrix4f matrix) {
		if (handle == - 1)
			return;
		// This method uses its own buffer rather than the shared matrixBuffer.
		FloatBuffer matrixBuffer = BufferUtils.createFloatBuffer(16);
		matrix.store(matrixBuffer);
		matrixBuffer.flip();
		GL20.glUniformMatrix4(handle, false, matrixBuffer);
		matrixBuffer.clear();
	}

	/**
	 * Returns the handle of a uniform attribute.
	 */
	public static int shader_get_uniform(ShaderProgram shader, String uniform) {
		// A null shader yields -1, which the uniform setters ignore.
		if (shader == null)
			return - 1;
		return GL20.glGetUniformLocation(shader.getID(), uniform);
	}

	// =================================================================== //
	// ================= RENDERING UTILITY METHODS ======================= //
	// =================================================================== //

	/**
	 * Turns face culling on or off.
	 */
	public static void setCulling(boolean culling) {
		if (culling) {
			GL11.glEnable(GL11.GL_CULL_FACE);
		} else {
			GL11.glDisable(GL11.GL_CULL_FACE);
		}
	}

	/**
	 * Sets up a projection matrix based on the four planes.
	 */
	public static void projection_set_orthographic(float x, float y, float width, float height) {
		Matrix4f ortho = new Matrix4f();
		// The depth range is fixed at 0 to 128.
		MatrixUtils.createOrthographicMatrix(ortho, x, width, y, height, 0, 128);
		// This writes to whichever shader is current, so a shader must be set first.
		shader_set_uniform_matrix(currentShader.projectionMatrixLocation, ortho);
	}

	/**
	 * Called before attempting to render in 2D space.
	 */
	public static void prepare2DRendering() {
		projection_set_orthographic(0, 0, org.lwjgl.opengl.Display.getWidth(), org.lwjgl.opengl.Display.getHeight());
		// Disable culling
		GL11.glDisable(GL11.GL_CULL_FACE);

		// Enable blending necessary for 2D rendering
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glClearColor(1f, 1f, 1f, 0f);
	}

	/**
	 * Clears the current framebuffer using a specified color and alpha value.
	 */
	public static void draw_clear_alpha(Color color, float alpha) {
		GL11.glClearColor(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, alpha);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
	}

	/**
	 * Draws {@code texture} in a 2D context.
	 */
	public static void draw_background(Texture2D texture, float x, float y, float xscale, float yscale) {
		if (texture == null)
			return;
		Matrix4f worldMat = new Matrix4f();
		// The negative y scale mirrors the quad vertically, and the translation moves it back into
		// place. Assuming a 0-to-1 quad, y 10 with a 256-high texture at yscale 1 gives an origin
		// of 266 and spans y 10 to 266.
		worldMat.translate(new Vector3f(x, y + (texture.getHeight() * yscale), 0));
		worldMat.scale(new Vector3f(texture.getWidth() * xscale, - texture.getHeight() * yscale, 1));
		Resources.unitQuad.render(worldMat, new Material().setDiffuseTexture(texture), currentShader);
	}

	/**
	 * Draws the content currently stored in {@code surf} in a 2D context.
	 */
	public static void draw_surface(Surface surf, float x, float y, float xscale, float yscale) {
		if (surf == null)
			return;
		draw_background(surface_get_texture(surf), x, y, xscale, yscale);
	}

	/**
	 * Creates a new {@code Surface} object with the dimensions {@code width} and
	 * {@code height}.
	 */
	public static Surface surface_create(int width, int height) {
		return new Surface(width, height, false);
	}

	/**
	 * Forces the rendering pipeline to draw solely onto {@code surface} instead of
	 * onto the screen.
	 */
	public static void surface_set_target(Surface surface) {
		if (surface == null)
			return;
		surface.activate();
	}

	/**
	 * Forces the rendering pipeline to render to the backbuffer.
	 */
	public static void surface_reset_target() {
		// Framebuffer 0 is the default framebuffer. The viewport is reset because a surface may
		// have set its own.
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
		GL11.glViewport(0, 0, org.lwjgl.opengl.Display.getWidth(), org.lwjgl.opengl.Display.getHeight());
	}

	/**
	 * @return The texture associated with {@code surface}.
	 */
	public static Texture2D surface_get_texture(Surface surface) {
		if (surface == null)
			return null;
		// Each call wraps the surface's texture id in a new Texture2D sized from the surface.
		Texture2D tex = new Texture2D(surface.getTextureId(), GL11.GL_TEXTURE_2D, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, GL11.GL_RGBA);
		tex.setSize((int) surface.getWidth(), (int) surface.getHeight());
		return tex;
	}

	/**
	 * Adds a {@code Renderable} object to the list of renderables in the queue.
	 * These are renderables that implement the interface {@code Renderable}.
	 */
	public static void renderable_add(Renderable obj) {
		renderables.add(obj);
	}

	/**
	 * Queues an outline of {@code model} for the outline processor.
	 */
	public static void render_mesh_outline(BufferedMesh model, Matrix4f worldMat, Color color) {
		OutlineMesh outline = new OutlineMesh(worldMat, color);
		outline.addMesh(model);
		outlineProcessor.add(outline);
	}

	/**
	 * Queues an outline of {@code model} for the outline processor.
	 */
	public static void render_mesh_outline(BufferedPrefab model, Matrix4f worldMat, Color color) {
		OutlineMesh outline = new OutlineMesh(worldMat, color);
		outline.addPrefab(model);
		outlineProcessor.add(outline);
	}

	public static LightingEngine lighting_engine_get() {
		return lightingEngine;
	}

	// ======== LIGHTING FUNCTIONS =========== //

	/**
	 * Returns a new {@code PointLight}.
	 */
	public static PointLight light_point_create() {
		return lighting_engine_get().getLightHandler().newPointLight();
	}

	/**
	 * Returns a new {@code DirectionalLight}.
	 */
	public static DirectionalLight light_directional_create() {
		return lighting_engine_get().getLightHandler().newDirectionalLight();
	}

	/**
	 * Returns a new {@code ConeLight}.
	 */
	public static ConeLight light_cone_create() {
		return lighting_engine_get().getLightHandler().newConeLight();
	}

	/**
	 * Creates a new decal in the world with dimensions {width, length, depth}.
	 * {norm} is a normal vector pointing in the opposite direction of decals
	 * geometry (from the wall). {eye} specifies the position of the decal view.
	 */
	public static void decal_create(Texture2D texture, Vector3f eye, Vector3f norm, float width, float length, float depth) {
		// A zero-length normal cannot be normalised, so no decal is spawned.
		if (VectorMath.isZero(norm)) {
			SysConsole.warning("Attempted to create decal with zero-length normal vector.");
			return;
		}

		norm = (Vector3f) norm.normalise();
		Matrix4f viewMatrix = MatrixUtils.createViewMatrix(new Vector3f(eye), new Vector3f(norm));
		decalRenderer.spawnDecal(texture, viewMatrix, width, length, depth, 1, 1, 1, 1, 240);
	}

	public static ParticleController particle_controller_get() {
		return particleController;
	}

	/**
	 * Sets the current screen to fullscreen or windowed mode, with the current
	 * resolution.
	 */
	public static void window_set_fullscreen(boolean fullscreen) {
		DisplayHelper.setDisplayFullscreen(CVarSystem.r_width.getIntValue(), CVarSystem.r_height.getIntValue(), fullscreen);
		// The flag is stored as "1" or "0". The resolution comes from r_width and r_height.
		CVarSystem.r_fullscreen.setValue((fullscreen ? 1 : 0) + "");
	}

	/**
	 * Returns the currently active instance of the rendering console.
	 */
	public static RenderingConsole console_get() {
		return console;
	}

	public static void console_open() {
		console.open();
	}

	/**
	 * Adds {@code glTask} to be executed in the render thread, to be used for when
	 * a specific OpenGL function has to be executed in the render thread.
	 */
	public static void add_opengl_task(GLTask glTask) {
		tasks.add(glTask);
	}

	public static void resource_load_add(ResourceLoader res) {
		resourcesToLoad.add(res);
	}

	public static void redraw() {
		// This draws a full frame immediately, so it must be called on the GL thread.
		draw();
	}

	public static boolean initialized() {
		return initialized;
	}

	public static void mouse_set_grabbed(final boolean grab) {
		// The grab is applied now and again when the queued task runs on the render thread.
		Mouse.setGrabbed(grab);

		RenderingPipeline.add_opengl_task(new GLTask() {

			@Override
			public void execute() {
				Mouse.setGrabbed(grab);
			}

		});
	}

}
