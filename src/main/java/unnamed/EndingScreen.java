/*
 * Draws a still ending scene with a scrolling road, and returns to the menu when one key is
 * pressed. The constructor loads four images, and paint reloads them if a key press has released
 * them, so the screen can be shown again later. Each paint call draws one frame and then advances
 * the road scroll and the car wobble, so the animation speed follows the paint rate. update does
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.TheRoad;

public final class EndingScreen extends Screen {
   private Image bgImage;
   private Image carImage;
   private Image roadImage;
   private Image tgImage;
   private boolean wobbleDown = false;
   /**
    * Left edge shared by the two road copies; paint wraps it into the range 0 to screenWidth - 1
    * as long as scrollSpeed is below screenWidth.
    */
   private int roadOffset;
   private int carX;
   private int baseY;
   private int margin;
   private int scrollSpeed;
   private boolean loaded;

   public EndingScreen() {
      // On a 240-pixel-wide screen the car starts at x = 240 / 4 + 7 = 67.
      this.carX = screenWidth / 4 + 7;
      this.baseY = screenHeight / 6;
      this.margin = 3;
      this.scrollSpeed = 5;
      this.loadImages();
   }

   public final void onEnter() {
      super.onEnter();
      TheRoad.playSound(25);
   }

   private void loadImages() {
      this.bgImage = ImageLoader.loadImage("/ending/bg.png");
      this.carImage = ImageLoader.loadImage("/ending/car.png");
      this.roadImage = ImageLoader.loadImage("/ending/road.png");
      this.tgImage = ImageLoader.loadImage("/ending/tg.png");
      this.loaded = true;
   }

   public final void handleInput() {
      if(GameEngine.consumePressedKey(65536)) {
         TheRoad.showMenu();
         // Images are dropped as the menu is shown, and loaded = false makes the next paint load
         // them again.
         this.bgImage = null;
         this.carImage = null;
         this.roadImage = null;
         this.tgImage = null;
         this.loaded = false;
      }

   }

   public final void paint(Graphics graphics) {
      if(!this.loaded) {
         this.loadImages();
      }

      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.drawImage(this.bgImage, 0, this.baseY, Graphics.TOP | Graphics.LEFT);
      // The car's bottom edge rests on the bottom of the background, one pixel lower on wobble
      // frames.
      graphics.drawImage(this.carImage, this.carX, this.baseY + (this.wobbleDown?1:0) + this.bgImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
      // The road image is drawn twice at the same x, once anchored left and once anchored right,
      // so one copy runs right of roadOffset and the other ends there; together they fill the
      // width as roadOffset wraps.
      graphics.drawImage(this.roadImage, this.roadOffset, this.baseY - 10 + this.bgImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(this.roadImage, this.roadOffset, this.baseY - 10 + this.bgImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
      graphics.drawImage(this.tgImage, screenWidth / 2, this.baseY, Graphics.HCENTER | Graphics.VCENTER);
      graphics.setColor(16777215);
      graphics.drawString("\u8fd4\u56de", screenWidth - (this.margin << 1), screenHeight - this.margin, Graphics.BOTTOM | Graphics.RIGHT);
      this.roadOffset -= this.scrollSpeed;
      // Parity is tested before wrapping. With speed 5 it flips every frame, so offsets 235, 230,
      // 225 toggle the wobble on the first and third. A negative offset gives -1 here in Java, so
      // the frame that wraps never toggles.
      if(this.roadOffset % 2 == 1) {
         this.wobbleDown = !this.wobbleDown;
      }

      if(this.roadOffset < 0) {
         this.roadOffset += screenWidth;
      }

      // carX goes back to 0 only after it passes the right edge by the car's width plus 20 pixels.
      if(this.carX > screenWidth + this.carImage.getWidth() + 20) {
         this.carX = 0;
      }

   }

   public final void update() {
   }
}
