/*
 * Holds the registry of console commands and defines the built-in ones as anonymous Cmd subclasses
 * stored in static fields. Constructing each field runs the Cmd constructor, which calls
 * registerCommand, so all of them are registered when this class is initialised. getCommand then
 * finds them by exact name. Each command acts directly on global engine state, such as the
 * rendering pipeline, the running game or the console log.
 */
package engine.sys;

import engine.game.Game;
import engine.game.GameEngine;
import engine.game.client.Client;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.EditorCamera;
import engine.rendering.gl.font.ChatColor;
import engine.rendering.lighting.DirectionalLight;
import engine.rendering.lighting.PointLight;

import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.NVXGpuMemoryInfo;
import org.lwjgl.util.vector.Vector3f;

public class CmdSystem
{
	/**
	 * Declared before the command fields so the list exists when their constructors register into
	 * it.
	 */
	private static ArrayList<Cmd> commands = new ArrayList<Cmd>();
	
	public static Cmd getCommand(String name)
	{
		// Linear search by exact name; the first registered match wins, and null is returned if
		// there is none.
		for (int i = 0; i < commands.size(); i++)
		{
			Cmd c = commands.get(i);
			if (c.getName().equals(name)) { return c; }
		}
		return null;
	}
	
	public static void registerCommand(Cmd cmd)
	{
		commands.add(cmd);
	}
	
	public final static Cmd quit = new Cmd("quit")
	{
		@Override
		public void execute(String[] args)
		{
			GameEngine.game_end();
		}
	};
	
	public final static Cmd r_update = new Cmd("r_update")
	{
		@Override
		public void execute(String[] args)
		{
			RenderingPipeline.render_update();
		}
	};
	
	public final static Cmd testlight = new Cmd("testlight")
	{
		@Override
		public void execute(String[] args)
		{
			EditorCamera cam = RenderingPipeline.camera_get();
			PointLight pl = RenderingPipeline.light_point_create();
			// With three or more arguments, the first three are parsed as x, y and z, and a
			// non-number throws NumberFormatException; otherwise the light is placed at the
			// camera, 0.1 lower on z.
			if (args != null && args.length >= 3)
			{
				pl.position.x = Float.parseFloat(args[0]);
				pl.position.y = Float.parseFloat(args[1]);
				pl.position.z = Float.parseFloat(args[2]);
			}
			else
			{
				pl.position.x = cam.getX();
				pl.position.y = cam.getY();
				pl.position.z = (cam.getZ() - 0.1f);
			}
			pl.intensity = 96;
			pl.setShadowsEnabled(true);
			pl.setColor(new Vector3f(2, 2, 2));
		}
	};
	
	public final static Cmd testsun = new Cmd("testsun")
	{
		@Override
		public void execute(String[] args)
		{
			float bright = 11f;
			DirectionalLight dl = RenderingPipeline.light_directional_create();
			dl.direction.set(2, 1, -2);
			dl.setColor(1, 1, 0.85f);
			// Scaling after setColor brightens the colour to 11, 11 and 9.35.
			dl.r *= bright;
			dl.g *= bright;
			dl.b *= bright;
			dl.setShadowsEnabled(true);
			dl.shadowBias = 64;
			dl.shadowSlopeBias = 3;
		}
	};
	
	public final static Cmd clear = new Cmd("clear")
	{
		@Override
		public void execute(String[] args)
		{
			// 128 blank lines fill the whole console log, pushing every earlier entry out.
			for (int i = 0; i < 128; i++)
			{
				SysConsole.log("");
			}
		}
	};
	
