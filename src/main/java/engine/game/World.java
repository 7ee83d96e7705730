/*
 * Holds a level's entities, its physics world and its map mesh. tick runs every entity's tick and
 * then update on a snapshot of the list, and only then steps physics. loadMap picks a loader by
 * file name and builds the level. A loader resets physics, turns the map meshes into static bodies
 * tagged with sound materials, and creates spawn points and positional sounds bound to this world.
 * After loading, the game's onMapLoad is called. destroy empties the list and resets physics so
 * the world can be loaded again.
 */
package engine.game;

import com.bulletphysics.dynamics.RigidBody;

import engine.game.physics.PhysicsObject;
import engine.game.physics.PhysicsWorld;
import engine.game.physics.SoundMaterial;
import engine.rendering.RenderingPipeline;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.FileIO;
import engine.rendering.mesh.Material;
import engine.rendering.mesh.ModelLoaderGMMOD;
import engine.rendering.mesh.mm3d.Mm3dImporter;
import engine.rendering.mesh.mm3d.Mm3dPoint;
import engine.rendering.mesh.mm3d.ModelMM3D;
import engine.rendering.scene.processor.MM3DSceneProcessor;
import engine.rendering.util.TextureUtils;
import engine.sys.SysConsole;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.util.vector.Vector3f;

public abstract class World {

	/**
	 * List of entities in the world
	 */
	private List<Entity> entities;

	/**
	 * Physical representation of the world
	 */
	private PhysicsWorld physicsWorld;

	/**
	 * The world mesh that exists
	 */
	private BufferedPrefab worldMesh;

	public World() {
		this.entities = Collections.synchronizedList(new ArrayList<Entity>());
		this.physicsWorld = new PhysicsWorld();
	}

	/**
	 * Ticks entities and the physics world
	 */
	public void tick() {
		try {
			// Looping over a copy lets entities be added or removed during a tick without
			// disturbing the loop.
			Entity[] ent = getEntities();
			for (int i = 0; i < ent.length; i++) {
				Entity e = ent[i];
				if (e != null) {
					e.tick();
					e.update();
				}
			}
			if (physicsWorld != null) {
				physicsWorld.tick();
			}
		} catch (Exception e) {
			// An exception from any entity or from physics ends the game instead of going on with
			// a partly updated world.
			e.printStackTrace();
			GameEngine.game_end();
		}
	}

	public Entity[] getEntities() {
		Entity[] array;
		synchronized (entities) {
			// The copy is taken under the list's lock, so it is consistent against concurrent add
			// and remove calls.
			array = entities.toArray(new Entity[0]);
		}
		return array;
	}

	public void addEntity(Entity e) {
		synchronized (entities) {
			entities.add(e);
		}
	}

	public PhysicsWorld getPhysicsWorld() {
		return physicsWorld;
	}
	
	protected int generateEntityId () {
		int r = 0;
		Entity[] ents = getEntities();
		for (int i = 0; i < ents.length; i++) {
			Entity e = ents[i];
			// Returns one more than the highest existing id, or 0 when there are no entities. With
			// ids 0 and 3 the result is 4, and gaps are not reused.
			if (e.id >= r) r = e.id+1;
		}
		return r;
	}

	/**
	 * Loads a map into the world
	 * 
	 * @param file
	 *            - Map loaded from file
	 */
	public void loadMap(String file) {
		file = "maps/"+file;
		File f = new File(file);
		// A missing file only logs a warning and returns before anything is unloaded.
		if (!f.exists()) {
			SysConsole.warning("Cannot find map file: " + file);
			return;
		}

		//unload the level
		if (RenderingPipeline.initialized()) {
			RenderingPipeline.loading = true;
			RenderingPipeline.lighting_engine_get().getLightHandler().clearLights();
		}

		// The loader is chosen by substring, not suffix, and ".mm3d" is checked first. A name
		// matching neither loads nothing, but onMapLoad still runs.
		if (file.contains(".mm3d")) {
			loadMapMM3D(file);
		} else if (file.contains(".sc")) {
			loadMapClassic(file);
		}
		
		Game.getGame().onMapLoad();
		
		System.out.println("Map loaded");
	}

