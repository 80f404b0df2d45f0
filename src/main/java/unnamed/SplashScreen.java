/*
 * Plays a logo animation: the logo image holds sliceCount frames side by side, and frameSequence
 * picks the slice and background colour for each step. update moves frameIndex on once the current
 * step has lasted its duration. After the last step it shows the sound prompt and drops the image.
 * Pressing any of four keys ends the current step early.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.TheRoad;

public final class SplashScreen extends Screen {
   private Image logoImage;
   private int sliceCount = 4;
   private int[] colors;
   private int[] frameSequence;
   private int frameIndex;
   private int frameTimer;
   private int[] frameDurations;
   private boolean loaded;

   public SplashScreen() {
      // Indexed by slice number: slice 0 is drawn on white, the others on black.
      this.colors = new int[]{16777215, 0, 0, 0};
      // Plays slices 0 to 3, then swings back and forth between them.
      this.frameSequence = new int[]{0, 1, 2, 3, 2, 1, 2, 3, 2, 1};
      this.frameIndex = 0;
      this.frameTimer = 0;
      // number of ticks each frame of the sequence stays visible
      this.frameDurations = new int[]{30, 5, 5, 5, 5, 5, 5, 5, 5, 5};

      this.loaded = false;
      this.loadLogo();
   }

   private void loadLogo() {
      this.logoImage = ImageLoader.loadImage("/logo.png");
      this.loaded = true;
   }

   public final void handleInput() {
      if (GameEngine.consumePressedKey(65536)
              || GameEngine.consumePressedKey(16384)
              || GameEngine.consumePressedKey(32)
              || GameEngine.consumePressedKey(32768)) {
         // Setting the timer to the full duration makes the next update exceed it and move on.
         this.frameTimer = this.frameDurations[this.frameIndex];
      }
   }


   public final void paint(Graphics graphics) {
      graphics.setColor(this.colors[this.frameSequence[this.frameIndex]]);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      if (!this.loaded) {
         this.loadLogo();
      }

      // Centres one slice: a 400-pixel-wide logo on a 240-pixel screen gives 100-pixel slices and
      // sliceX = 70.
      int sliceX = (screenWidth - this.logoImage.getWidth() / this.sliceCount) / 2;
      graphics.setClip(sliceX, 0, this.logoImage.getWidth() / this.sliceCount, screenHeight);
      // The image shifts left by the slice index times the slice width; slice 2 puts it at 70 -
      // 200 = -130, so its third quarter falls inside the clip.
      graphics.drawImage(this.logoImage, sliceX - this.frameSequence[this.frameIndex] * this.logoImage.getWidth() / this.sliceCount, screenHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
   }

   public final void update() {

      ++this.frameTimer;
      // Each step lasts its duration plus one tick: 31 ticks for the first and 6 for each of the
      // rest.
      if (this.frameTimer > this.frameDurations[this.frameIndex]) {
         this.frameTimer = 0;
         if (this.frameIndex < this.frameSequence.length - 1) {
            ++this.frameIndex;
         } else {
            //结束本页面
            TheRoad.showSoundPrompt();
            this.logoImage = null;
            this.loaded = false;
         }
      }
   }


}
