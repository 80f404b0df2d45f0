package unnamed;

public final class SlotItem
   extends Entity {

   public int index;

   public SlotItem(Scene scene) {
      super(scene);
      this.setWidth(defaultWidth);
      this.setHeight(this.defaultHeight);
      this.enabled = false;
   }

   public final int getRightBound() {
      return this.position + 12 + 64;
   }

   public final int getLowerBound() {
      return this.position + 12 + 40;
   }

}
