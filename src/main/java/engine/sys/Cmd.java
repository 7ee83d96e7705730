/*
 * Base for console commands: each instance registers itself with CmdSystem when constructed and
 * carries a cheat flag that SysConsole checks before calling execute.
 */
package engine.sys;

public abstract class Cmd
{
	private String	name;
	private boolean	cheat;
	
	public Cmd(String name, boolean cheat)
	{
		this.name = name;
		this.cheat = cheat;
		CmdSystem.registerCommand(this);
	}
	
	public Cmd(String name)
	{
		this(name, false);
	}
	
	public String getName()
	{
		return name;
	}
	
	public boolean isCheat()
	{
		return cheat;
	}
	
	public abstract void execute(String[] args);
}
