/*
 * Menu button drawn from a texture that slides 24 pixels right on hover. While hovered it also
 * shows a thin bar and a flare at its left edge. tick plays a hover sound once each time the
 * pointer enters, and forces the hover state off while a Message is open. onClick plays a click
 * sound and then runs the subclass's click.
 */
package testgame.fps.client.menu;

import engine.game.GameEngine;
import engine.game.client.menu.MenuButton;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.mesh.Material;
import engine.rendering.tween.Tween;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

import testgame.fps.client.FPSResources;

public abstract class CustomMenuButton extends MenuButton {

	private Material material;
	private Material flare;
	
	/**
	 * Eased horizontal slide, tending to 24 while hovered and 0 otherwise.
	 */
	private float offset = 0;
	/**
	 * Latch so the hover sound plays once per entry, not every tick.
	 */
	private boolean click;
	
	public CustomMenuButton(String text) {
		super(text);
		material = new Material();
		material.setDiffuseTexture(FPSResources.button_image);
		
		flare = new Material();
		flare.setDiffuseTexture(FPSResources.button_flare);
		flare.alpha = 0.9f;
		
		// Button size follows the texture's pixel size.
		width = material.diffuseTexture.getWidth();
		height = material.diffuseTexture.getHeight();
		
		font = FPSResources.button_font;
	}
	
	public abstract void click();
	
	@Override
	public void render2D() {
		
		offset = Tween.value(offset, 24*(hovered ? 1 : 0), 0.1f);
		
		Matrix4f buttonMatrix = new Matrix4f();
		// The quad uses the offset cut to whole pixels, while the label uses the fractional value.
		buttonMatrix.translate(new Vector2f(x + (int)offset, y));
		buttonMatrix.scale(new Vector3f(width, height, 1));
		
		float alpha = hovered ? 0.65f : 1.0f;
		
		// The 6-pixel bar and the 64×64 flare, raised 8 pixels, stay at the unshifted x.
		if(hovered) {
			
			Matrix4f mat = new Matrix4f();
			mat.translate(new Vector2f(x, y));
			mat.scale(new Vector3f(6, height, 1));
			Resources.unitQuad.render(mat, Resources.blankMaterial, RenderingPipeline.shader_get_current());
			
			mat = new Matrix4f();
			mat.translate(new Vector2f(x, y - 8));
			mat.scale(new Vector3f(64, 64, 1));
			Resources.unitQuad.render(mat, flare, RenderingPipeline.shader_get_current());
			
		}
		
		material.alpha = alpha;
		Resources.unitQuad.render(buttonMatrix, material, RenderingPipeline.shader_get_current());
		
		font.renderText(x + 64 + offset, y + 8, text);
		
	}
	
	@Override
	public void tick() {
		super.tick();
		
		// With a Message open the button acts unhovered, so it shows no hover effects and the
		// latch resets.
		if(Message.open) { hovered = false; }
		
		if(hovered) {
			if(!click) {
				GameEngine.sound_play_stream("res/sounds/sound_hover.wav", false, true);
				click = true;
			}
		} else {
			click = false;
		}
		
	}
	
	@Override
	public void onClick() {
		GameEngine.sound_play_stream("res/sounds/sound_click.wav", false, true);
		click();
	}
	
}
