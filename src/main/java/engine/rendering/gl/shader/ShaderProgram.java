/*
 * Wraps one GL program object, created in the constructor. Shaders are attached and attribute and
 * output locations bound first, then link builds the program, and bind makes it current for
 * drawing. Uniform and attribute locations are looked up by name on the linked program.
 */
package engine.rendering.gl.shader;

import engine.sys.SysConsole;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * A GL program object. Shaders are attached in the constructor of a subclass, then linked.
 */
public class ShaderProgram {
	
	private int id;
	
	public ShaderProgram() {
		id = GL20.glCreateProgram();
	}
	
	public void attachShader(Shader shader) {
		GL20.glAttachShader(id, shader.getID());
	}
	
	/**
	 * Takes effect only at the next link, so call it before link().
	 */
	public void bindAttribLocation(int index, String name) {
		GL20.glBindAttribLocation(id, index, name);
	}
	
	/**
	 * Like attribute locations, this takes effect only when the program is next linked.
	 */
	public void bindFragDataLocation(int colorNumber, String name) {
		GL30.glBindFragDataLocation(id, colorNumber, name);
	}
	
	/**
	 * On failure the info log goes to stderr and an exception is thrown; the program object itself
	 * is kept.
	 */
	public void link() {
		GL20.glLinkProgram(id);
		if (GL20.glGetProgrami(id, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
			System.err.println(GL20.glGetProgramInfoLog(id, GL20.glGetProgrami(id, GL20.GL_INFO_LOG_LENGTH)));
			throw new RuntimeException("Failed to link shader program " + getClass().getName());
		}
	}
	
	public void bind() {
		GL20.glUseProgram(id);
	}
	
	public void delete() {
		GL20.glDeleteProgram(id);
	}
	
	public int getUniformLocation(String name) {
		return getUniformLocation(name, true);
	}
	
	/**
	 * The result is -1 when the name is not an active uniform, for example when the linker removed
	 * it; GL ignores uniform calls made at -1.
	 */
	public int getUniformLocation(String name, boolean warn) {
		int location = GL20.glGetUniformLocation(id, name);
		if (location == -1 && warn) {
			SysConsole.warning("Uniform '" + name + "' not found in " + getClass().getName());
		}
		return location;
	}
	
	public int getAttribLocation(String name) {
		return GL20.glGetAttribLocation(id, name);
	}
	
	public int getID() {
		return id;
	}
	
	/**
	 * Program 0 unbinds whatever program is current.
	 */
	public static void useFixed() {
		GL20.glUseProgram(0);
	}
}
