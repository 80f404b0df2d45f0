/*
 * Thread that runs the single GameEngine instance's frame loop.
 */
package unnamed;

final class GameThread extends Thread
{
    public final void run() {
        GameEngine.runLoop(GameEngine.getInstance());
    }
}
