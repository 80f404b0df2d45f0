/*
 * Full-screen prompt that shows a centered icon on black with yes/no buttons. A handled key sets
 * TheRoad.soundEnabled, switches to the menu and drops the icon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.TheRoad;

public final class SoundPrompt extends Screen {
	private Image icon = ImageLoader.loadImage("/soundask.png");
	private int margin = 3;

	public final void handleInput() {
		// 65536 turns sound off and any of the other three keys turns it on. The || chain stops at
		// the first key that returns true, so the keys after it are not checked in that call.
		if (GameEngine.consumePressedKey(65536)) {
			TheRoad.soundEnabled = false;
			TheRoad.showMenu();
			this.icon = null;
		} else if (GameEngine.consumePressedKey(32768) || GameEngine.consumePressedKey(16384) || GameEngine.consumePressedKey(32)) {
			TheRoad.soundEnabled = true;
			TheRoad.showMenu();
			this.icon = null;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.setClip(0, 0, width, height);
		g.fillRect(0, 0, width, height);

		g.drawImage(this.icon, width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(this.icon, width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);

		GraphicsUtil.drawYesNoButtons(g, width, height, this.margin);
	}

	public final void onLeave() {
	}
}
