/*
 * Holds images and per-animation frame layouts that ResourceLoader fills from the named file; a
 * failed load is logged and leaves the fields unset.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class MapBase {

   public Image[] images;
   // [animation][frame][part] = {image index, x offset, y offset}
   public short[][][][] tiles;
   public byte typeId;

   public MapBase(String fileName) {
      this.load(fileName);
   }

   void load(String fileName) {
      try {
         ResourceLoader.loadAssets(this, fileName);
      } catch (Exception e) {
         System.out.println(fileName + " load fail");
      }
   }
}
