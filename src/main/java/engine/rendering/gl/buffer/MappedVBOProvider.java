/*
 * BufferProvider whose pooled buffers are MappedVBOs built with the target, usage and access flags
 * given at construction. dispose deletes every VBO in every frame slot.
 */
package engine.rendering.gl.buffer;

import java.util.ArrayList;

public class MappedVBOProvider extends BufferProvider<MappedVBO>
{
	private int target;
	private int usage, accessFlags;
	
	public MappedVBOProvider(int framesBuffered, int target, int usage, int accessFlags) 
	{
		super(framesBuffered);
		this.target = target;
		this.usage = usage;
		this.accessFlags = accessFlags;
	}

	@Override
	protected MappedVBO createNewBuffer() 
	{
		return new MappedVBO(target, usage, accessFlags);
	}

	@Override
	public void dispose() 
	{
		for (int i = 0; i < framesBuffered; i++)
		{
			ArrayList<MappedVBO> vbos = buffers[i];
			for (int j = 0; j < vbos.size(); j++)
				vbos.get(j).dispose();
			// Emptying the slot makes later nextBuffer calls create fresh VBOs instead of
			// returning deleted ones.
			vbos.clear();
		}
	}

}
