/*
 * Loads assets used by the FPS test entities into static fields: a barrel model, a generated
 * crate, one bullet-hole texture for each sound material, and an emissive muzzle-flash model.
 * Crates, barrels and muzzle flashes draw straight from these fields, so loadResources has to run
 * before any of them renders.
 */
package tests.fps;

import engine.game.physics.SoundMaterial;
import engine.rendering.ResourceLoader;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.Material;
import engine.rendering.mesh.mm3d.Mm3dImporter;
import engine.rendering.util.MeshUtil;
import engine.rendering.util.TextureUtils;

import org.lwjgl.util.vector.Vector3f;

public class TestFPSResources implements ResourceLoader {
	
	public static BufferedPrefab barrelModel;
	public static BufferedPrefab cubeModel;
	/**
	 * This size is shared by the cube mesh built here and by the collision box in PhysicsCube.
	 * Changing it before loading keeps the two matched.
	 */
	public static float boxSize = 10;
	public static BufferedPrefab flashModel;
	public static Texture2D[] bulletholes;

	@Override
	public void loadResources() {		
		barrelModel = new Mm3dImporter().importFromDirectory("res/models/barrel/", "barrel.mm3d", false).getPrefab();

		// An axis-aligned cube with each edge equal to boxSize.
		BufferedMesh cubeMesh = MeshUtil.generateCube(boxSize,boxSize,boxSize);
		Material cubeMaterial = TextureUtils.loadMaterial("res/textures/crateD.jpg","res/textures/crateN.png","res/textures/crateS.jpg",null);
		cubeMaterial.specularity = 1f;
		cubeModel = new BufferedPrefab(cubeMesh, cubeMaterial);
		
		// One bullet hole texture per sound material, named after the material
		SoundMaterial[] smats = SoundMaterial.values();
		bulletholes = new Texture2D[smats.length];
		// Index i follows the order of SoundMaterial.values(), which is the ordinal order. For a
		// material whose toString is METAL, the file loaded is res/textures/bullet/metal.png.
		for (int i = 0; i < bulletholes.length; i++) {
			bulletholes[i] = TextureUtils.loadDiffuseTexture("res/textures/bullet/" + smats[i].toString().toLowerCase() + ".png");
		}
				
		flashModel = new Mm3dImporter().importFromDirectory("res/models/flash/", "flash.mm3d", false).getPrefab();
		// Every muzzle flash renders this one prefab, so the bright emissive colour on its first
		// material applies to all of them.
		flashModel.materials.get(0).emissive = new Vector3f(18,17,11);
	}

}
