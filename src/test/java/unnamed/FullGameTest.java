/*
 * Drives the running game through the Game helper to check the shop, the later levels, the boss,
 * the ending and survival. The tests run in name order, and each one starts where the previous one
 * stopped. b_ shops in the level 1 that a_ continued, and bb_ plays in that same level. d_ leaves
 * the player on level 11 for e_, and f_ starts survival from the menu that e_ ends on. State is
 * shared through game fields set by class name, and PlayTest supplies the player, zombie and
 * map-object lookups.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 9 to 11: the shop, levels 3 to 11 with the boss and the ending, survival mode. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FullGameTest {

   /**
    * Runs once for the class, so every test works on the same running game.
    */
   @BeforeClass
   public static void startMidlet() {
      Game.start();
      Game.toMenu();
   }

   /**
    * Reads an int array field of the given object; the cast fails with ClassCastException if the
    * field holds anything else.
    */
   static int[] ints(Object target, String name) {
      return (int[]) Game.get(target, name);
   }

   /** Continue from a save at that level (the full version is the test's own setting). */
   static void continueAt(int level) {
      // Writing the level and saving makes the menu's Continue load that level; the assertion
      // confirms the load kept it.
      Game.set("MainMenuScreen", "currentLevel", Integer.valueOf(level));
      Game.call("midlet.TheRoad", "saveGame");
      Game.call("midlet.TheRoad", "showMenu");
      PlayTest.continueGame();
      assertEquals(level, Game.num("MainMenuScreen", "currentLevel"));
      Game.set("MainMenuScreen", "storyShown", Boolean.FALSE);
   }

   /**
    * Putting the player on the object's coordinates and waiting 300 ms gives the game loop, at
    * about 58 ms a frame, some five frames to register the overlap.
    */
   static void touch(Object object) {
      Game.set(PlayTest.player(), "posX", Game.get(object, "posX"));
      Game.set(PlayTest.player(), "posY", Game.get(object, "posY"));
      Game.sleep(300);
   }

   @Test
   public void a_theTrialShowsItsMessageInsteadOfTheShop() {
      // Without debugMode, which the purchase tests see turn true once the full version is bought,
      // key 9 shows the trial message on the game screen instead of opening the shop; FIRE
      // dismisses it.
      continueAt(1);
      Game.press('9');
      assertEquals(Boolean.TRUE, Game.get("MainMenuScreen", "trialVisible"));
      assertEquals("MainMenuScreen", Game.screenName());
      Game.press(Game.FIRE);
      assertEquals(Boolean.FALSE, Game.get("MainMenuScreen", "trialVisible"));
   }

   @Test
   public void b_theShopSellsEachItemForPointsAndPlayGoesOn() {
      // With debugMode on, key 9 opens the shop.
      Game.set("midlet.TheRoad", "debugMode", Boolean.TRUE);
      Object player = PlayTest.player();
      // At 200 points, choosing the second item opens the info panel instead of buying; RIGHT_SOFT
      // closes it again and UP returns to item 0.
      Game.set("MainMenuScreen", "stage", Integer.valueOf(200));
      Game.press('9');
      Game.waitFor("ShopScreen");
      Object shop = Game.screen();
      Game.press(Game.RIGHT_SOFT);
      assertEquals(Boolean.FALSE, Game.get(shop, "showInfo"));
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals("250 points are too few for the aspirin's neighbour: the SMS offer", Boolean.TRUE, Game.get(shop, "showInfo"));
      Game.press(Game.RIGHT_SOFT);
      Game.press(Game.UP);
      // 100000 points cover every item, so each of the 15 rows can be bought in turn.
      Game.set("MainMenuScreen", "stage", Integer.valueOf(100000));
      int[] heal = {100, 150, 200};
      // kind says what each item changes: 0 health, 1 a gun (checked as the state index), 2 that
      // gun's ammo, 3 the melee weapon. what holds the gun index or melee id, and cost[g] is gun
      // g's ammo after buying it and the gain from its ammo; e.g. item 3 gives gun 1 with 30
      // rounds and item 4 adds 30 more.
      int[] kind = {0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 3, 3, 3, 3};
      int[] what = {0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 6, 7, 9, 8};
      int[] cost = {0, 30, 7, 12, 7, 5, 5, 5, 5, 5};
      for (int i = 0; i < 15; i++) {
         // Health drops to 10 before each round so heal items show their gain capped at 200: item
         // 0 gives 110, while item 2 would give 210 and stays at 200.
         Game.call(player, "setHealth", Integer.valueOf(10));
         int points = Game.num("MainMenuScreen", "stage");
         // Ammo before the purchase, the base that kind 2 items are checked against.
         int ammo = ints(player, "stateData")[1];
         assertEquals(i, Game.num(shop, "selectedIndex"));
         // The first FIRE asks for confirmation and the second buys; the points then fall by the
         // price in column 1 of ShopScreen.items.
         Game.press(Game.FIRE);
         assertEquals(Boolean.TRUE, Game.get(shop, "confirmingPurchase"));
         Game.press(Game.FIRE);
         String[] item = ((String[][]) Game.get("ShopScreen", "items"))[i];
         assertEquals(points - Integer.parseInt(item[1]), Game.num("MainMenuScreen", "stage"));
         switch (kind[i]) {
            case 0:
               assertEquals(Math.min(200, 10 + heal[i]), ((Integer) Game.call(player, "getHealth")).intValue());
               break;
            case 1:
               assertEquals(what[i], ((Integer) Game.call(player, "getStateIndex")).intValue());
               assertEquals(cost[what[i]], ints(player, "stateData")[1]);
               break;
            case 2:
               assertEquals(ammo + cost[what[i]], ints(player, "stateData")[1]);
               break;
            default:
               assertEquals(what[i], ints(player, "meleeData")[0]);
         }
         // After '5' and DOWN, the next round's first assertion requires selectedIndex to be i +
         // 1.
         Game.press('5');
         Game.press(Game.DOWN);
      }
      // With the cursor on the last row, that row's bottom edge, listTop + (cursorRow + 1) *
      // rowHeight, must be at most descriptionTop.
      assertTrue("the last item's row stays above the description bar", Game.num(shop, "listTop")
            + (Game.num(shop, "cursorRow") + 1) * Game.num(shop, "rowHeight") <= Game.num(shop, "descriptionTop"));
      Game.call(player, "setHealth", Integer.valueOf(200));
      Game.press(Game.RIGHT_SOFT);
      Game.waitFor("MainMenuScreen");
      // Leaving the shop returns to the same Player object, so the last item bought, melee weapon
      // 8 from row 14, is still held and the level is still 1.
      assertSame("the same level goes on with what was bought", player, PlayTest.player());
      assertEquals(8, ints(player, "meleeData")[0]);
      assertEquals(1, Game.num("MainMenuScreen", "currentLevel"));
   }

   /** A zombie of another width than the wall (a dog, made by the game's own factory) chases the player into it. */
   @Test
   public void bb_aZombieStopsAtEitherSideOfAWall() {
      Object[] zombies = PlayTest.zombies();
      Object dog = null;
      // All zombies are switched off so that only the dog chosen below moves.
      for (int i = 0; i < zombies.length; i++) {
         Game.set(zombies[i], "active", Boolean.FALSE);
      }
      // level 1 spawns 43 zombies, 4 of them dogs: 40 picks hold one
      for (int i = 0; i < 40 && dog == null; i++) {
         // Picks past the array's end come from Zombie.create. State 2 marks a dog, which is
         // written into slot i % zombies.length; e.g. pick 10 with 7 zombies lands in slot 3.
         Object zombie = i < zombies.length ? zombies[i] : Game.call("Zombie", "create");
         if (((Byte) Game.call(zombie, "getState")).byteValue() == 2) {
            dog = zombie;
            zombies[i % zombies.length] = dog;
         }
      }
      // Wall type 28; its right edge is its left edge plus its width.
      Object wall = PlayTest.mapObject(28);
      int wallLeft = ((Integer) Game.call(wall, "getLeft")).intValue();
      int wallRight = wallLeft + Game.num(wall, "width");
      Object player = PlayTest.player();
      // Large health keeps the dog's attacks from ending the test.
      Game.call(player, "setHealth", Integer.valueOf(100000));
      for (int side = -1; side <= 1; side += 2) {
         Game.set(player, "posY", Game.get(wall, "posY"));
         Game.set(dog, "posY", Game.get(wall, "posY"));
         // side -1 puts the player 20 px right of the wall and the dog 30 px left of it, so the
         // dog walks right into the wall's left side. side 1 mirrors this with the player 36 px
         // left and the dog 40 px right.
         Game.set(player, "posX", Integer.valueOf(side < 0 ? wallRight + 20 : wallLeft - 36));
         Game.set(dog, "posX", Integer.valueOf(side < 0 ? wallLeft - 30 : wallRight + 40));
         Game.set(dog, "active", Boolean.TRUE);
         // Three seconds let the dog reach the wall before sampling starts.
         Game.sleep(3000);
         int edge = side < 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
         // Ten samples 50 ms apart. For side -1 the smallest right edge is kept, for side 1 the
         // largest left edge, so equality means no sample stopped short of the wall and at least
         // one touched it exactly.
         for (int i = 0; i < 10; i++) {
            int left = ((Integer) Game.call(dog, "getLeft")).intValue();
            edge = side < 0 ? Math.min(edge, left + Game.num(dog, "width")) : Math.max(edge, left);
            Game.sleep(50);
         }
         assertEquals(side < 0 ? "walking right, it stops at the wall's left side" : "walking left, at its right side",
               side < 0 ? wallLeft : wallRight, edge);
      }
      // The dog is switched off so it does not follow the player into the next test.
      Game.set(dog, "active", Boolean.FALSE);
   }

   @Test
   public void c_levelsThreeToNineLoadWithTheirZombiesAndExits() {
      // Each level from 3 to 9 must load 7 zombies and its exit: type 3, except on level 9 where
      // it is type 26.
      for (int level = 3; level <= 9; level++) {
         continueAt(level);
         assertEquals(7, PlayTest.zombies().length);
         assertNotNull(PlayTest.mapObject(level == 9 ? 26 : 3));
         // The expected quota is the sum of the level's 9 entries in Zombie.normalQuota.
         int quota = 0;
         for (int t = 0; t < 9; t++) {
            quota += ((int[][]) Game.get("Zombie", "normalQuota"))[level][t];
         }
         assertEquals(quota, ((Integer) Game.call("Zombie", "getQuota")).intValue());
      }
      // what a dying Saw or Sickle zombie drops, picked up where the player stands
      Object player = PlayTest.player();
      Game.set("MainMenuScreen", "storyShown", Boolean.FALSE);
      for (int drop = 12; drop <= 13; drop++) {
         // Placing the drop on the player lets MapObject.update see the overlap. The object is
         // destroyed, and the player's melee id becomes 8 for type 12 or 9 for type 13.
         Game.call("MapView", "addObject", Byte.valueOf((byte) drop), Game.get(player, "posX"), Game.get(player, "posY"));
         Game.sleep(300);
         assertNull(PlayTest.mapObject(drop));
         assertEquals(drop == 12 ? 8 : 9, ints(player, "meleeData")[0]);
      }
   }

   @Test
   public void d_theBossAttacksByItsScriptAndItsDeathOpensTheExit() {
      // Level 10 holds only the boss, state 8 with 8000 health.
      continueAt(10);
      Object[] zombies = PlayTest.zombies();
      assertEquals(1, zombies.length);
      Object boss = zombies[0];
      assertEquals(8, ((Byte) Game.call(boss, "getState")).byteValue());
      assertEquals(8000, ((Integer) Game.call(boss, "getHealth")).intValue());
      Game.call(PlayTest.player(), "setHealth", Integer.valueOf(100000));
      Set<Object> modes = new HashSet<Object>();
      // Samples the boss's mode every 25 ms, at most 2400 times (about a minute), until it shows
      // mode 3 or 4, the modes the assertion calls charging or leaping.
      for (int i = 0; i < 2400 && !(modes.contains(Byte.valueOf((byte) 3)) || modes.contains(Byte.valueOf((byte) 4))); i++) {
         modes.add(Game.call(boss, "getMode"));
         Game.sleep(25);
      }
      assertTrue("the boss charges or leaps: " + modes, modes.contains(Byte.valueOf((byte) 3)) || modes.contains(Byte.valueOf((byte) 4)));
      // While the boss lives, the level's task stays unfinished.
      assertEquals(Boolean.FALSE, Game.call("Zombie", "isTaskFinished"));
      // Waits up to 4 s for the boss to be active before it is hurt.
      for (int i = 0; i < 400 && !Boolean.TRUE.equals(Game.get(boss, "active")); i++) {
         Game.sleep(10);
      }
      // With its health lowered to 40, the damage call on a 5 by 5 rectangle at the boss's
      // top-left corner is expected to kill it within 5 s. That finishes the task and lets the
      // type 3 exit load level 11.
      Game.call(boss, "setHealth", Integer.valueOf(40));
      Game.call("MainMenuScreen", "damageZombiesInRect", Game.call(boss, "getLeft"), Game.call(boss, "getTop"),
            Integer.valueOf(5), Integer.valueOf(5), Integer.valueOf(51));
      Game.until(boss, "dead", Boolean.TRUE, 5000);
      assertEquals(Boolean.TRUE, Game.call("Zombie", "isTaskFinished"));
      touch(PlayTest.mapObject(3));
      PlayTest.waitLoaded();
      assertEquals(11, Game.num("MainMenuScreen", "currentLevel"));
   }

   @Test
   public void e_theEscapeNeedsTheFuelCanThenEndsTheGameAndUnlocksSurvival() {
      Game.set("MainMenuScreen", "storyShown", Boolean.FALSE);
      // Level 11, left by d_, holds 10 zombies.
      assertEquals(10, PlayTest.zombies().length);
      Game.call(PlayTest.player(), "setHealth", Integer.valueOf(100000));
      // Touching the type 26 exit first leaves the level unchanged. Touching type 25 runs
      // MapObject.update's task branch and sets taskState to 2, after which the exit leads to the
      // ending.
      touch(PlayTest.mapObject(26));
      assertEquals("without the fuel can the exit stays shut", 11, Game.num("MainMenuScreen", "currentLevel"));
      touch(PlayTest.mapObject(25));
      assertEquals(2, Game.num("Zombie", "taskState"));
      touch(PlayTest.mapObject(26));
      Game.waitFor("EndingScreen");
      // Reaching the ending sets MainMenuScreen2.purchased. Clearing it and loading the save shows
      // the value was stored, and the saved level is back at 0.
      assertEquals(Boolean.TRUE, Game.get("MainMenuScreen2", "purchased"));
      Game.set("MainMenuScreen2", "purchased", Boolean.FALSE);
      Game.call("midlet.TheRoad", "loadGame");
      assertEquals("survival is unlocked in the save", Boolean.TRUE, Game.get("MainMenuScreen2", "purchased"));
      assertEquals(0, Game.num("MainMenuScreen", "currentLevel"));
      Game.press(Game.RIGHT_SOFT);
      Game.waitFor("MainMenuScreen2");
      // DOWN is pressed up to 7 times until item 2 is selected, the entry MenuTest c_ sees skipped
      // before the ending.
      for (int i = 0; i < 7 && Game.num(Game.screen(), "selectedItem") != 2; i++) {
         Game.press(Game.DOWN);
      }
      assertEquals("Survival is no longer skipped", 2, Game.num(Game.screen(), "selectedItem"));
   }

   @Test
   public void f_survivalAimsKillsToTheQuotaGoesOnAndEndsOnDeath() {
      // LEFT_SOFT on item 2 starts survival, marked by rewardMode; the test then waits up to 10 s
      // for secretAnimating to end, and survival's first quota is 56.
      Game.press(Game.LEFT_SOFT);
      PlayTest.waitLoaded();
      assertEquals(Boolean.TRUE, Game.get("MainMenuScreen", "rewardMode"));
      Game.until("MainMenuScreen", "secretAnimating", Boolean.FALSE, 10000);
      assertEquals(56, ((Integer) Game.call("Zombie", "getQuota")).intValue());
      // The screen's projectile is the aim, and holding RIGHT moves it right.
      Object aim = Game.get(Game.screen(), "projectile");
      int x = Game.num(aim, "posX");
      Game.hold(Game.RIGHT, 200);
      assertTrue(Game.num(aim, "posX") > x);
      Game.call(PlayTest.player(), "setHealth", Integer.valueOf(100000));
      Object zombie = PlayTest.zombies()[0];
      int kills = Game.num("Zombie", "totalKills");
      // Up to 5 shots, each with the aim on the zombie's position and followed by 400 ms, until
      // one kill is counted.
      for (int i = 0; i < 5 && Game.num("Zombie", "totalKills") == kills; i++) {
         Game.set(aim, "posX", Game.get(zombie, "posX"));
         Game.set(aim, "posY", Game.get(zombie, "posY"));
         Game.press(Game.FIRE);
         Game.sleep(400);
      }
      assertEquals(kills + 1, Game.num("Zombie", "totalKills"));
      // Moving the aim to x 900 pulls the camera right, with up to 4 s for cameraX to pass 700, so
      // the move back to the left end at the next stage can be measured.
      Game.set(aim, "posX", Integer.valueOf(900));
      for (int i = 0; i < 200 && Game.num("MapView", "cameraX") < 700; i++) {
         Game.sleep(20);
      }
      // Setting kills to the quota of 56 completes the stage.
      Game.set("Zombie", "totalKills", Integer.valueOf(56));
      Game.sleep(200);
      assertEquals(Boolean.TRUE, Game.get(Game.screen(), "taskComplete"));
      // the next stage starts at the left end: once it is loaded, the map's buffer starts there with the camera
      final Object map = Game.get(Game.screen(), "map");
      // A one-element array lets the anonymous thread write its result through a final local.
      final int[] gap = {Integer.MIN_VALUE};
      // The watcher waits up to 2 s for loading to start and then to end. It then samples
      // bufferOriginX minus cameraX every 2 ms for 600 ms, keeping the largest gap.
      Thread watch = new Thread() {
         public void run() {
            long end = System.currentTimeMillis() + 2000;
            while (!Boolean.TRUE.equals(Game.get("MainMenuScreen", "loading")) && System.currentTimeMillis() < end) {
               Game.sleep(1);
            }
            while (Boolean.TRUE.equals(Game.get("MainMenuScreen", "loading")) && System.currentTimeMillis() < end) {
               Game.sleep(1);
            }
            for (end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end;) {
               gap[0] = Math.max(gap[0], Game.num(map, "bufferOriginX") - Game.num("MapView", "cameraX"));
               Game.sleep(2);
            }
         }
      };
      // It starts before RIGHT_SOFT so it can see loading begin, and join waits for it before the
      // assertions.
      watch.start();
      Game.press(Game.RIGHT_SOFT);
      PlayTest.waitLoaded();
      try {
         watch.join();
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
      // The gap must have been sampled at least once (so it is above MIN_VALUE) and stay under 24
      // px.
      assertTrue("the buffer lags the camera by " + gap[0], gap[0] > Integer.MIN_VALUE && gap[0] < 24);
      assertEquals(1, Game.num("MainMenuScreen", "rewardStage"));
      assertEquals(127, ((Integer) Game.call("Zombie", "getQuota")).intValue());
      // Zero health ends survival in gameOver within 10 s, and LEFT_SOFT returns to the main menu.
      Game.call(PlayTest.player(), "setHealth", Integer.valueOf(0));
      Game.until(Game.screen(), "gameOver", Boolean.TRUE, 10000);
      Game.press(Game.LEFT_SOFT);
      Game.waitFor("MainMenuScreen2");
   }
}
