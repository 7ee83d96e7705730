/*
 * Pools reusable buffers per frame in a ring of framesBuffered slots. nextFrame advances to the
 * next slot and rewinds its cursor, and nextBuffer hands out that slot's buffers in order,
 * creating one only when the slot runs out. nextFrame must come before the first nextBuffer, since
 * currentFrame starts at -1.
 */
package engine.rendering.gl.buffer;

import java.util.ArrayList;

public abstract class BufferProvider<O> 
{
	protected int framesBuffered;
	
	protected ArrayList<O>[] buffers;
	protected int currentFrame, currentBuffer;
	
	public BufferProvider(int framesBuffered)
	{
		this.framesBuffered = framesBuffered;
		
		buffers = new ArrayList[framesBuffered];
		for(int i = 0; i < framesBuffered; i++)
		{
			buffers[i] = new ArrayList<O>();
		}
		
		currentFrame = -1;
	}
	
	public void nextFrame()
	{
		// With 3 frames the slot goes -1, 0, 1, 2, 0, so each slot's buffers are reused three
		// frames later.
		currentFrame = (currentFrame + 1) % framesBuffered;
		currentBuffer = -1;
	}
	
	public O nextBuffer()
	{
		currentBuffer++;
		ArrayList<O> frameBuffers = buffers[currentFrame];
		// The list grows by at most one per call, so a slot keeps its high-water count of buffers.
		if (currentBuffer == frameBuffers.size())
			frameBuffers.add(createNewBuffer());
		return frameBuffers.get(currentBuffer);
	}
	
	protected abstract O createNewBuffer();
	public abstract void dispose();
}
