/*
 * Holds one named console variable as a string and registers itself in the shared variable list
 * when constructed. Each typed getter parses that string again on every call. The serverVerified
 * flag marks the variables that are included in the server check.
 */
package engine.sys;

public class CVar
{
	private String	var_name;
	private String	var_value;
	private String	var_description;
	private boolean	serverVerified;
	
	public CVar(String name, String defvalue, String description, boolean serverVerified)
	{
		CVarSystem.vars.add(this);
		this.var_name = name;
		this.var_value = defvalue;
		this.var_description = description;
		this.serverVerified = serverVerified;
	}
	
	public CVar(String name, String defvalue, String description)
	{
		this(name, defvalue, description, false);
	}
	
	public String getName()
	{
		return var_name;
	}
	
	public String getValue()
	{
		return var_value;
	}
	
	public float getFloatValue()
	{
		return Float.parseFloat(var_value);
	}
	
	public int getIntValue()
	{
		return Integer.parseInt(var_value);
	}
	
	public boolean getBooleanValue()
	{
		// Accepts "true" in any case or exactly "1"; anything else, including "0", is false.
		return Boolean.parseBoolean(var_value) || var_value.equals("1");
	}
	
	public void setValue(String value)
	{
		this.var_value = value;
	}
	
	public boolean isServerVerified()
	{
		return serverVerified;
	}
}
