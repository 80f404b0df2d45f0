/*
 * Keeps three sprites made from one image. Each sprite has its own pixel copy, so their alpha
 * values can differ. updateSprites moves each sprite left, or right when rising is false, lowers
 * its alpha and writes it into its pixels. It respawns a sprite once it leaves the view or fades
 * out. Positions are in map coordinates: they are turned into screen x with MapView.toScreenX, and
 * respawns start just past the right edge of the view given by MapView.getCameraX.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class SpriteField {
   private Random random = new Random();
   private int screenWidth;
   private int screenHeight;
   int spriteWidth;
   int spriteHeight;
   Sprite2[] sprites;

   public SpriteField(int index, int screenWidth, int screenHeight, boolean flag) {
      this.screenWidth = screenWidth;
      this.screenHeight = screenHeight;
      Image image = ImageLoader.loadImage("/wq.png");
      this.spriteWidth = image.getWidth();
      this.spriteHeight = image.getHeight();
      this.sprites = new Sprite2[3];

      for(int i = 0; i < this.sprites.length; ++i) {
         this.sprites[i] = new Sprite2(this);
         // Each sprite gets its own copy because fading rewrites its pixels.
         this.sprites[i].pixels = new int[image.getWidth() * image.getHeight()];
         image.getRGB(this.sprites[i].pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
         this.sprites[i].rising = true;
         this.resetSprite(this.sprites[i]);
      }

   }

   private void resetSprite(Sprite2 sprite) {
      // x falls within a third of a screen width past the right edge; width 240 at camera 1000
      // gives 1240 to 1319.
      sprite.x = Math.abs(this.random.nextInt()) % (this.screenWidth / 3) + this.screenWidth + MapView.getCameraX();
      sprite.y = Math.abs(this.random.nextInt()) % this.screenHeight;
      sprite.alpha = 255;
      // Speed 0 to 2, where 0 leaves the sprite in place. A fadeStep of 1 or 2 takes 255 or 128
      // updates to fade out from 255.
      sprite.speed = Math.abs(this.random.nextInt()) % 3;
      sprite.fadeStep = Math.abs(this.random.nextInt()) % 2 + 1;
   }

   public final void updateSprites() {
      for(int i = 0; i < this.sprites.length; ++i) {
         if(this.sprites[i].rising) {
            this.sprites[i].x -= this.sprites[i].speed;
         } else {
            this.sprites[i].x += this.sprites[i].speed;
         }

         Sprite2 sprite = this.sprites[i];
         sprite.alpha -= sprite.fadeStep;

         // apply the current alpha to every non-transparent pixel
         for(int j = 0; j < sprite.pixels.length; ++j) {
            // Fully transparent pixels are left as they are; at alpha exactly 0 no write happens,
            // and the sprite is reset below.
            if((sprite.pixels[j] >> 24 & 16777215) != 0 && sprite.alpha != 0) {
               sprite.pixels[j] = sprite.alpha << 24 | sprite.pixels[j] & 16777215;
            }
         }

         // The sprite respawns once it is more than its own width past either screen edge or its
         // alpha reaches 0. Its pixels keep the last written alpha until the next update rewrites
         // them.
         if(MapView.toScreenX(this.sprites[i].x) + this.spriteWidth < 0 || MapView.toScreenX(this.sprites[i].x) - this.spriteWidth > this.screenWidth || this.sprites[i].alpha <= 0) {
            this.resetSprite(this.sprites[i]);
         }
      }

   }
}
