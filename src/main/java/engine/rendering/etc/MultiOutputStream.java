/*
 * Copies every write, flush and close onto each wrapped stream, in array order. The varargs array
 * is stored as given. An IOException from one stream stops the loop, so later streams miss that
 * call.
 */
package engine.rendering.etc;

import java.io.IOException;
import java.io.OutputStream;

public class MultiOutputStream extends OutputStream
{
	OutputStream[] outputStreams;

	public MultiOutputStream(OutputStream... outputStreams)
	{
		this.outputStreams = outputStreams;
	}

	@Override
	public void write(int b) throws IOException
	{
		for (OutputStream out : outputStreams)
		{
			out.write(b);
		}
	}

	@Override
	public void write(byte[] b) throws IOException
	{
		for (OutputStream out : outputStreams)
		{
			out.write(b);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		for (OutputStream out : outputStreams)
		{
			out.write(b, off, len);
		}
	}

	@Override
	public void flush() throws IOException
	{
		for (OutputStream out : outputStreams)
		{
			out.flush();
		}
	}

	@Override
	public void close() throws IOException
	{
		for (OutputStream out : outputStreams)
		{
			out.close();
		}
	}
}
