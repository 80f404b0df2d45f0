/*
 * Moves a point around the map from the direction keys, using the same friction and
 * one-axis-at-a-time rules as Player, and draws its image centred there. Each advance reads the
 * keys once. Only when no direction key is held does a fire press pass the projectile to
 * MainMenuScreen.onTouchZombie.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Projectile {
	private int accelX;
	private int accelY;
	private int velX;
	private int velY;

	public int posX;
	public int posY;

	private Image image;

	public Projectile(final int posX, final int posY) {
		this.posX = posX;
		this.posY = posY;
		// The image loads per instance, and render skips drawing when it is null.
		image = ImageLoader.loadImage("/sniper.png");
	}

	public final void advance() {
		if (GameEngine.isKeyHeld(4096)) {
			if (velY == 0) {
				velX = -6;
			}
		} else if (GameEngine.isKeyHeld(8192)) {
			if (velY == 0) {
				velX = 6;
			}
		}

		else if (GameEngine.isKeyHeld(1024)) {
			if (velX == 0) {
				velY = -3;
			}
		} else if (GameEngine.isKeyHeld(2048)) {
			if (velX == 0) {
				velY = 3;
			}
		} else if (GameEngine.consumePressedKey(16384) || GameEngine.consumePressedKey(32)) {
			MainMenuScreen.onTouchZombie(this);
		}

		if (velX == 0) {
			accelX = 0;
		} else {
			accelX = (4 * -velX) / Math.abs(velX);
		}
		posX += velX;

		// Unlike Player, the point itself is clamped to 0 through the map size, with no size
		// margin.
		if (posX > MapView.mapPixelWidth) {
			posX = MapView.mapPixelWidth;
		} else if (posX < 0) {
			posX = 0;
		}

		velX += accelX;

		if (velX == 0 || velX * (accelX) > 0) {
			velX = 0;
			accelX = 0;
		}

		if (velY == 0) {
			accelY = 0;
		} else {
			accelY = (4 * -velY) / Math.abs(velY);
		}
		posY += velY;

		if (posY >= MapView.mapPixelHeight) {
			posY = MapView.mapPixelHeight;
		} else if (posY < 0) {
			posY = 0;
		}

		velY += accelY;

		if (velY == 0 || velY * (accelY) > 0) {
			velY = 0;
			accelY = 0;
		}

	}

	public final void render(final Graphics g) {
		if (image != null) {
			// Map coordinates are converted to screen coordinates, then the image is centred on
			// them.
			g.drawImage(image, MapView.toScreenX(posX), MapView.toScreenY(posY), Graphics.HCENTER | Graphics.VCENTER);
		}
	}

}
