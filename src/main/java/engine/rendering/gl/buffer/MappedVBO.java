/*
 * Owns one GL buffer object and maps a range of it for CPU writes. ensureCapacity records the size
 * to map and reallocates only when that size is larger, so storage never shrinks. map covers bytes
 * 0 to requestedCapacity. setCapacity, map and unmap act on whatever buffer is bound to target, so
 * bind must come first.
 */
package engine.rendering.gl.buffer;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

public class MappedVBO 
{
	private int target;
	private int usage, accessFlags;
	
	private int vbo;
	private int capacity, requestedCapacity;
	private ByteBuffer mappedBuffer;
	
	public MappedVBO(int target, int usage, int accessFlags)
	{
		this.target = target;
		this.usage = usage;
		this.accessFlags = accessFlags;
		vbo = GL15.glGenBuffers();
		bind();
		// Starts with zero bytes; the first ensureCapacity call allocates real storage.
		setCapacity(0);
	}
	
	public void bind()
	{
		GL15.glBindBuffer(target, vbo);
	}
	
	public void ensureCapacity(int requestedCapacity)
	{
		this.requestedCapacity = requestedCapacity;
		if (capacity < requestedCapacity)
			setCapacity(requestedCapacity);
	}
	
	private void setCapacity(int capacity)
	{
		this.capacity = capacity;
		// Reallocation with no data discards the previous contents.
		GL15.glBufferData(target, capacity, usage);
	}
	
	public ByteBuffer map()
	{
		// The previous ByteBuffer is reset and passed back so LWJGL can reuse the object instead
		// of allocating one.
		if (mappedBuffer != null)
			mappedBuffer.clear();
		
		return (mappedBuffer = GL30.glMapBufferRange(target, 0L, requestedCapacity, accessFlags, mappedBuffer));
	}
	
	public void unmap()
	{
		GL15.glUnmapBuffer(target);
	}
	
	public void dispose()
	{
		GL15.glDeleteBuffers(vbo);
	}
}
