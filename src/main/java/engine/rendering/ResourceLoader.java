/*
 * Callback type the pipeline runs once at startup to load resources.
 */
package engine.rendering;

public interface ResourceLoader {
	
	/**
	 * Runs after the GL context, shaders and game engine exist, before the game's init; loaders
	 * added after startup are not called.
	 */
	void loadResources();
	
}