	public final static Cmd memstat = new Cmd("memstat")
	{
		@Override
		public void execute(String[] args)
		{
			Runtime runtime = Runtime.getRuntime();
			// Dividing bytes by 1024 twice gives MB; maxMemory is the heap limit and totalMemory
			// is the heap currently reserved.
			long maxMemory = runtime.maxMemory() / 1024 / 1024;
			long allocatedMemory = runtime.totalMemory() / 1024 / 1024;
			
			// NVX GPU memory info: total and currently available memory (in KB)
			int totalGPUMemMB = GL11.glGetInteger(NVXGpuMemoryInfo.GL_GPU_MEMORY_INFO_TOTAL_AVAILABLE_MEMORY_NVX) / 1024;
			// Usage is total minus currently available: 8192 MB total and 6144 MB free shows 2048
			// MB. A zero result prints N/A instead.
			int availGPUMemMB = GL11.glGetInteger(NVXGpuMemoryInfo.GL_GPU_MEMORY_INFO_CURRENT_AVAILABLE_VIDMEM_NVX) / 1024;
			
			String tm = ChatColor.WHITE + "" + totalGPUMemMB + " MB";
			if (totalGPUMemMB == 0) tm = ChatColor.RED + "N/A";
			
			String um = ChatColor.WHITE + "" + (totalGPUMemMB - availGPUMemMB) + " MB";
			if (totalGPUMemMB - availGPUMemMB == 0) um = ChatColor.RED + "N/A";
			
			SysConsole.log("GPU Memory: " + tm);
			SysConsole.log("GPU Usage: " + um);
			SysConsole.log("Total Memory: " + ChatColor.WHITE + maxMemory + " MB");
			SysConsole.log("RAM Usage: " + ChatColor.WHITE + allocatedMemory + " MB");
		}
	};
	
	public final static Cmd gpustat = new Cmd("gpustat")
	{
		@Override
		public void execute(String[] args)
		{
			
			String vendor = GL11.glGetString(GL11.GL_VENDOR).toLowerCase();
			String renderer = GL11.glGetString(GL11.GL_RENDERER).toLowerCase();
			// Order matters: "nvidia corporation" contains "ati" inside "corporation", so NVIDIA
			// is tested first, and "ati" is matched only as a prefix so names like "intel
			// corporation" don't match it.
			if (vendor.contains("nvidia"))
			{
				SysConsole.log(ChatColor.YELLOW + "Detected NVIDIA card.");
			}
			else if (vendor.startsWith("ati"))
			{
				SysConsole.log(ChatColor.YELLOW + "Detected ATI card.");
			}
			else if (vendor.contains("advanced micro devices") || vendor.contains("amd"))
			{
				SysConsole.log(ChatColor.YELLOW + "Detected AMD card.");
			}
			else if (vendor.contains("intel"))
			{
				SysConsole.log(ChatColor.YELLOW + "Detected Intel card.");
			}
			else
			{
				SysConsole.log(ChatColor.RED + "Unknown graphics card vendor: " + vendor);
			}
			
			SysConsole.log("Vendor: " + ChatColor.WHITE + vendor);
			SysConsole.log("Renderer: " + ChatColor.WHITE + renderer);
		}
	};
	
	public final static Cmd noclip = new Cmd("noclip", true)
	{
		@Override
		public void execute(String[] args)
		{
			// Toggles the shared flag on the current game; this is a cheat command, so SysConsole
			// runs it only while g_cheats is 1.
			Game.getGame().noclip = !Game.getGame().noclip;
			SysConsole.log("Noclip is " + ChatColor.WHITE + (Game.getGame().noclip ? "on" : "off"));
		}
	};
	
	public final static Cmd map = new Cmd("map", true)
	{
		@Override
		public void execute(String[] args)
		{
			// Any argument count other than exactly one does nothing.
			if (args.length == 1)
			{
				SysConsole.log("Loading map: " + ChatColor.WHITE + args[0]);
				Game.getGame().getWorld().loadMap(args[0]);
			}
		}
	};
	
	public final static Cmd clearlights = new Cmd("clearlights")
	{
		@Override
		public void execute(String[] args)
		{
			RenderingPipeline.lighting_engine_get().getLightHandler().clearLights();
		}
	};
	
	public final static Cmd respawn = new Cmd("respawn", true)
	{
		@Override
		public void execute(String[] args)
		{
			Game g = Game.getGame();
			// Only a Client has a player controller to respawn; on any other game the command does
			// nothing.
			if (g instanceof Client)
			{
				Client cg = (Client) g;
				cg.getPlayerController().spawn(new Vector3f(0, 0, 90));
			}
		}
	};
}
