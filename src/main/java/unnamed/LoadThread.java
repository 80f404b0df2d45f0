/*
 * Loads a level on its own thread: it starts the given stage on the owning menu screen, releases
 * its loading resources, requests garbage collection, and then clears the loading flag.
 */
package unnamed;

final class LoadThread extends Thread {
   private MainMenuScreen owner;
   private final int stage;

   LoadThread(MainMenuScreen owner, int stage) {
      this.owner = owner;
      this.stage = stage;
   }

   public final void run() {
      MainMenuScreen.startLevel(this.owner, this.stage);
      MainMenuScreen.releaseLoading(this.owner);
      System.gc();
      MainMenuScreen.setLoading(false);
   }
}
