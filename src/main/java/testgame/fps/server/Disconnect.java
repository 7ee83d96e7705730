/*
 * Named disconnect reasons kept as shared static instances; FPSServer.disconnect appends
 * getReason() to its log line after "disconnect.".
 */
package testgame.fps.server;

public class Disconnect {
	public static Disconnect eos = new Disconnect("endOfStream");
	public static Disconnect ping = new Disconnect("excessivePing");
	public static Disconnect protocol = new Disconnect("protocolError");
	public static Disconnect quit = new Disconnect("quitting");
	public static Disconnect generic = new Disconnect("genericReason");
	public static Disconnect kick = new Disconnect("kicked");
	
	private String reason;
	
	public Disconnect(String reason) {
		this.reason = reason;
	}
	
	public String getReason() {
		return this.reason;
	}
}
