/*
 * A sprite that starts inactive at its default size. Its right and lower bounds are position plus
 * 12, plus 64 or 40 respectively.
 */
package unnamed;

public final class SlotItem
   extends Sprite {

   public int index;
   public int damage;
   int position;

   public SlotItem(MapBase scene) {
      super(scene);
      this.setWidth(defaultWidth);
      this.setHeight(this.defaultHeight);
      this.active = false;
   }

   public final int getRightBound() {
      return this.position + 12 + 64;
   }

   public final int getLowerBound() {
      return this.position + 12 + 40;
   }

}
