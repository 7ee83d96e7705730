/*
 * Keeps the global list of console variables, declares the engine's variables with their defaults,
 * and moves values between that list, config files and network packets. Each CVar constructor
 * appends to the list, so the declaration order below fixes every variable's index. getVariable
 * resolves names for config reading and console lookups, readConfig overwrites values from "name
 * value" lines, and writeConfigByVarType emits the same format for the variables selected by name
 * prefix. Variables flagged server-verified are packed with their indices into a packet, and a
 * hash of that packet gives a short string to compare.
 */
package engine.sys;

import engine.net.Packet;
import engine.rendering.mesh.FileIO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;

public class CVarSystem
{
	/**
	 * Must be initialised before the CVar fields below, because each of their constructors adds to
	 * this list during static initialisation; list position is the index written into the
	 * verification packet.
	 */
	protected static ArrayList<CVar> vars				= new ArrayList<CVar>();
	
	public static boolean			 enableConsole		= true;
	
	// required core
	public final static CVar		 g_version			= new CVar("g_version", "0.4b", "version of the game.");										// version
	public final static CVar		 g_cheats			= new CVar("g_cheats", "0", "Whether cheat variables/commands are allowed to be used.");		// whether cheat variables/commands are allowed to be used.
	public final static CVar		 g_fpsmax			= new CVar("g_fpsmax", "144", "Max fps of the game. -1 = uncapped");						// max fps
	/**
	 * The trailing true marks this variable server-verified, so its value goes into
	 * getServerVerifiedVariables.
	 */
	public final static CVar		 g_tpsmax			= new CVar("g_tpsmax", "200", "Ticks per second of the game. Default is 200. Cannot be uncapped.", true);	// ticks per second (always capped)
	public final static CVar		 g_timescale		= new CVar("g_timescale", "1.0", "Time scale of the game. 1.0 is default.", true);				// time scale
	public final static CVar		 g_name				= new CVar("g_name", "Anarchy Engine", "name of the game.");										// name
	public final static CVar		 g_showfps			= new CVar("g_showfps", "1", "show frames per second of the game.");							// show fps
	public final static CVar		 g_gravity			= new CVar("g_gravity", "250", "Gravity of the game.", true);
	public final static CVar		 g_mastervolume		= new CVar("g_mastervolume", "0.5", "Master volume of the game.");
	public final static CVar		 g_thirdperson		= new CVar("g_thirdperson", "0", "Whether or not the camera is in third person.", true);
	public final static CVar		 g_fov				= new CVar("g_fov", "90", "Field of view of the camera.");
	public final static CVar		 g_debug			= new CVar("g_debug", "0", "Debug the engine.");
	
	// player stuff
	public final static CVar		 pm_mousesens		= new CVar("pm_mousesens", "0.001", "Sensitivity of the mouse. 1=1radian per pixel");			// mouse sensitivity
	public final static CVar		 pm_jumpforce		= new CVar("pm_jumpforce", "80", "Force at which the player jumps.", true);								// jumpforce
	public final static CVar		 pm_running			= new CVar("pm_running", "0", "Whether the player is running.");								// running
	public final static CVar		 pm_runmultiplier	= new CVar("pm_runmultiplier", "1.3", "How much running affevts the max velocity.", true);		// run multiplier
	public final static CVar		 pm_accel			= new CVar("pm_accel", "530", "Acceleration of the player on the ground.", true);							// acceleration on ground
	public final static CVar		 pm_accelair		= new CVar("pm_accelair", "130", "Acceleration of the player in the air.", true);							// acceleration in air
	public final static CVar		 pm_maxvel			= new CVar("pm_maxvel", "75", "Max velocity of the player.", true);										// maximum velocity
	public final static CVar		 pm_maxvelair		= new CVar("pm_maxvelair", "50", "Max velocity of the player in the air.", true);							// maximum velocity in air
	public final static CVar		 pm_fric			= new CVar("pm_fric", "12", "Friction of the player on the ground.", true);									// friction on ground
	public final static CVar		 pm_stepheight		= new CVar("pm_stepheight", "5", "Maximum distance the player can step upwards.", true);					// the max step height
	
