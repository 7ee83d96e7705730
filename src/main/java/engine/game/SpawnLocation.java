/*
 * Marks a spawn point at the given location; its tick does nothing.
 */
package engine.game;

import org.lwjgl.util.vector.Vector3f;

public class SpawnLocation extends Entity {

	public SpawnLocation(World world, Vector3f location) {
		super(world);
		this.teleport(location);
		System.out.println("new spawn "+location.toString());
	}

	@Override
	public void tick() {
	}

}
