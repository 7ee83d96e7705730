/*
 * Runs Runnables in order on its own thread after making a GL drawable current there. The
 * constructors without a drawable create a SharedDrawable from the Display's drawable and mark it
 * owned, so run destroys it at the end; a drawable passed in is left alive. A thrown Throwable
 * skips the remaining tasks and is kept for getException.
 */
package engine.rendering.gl;

import java.util.ArrayList;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.Drawable;
import org.lwjgl.opengl.SharedDrawable;

public class GLThread extends Thread {
	private ArrayList<Runnable> taskList;
	private Drawable drawable;
	/**
	 * volatile so other threads polling isFinished and getException see the worker's writes.
	 */
	private volatile boolean finished;
	private volatile Throwable exception;
	private boolean ownsDrawable;

	public GLThread(Runnable runnable) throws LWJGLException {
		this(runnable, new SharedDrawable(Display.getDrawable()));
		// Set after delegation because the delegated constructors never set ownership.
		ownsDrawable = true;
	}

	public GLThread(ArrayList<Runnable> taskList) throws LWJGLException {
		this(taskList, new SharedDrawable(Display.getDrawable()));
		ownsDrawable = true;
	}

	public GLThread(Runnable task, Drawable drawable) {
		this(encapsulate(task), drawable);
	}
	
	private static ArrayList<Runnable> encapsulate(Runnable task) {
		if (task == null)
			throw new NullPointerException("task is null");
		ArrayList<Runnable> list = new ArrayList<>();
		list.add(task);
		return list;
	}

	public GLThread(ArrayList<Runnable> taskList, Drawable drawable) {
		if (taskList == null)
			throw new NullPointerException("taskList is null");
		if (drawable == null)
			throw new NullPointerException("drawable is null");

		this.taskList = taskList;
		this.drawable = drawable;

		finished = false;
		exception = null;
	}

	@Override
	public void run() {
		try {
			drawable.makeCurrent();
			// The caller's list is used as given; its size is read again on each pass.
			for (int i = 0; i < taskList.size(); i++)
				taskList.get(i).run();
		} catch (Throwable ex) {
			ex.printStackTrace();
			this.exception = ex;
		}
		// Reached after success or failure, so an owned drawable is destroyed either way before
		// finished is set.
		if (ownsDrawable)
			drawable.destroy();
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public Throwable getException() {
		return exception;
	}
}
