/*
 * Draws a sprite whose frames are lists of image parts, and cycles those frames by wall-clock
 * time. render draws the current frame through drawFrame. It then moves to the next frame once
 * more than frameInterval milliseconds have passed since the last switch, wrapping at frameCount.
 * A single-frame sprite always draws frame 0 and never reads the clock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {

  private int frameInterval;
  private short[][] frameData;
  private int frame;
  private long lastFrameTime;
  private int frameCount;

  final void render(Graphics g, Image[] imageSet, int x, int y) {

    if (this.frameCount == 1) {
      this.drawFrame(g, imageSet, 0, x, y);
    } else {
      this.drawFrame(g, imageSet, this.frame, x, y);
      long now = System.currentTimeMillis();
      if (now - this.lastFrameTime > this.frameInterval) {
        this.lastFrameTime = now;
        this.frame = (this.frame + 1) % this.frameCount;
      }
    }
  }

  private void drawFrame(Graphics g, Image[] imageSet, int frameIndex, int x, int y) {
    // each part is stored as three values: image index, x offset, y offset
    int length = this.frameData[frameIndex].length / 3;

    for (int i = 0; i < length; ++i) {
      Image image = imageSet[this.frameData[frameIndex][i * 3]];
      // Each part is centred on its offset point and then shifted 12 pixels down: a 20x10 image at
      // offset (4,0) from (100,50) lands at (94,57).
      int drawX = x + this.frameData[frameIndex][i * 3 + 1] - image.getWidth() / 2;
      int drawY = y + this.frameData[frameIndex][i * 3 + 2]
              - image.getHeight() / 2 + 12;
      // only draw parts that are inside the camera view
      if (ImageLoader.intersects(drawX, drawY, image.getWidth(), image.getHeight(), MapView.getCameraX(), MapView.getCameraY(), MapView.viewWidth,
              MapView.viewHeight)) {
        g.drawImage(image, drawX, drawY, 0);
      }
    }
  }

  AnimatedSprite(short[][] frameData) {
    this.frameCount = -1;
    this.frameInterval = 200;
    this.frameData = frameData;
    this.frameCount = frameData.length;
  }

  public AnimatedSprite() {
  }
}
