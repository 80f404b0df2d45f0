/*
 * Checks the game's start and main menu on a freshly started MIDlet, together with the engine's
 * key-to-flag table and the text and random helpers the menu relies on. Tests run in name order on
 * one shared game. a_ leaves the menu on item 0, and c_ to e_ move the selection and menuState
 * step by step. h_ ends the MIDlet, so it must stay last.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1 and 2: the start and the main menu, with the rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

   /**
    * Only starts the game, without Game.toMenu, because a_ checks the splash screen.
    */
   @BeforeClass
   public static void startMidlet() {
      Game.start();
   }

   private static int selected() {
      return ((Integer) Game.get(Game.screen(), "selectedItem")).intValue();
   }

   private static int menuState() {
      return ((Integer) Game.get("MainMenuScreen2", "menuState")).intValue();
   }

   @Test
   public void a_startRunsSplashThenSoundPromptThenMenu() {
      assertEquals("SplashScreen", Game.screenName());
      Game.skipSplash();
      // LEFT_SOFT at the sound prompt turns sound on, so the menu tune plays.
      Game.press(Game.LEFT_SOFT);
      Game.waitFor("MainMenuScreen2");
      assertEquals(Boolean.TRUE, Game.get("midlet.TheRoad", "soundEnabled"));
      assertNotNull("the menu tune is playing", Game.get(Game.get("midlet.TheRoad", "soundPlayer"), "player"));
      Object engine = Game.call("GameEngine", "getInstance");
      // The smallest frameDuration over ten samples 30 ms apart must lie from 50 up to, but not
      // including, 100 ms.
      long frame = Long.MAX_VALUE;
      for (int i = 0; i < 10; i++, Game.sleep(30)) {
         frame = Math.min(frame, ((Long) Game.get(engine, "frameDuration")).longValue());
      }
      assertTrue("frames come about 58 ms apart, 17 a second as TheRoad sets: " + frame, frame >= 50 && frame < 100);
      // a frame that fails (here the menu's paint) is reported, and the next frames go on
      Object title = Game.get(Game.screen(), "titleImage");
      // Clearing titleImage for 100 ms makes the menu's paint fail. DOWN still moves to item 3
      // afterwards, and UP restores item 0 for c_.
      Game.set(Game.screen(), "titleImage", null);
      Game.sleep(100);
      Game.set(Game.screen(), "titleImage", title);
      Game.press(Game.DOWN);
      assertEquals(3, selected());
      Game.press(Game.UP);
   }

   @Test
   public void b_keysBecomeTheGameFlags() {
      // Each pair is a key code and its flag. Arrows and FIRE set two bits, e.g. FIRE gives 16384
      // | 32 = 16416; soft keys set one high bit, and keys 1, 3 and 9 set 2, 8 and 512.
      int[][] keys = {{Game.FIRE, 16384 | 32}, {Game.LEFT, 4096 | 16}, {Game.RIGHT, 8192 | 64}, {Game.UP, 1024 | 4},
            {Game.DOWN, 2048 | 256}, {Game.LEFT_SOFT, 32768}, {Game.RIGHT_SOFT, 65536}, {'1', 2}, {'3', 8}, {'9', 512}};
      for (int[] key : keys) {
         assertEquals(Integer.valueOf(key[1]), Game.call("GameEngine", "keyCodeToFlag", Integer.valueOf(key[0])));
      }
   }

   @Test
   public void c_upAndDownWrapAndSkipDisabledItems() {
      assertEquals(0, selected());
      Game.press(Game.DOWN);
      assertEquals("Continue (no save) and Survival are skipped", 3, selected());
      Game.press(Game.UP);
      assertEquals(0, selected());
      Game.press(Game.UP);
      // UP from item 0 wraps to the last item, 6, and DOWN from 6 returns to 0.
      assertEquals("wraps to Exit", 6, selected());
      Game.press(Game.DOWN);
      assertEquals(0, selected());
   }

   @Test
   public void d_settingsToggleSound() {
      // Item 3 opens settings as menuState 3. LEFT and RIGHT switch sound off and on, and FIRE
      // goes back to menuState 7, the list, with item 3 still selected.
      Game.press(Game.DOWN);
      Game.press(Game.LEFT_SOFT);
      assertEquals(3, menuState());
      Game.press(Game.LEFT);
      assertEquals(Boolean.FALSE, Game.get("midlet.TheRoad", "soundEnabled"));
      Game.press(Game.RIGHT);
      assertEquals(Boolean.TRUE, Game.get("midlet.TheRoad", "soundEnabled"));
      Game.press(Game.FIRE);
      assertEquals(7, menuState());
      assertEquals(3, selected());
   }

   @Test
   public void e_helpScrollsAndAboutShows() {
      // Item 4 opens help as menuState 4, where scrollOffset follows the DOWN and UP presses. Item
      // 5 opens about as menuState 5, and FIRE leaves each for menuState 7.
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals(4, menuState());
      Vector lines = (Vector) Game.get(Game.screen(), "helpLines");
      assertTrue("help.txt is read and wrapped", lines.size() > 5);
      Game.press(Game.DOWN);
      Game.press(Game.DOWN);
      assertEquals(2, ((Integer) Game.get(Game.screen(), "scrollOffset")).intValue());
      Game.press(Game.UP);
      assertEquals(1, ((Integer) Game.get(Game.screen(), "scrollOffset")).intValue());
      Game.press(Game.FIRE);
      assertEquals(7, menuState());
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals(5, menuState());
      Game.press(Game.FIRE);
      assertEquals(7, menuState());
   }

   @Test
   public void f_textIsWrappedAndFilledIn() {
      // wrapText gets the width of the long clause's first seven characters, so that clause must
      // be split. The first line ends at the first break mark, the newline starts the last line,
      // and no line may be wider than the limit.
      assertEquals("a-b-c", Game.call("GraphicsUtil", "replaceString", "a<1>b<1>c", "<1>", "-"));
      Font font = Font.getDefaultFont();
      Vector lines = (Vector) Game.call("GraphicsUtil", "wrapText", "第一句。第二句很长很长很长很长很长很长很长。\n下一行", font,
            Integer.valueOf(font.stringWidth("第二句很长很长")), "。");
      assertEquals("第一句。", lines.elementAt(0));
      assertEquals("下一行", lines.lastElement());
      for (int i = 0; i < lines.size(); i++) {
         assertTrue(font.stringWidth((String) lines.elementAt(i)) <= font.stringWidth("第二句很长很长"));
      }
   }

   @Test
   public void g_randomBetweenTakesBothOrders() {
      // randomBetween(10, 13) stays within 10 to 12 over 200 draws; with the bounds reversed, 50
      // and 20, it returns 50.
      for (int i = 0; i < 200; i++) {
         int r = ((Integer) Game.call("ImageLoader", "randomBetween", Integer.valueOf(10), Integer.valueOf(13))).intValue();
         assertTrue(r >= 10 && r < 13);
      }
      assertEquals(50, Game.call("ImageLoader", "randomBetween", Integer.valueOf(50), Integer.valueOf(20)));
   }

   @Test
   public void h_exitEndsTheMidlet() {
      // From item 5 one DOWN reaches Exit. The soft key is sent straight to the display, and after
      // 500 ms the current MIDlet is no longer TheRoad.
      Game.press(Game.DOWN);
      assertEquals(6, selected());
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Game.LEFT_SOFT);
      Game.sleep(500);
      assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("midlet.TheRoad"));
   }
}
