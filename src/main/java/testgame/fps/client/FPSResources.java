/*
 * Loads the game's textures, fonts, models and particle systems into public static fields, which
 * stay null until loadResources runs through the loader that FPSGame registers. Some steps switch
 * global TextureUtils settings around a group of loads and set them again afterwards, so load
 * order matters: the HUD and menu textures load without auto-resize, and the three models load
 * without linear filtering or mipmapping.
 */
package testgame.fps.client;

import engine.game.client.particle.ParticleSystem;
import engine.game.physics.SoundMaterial;
import engine.rendering.RenderingPipeline;
import engine.rendering.ResourceLoader;
import engine.rendering.Resources;
import engine.rendering.gl.font.GLFont;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.mesh.BufferedPrefab;
import engine.rendering.mesh.mm3d.Mm3dImporter;
import engine.rendering.mesh.mm3d.ModelMM3D;
import engine.rendering.util.TextureUtils;

import java.awt.Font;

import org.lwjgl.util.vector.Vector3f;

public class FPSResources implements ResourceLoader {

	public static BufferedPrefab flashModel;
	
	public static Texture2D[] bulletholes;
	
	public static Texture2D button_image;
	public static Texture2D button_flare;

	public static Texture2D background_message1;
	public static Texture2D background_message2;
	public static Texture2D background_message_icon;
	
	public static Texture2D background;
	public static Texture2D particleTexture1;
	
	public static ParticleSystem particle_smoke1;
	public static ParticleSystem particle_smoke2;

	public static ParticleSystem particle_blood;
	
	public static Texture2D damage_ind;
	public static Texture2D damage_hud;

	public static GLFont message_font;
	public static GLFont chat_font;
	public static GLFont button_font;
	
	public static ModelMM3D gun;
	public static ModelMM3D gunWorld;
	public static ModelMM3D swat;
	
	@Override
	public void loadResources() {
		SoundMaterial[] smats = SoundMaterial.values();
		// One bullet-hole texture per SoundMaterial constant, indexed by the constant's ordinal
		// and loaded from a file named after the lowercased constant.
		bulletholes = new Texture2D[smats.length];
		for(int i = 0; i < bulletholes.length; i++) {
			bulletholes[i] = TextureUtils.loadDiffuseTexture("res/textures/bullet/" + smats[i].toString().toLowerCase() + ".png");
		}
		
		flashModel = new Mm3dImporter().importFromDirectory("res/models/flash/", "flash.mm3d", false).getPrefab();
		flashModel.materials.get(0).emissive = new Vector3f(18, 17, 11);
		particleTexture1 = TextureUtils.loadDiffuseTexture("res/textures/particle.png");
		particle_smoke1 = new ParticleSystem(TextureUtils.loadDiffuseTexture("res/textures/smoke.png"));
		particle_smoke2 = new ParticleSystem(TextureUtils.loadDiffuseTexture("res/textures/smoke2.png"));
		particle_blood = new ParticleSystem(TextureUtils.loadDiffuseTexture("res/textures/splatter.png"));
		RenderingPipeline.particle_controller_get().registerSystem(particle_smoke1);
		RenderingPipeline.particle_controller_get().registerSystem(particle_smoke2);
		RenderingPipeline.particle_controller_get().registerSystem(particle_blood);
		// autoResize is off only for the HUD and menu textures below and is set back to true after
		// them.
		TextureUtils.autoResize = false;
		damage_ind = TextureUtils.loadRGBTexture("res/textures/spr_damageloc.png");
		damage_hud = TextureUtils.loadRGBTexture("res/textures/spr_bloodh.png");
		button_image = TextureUtils.loadRGBTexture("res/textures/button.png");
		button_flare = TextureUtils.loadRGBTexture("res/textures/flare.png");
		background = TextureUtils.loadRGBTexture("res/textures/backdrop.png");
		background_message1 = TextureUtils.loadRGBTexture("res/textures/spr_message.png");
		background_message2 = TextureUtils.loadRGBTexture("res/textures/spr_message2.png");
		background_message_icon = TextureUtils.loadRGBTexture("res/textures/spr_message_icon.png");
		TextureUtils.autoResize = true;
		// Chat uses a system Arial font, while message and button text load the same bundled font
		// file at sizes 20 and 24.
		chat_font = new GLFont(new Font("Arial", Font.PLAIN, 16));
		message_font = new GLFont(Resources.loadFontFile("res/natives/AGENCYR.TTF", 20));
		button_font = new GLFont(Resources.loadFontFile("res/natives/AGENCYR.TTF", 24));
		// Filtering and mipmapping are off while the gun and character models load, then set back
		// to true.
		TextureUtils.setEnableLinearFiltering(false);
		TextureUtils.setEnableMipmapping(false);
		gunWorld = new Mm3dImporter().setDebug(true).importFromDirectory("res/models/ump/", "ump.mm3d", false);
		gun = new Mm3dImporter().importFromDirectory("res/models/ump/", "base.mm3d", false);
		swat = new Mm3dImporter().importFromDirectory("res/models/swat/", "swat.mm3d", false);
		// The jump animation is looked up by name and set to play once instead of looping.
		swat.animations.get(swat.getAnimationFromName("jump")).loop = false;
		TextureUtils.setEnableLinearFiltering(true);
		TextureUtils.setEnableMipmapping(true);
	}
}
