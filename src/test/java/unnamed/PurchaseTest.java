/*
 * Follows the SMS purchases the game offers (the full version, a revive and shop points) through
 * the SMS Connection class, and checks the pack info reader that builds their messages.
 * Connection.setAccepting decides whether sends succeed, and unpaid() turns it off after every
 * test, so each test begins with failing sends. The purchase tests run in name order on one game.
 * a_ reaches level 3 and the menu's purchase dialog, b_ buys the full version from there, and c_
 * and d_ play level 3.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.cldc.sms.Connection;

/** Jobs 8, 6b and 9b: the SMS purchases through the billing stand-in, unpaid and accepted. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {

   /**
    * Runs once for the class, so the tests share the running game.
    */
   @BeforeClass
   public static void startMidlet() {
      Game.start();
      Game.toMenu();
   }

   @After
   public void unpaid() {
      Connection.setAccepting(false);
   }

   @Test
   public void a_levelThreeOpensTheFullVersionDialogAndItsMessageFailsUnpaid() {
      // Level 2 is saved and continued. 21 kills and the player on the exit finish it, which
      // brings up the full-version purchase dialog on the main menu, whose message template holds
      // the code checked below.
      Game.set("MainMenuScreen", "currentLevel", Integer.valueOf(2));
      Game.call("midlet.TheRoad", "saveGame");
      Game.call("midlet.TheRoad", "showMenu");
      Game.press(Game.DOWN);
      Game.press(Game.LEFT_SOFT);
      PlayTest.waitLoaded();
      assertEquals(2, Game.num("MainMenuScreen", "currentLevel"));
      Object exit = PlayTest.mapObject(3);
      Game.set("Zombie", "totalKills", Integer.valueOf(21));
      Game.set(PlayTest.player(), "posX", Game.get(exit, "posX"));
      Game.set(PlayTest.player(), "posY", Game.get(exit, "posY"));
      Game.waitFor("MainMenuScreen2");
      Object menu = Game.screen();
      assertEquals(Boolean.TRUE, Game.get(menu, "showingPurchase"));
      assertTrue(((String) Game.get(menu, "purchaseTemplate")).indexOf("TR101208060008") > 0);
      // LEFT_SOFT sends while sends fail: the status reaches 3 within 5 s with its failure text,
      // and the result closes. Nothing counts as purchased and debugMode stays false, while
      // currentLevel has already moved to 3.
      Game.press(Game.LEFT_SOFT);
      assertEquals(Boolean.TRUE, Game.get(menu, "showingResult"));
      Game.until(Game.get("midlet.TheRoad", "largeImages"), "status", Integer.valueOf(3), 5000);
      assertEquals("发送失败!", Game.call(Game.get("midlet.TheRoad", "largeImages"), "getStatusText"));
      Game.until(menu, "showingResult", Boolean.FALSE, 5000);
      assertEquals(0, Game.num("MainMenuScreen2", "purchaseCount"));
      assertEquals(Boolean.FALSE, Game.get("midlet.TheRoad", "debugMode"));
      assertEquals(3, Game.num("MainMenuScreen", "currentLevel"));
   }

   @Test
   public void b_continueAsksAgainAndAcceptedMessagesOpenTheFullVersion() {
      Object menu = Game.screen();
      // Continue is refused at level 3 until the full version is bought, and RIGHT_SOFT closes the
      // dialog.
      Game.press(Game.LEFT_SOFT);
      assertEquals("Continue at level 3 asks for the full version", Boolean.TRUE, Game.get(menu, "showingPurchase"));
      Game.press(Game.RIGHT_SOFT);
      assertEquals(Boolean.FALSE, Game.get(menu, "showingPurchase"));
      // With sends accepted, two LEFT_SOFT presses reopen the dialog and send the first message,
      // and the dialog returns with purchaseCount 1. The second send sets debugMode, the
      // full-version flag, and goes to the number and code asserted.
      Connection.setAccepting(true);
      Game.press(Game.LEFT_SOFT);
      Game.press(Game.LEFT_SOFT);
      Game.until(menu, "showingPurchase", Boolean.TRUE, 5000);
      assertEquals(1, Game.num("MainMenuScreen2", "purchaseCount"));
      assertEquals(Boolean.FALSE, Game.get("midlet.TheRoad", "debugMode"));
      Game.press(Game.LEFT_SOFT);
      Game.until("midlet.TheRoad", "debugMode", Boolean.TRUE, 5000);
      assertEquals("sms://1066518 TR101208060008", Connection.getLastSent());
      // Clearing debugMode and loading the save brings it back, so the purchase was saved.
      Game.set("midlet.TheRoad", "debugMode", Boolean.FALSE);
      Game.call("midlet.TheRoad", "loadGame");
      assertEquals("the full version is saved", Boolean.TRUE, Game.get("midlet.TheRoad", "debugMode"));
      Game.until(menu, "showingSuccess", Boolean.FALSE, 5000);
   }

   @Test
   public void c_reviveBySmsFailsUnpaidAndRestartsTheLevelOnceAccepted() {
      // Continue now loads level 3, and zero health opens the revive screen. There LEFT_SOFT shows
      // the offer text and a second LEFT_SOFT sends; unpaid, the screen animates and no round is
      // played.
      Game.press(Game.LEFT_SOFT);
      PlayTest.waitLoaded();
      assertEquals(3, Game.num("MainMenuScreen", "currentLevel"));
      Game.press(Game.FIRE);
      Game.call(PlayTest.player(), "setHealth", Integer.valueOf(0));
      Game.waitFor("RockPaperScissorsScreen");
      Object revive = Game.screen();
      Game.press(Game.LEFT_SOFT);
      assertEquals(Boolean.TRUE, Game.get(revive, "showingText"));
      Game.press(Game.LEFT_SOFT);
      Game.until(revive, "animating", Boolean.TRUE, 5000);
      Game.until(revive, "animating", Boolean.FALSE, 5000);
      assertEquals(0, Game.num("RockPaperScissorsScreen", "roundsPlayed"));
      Connection.setAccepting(true);
      // With sends accepted, the first pass waits for the text to close and presses LEFT_SOFT
      // twice, and the second waits for the text again and presses once. The two sends restart
      // level 3 with 200 health.
      for (int i = 0; i < 2; i++) {
         Game.until(revive, "showingText", Boolean.valueOf(i > 0), 5000);
         if (i == 0) {
            Game.press(Game.LEFT_SOFT);
         }
         Game.press(Game.LEFT_SOFT);
         Game.until(revive, "animating", Boolean.FALSE, 5000);
      }
      Game.waitFor("MainMenuScreen");
      PlayTest.waitLoaded();
      assertEquals(3, Game.num("MainMenuScreen", "currentLevel"));
      assertEquals(200, ((Integer) Game.call(PlayTest.player(), "getHealth")).intValue());
      Game.press(Game.FIRE);
   }

   @Test
   public void d_shopPointsBySmsFailUnpaidAndAreAddedOnceAccepted() {
      // With 0 points the shop opens on the SMS offer, and an unpaid send counts nothing. Once
      // accepted, the first send raises purchaseCount to 1 and the offer returns with the points
      // unchanged. The second send adds 4000 points and resets the count, so points take two
      // messages.
      Game.set("MainMenuScreen", "stage", Integer.valueOf(0));
      Game.press('9');
      Game.waitFor("ShopScreen");
      Object shop = Game.screen();
      assertEquals(Boolean.TRUE, Game.get(shop, "showInfo"));
      Game.press(Game.LEFT_SOFT);
      Game.until(shop, "buying", Boolean.FALSE, 5000);
      assertEquals(0, Game.num("ShopScreen", "purchaseCount"));
      Connection.setAccepting(true);
      Game.press(Game.FIRE);
      assertEquals("too few points: the SMS offer", Boolean.TRUE, Game.get(shop, "showInfo"));
      Game.press(Game.LEFT_SOFT);
      Game.until(shop, "showInfo", Boolean.TRUE, 5000);
      assertEquals(1, Game.num("ShopScreen", "purchaseCount"));
      assertEquals(0, Game.num("MainMenuScreen", "stage"));
      Game.press(Game.LEFT_SOFT);
      Game.until(shop, "buying", Boolean.FALSE, 5000);
      assertEquals(4000, Game.num("MainMenuScreen", "stage"));
      assertEquals(0, Game.num("ShopScreen", "purchaseCount"));
   }

   /** getPackInfo with /dcn.bin read from a settings file the test writes. */
   static Object packInfo(String settings, String action, String device, String price) throws Exception {
      File dir = new File("target/dcn-" + settings.hashCode());
      dir.mkdirs();
      FileOutputStream out = new FileOutputStream(new File(dir, "dcn.bin"));
      out.write(settings.getBytes("UTF-8"));
      out.close();
      ClassLoader game = MIDletResourceLoader.classLoader;
      MIDletResourceLoader.classLoader = new URLClassLoader(new URL[] {dir.toURI().toURL()}, null);
      try {
         return Game.call("com.dorrevik.j2me.smspack.util.SMSPackInfoReader", "getPackInfo", "101", "208", action, device, price);
      } finally {
         MIDletResourceLoader.classLoader = game;
      }
   }

   /**
    * A rejected argument surfaces as an AssertionError whose cause carries the reader's message; a
    * call that succeeds yields null.
    */
   static String rejected(String cp, String game, String action, String device, String price) {
      try {
         Game.call("com.dorrevik.j2me.smspack.util.SMSPackInfoReader", "getPackInfo", cp, game, action, device, price);
         return null;
      } catch (AssertionError e) {
         return e.getCause().getMessage();
      }
   }

   @Test
   public void e_packInfoChecksItsArguments() {
      // Rejected in turn: a two-character cp, a cp with a letter, a one-character action, a
      // two-character device, and prices 3 and 100. A null action and device with price 4 pass.
      assertEquals("无效厂商、游戏ID！", rejected("10", "208", "02", null, "2"));
      assertEquals("无效厂商、游戏ID！", rejected("1a1", "208", "02", null, "2"));
      assertEquals("无效动作ID！", rejected("101", "208", "2", null, "2"));
      assertEquals("无效机型ID！", rejected("101", "208", "02", "12", "2"));
      assertEquals("无效计费金额！", rejected("101", "208", "02", null, "3"));
      assertEquals("无效计费金额！", rejected("101", "208", "02", null, "100"));
      assertNull(rejected("101", "208", null, null, "4"));
   }

   @Test
   public void f_packInfoReadsOneOrTwoCodesShortCodesAndRewardDestinations() throws Exception {
      // "WU|1#" is TR|8 encoded; "4399841#" is 1066518
      Object one = packInfo("DJSMSCode1:WU|1#\nDJSMSDest1:4399841#\nDJSMSDesc1:d1\nDJSMSShortCode1:0\n", "02", "123", "4");
      assertEquals("TR101208021238", Game.call(one, "getCode"));
      assertEquals("1066518", Game.call(one, "getDest"));
      assertEquals(4, ((Integer) Game.call(one, "getPrice")).intValue());
      assertNull(Game.call(one, "getFreeCode"));
      Object second = packInfo("DJSMSCode2:WU|1#\nDJSMSDest2:4399841#\nDJSMSDesc2:d2\n", "02", null, "4");
      assertEquals(2, ((Integer) Game.call(second, "getCount")).intValue());
      assertEquals(2, ((Integer) Game.call(second, "getPrice")).intValue());
      assertEquals("d2", Game.call(second, "getDesc"));
      // ShortCode1 set to 1 makes the code the prefix plus the five-character base62 form of
      // 1012080.
      Object shortCode = packInfo("DJSMSCode1:WU|3#\nDJSMSDest1:4399841#\nDJSMSShortCode1:1\n", "02", null, "2");
      assertEquals("TR" + base62(1012080), Game.call(shortCode, "getCode"));
      // With a destination led by A and a free code set, the destination is read without the A,
      // the code is only its prefix and the free code is filled in.
      Object reward = packInfo("DJSMSCode1:WU|1#\nDJSMSDest1:A4399841#\nDJFreeCode:IU|4#\nDJFreeDest:4399841#\n", "02", null, "2");
      assertEquals("1066518", Game.call(reward, "getDest"));
      assertEquals("TR", Game.call(reward, "getCode"));
      assertEquals("FR10120802000" + "1-2", Game.call(reward, "getFreeCode"));
      // Action 06 with both codes gives the code that the full-version dialog of a_ carries.
      Object both = packInfo("DJSMSCode1:WU|1#\nDJSMSDest1:4399841#\nDJSMSCode2:WU|1#\nDJSMSDest2:4399841#\n", "06", null, "2");
      assertEquals("TR101208060008", Game.call(both, "getCode"));
   }

   /**
    * Converts n to base 62 with digits 0-9, A-Z and a-z, most significant first, and pads it with
    * zeros to at least five characters. 62 gives 10 and then 00010; 0 gives 00000, because the
    * do-while always emits one digit.
    */
   static String base62(int n) {
      String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
      String s = "";
      do {
         s = digits.charAt(n % 62) + s;
         n /= 62;
      } while (n > 0);
      while (s.length() < 5) {
         s = "0" + s;
      }
      return s;
   }
}
