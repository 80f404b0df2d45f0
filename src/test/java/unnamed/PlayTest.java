/*
 * Plays the game from its start through one level and back to the menu, checking movement,
 * shooting, melee, zombies, exits, the in-game menu, saving and death. The tests run in name order
 * on one running game, each using the state the last one left; e.g. f_ saves level 1, and h_
 * reloads it after a simulated restart. Its static helpers read the player, the zombie array and
 * map objects, wait for loading and continue a save, and FullGameTest and PurchaseTest use them as
 * well.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3 to 7: the intro, a level played, the in-game menu, death, save and continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

   /**
    * Runs once for the class, so every test shares the same running game, which starts at the main
    * menu.
    */
   @BeforeClass
   public static void startMidlet() {
      Game.start();
      Game.toMenu();
   }

   static Object player() {
      return Game.call("MainMenuScreen", "getPlayer");
   }

   static Object[] zombies() {
      return (Object[]) Game.get("MainMenuScreen", "zombies");
   }

   /**
    * Waits for the game screen, then polls loading every 25 ms for up to 5 s (200 polls) and adds
    * 200 ms more.
    */
   static void waitLoaded() {
      Game.waitFor("MainMenuScreen");
      for (int i = 0; i < 200 && ((Boolean) Game.get("MainMenuScreen", "loading")).booleanValue(); i++) {
         Game.sleep(25);
      }
      Game.sleep(200);
   }

   /** Main menu: down to Continue, chosen, the saved level loaded. */
   static void continueGame() {
      // Expects the main menu with Continue enabled. DOWN is pressed until item 1 is selected, at
      // most 7 times, and LEFT_SOFT chooses it.
      for (int i = 0; i < 7 && Game.num(Game.screen(), "selectedItem") != 1; i++) {
         Game.press(Game.DOWN);
      }
      Game.press(Game.LEFT_SOFT);
      waitLoaded();
   }

   /** One zombie that bullets hit (not a dog) stays, just in front of the player. */
   static Object zombieInFront(int distance) {
      // Keeps the first zombie whose state is not 2, the dog state, and switches every other
      // zombie off. The kept one is placed at the player's height, distance pixels away, with the
      // player facing it; a negative distance means to the left.
      Object zombie = null;
      Object[] zombies = zombies();
      for (int i = 0; i < zombies.length; i++) {
         if (zombie == null && ((Byte) Game.call(zombies[i], "getState")).byteValue() != 2) {
            zombie = zombies[i];
         } else {
            Game.set(zombies[i], "active", Boolean.FALSE);
         }
      }
      Object player = player();
      Game.set(player, "facingLeft", Boolean.valueOf(distance < 0));
      Game.set(zombie, "posY", Game.get(player, "posY"));
      Game.set(zombie, "posX", Integer.valueOf(Game.num(player, "posX") + distance));
      return zombie;
   }

   @Test
   public void a_startGamePlaysTheIntroThenLevelZero() {
      // LEFT_SOFT on item 0 starts a new game. The intro CgScreen takes four FIRE presses, then
      // level 0 opens with its help shown; FIRE opens the story and FIRE again closes it.
      Game.press(Game.LEFT_SOFT);
      Game.waitFor("CgScreen");
      for (int i = 0; i < 4; i++) {
         Game.press(Game.FIRE);
      }
      waitLoaded();
      assertEquals(0, Game.num("MainMenuScreen", "currentLevel"));
      assertEquals(Boolean.TRUE, Game.get("MainMenuScreen", "helpVisible"));
      Game.press(Game.FIRE);
      assertEquals(Boolean.TRUE, Game.get("MainMenuScreen", "storyShown"));
      Game.press(Game.FIRE);
      assertEquals(Boolean.FALSE, Game.get("MainMenuScreen", "storyShown"));
      assertEquals(7, zombies().length);
   }

   @Test
   public void b_arrowsMoveAndWallsStopThePlayer() {
      Object player = player();
      int x = Game.num(player, "posX");
      // Holding RIGHT for 300 ms moves the player, and holding UP for 2.5 s reaches the wall row,
      // which keeps posY at 24 or more. RIGHT still moves the player along that row, and DOWN then
      // moves back off it.
      Game.hold(Game.RIGHT, 300);
      assertTrue(Game.num(player, "posX") > x);
      Game.hold(Game.UP, 2500);
      assertTrue("the wall row stops the player before the map's edge", Game.num(player, "posY") >= 24);
      x = Game.num(player, "posX");
      Game.hold(Game.RIGHT, 600);
      assertTrue("along the wall row the player walks on", Game.num(player, "posX") > x);
      Game.hold(Game.DOWN, 1500);
   }

   @Test
   public void c_bulletsKillAZombieAndTheScoreRises() {
      // The zombie 70 px ahead is shot up to 8 times, 200 ms apart, until one kill counts; a kill
      // adds 10 to the score.
      Object zombie = zombieInFront(70);
      int score = Game.num("MainMenuScreen", "score");
      int kills = Game.num("Zombie", "totalKills");
      for (int i = 0; i < 8 && Game.num("Zombie", "totalKills") == kills; i++) {
         Game.press(Game.FIRE);
         Game.sleep(200);
      }
      Game.sleep(500);
      assertEquals(kills + 1, Game.num("Zombie", "totalKills"));
      assertEquals(score + 10, Game.num("MainMenuScreen", "score"));
   }

   @Test
   public void d_keyOneSwitchesTheWeaponAndKeyThreeSwingsTheMelee() {
      Object player = player();
      // Adding gun 1 selects it, and key 1 switches between guns 0 and 1.
      Game.call(player, "addWeapon", Integer.valueOf(1));
      assertEquals(1, ((Integer) Game.call(player, "getStateIndex")).intValue());
      Game.press('1');
      assertEquals(0, ((Integer) Game.call(player, "getStateIndex")).intValue());
      Game.press('1');
      assertEquals(1, ((Integer) Game.call(player, "getStateIndex")).intValue());
      Game.press('1');
      // For the melee check all zombies are off, and the player stands 40 px left of wall type 28,
      // on its row and facing right. Key 3 swings, and 800 ms later the wall is gone from MapView.
      Object wall = mapObject(28);
      for (int k = 0; k < zombies().length; k++) {
         Game.set(zombies()[k], "active", Boolean.FALSE);
      }
      Game.set(player, "facingLeft", Boolean.FALSE);
      Game.set(player, "posY", Game.get(wall, "posY"));
      Game.set(player, "posX", Integer.valueOf(Game.num(wall, "posX") - 40));
      Game.press('3');
      Game.sleep(800);
      assertNull("the melee broke the wall", mapObject(28));
   }

   static Object mapObject(int type) {
      // Scans MapView's objects in index order and returns the first whose type field matches, or
      // null when none does, e.g. after a pickup removed it. The count is read again on each pass.
      for (int i = 0; i < ((Integer) Game.call("MapView", "getObjectCount")).intValue(); i++) {
         Object object = Game.call("MapView", "getObject", Integer.valueOf(i));
         if (Game.num(object, "type") == type) {
            return object;
         }
      }
      return null;
   }

   /**
    * Runs before e_idleZombies by name order. The zombie is placed 10 px ahead and switched on
    * with 100 health, and within 3 s it must cost the player health.
    */
   @Test
   public void e_aZombieNextToThePlayerHurtsIt() {
      Object player = player();
      Game.call(player, "setHealth", Integer.valueOf(200));
      Object zombie = zombieInFront(10);
      Game.set(zombie, "active", Boolean.TRUE);
      Game.call(zombie, "setHealth", Integer.valueOf(100));
      Game.sleep(3000);
      assertTrue(((Integer) Game.call(player, "getHealth")).intValue() < 200);
   }

   @Test
   public void e_idleZombiesWanderInsideTheView() {
      Object player = player();
      // Putting the player 60 px before the map's right end moves the camera. It is polled every
      // 200 ms, up to 50 times, until two reads agree, and it must end beyond 300.
      Game.set(player, "posX", Integer.valueOf(Game.num("MapView", "mapPixelWidth") - 60));
      int cameraX = -1;
      for (int i = 0; i < 50 && cameraX != Game.num("MapView", "cameraX"); i++) {
         cameraX = Game.num("MapView", "cameraX");
         Game.sleep(200);
      }
      assertTrue("the camera has moved right", cameraX > 300);
      Object zombie = zombieInFront(-140);
      Game.set(zombie, "active", Boolean.TRUE);
      int viewWidth = Game.num("MapView", "viewWidth");
      boolean leftEdgeOnly = true;
      // Each round resets aimX to the view's left edge and lastDecisionTime to 0, after which a
      // new aim is expected within 100 ms. Every aim must lie between cameraX and cameraX +
      // viewWidth, and the loop ends at the first aim away from the left edge.
      for (int i = 0; i < 100 && leftEdgeOnly; i++) {
         Game.set(zombie, "aimX", Integer.valueOf(cameraX));
         Game.set(zombie, "lastDecisionTime", Long.valueOf(0));
         Game.sleep(100);
         int aimX = Game.num(zombie, "aimX");
         assertTrue("aim " + aimX + " in view from " + cameraX, aimX >= cameraX && aimX <= cameraX + viewWidth);
         leftEdgeOnly = aimX == cameraX;
      }
      assertFalse("idle zombies aim across the view, not only at its left edge", leftEdgeOnly);
      Game.set(zombie, "active", Boolean.FALSE);
   }

   @Test
   public void f_theExitOpensOnlyOnceTheQuotaIsDoneAndSaves() {
      // Level 0's quota is 21. With 20 kills the player on the exit stays on level 0; at 21 the
      // exit loads level 1 and saves it, the save that h_ reads.
      Object exit = mapObject(3);
      Object player = player();
      Game.set("Zombie", "totalKills", Integer.valueOf(20));
      Game.set(player, "posX", Game.get(exit, "posX"));
      Game.set(player, "posY", Game.get(exit, "posY"));
      Game.sleep(300);
      assertEquals("20 of 21 kills: the exit stays shut", 0, Game.num("MainMenuScreen", "currentLevel"));
      Game.set("Zombie", "totalKills", Integer.valueOf(21));
      Game.sleep(300);
      waitLoaded();
      assertEquals(1, Game.num("MainMenuScreen", "currentLevel"));
      Game.press(Game.FIRE);
   }

   @Test
   public void g_inGameMenuTogglesSoundShowsHelpAndQuitSaves() {
      // LEFT_SOFT opens the in-game menu, and item 1 toggles sound on and then off, each change
      // awaited up to 2 s. Item 2 shows help, which DOWN scrolls and RIGHT_SOFT closes. Item 3
      // asks to quit: RIGHT_SOFT cancels, then FIRE and LEFT_SOFT confirm and return to the main
      // menu.
      Game.press(Game.LEFT_SOFT);
      assertEquals(Boolean.TRUE, Game.get("MainMenuScreen", "menuVisible"));
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      Game.until("midlet.TheRoad", "soundEnabled", Boolean.TRUE, 2000);
      Game.press(Game.FIRE);
      Game.until("midlet.TheRoad", "soundEnabled", Boolean.FALSE, 2000);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals(Boolean.TRUE, Game.get("MainMenuScreen", "helpVisible"));
      Game.press(Game.DOWN);
      assertEquals(1, Game.num(Game.screen(), "helpScroll"));
      Game.press(Game.RIGHT_SOFT);
      assertEquals(Boolean.FALSE, Game.get("MainMenuScreen", "helpVisible"));
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals(Boolean.TRUE, Game.get(Game.screen(), "quitDialog"));
      Game.press(Game.RIGHT_SOFT);
      assertEquals(Boolean.FALSE, Game.get(Game.screen(), "quitDialog"));
      Game.press(Game.FIRE);
      Game.press(Game.LEFT_SOFT);
      Game.waitFor("MainMenuScreen2");
   }

   @Test
   public void h_continueAfterARestartLoadsTheSavedLevel() {
      // what a new start of the MIDlet holds before it reads the save
      Game.set("MainMenuScreen", "currentLevel", Integer.valueOf(0));
      Game.set("midlet.TheRoad", "gameRunning", Boolean.FALSE);
      Game.set("midlet.TheRoad", "instance", Game.get("midlet.TheRoad", "instance"));
      // showMenu reads the save, setting gameRunning and restoring the level 1 that f_ saved;
      // Continue then loads level 1 with its quota of 43.
      Game.call("midlet.TheRoad", "showMenu");
      assertEquals(Boolean.TRUE, Game.get("midlet.TheRoad", "gameRunning"));
      assertEquals(1, Game.num("MainMenuScreen", "currentLevel"));
      Game.press(Game.DOWN);
      Game.press(Game.LEFT_SOFT);
      waitLoaded();
      assertEquals(1, Game.num("MainMenuScreen", "currentLevel"));
      assertEquals(43, ((Integer) Game.call("Zombie", "getQuota")).intValue());
      Game.press(Game.FIRE);
   }

   @Test
   public void i_theKeyDropsFromTheLastZombiesAndPickingItUpOpensTheExit() {
      // With kills at 41, shots at a zombie 70 px to the left (up to 8, 200 ms apart) go on until
      // taskState leaves 0; the key, type 4, drops and taskState is 1. Standing on the key runs
      // MapObject.update's branch for type 4, which sets taskState to 2.
      Game.set("Zombie", "totalKills", Integer.valueOf(43));
      assertEquals("level 1 has a task: kills alone do not open the exit", Boolean.FALSE, Game.call("Zombie", "isTaskFinished"));
      Game.set("Zombie", "totalKills", Integer.valueOf(41));
      Object zombie = zombieInFront(-70);
      Game.set(zombie, "active", Boolean.TRUE);
      for (int i = 0; i < 8 && Game.num("Zombie", "taskState") == 0; i++) {
         Game.press(Game.FIRE);
         Game.sleep(200);
      }
      Object key = mapObject(4);
      assertNotNull("the key dropped", key);
      assertEquals(1, Game.num("Zombie", "taskState"));
      Game.set(player(), "posX", Game.get(key, "posX"));
      Game.set(player(), "posY", Game.get(key, "posY"));
      Game.sleep(300);
      assertEquals(2, Game.num("Zombie", "taskState"));
      assertEquals(Boolean.TRUE, Game.call("Zombie", "isTaskFinished"));
   }

   @Test
   public void j_eachDeathOffersAReviveAndDecliningFadesToTheMenu() {
      // Both deaths must show the revive offer for at least 500 ms, and RIGHT_SOFT declines it and
      // returns to the main menu. After the first death, continueGame reloads the saved level for
      // the second.
      for (int death = 1; death <= 2; death++) {
         Game.call(player(), "setHealth", Integer.valueOf(0));
         Game.waitFor("RockPaperScissorsScreen");
         Game.sleep(500);
         assertEquals("the offer stays up on death " + death, "RockPaperScissorsScreen", Game.screenName());
         Game.press(Game.RIGHT_SOFT);
         Game.waitFor("MainMenuScreen2");
         if (death == 1) {
            continueGame();
         }
      }
   }
}
