/*
 * Tests Packet round trips and a PlayerConnection over a local TCP socket. The first test writes
 * values at the unsigned limits, a string with a non-ASCII character and an empty string, then
 * reads them back in the same order. The second expects receive to give an empty list before
 * anything arrives, then the packets sent before close, then null at end of stream.
 */
package engine.net;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Test;

public class NetTest {

	@Test
	public void packetReadsBackUnsignedValuesAndStrings() {
		Packet p = new Packet();
		p.writebyte(128);
		p.writeshort(65535);
		p.writeshort(32967);
		p.writestring("a\u00a7b");
		p.writestring("");
		p.writebyte(7);
		Packet r = new Packet(p.getBytes());
		assertEquals(128, r.readbyte());
		assertEquals(65535, r.readshort());
		assertEquals(32967, r.readshort());
		assertEquals("a\u00a7b", r.readstring());
		assertEquals("", r.readstring());
		assertEquals(7, r.readbyte());
	}

	@Test(timeout = 10000)
	public void connectionDeliversEachPacketThenEndOfStream() throws Exception {
		// Port 0 lets the system pick a free port, which getLocalPort reads back.
		try (ServerSocket listener = new ServerSocket(0)) {
			PlayerConnection client = ConnectionHelper.tcpconnect("localhost", listener.getLocalPort(), 1);
			PlayerConnection server = new PlayerConnection(listener.accept());
			assertEquals(0, server.receive().size());

			Packet p = new Packet();
			p.writebyte(128);
			p.writestring("bye");
			client.send(p);
			client.send(p);
			client.close();
			// This send comes after close, and the count of 2 below expects it not to arrive.
			client.send(p);

			ArrayList<Packet> got = new ArrayList<Packet>();
			ArrayList<Packet> r;
			while ((r = server.receive()) != null) got.addAll(r);
			assertEquals(2, got.size());
			for (Packet g : got) {
				assertEquals(128, g.readbyte());
				assertEquals("bye", g.readstring());
			}
		}
	}

	@Test
	public void tcpconnectGivesNullWhenNothingListens() throws Exception {
		// The port is freed before connecting, so nothing listens on it and tcpconnect is expected
		// to return null.
		ServerSocket listener = new ServerSocket(0);
		int port = listener.getLocalPort();
		listener.close();
		assertNull(ConnectionHelper.tcpconnect("localhost", port, 1));
	}
}
