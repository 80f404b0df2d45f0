/*
 * Animated game object: tiles[mode][frame] lists image parts drawn around the sprite's point,
 * mirrored when facing left. setState picks the animation, updateFrame steps it and flags a wrap,
 * and the box for overlap tests and paint order comes from posX, posY and width and height, which
 * start at the size of the first frame's first part. An inactive sprite neither paints nor
 * collides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

   // centre x; the box reaches from posY + 12 - height down to posY + 12
   public int posX;
   public int posY;
   public int width;
   public int height;
   public boolean facingLeft;
   public boolean active = true;
   public int type;
   public int[] targetBox;
   public int[] hitBox;
   public int defaultWidth;
   public int defaultHeight;

   private MapBase data;
   private int health;
   private byte mode;
   private int frame;
   private boolean animationDone;

   public Sprite(MapBase data) {
      this.setSprite(data);
   }

   public final void setSprite(MapBase data) {
      this.data = data;
      this.mode = 0;
      this.frame = 0;
      this.animationDone = false;
      // Needs at least one part in the first frame of animation 0; its image sets the default box
      // size.
      Image image = data.images[data.tiles[0][0][0][0]];
      this.defaultWidth = image.getWidth();
      this.defaultHeight = image.getHeight();
      this.width = this.defaultWidth;
      this.height = this.defaultHeight;
   }

   public final void setWidth(int width) {
      this.width = width;
   }

   public final void setHeight(int height) {
      this.height = height;
   }

   public final int getHealth() {
      return this.health;
   }

   public final void setHealth(int health) {
      this.health = health;
   }

   public final void applyDamage(int damage) {
      this.health -= damage;
   }

   // plays that animation, from its first frame when it changes
   public final void setState(byte mode) {
      // Setting the same mode again keeps the current frame, so this can be called on every
      // update.
      if (this.mode != mode) {
         this.mode = mode;
         this.frame = 0;
         this.animationDone = false;
      }
   }

   public final byte getMode() {
      return this.mode;
   }

   public final void updateFrame() {
      // With four frames it shows 0, 1, 2, 3, then the fourth call wraps to 0 and sets
      // animationDone, which stays true until the mode changes or setSprite runs.
      if (++this.frame >= this.data.tiles[this.mode].length) {
         this.frame = 0;
         this.animationDone = true;
      }
   }

   public final boolean isAnimationDone() {
      return this.animationDone;
   }

   public final int getLeft() {
      // Width 20 at posX 100 gives left 90; width 21 also gives 90, since the halving rounds
      // toward zero.
      return this.posX - this.width / 2;
   }

   public final int getTop() {
      // posY 50 and height 30 give top 32, so the box runs down to 62.
      return this.posY + 12 - this.height;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final boolean intersects(int x, int y, int w, int h) {
      return ImageLoader.intersects(this.getLeft(), this.getTop(), this.width, this.height, x, y, w, h);
   }

   public final boolean collidesWith(Sprite other) {
      // A hit needs both sprites active.
      return this.active && other.active && this.intersects(other.getLeft(), other.getTop(), other.width, other.height);
   }

   public void paint(Graphics g) {
      if (!this.active) {
         return;
      }
      short[][] parts = this.data.tiles[this.mode][this.frame];
      for (int i = 0; i < parts.length; i++) {
         Image image = this.data.images[parts[i][0]];
         // Facing left negates the x offset so parts mirror around the point; y offsets are kept.
         int x = MapView.toScreenX(this.posX) + (this.facingLeft ? -parts[i][1] : parts[i][1]);
         int y = MapView.toScreenY(this.posY) + parts[i][2];
         // Transform 2 is MIDP's mirror, flipping each part image horizontally about its centre.
         g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), this.facingLeft ? 2 : 0, x, y,
               Graphics.HCENTER | Graphics.VCENTER);
      }
   }
}