	// rendering related core
	public final static CVar		 r_supersampling	= new CVar("r_supersampling", "1.0", "what the amount of supersampling the game is rendered at.");	// supersampling value
	public final static CVar		 r_shadowresolution	= new CVar("r_shadowresolution", "512", "what sized shadowmaps are used to calculate shadows.");	// shadow resolution
	public final static CVar		 r_shadowfiltering	= new CVar("r_shadowfiltering", "1", "whether or not to filter shadows (0-1)");	// whether or not to filter shadows
	public final static CVar		 r_shadowfilterradius= new CVar("r_shadowfilterradius", "1", "what radius is used to filter shadows.");	// shadow filter radius
	public final static CVar		 r_width			= new CVar("r_width", "1280", "what width the screen has in pixels.");						// screen width
	public final static CVar		 r_height			= new CVar("r_height", "720", "what height the screen has in pixels.");						// screen height
	public final static CVar		 r_fullscreen		= new CVar("r_fullscreen", "0", "whether or not the game is fullscreened.");				// whether or not fullscreen
	
	// rendering related post-processing
	public final static CVar		 post_ssao			= new CVar("post_ssao", "0", "post-processing SSAO. (0-1)");								// ssao
	public final static CVar		 post_ssaoresmult	= new CVar("post_ssaoresmult", "1", "post-processing SSAO resolution multiplier. 1=fullres. 0.5=halfres.");	// ssao res mult
	public final static CVar		 post_bloom			= new CVar("post_bloom", "1", "post-processing Bloom.");									// bloom
	public final static CVar		 post_fxaa			= new CVar("post_fxaa", "0", "post-processing FXAA.");										// fxaa
	
	/**
	 * Plain fields, not CVars, so they are absent from the list, never saved to config and never
	 * verified.
	 */
	public static float				 ssaoScale			= 2f;
	public static float				 ssaoStrength		= 16f;
	public static int				 ssaoBlur			= 2;
	
	/**
	 * Writes the size of the whole list (not the number of verified entries) as a byte, then for
	 * each verified variable its list index as a byte and its value as a string; with the list
	 * above, g_tpsmax at index 3 is written as 3 then "200".
	 */
	public static Packet getServerVerifiedVariables()
	{
		Packet p = new Packet();
		p.writebyte(vars.size());
		for (int i = 0; i < vars.size(); i++)
		{
			if (vars.get(i).isServerVerified())
			{
				p.writebyte(i);
				p.writestring(vars.get(i).getValue());
			}
		}
		return p;
	}
	
	public static String hashServerVerifiedVariables()
	{
		// Returns the hexadecimal form of hashCode() on a freshly built packet.
		return Integer.toHexString(getServerVerifiedVariables().hashCode());
	}
	
	/**
	 * Linear, case-sensitive search; the first registered variable with the name wins, and null
	 * means no match.
	 */
	public static CVar getVariable(String name)
	{
		for (int i = 0; i < vars.size(); i++)
		{
			CVar var = vars.get(i);
			if (var.getName().equals(name)) { return var; }
		}
		return null;
	}
	
	public static void readConfig(String cfg)
	{
		String strLine = null;
		BufferedReader br = FileIO.file_text_open_read(cfg);
		if (br != null)
		{
			while ((strLine = FileIO.file_text_read_line(br)) != null)
			{
				// Splits at the first space only, so the line "g_name My Game" sets g_name to "My
				// Game"; lines without a space are skipped and unknown names are ignored.
				String[] split = strLine.split(" ", 2);
				if (split.length != 2) continue;
				CVar var = getVariable(split[0]);
				if (var != null) var.setValue(split[1]);
			}
		}
		FileIO.file_text_close(br);
	}
	
	/**
	 * Writes only when the file does not exist yet, so an existing config is left untouched.
	 */
	public static void createConfigByVarType(String cfg, String... types)
	{
		File f = new File(cfg);
		if (f.exists()) return;
		writeConfigByVarType(cfg, types);
	}
	
	/**
	 * Each variable whose name starts with one of the prefixes is written as "name value", the
	 * format readConfig parses; a name matching two prefixes, such as "pm_" and "p", is written
	 * once per match.
	 */
	public static void writeConfigByVarType(String cfg, String... types)
	{
		BufferedWriter bw = FileIO.file_text_open_write(cfg);
		for (int i = 0; i < vars.size(); i++)
		{
			CVar var = vars.get(i);
			String name = var.getName();
			String val = var.getValue();
			for (int ii = 0; ii < types.length; ii++)
			{
				if (name.startsWith(types[ii])) FileIO.file_text_write_line(bw, name + " " + val);
			}
		}
		FileIO.file_text_close(bw);
	}
}
