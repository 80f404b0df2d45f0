/*
 * Base for game screens: onEnter makes this one current in GameEngine, and draw ticks, paints onto
 * the engine's graphics, then renders. The static sizes are read once, when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import midlet.TheRoad;

public abstract class Screen {

   public static int width = GameEngine.getWidth();
   public static int height = GameEngine.getHeight();
   public static int screenWidth = width;
   public static int screenHeight = height;

   public void onEnter() {
      GameEngine.setScreen(this);
   }

   public void handleInput() {
   }

   public void update() {
   }

   public void tick() {
   }

   public abstract void paint(Graphics g);

   public void draw() {
      this.tick();
      this.paint(GameEngine.getGraphics());
      GameEngine.render();
   }

   public static void pause() {
      TheRoad.stopSound();
   }

   public static void resume() {
      TheRoad.resumeSound();
   }
}
