// Stand-in for paulscode's SoundSystem (com.paulscode:soundsystem with its LWJGL OpenAL library and
// WAV/JOrbis codecs), which Maven Central does not serve. It holds only what the engine calls, and
// plays whole files: .wav decoded by org.lwjgl.util.WaveData, .ogg by org.jcraft jorbis, through
// LWJGL's OpenAL. Without an audio device it stays silent and every call does nothing.
// Members keep paulscode's names; quickStream's parameters and stopAll are this stand-in's own.
package paulscode.sound;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Iterator;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.util.WaveData;

public class SoundSystem {

	private HashMap<String, Integer> buffers = new HashMap<String, Integer>();
	private HashMap<String, Integer> sources = new HashMap<String, Integer>();
	private int sourceCount;
	private FloatBuffer orientation = BufferUtils.createFloatBuffer(6);

	/**
	 * Opens the default OpenAL device
	 */
	public SoundSystem() {
		try {
			AL.create();
			AL10.alDistanceModel(AL11.AL_LINEAR_DISTANCE_CLAMPED);
		} catch (LWJGLException e) {
			System.out.println("No sound: " + e.getMessage());
		}
	}

	/**
	 * Plays a .wav or .ogg file
	 * @param relative - position (x, y, z) is relative to the listener
	 * @param range - distance at which the sound fades out; 0 for no fading
	 * @return the source name, or null if nothing plays
	 */
	public synchronized String quickStream(String filename, boolean toLoop, boolean relative, float x, float y,
			float z, float range) {
		// Unlike paulscode's SoundSystem, which queues each command for its own command thread,
		// every method in this stub acts on OpenAL at once, on the caller's thread, while holding
		// this object's lock.
		if (!AL.isCreated()) {
			return null;
		}
		// free the sources that have finished
		Iterator<Integer> it = sources.values().iterator();
		while (it.hasNext()) {
			int s = it.next();
			if (AL10.alGetSourcei(s, AL10.AL_SOURCE_STATE) == AL10.AL_STOPPED) {
				AL10.alDeleteSources(s);
				it.remove();
			}
		}
		Integer buffer = buffers.get(filename);
		if (buffer == null) {
			try {
				buffer = load(filename);
			} catch (Exception e) {
				System.out.println("Cannot play sound " + filename + ": " + e);
				return null;
			}
			buffers.put(filename, buffer);
		}
		int source = AL10.alGenSources();
		AL10.alSourcei(source, AL10.AL_BUFFER, buffer);
		AL10.alSourcei(source, AL10.AL_LOOPING, toLoop ? AL10.AL_TRUE : AL10.AL_FALSE);
		AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, relative ? AL10.AL_TRUE : AL10.AL_FALSE);
		AL10.alSource3f(source, AL10.AL_POSITION, x, y, z);
		AL10.alSourcef(source, AL10.AL_ROLLOFF_FACTOR, range > 0 ? 1 : 0);
		if (range > 0) {
			AL10.alSourcef(source, AL10.AL_MAX_DISTANCE, range);
		}
		AL10.alSourcePlay(source);
		String name = "source" + (++sourceCount);
		sources.put(name, source);
		return name;
	}

	public synchronized void setVolume(String sourcename, float value) {
		Integer source = sources.get(sourcename);
		if (source != null) {
			AL10.alSourcef(source, AL10.AL_GAIN, value);
		}
	}

	public synchronized void stop(String sourcename) {
		Integer source = sources.remove(sourcename);
		if (source != null) {
			AL10.alSourceStop(source);
			AL10.alDeleteSources(source);
		}
	}

	public synchronized void stopAll() {
		for (int source : sources.values()) {
			AL10.alSourceStop(source);
			AL10.alDeleteSources(source);
		}
		sources.clear();
	}

	public synchronized void setMasterVolume(float value) {
		if (AL.isCreated()) {
			AL10.alListenerf(AL10.AL_GAIN, value);
		}
	}

	public synchronized void setListenerPosition(float x, float y, float z) {
		if (AL.isCreated()) {
			AL10.alListener3f(AL10.AL_POSITION, x, y, z);
		}
	}

	public synchronized void setListenerOrientation(float lookX, float lookY, float lookZ, float upX, float upY,
			float upZ) {
		if (AL.isCreated()) {
			orientation.clear();
			orientation.put(new float[] { lookX, lookY, lookZ, upX, upY, upZ }).flip();
			AL10.alListener(AL10.AL_ORIENTATION, orientation);
		}
	}

	/**
	 * Decodes a whole file into a new OpenAL buffer
	 */
	private static int load(String filename) throws IOException {
		int buffer;
		InputStream in = new BufferedInputStream(new FileInputStream(filename));
		try {
			if (filename.toLowerCase().endsWith(".ogg")) {
				buffer = loadOgg(in);
			} else {
				WaveData wave = WaveData.create(in);
				buffer = AL10.alGenBuffers();
				AL10.alBufferData(buffer, wave.format, wave.data, wave.samplerate);
				wave.dispose();
			}
		} finally {
			in.close();
		}
		return buffer;
	}

	private static int loadOgg(InputStream in) throws IOException {
		SyncState sync = new SyncState();
		StreamState stream = new StreamState();
		Page page = new Page();
		Packet packet = new Packet();
		Info info = new Info();
		Comment comment = new Comment();
		DspState dsp = new DspState();
		Block block = new Block(dsp);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		float[][][] pcm = new float[1][][];
		int[] index = null;
		int headers = 0, read;
		info.init();
		comment.init();
		sync.init();
		do {
			int offset = sync.buffer(4096);
			read = in.read(sync.data, offset, 4096);
			sync.wrote(Math.max(read, 0));
			while (sync.pageout(page) == 1) {
				if (headers == 0) {
					stream.init(page.serialno());
				}
				stream.pagein(page);
				while (stream.packetout(packet) == 1) {
					if (headers < 3) {
						if (info.synthesis_headerin(comment, packet) < 0) {
							throw new IOException("not an Ogg Vorbis stream");
						}
						if (++headers == 3) {
							dsp.synthesis_init(info);
							block.init(dsp);
							index = new int[info.channels];
						}
					} else if (block.synthesis(packet) == 0) {
						dsp.synthesis_blockin(block);
						int samples;
						while ((samples = dsp.synthesis_pcmout(pcm, index)) > 0) {
							// interleave as 16 bit little-endian samples
							for (int i = 0; i < samples; i++) {
								for (int c = 0; c < info.channels; c++) {
									int v = (int) (pcm[0][c][index[c] + i] * 32767);
									v = Math.max(-32768, Math.min(32767, v));
									out.write(v);
									out.write(v >> 8);
								}
							}
							dsp.synthesis_read(samples);
						}
					}
				}
			}
		} while (read > 0);
		if (headers < 3) {
			throw new IOException("not an Ogg Vorbis stream");
		}
		byte[] bytes = out.toByteArray();
		ByteBuffer data = BufferUtils.createByteBuffer(bytes.length);
		data.asShortBuffer().put(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer());
		int buffer = AL10.alGenBuffers();
		AL10.alBufferData(buffer, info.channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16, data, info.rate);
		return buffer;
	}
}
