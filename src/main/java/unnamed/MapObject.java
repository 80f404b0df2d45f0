/*
 * Items on the tile map that animate on every update and act once the player overlaps them. Types
 * 12 and 13 give melee weapons 8 and 9, and types 4 and 25 set the shared Zombie.taskState to 2.
 * Each of these four then deactivates itself and leaves MapView, while any other type only
 * animates.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapObject extends Sprite {

   public MapObject(TileMap map, byte type, int x, int y) {
      super(map);
      this.type = type;
      this.posX = x;
      this.posY = y;
      this.setState(type);
      // The first image of the type's tile entry sets the object's width and height.
      Image art = map.images[map.tiles[type][0][0][0]];
      this.setWidth(art.getWidth());
      this.setHeight(art.getHeight());
   }

   public final void update(Player player, Zombie[] zombies) {
      this.updateFrame();
      if (!this.collidesWith(player)) {
         return;
      }
      switch (this.type) {
         case 12:
            player.addMeleeWeapon(8);
            this.destroy();
            break;
         case 13:
            player.addMeleeWeapon(9);
            this.destroy();
            break;
         case 4:
         case 25:
            Zombie.taskState = 2;
            this.destroy();
            break;
         default:
            break;
      }
   }

   public final void destroy() {
      this.active = false;
      MapView.removeObject(this);
   }

   // exits, dropped weapons and task items are pointed at
   public static boolean hasHint(int type) {
      return type == 3 || type == 26 || type == 12 || type == 13 || type == 4 || type == 25;
   }
}
