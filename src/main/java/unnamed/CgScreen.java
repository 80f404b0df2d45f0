/*
 * Shows an intro sequence of slideCount panels stacked vertically in one image, one panel at a
 * time, centred over black. A key press in update advances the panel, and so does running more
 * than autoAdvanceTicks paint calls without a press. Advancing past the last panel calls
 * TheRoad.showGameStart(true) and drops the image reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.TheRoad;

public final class CgScreen extends Screen {

  private static boolean played = false;
  private int slideIndex;
  /**
   * Counted once per paint and zeroed by advance, so the 151st paint without a key press advances.
   */
  private int idleTicks;
  private int autoAdvanceTicks;
  private int margin;
  private int slideCount;
  private Image cgImage;

  public CgScreen() {
    this.slideIndex = 0;
    this.idleTicks = 0;
    this.autoAdvanceTicks = 150;
    this.margin = 3;
    this.slideCount = 4;
    loadImage();
  }

  @Override
  public final void onEnter() {
    this.slideIndex = 0;
    super.onEnter();
  }

  @Override
  public final void tick() {
  }

  private void loadImage() {
    this.cgImage = ImageLoader.loadImage("/cg.png");
  }

  @Override
  public final void update() {
    if (GameEngine.consumePressedKey(0x10000) || GameEngine.consumePressedKey(0x4000) || GameEngine.consumePressedKey(0x20)) {
      advance();
    }
  }

  private void advance() {
    this.idleTicks = 0;
    if (this.slideIndex < this.slideCount - 1) {
      this.slideIndex++;
    } else {
      TheRoad.showGameStart(true);
      this.cgImage = null;
    }
  }

  public final void paint(Graphics g) {
    this.loadImage();
    if (this.cgImage != null) {
      g.setColor(0);
      g.fillRect(0, 0, Screen.width, Screen.height);
      g.setClip(0, (Screen.height - this.cgImage.getHeight() / this.slideCount) / 2,
          Screen.width, this.cgImage.getHeight() / this.slideCount);
      // Anchor 17 is TOP|HCENTER. The image is moved up one panel height per index, so only the
      // current panel falls inside the clip. An 800-pixel image on a 320-pixel screen gives
      // 200-pixel panels clipped from y 60, and panel 2 is drawn at 60 - 400 = -340.
      g.drawImage(this.cgImage, Screen.width >> 1,
          (Screen.height - this.cgImage.getHeight() / this.slideCount) / 2
              - this.slideIndex * this.cgImage.getHeight() / this.slideCount,
          17);
      g.setColor(0xFFFFFF);
      g.setClip(0, 0, Screen.width, Screen.height);
      g.drawString("下一步", Screen.width - this.margin, Screen.height - this.margin, Graphics.BOTTOM | Graphics.RIGHT);
    }
    this.idleTicks++;
    if (this.idleTicks > this.autoAdvanceTicks) {
      this.advance();
    }
  }
}
