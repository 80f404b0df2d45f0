package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator (headless), loaded and rewritten by MicroEmulator's MIDlet class
 * loader as in the real run; the game's classes and fields are reached through that loader.
 */
final class Game {

   /**
    * Soft keys, fire and arrows have negative codes. Digit keys are passed as their characters, so
    * '9' is 57.
    */
   static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

   private Game() {
   }

   /** Starts TheRoad and waits for its first screen. */
   static void start() {
      // This is a 240 by 320 device, and the last argument is the MIDlet class to run.
      Headless.main(new String[] {"--resizableDevice", "240", "320", "midlet.TheRoad"});
      waitFor("SplashScreen");
   }

   /**
    * A name without a dot is taken from package unnamed. Loading through the MIDlet's own class
    * loader reaches the classes the game runs; a copy loaded by the test's loader would be another
    * class, with its own statics.
    */
   static Class<?> type(String name) throws Exception {
      return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true,
            MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
   }

   /**
    * getDeclaredField sees only a class's own fields, so the search walks up the superclasses, for
    * example to posX, which MapObject inherits.
    */
   private static Field field(Class<?> c, String name) throws Exception {
      for (; c != null; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
         } catch (NoSuchFieldException e) {
            // look in the superclass
         }
      }
      throw new NoSuchFieldException(name);
   }

   /** A static field ("Class.field") or a field of an object. */
   static Object get(Object target, String name) {
      try {
         if (target instanceof String) {
            return field(type((String) target), name).get(null);
         }
         // A null target fails here with a NullPointerException, which is reported as an
         // AssertionError.
         return field(target.getClass(), name).get(target);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   static void set(Object target, String name, Object value) {
      try {
         if (target instanceof String) {
            field(type((String) target), name).set(null, value);
         } else {
            field(target.getClass(), name).set(target, value);
         }
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   /** Calls a static method ("Class") or a method of an object, found by name and argument count. */
   static Object call(Object target, String name, Object... args) {
      try {
         Class<?> c = target instanceof String ? type((String) target) : target.getClass();
         for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
               // Only the name and the argument count are matched, and the first match wins,
               // searching subclass first. invoke unboxes Integer or Byte arguments for primitive
               // parameters.
               if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                  m.setAccessible(true);
                  return m.invoke(target instanceof String ? null : target, args);
               }
            }
         }
         throw new NoSuchMethodException(name);
      } catch (java.lang.reflect.InvocationTargetException e) {
         // The game's own exception is reported, not the reflection wrapper.
         throw new AssertionError(e.getCause());
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   static Object screen() {
      return get(call("GameEngine", "getInstance"), "currentScreen");
   }

   static String screenName() {
      Object s = screen();
      // With no screen the name is empty, so waitFor keeps polling instead of failing on null.
      return s == null ? "" : s.getClass().getSimpleName();
   }

   static void waitFor(String screen) {
      // The limit is 15 s. After a match, 150 ms more lets the new screen run its first frames.
      long end = System.currentTimeMillis() + 15000;
      while (!screenName().equals(screen)) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("expected " + screen + ", showing " + screenName());
         }
         sleep(20);
      }
      sleep(150);
   }

   /** A key pressed and released on the phone, as its keypad delivers it to the canvas. */
   static void press(int keyCode) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
      // The key is held for 90 ms, longer than one frame of about 58 ms, so at least one frame
      // sees it down.
      sleep(90);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
      sleep(150);
   }

   static void hold(int keyCode, long millis) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
      sleep(millis);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
      sleep(120);
   }

   static int num(Object target, String name) {
      return ((Number) get(target, name)).intValue();
   }

   /** Waits up to that long for a field to hold the value, then checks it. */
   static void until(Object target, String name, Object value, long millis) {
      // A timeout ends the wait without an error; the assert below then reports the last value
      // seen.
      for (long end = System.currentTimeMillis() + millis; !value.equals(get(target, name)) && System.currentTimeMillis() < end;) {
         sleep(25);
      }
      org.junit.Assert.assertEquals(name, value, get(target, name));
   }

   /** A key pressed on each splash frame, up to the sound prompt. */
   static void skipSplash() {
      // This presses FIRE at most 12 times, and only while the splash is showing.
      for (int i = 0; i < 12 && screenName().equals("SplashScreen"); i++) {
         press(FIRE);
      }
      waitFor("SoundPrompt");
   }

   /** Skips the splash and answers the sound prompt (sound off): the main menu. */
   static void toMenu() {
      skipSplash();
      press(RIGHT_SOFT);
      waitFor("MainMenuScreen2");
   }

   static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }
}
