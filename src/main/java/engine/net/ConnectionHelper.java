package engine.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectionHelper {

	/**
	 * Connects to a server, 39dll style. Receiving is always non-blocking
	 * (39dll mode 1), so mode changes nothing.
	 * 
	 * @return the connection, or null if it could not be made
	 */
	public static PlayerConnection tcpconnect(String host, int port, int mode) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), 3000);
			return new PlayerConnection(socket);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e2) {
			}
			return null;
		}
	}
}
