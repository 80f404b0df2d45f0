/*
 * Plays one looping MIDI resource at a time. play replaces the player, while stop and resume keep
 * the same one so playback continues where it stopped. Errors are logged, not thrown.
 */
package unnamed;

import javax.microedition.media.Manager;

public final class SoundPlayer {

   private javax.microedition.media.Player player;

   public final void play(String path) {
      // Releases the previous player before creating one, so only one exists.
      close();
      try {
         this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
         // -1 means loop without end.
         this.player.setLoopCount(-1);
         this.player.start();
      } catch (Exception e) {
         System.out.println("sound " + path + ": " + e);
      }
   }

   public final void stop() {
      try {
         if (this.player != null) {
            this.player.stop();
         }
      } catch (Exception e) {
         System.out.println("sound stop: " + e);
      }
   }

   public final void resume() {
      try {
         if (this.player != null) {
            this.player.start();
         }
      } catch (Exception e) {
         System.out.println("sound resume: " + e);
      }
   }

   private void close() {
      if (this.player != null) {
         this.player.close();
         this.player = null;
      }
   }
}
