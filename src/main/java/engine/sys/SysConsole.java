/*
 * Keeps a fixed-size in-memory log with the newest entry first, and routes typed lines either to a
 * console variable or to a registered command.
 */
package engine.sys;

import engine.game.Game;
import engine.rendering.gl.font.ChatColor;

// console class. controls output and system cmds/cvars
public class SysConsole
{
	// output log
	private static String[] output = new String[128];
	
	// sends a message to the console
	public static void log(String message)
	{
		// Shifts every entry down one slot and drops the oldest at index 127, so index 0 is always
		// the newest.
		for (int i = output.length - 2; i >= 0; i--)
		{
			output[i + 1] = output[i];
		}
		output[0] = message;
		System.out.println(ChatColor.stripColor(message));
	}
	
	public static void warning(String message)
	{
		log(ChatColor.YELLOW + "WARNING: " + ChatColor.RED + message);
	}
	
	public static String[] getLog()
	{
		return output;
	}
	
	public static void send(String text)
	{
		log("]" + text);
		String[] strs = text.split(" ");
		if (strs == null || strs.length == 0) return;
		String command = strs[0];
		String[] args = new String[strs.length - 1];
		if (strs.length > 1) for (int i = 1; i < strs.length; i++)
		{
			args[i - 1] = strs[i];
		}
		// Variables are looked up before commands, so a name used by both resolves to the
		// variable; only args[0] is stored, and only if the game's onCommand accepts it.
		CVar var = CVarSystem.getVariable(command);
		if (var != null)
		{
			if (args.length > 0)
			{
				if (Game.getGame().onCommand(var, args))
				{
					var.setValue(args[0]);
				}
			}
			else
			{
				log(ChatColor.YELLOW + command + ": " + ChatColor.WHITE + var.getValue());
			}
			return;
		}
		Cmd cmd = CmdSystem.getCommand(command);
		if (cmd != null)
		{
			int cheat = CVarSystem.g_cheats.getIntValue();
			// Non-cheat commands always run; cheat commands need g_cheats to parse to exactly 1.
			if (cmd.isCheat() && cheat == 1 || !cmd.isCheat())
			{
				cmd.execute(args);
			}
			else
			{
				warning("You cannot use this command. The server requires cheating to be enabled.");
			}
			return;
		}
		warning("Command " + command + " not found!");
	}
	
	public static void dump()
	{
		for (int i = 0; i < output.length; i++)
		{
			if (output[i] != null)
			{
				System.out.println(output[i]);
			}
		}
	}
}
