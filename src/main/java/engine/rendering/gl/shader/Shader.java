package engine.rendering.gl.shader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * A compiled GL shader object, read from a GLSL source file.
 */
public class Shader {
	
	private int id;
	
	public Shader(int type, File source) {
		this(type, null, source);
	}
	
	/**
	 * Compiles {@code header}, a line break and the text of {@code source}.
	 */
	public Shader(int type, String header, File source) {
		String text;
		try {
			text = new String(Files.readAllBytes(source.toPath()), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("Could not read shader " + source, e);
		}
		if (header != null) {
			text = header + "\n" + text;
		}
		
		id = GL20.glCreateShader(type);
		GL20.glShaderSource(id, text);
		GL20.glCompileShader(id);
		
		if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
			System.err.println(GL20.glGetShaderInfoLog(id, GL20.glGetShaderi(id, GL20.GL_INFO_LOG_LENGTH)));
			GL20.glDeleteShader(id);
			throw new RuntimeException("Failed to compile shader " + source);
		}
	}
	
	public int getID() {
		return id;
	}
	
	public void delete() {
		GL20.glDeleteShader(id);
	}
}
