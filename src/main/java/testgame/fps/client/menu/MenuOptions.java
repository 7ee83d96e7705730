/*
 * Options menu of buttons that cycle render settings. Each button writes its CVar, relabels itself
 * and sets modified. BACK destroys this menu and queues a GL task that then opens the title
 * screen. If anything changed, the task first saves the r_ and post_ variables to
 * RenderSettings.cfg and runs r_update.
 */
package testgame.fps.client.menu;

import engine.game.World;
import engine.game.client.menu.Menu;
import engine.game.client.menu.MenuButton;
import engine.rendering.RenderingPipeline;
import engine.rendering.gl.GLTask;
import engine.sys.CVarSystem;
import engine.sys.CmdSystem;

import org.lwjgl.opengl.Display;

import testgame.fps.client.FPSResources;

public class MenuOptions extends Menu {

	/**
	 * Set by any setting button and read by the BACK task. With it false, nothing is saved or
	 * reapplied.
	 */
	private boolean modified = false;
	
	public MenuOptions(World world) {
		super(world);
		setBackground(FPSResources.background);
		MenuButton quit = addComponent(new CustomMenuButton("BACK") {
			public void click() {
				MenuOptions.this.destroy();
				// Saving, reapplying settings and opening the title screen run as a queued OpenGL
				// task.
				RenderingPipeline.add_opengl_task(new GLTask() {
					
					public void execute() {
						if(modified) {
							CVarSystem.writeConfigByVarType("RenderSettings.cfg", "r_", "post_");
							CmdSystem.r_update.execute(null);
						}
						new MenuTitleScreen(MenuOptions.this.getWorld());
					}
					
				});
			}
		});
		// BACK sits 16 pixels from the bottom-left corner. The other buttons stack down from y =
		// 64 in 64-pixel steps.
		quit.setPosition(16, Display.getHeight() - quit.getHeight() - 16);
		
		int offset = 64;
		int div = 64;
		
		int[][] screenDims = new int[][] {
				{640,480},
				{800,600},
				{1280,720},
				{1920,1080},
				{2560,1440},
		};
		
		MenuButton screensize = addComponent(new CustomMenuButton("Screen size: " + CVarSystem.r_width.getValue() + "x" + CVarSystem.r_height.getValue()) {
			public void click() {
				// Finds the last entry matching the current width, steps to the next and wraps.
				// For example, 1920 gives 2560x1440 and 2560 gives 640x480. An unlisted width
				// counts as index 0, so it becomes 800x600.
				int index = 0;
				int cw = CVarSystem.r_width.getIntValue();
				for(int i = 0; i < screenDims.length; i++) {
					if(screenDims[i][0] == cw) {
						index = i;
					}
				}
				index++;
				if(index >= screenDims.length) {
					index = 0;
				}
				CVarSystem.r_width.setValue(screenDims[index][0] + "");
				CVarSystem.r_height.setValue(screenDims[index][1] + "");
				setText("Screen size: " + CVarSystem.r_width.getValue() + "x" + CVarSystem.r_height.getValue());
				modified = true;
			}
		});
		screensize.setPosition(16, offset);
		offset += div;
		MenuButton fullscreen = addComponent(new CustomMenuButton("Fullscreen: " + CVarSystem.r_fullscreen.getValue()) {
			public void click() {
				// Any value other than 1 becomes 1, and 1 becomes 0. The SSAO and FXAA buttons use
				// the same toggle.
				if(CVarSystem.r_fullscreen.getIntValue() == 1) {
					CVarSystem.r_fullscreen.setValue("0");
				} else {
					CVarSystem.r_fullscreen.setValue("1");
				}
				setText("Fullscreen: " + CVarSystem.r_fullscreen.getValue());
				modified = true;
			}
		});
		fullscreen.setPosition(16, offset);
		offset += div;
		MenuButton shadowmap = addComponent(new CustomMenuButton("Shadowmap Size: " + CVarSystem.r_shadowresolution.getValue()) {
			public void click() {
				// Cycles 256, 512, 1024, 2048 and back to 256. Any other value restarts at 256.
				if(CVarSystem.r_shadowresolution.getIntValue() == 256) {
					CVarSystem.r_shadowresolution.setValue("512");
				} else if(CVarSystem.r_shadowresolution.getIntValue() == 512) {
					CVarSystem.r_shadowresolution.setValue("1024");
				} else if(CVarSystem.r_shadowresolution.getIntValue() == 1024) {
					CVarSystem.r_shadowresolution.setValue("2048");
				} else {
					CVarSystem.r_shadowresolution.setValue("256");
				}
				setText("Shadowmap Size: " + CVarSystem.r_shadowresolution.getValue());
				modified = true;
			}
		});
		shadowmap.setPosition(16, offset);
		offset += div;
		MenuButton ssao = addComponent(new CustomMenuButton("SSAO: " + CVarSystem.post_ssao.getValue()) {
			public void click() {
				if(CVarSystem.post_ssao.getIntValue() == 1) {
					CVarSystem.post_ssao.setValue("0");
				} else {
					CVarSystem.post_ssao.setValue("1");
				}
				setText("SSAO: " + CVarSystem.post_ssao.getValue());
				modified = true;
			}
		});
		ssao.setPosition(16, offset);
		offset += div;
		MenuButton fxaa = addComponent(new CustomMenuButton("FXAA: " + CVarSystem.post_fxaa.getValue()) {
			public void click() {
				if(CVarSystem.post_fxaa.getIntValue() == 1) {
					CVarSystem.post_fxaa.setValue("0");
				} else {
					CVarSystem.post_fxaa.setValue("1");
				}
				setText("FXAA: " + CVarSystem.post_fxaa.getValue());
				modified = true;
			}
		});
		fxaa.setPosition(16, offset);
		
		offset += div;
		
	}
	
}
