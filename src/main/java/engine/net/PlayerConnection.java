package engine.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One TCP connection carrying packets, each framed by a 2-byte length.
 * A reader thread queues what arrives, so receive() never blocks.
 */
public class PlayerConnection {

	private Socket socket;
	private DataOutputStream out;
	private ConcurrentLinkedQueue<Packet> received = new ConcurrentLinkedQueue<Packet>();
	private volatile boolean endOfStream;
	private volatile boolean closed;

	public PlayerConnection(Socket socket) throws IOException {
		this.socket = socket;
		socket.setTcpNoDelay(true);
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read();
			}
		}, "PlayerConnection " + socket.getRemoteSocketAddress());
		reader.setDaemon(true);
		reader.start();
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				byte[] data = new byte[in.readUnsignedShort()];
				in.readFully(data);
				received.add(new Packet(data));
			}
		} catch (IOException e) {
			endOfStream = true;
		}
	}

	public void send(Packet p) {
		byte[] data = p.getBytes();
		synchronized (out) {
			if (closed) return;
			try {
				out.writeShort(data.length);
				out.write(data);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}
	}

	/**
	 * @return the packets that arrived since the last call, in order (empty if
	 *         none), or null once the other end has gone and all were read
	 */
	public ArrayList<Packet> receive() {
		boolean ended = endOfStream;
		ArrayList<Packet> packets = new ArrayList<Packet>();
		Packet p;
		while ((p = received.poll()) != null) packets.add(p);
		if (ended && packets.isEmpty()) return null;
		return packets;
	}

	public void tick() {
		// The reader thread does the receiving; nothing is left to do per tick.
	}

	public void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public InetAddress getInetAddress() {
		return socket.getInetAddress();
	}
}
