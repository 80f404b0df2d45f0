/*
 * Shared helpers: image loading that logs and returns null on failure, box overlap, in-place
 * sprite ordering, and random ints from one generator.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

   private static Random random = new Random();

   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (Exception e) {
         System.out.println("load image fail: " + path);
         return null;
      }
   }

   public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // Strict tests, so edge-touching boxes miss: x1=0, w1=10 and x2=10 do not overlap.
      return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
   }

   // orders the sprites by their top, so that the lower ones are painted last
   public static void sort(Vector sprites, int lo, int hi) {
      // Insertion sort over lo..hi inclusive; equal tops keep their order.
      for (int i = lo + 1; i <= hi; i++) {
         Sprite sprite = (Sprite) sprites.elementAt(i);
         int j = i - 1;
         while (j >= lo && ((Sprite) sprites.elementAt(j)).getTop() > sprite.getTop()) {
            sprites.setElementAt(sprites.elementAt(j), j + 1);
            j--;
         }
         sprites.setElementAt(sprite, j + 1);
      }
   }

   public static int randomInt(int n) {
      // Gives 0..n-1; n of 0 throws on the remainder.
      return Math.abs(random.nextInt() % n);
   }

   public static int randomBetween(int a, int b) {
      if (b <= a) {
         return a;
      }
      // Result runs from a to b-1.
      return a + randomInt(b - a);
   }
}
