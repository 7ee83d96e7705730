package engine.rendering.mesh;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * GameMaker-style text file functions
 */
public class FileIO {

	/**
	 * @return a reader, or null if the file cannot be opened
	 */
	public static BufferedReader file_text_open_read(String path) {
		try {
			return new BufferedReader(new FileReader(path));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return the next line, or null at the end of the file
	 */
	public static String file_text_read_line(BufferedReader reader) {
		try {
			return reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Creates or overwrites the file
	 */
	public static BufferedWriter file_text_open_write(String path) {
		try {
			return new BufferedWriter(new FileWriter(path));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void file_text_write_line(BufferedWriter writer, String line) {
		try {
			writer.write(line);
			writer.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes a reader or writer; null is ignored
	 */
	public static void file_text_close(Closeable file) {
		if (file == null) {
			return;
		}
		try {
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
