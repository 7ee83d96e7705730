package engine.game.client.menu;

import engine.game.GameEngine;
import engine.game.World;
import engine.game.client.ClientEntity;
import engine.rendering.RenderingPipeline;
import engine.rendering.Resources;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.gl.view.View;
import engine.rendering.mesh.Material;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * A full-screen 2D menu: a background colour, an optional background image and components drawn in the order they
 * were added. It is changed on the tick thread and drawn on the render thread.
 */
public abstract class Menu extends ClientEntity {

	protected Color backgroundColor;
	protected float alpha = 1;

	private Material background;

	private List<MenuComponent> components = Collections.synchronizedList(new ArrayList<MenuComponent>());

	public Menu(World world) {
		super(world);
	}

	public void setBackground(Texture2D tex) {
		background = new Material().setDiffuseTexture(tex);
	}

	public <T extends MenuComponent> T addComponent(T c) {
		components.add(c);
		return c;
	}

	public void removeComponent(MenuComponent c) {
		components.remove(c);
		c.destroy();
	}

	private MenuComponent[] getComponents() {
		// the world ticks and draws this menu before the constructor has set the list
		if (components == null)
			return new MenuComponent[0];
		synchronized (components) {
			return components.toArray(new MenuComponent[0]);
		}
	}

	@Override
	public void tick() {
		for (MenuComponent c : getComponents()) {
			c.tick();
			// judged after the component's own tick, which may take the hover away
			if (c instanceof MenuButton && ((MenuButton) c).hovered && GameEngine.mouse_check_button_pressed(0)) {
				((MenuButton) c).onClick();
			}
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		for (MenuComponent c : getComponents()) {
			c.destroy();
		}
	}

	@Override
	public void render2D() {
		Matrix4f screen = new Matrix4f();
		screen.scale(new Vector3f(Display.getWidth(), Display.getHeight(), 1));
		if (backgroundColor != null) {
			RenderingPipeline.draw_set_color(backgroundColor, alpha);
			Resources.unitQuad.render(screen, Resources.blankMaterial, RenderingPipeline.shader_get_current());
			RenderingPipeline.draw_set_color(Color.WHITE);
		}
		if (background != null) {
			Resources.unitQuad.render(screen, background, RenderingPipeline.shader_get_current());
		}
		for (MenuComponent c : getComponents()) {
			c.render2D();
		}
	}

	@Override
	public void render() {
	}

	@Override
	public void renderShadowGeometry(View view) {
	}

	@Override
	public void renderTransparentGeometry() {
	}

}