	private void loadMapClassic(String file) {

		// With flip set, models are imported flipped and the x coordinates of sounds and spawns
		// are negated to match.
		boolean flip = true;

		File f = new File(file);
		if (!f.exists()) {
			return;
		}

		String fn = f.getName();
		// Directory prefix of the map file; every referenced asset is resolved against it. For
		// example, "maps/a/level.sc" gives "maps/a/".
		String fd = file.substring(0, file.indexOf(fn));

		//create the physics world
		getPhysicsWorld().setupPhysicsWorld();

		//Add the collision model as a collision object
		BufferedMesh collision = ModelLoaderGMMOD.importStaticModel(fd + "ModelDraw.gmmod",flip);
		RigidBody collision_body = PhysicsWorld.createRigidBodyFromMesh(
				collision, 0);
		PhysicsObject collision_phys = new PhysicsObject(getPhysicsWorld(), collision_body, true, true);
		getPhysicsWorld().addStaticPlayerCollision(collision_phys);

		worldMesh = new BufferedPrefab();

		BufferedReader read = FileIO.file_text_open_read(file);
		String strLine;
		while ((strLine = FileIO.file_text_read_line(read)) != null) {
			if (strLine.startsWith("#"))
				continue;
			if (strLine.startsWith("deftex:")) {
				// Format is deftex:model/diffuse/normal/specular/gloss/name. The sixth field
				// becomes the mesh name "model_<name>", which later selects its sound material.
				String[] args = strLine.split(":")[1].split("/");

				String mod, dif, nor, spe, glo;
				mod = fd + args[0];
				dif = fd + args[1];
				nor = fd + args[2];
				spe = fd + args[3];
				glo = fd + args[4];

				BufferedMesh mesh = ModelLoaderGMMOD.importStaticModel(mod,flip);
				Material material = TextureUtils.loadMaterial(dif, nor, spe, glo);

				worldMesh.addModel(mesh, material, "model_" + args[5]);
			}
			if (strLine.startsWith("defsound:")) {
				// Format is defsound:x,y,z,range,file, with integer coordinates and range.
				String[] args = strLine.split(":")[1].split(",");

				int xx, yy, zz, rng;
				xx = Integer.parseInt(args[0]);
				yy = Integer.parseInt(args[1]);
				zz = Integer.parseInt(args[2]);
				rng = Integer.parseInt(args[3]);

				if (flip)
					xx = -xx;

				String aud;
				aud = fd + args[4];

				new PositionalAudio(this, new Vector3f(xx, yy, zz), aud, rng);
			}
			if (strLine.startsWith("object:objPlayerSpawn")) {
				// Fields are split on ", " and fields 1 to 3 are integer coordinates.
				String[] args = strLine.split(", ");

				float xx, yy, zz;
				xx = Integer.parseInt(args[1]);
				yy = Integer.parseInt(args[2]);
				zz = Integer.parseInt(args[3]);

				if (flip)
					xx = -xx;

				new SpawnLocation(this, new Vector3f(xx, yy, zz));
			}
		}

		for (int i = 0; i < worldMesh.meshes.size(); i++) {
			BufferedMesh mesh = worldMesh.meshes.get(i);
			String name = worldMesh.meshNames.get(i);

			RigidBody body = PhysicsWorld.createRigidBodyFromMesh(mesh,
					0);

			// Each mesh becomes a static body with mass 0, tagged with the sound material looked
			// up from its name.
			PhysicsObject mapPiece = new PhysicsObject(getPhysicsWorld(), body, false, false);
			mapPiece.setSoundMaterial(SoundMaterial.getMaterial(name));
			getPhysicsWorld().addStaticWorldCollision(mapPiece);
		}

		File amb = new File(fd + "ambient.wav");
		// An ambient.wav in the map directory is optional and is streamed if present.
		if (amb.exists())
			GameEngine.sound_play_stream(fd + "ambient.wav", true, true);
	}

	private void loadMapMM3D(String file) {
		File f = new File(file);
		if (!f.exists()) {
			return;
		}

		String fn = f.getName();
		String fd = file.substring(0, file.indexOf(fn));

		// The MM3D file is imported and run through the scene processor. Only after that is its
		// prefab read as the world mesh.
		ModelMM3D mm3d = new Mm3dImporter().importFromDirectory(fd, fn, false);

		new MM3DSceneProcessor().process(mm3d);

		this.worldMesh = mm3d.getPrefab();

		getPhysicsWorld().setupPhysicsWorld();

		for (int i = 0; i < worldMesh.meshes.size(); i++) {
			BufferedMesh mesh = worldMesh.meshes.get(i);
			String name = worldMesh.meshNames.get(i);

			RigidBody body = PhysicsWorld.createRigidBodyFromMesh(mesh,
					0);

			PhysicsObject mapPiece = new PhysicsObject(getPhysicsWorld(), body, true, true);
			mapPiece.setSoundMaterial(SoundMaterial.getMaterial(name));
			getPhysicsWorld().addStaticCollision(mapPiece);
		}
		ArrayList<Mm3dPoint> points = mm3d.points;
		for (int i = 0; i < points.size(); i++) {
			Mm3dPoint p = points.get(i);
			// Each point in the MM3D model becomes a spawn location.
			new SpawnLocation(this, p.getPosition());
		}
	}

	public BufferedPrefab getWorldMesh() {
		return worldMesh;
	}

	public void removeEntity(Entity entity) {
		synchronized (entities) {
			entities.remove(entity);
		}
	}

	/**
	 * Destroys all entities and resets the world
	 */
	public void destroy() {
		// Walks backwards and rechecks the size each step, so the loop stays in bounds even if a
		// destroy call removes entries from the list.
		for (int i = entities.size()-1; i >= 0; i--) {
			if (i < entities.size()) entities.get(i).destroy();
		}
		entities.clear();
		worldMesh = null;
		// Physics is reset rather than dropped, so getPhysicsWorld keeps returning a usable world
		// for the next map.
		physicsWorld.setupPhysicsWorld();
	}
}
