package engine.net;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A message in the style of GameMaker's 39dll buffers: bytes and shorts are
 * written big-endian and read back unsigned, strings are UTF-8 ending in a 0
 * byte. Each packet keeps its own read position, and sending does not use it up.
 */
public class Packet {

	private byte[] data;
	private int size;
	private int readPos;

	public Packet() {
		data = new byte[32];
	}

	Packet(byte[] data) {
		this.data = data;
		size = data.length;
	}

	public void writebyte(int value) {
		if (size == data.length) data = Arrays.copyOf(data, size * 2);
		data[size++] = (byte) value;
	}

	public void writeshort(int value) {
		writebyte(value >> 8);
		writebyte(value);
	}

	public void writestring(String s) {
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) writebyte(b);
		writebyte(0);
	}

	public int readbyte() {
		return data[readPos++] & 0xFF;
	}

	public int readshort() {
		return (readbyte() << 8) | readbyte();
	}

	public String readstring() {
		int start = readPos;
		while (readPos < size && data[readPos] != 0) readPos++;
		return new String(data, start, readPos++ - start, StandardCharsets.UTF_8);
	}

	byte[] getBytes() {
		return Arrays.copyOf(data, size);
	}
}
