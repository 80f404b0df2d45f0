/*
 * State for one SpriteField sprite: its own ARGB pixels, position, direction, speed and fade.
 */
package unnamed;

final class Sprite2 {
   int[] pixels;
   boolean rising;
   int speed;
   int x;
   int y;
   int fadeStep;
   int alpha = 255;

   Sprite2(SpriteField field) {
   }
}
