/*
 * Runs the game as one static singleton: the constructor builds the canvas, start attaches the
 * MIDlet's display and starts a single GameThread, and runLoop then calls handleInput, update and
 * draw on the current Screen at a fixed frame interval. Canvas key events are turned into bit
 * flags and kept in two sets: held keys, which clear on release, and pending keys, which stay set
 * until a screen consumes one. render copies the offscreen buffer to the screen, adding an
 * optional debug overlay with size, FPS, memory and caught exceptions. setScreen switches the
 * active screen and clears all key state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameEngine {

    /**
     * Target milliseconds per frame; the default of 50 gives 20 frames per second.
     */
    private static int frameInterval;
    /**
     * Assigned in the static initializer, which runs the constructor and so creates the canvas
     * before any static method can use it.
     */
    private static final GameEngine instance;
    /**
     * Flags are ORed in on press and are not cleared on release, so a tap between two frames is
     * still seen by the next consumePressedKey.
     */
    private static int pendingKeys;
    /**
     * Flags are set on press and each one is cleared on its own release, so this reflects keys
     * currently down.
     */
    private static int heldKeys;
    private GameCanvas canvas;
    private Display display;
    private Thread loopThread;
    /**
     * Time spent on input, update and draw in the last frame; used to shorten the sleep.
     */
    private long updateDuration;
    /**
     * Full length of the last frame, sleep included; render turns it into the FPS figure.
     */
    private long frameDuration;
    private Screen currentScreen;
    /**
     * Created on the first exception caught while the debug overlay is on; stays null otherwise.
     */
    private Vector logLines;
    private int logCapacity;
    private int textColor;
    private boolean debugOverlay;
    private long usedMemory;
    private long totalMemory;
    private int fps;
    private long lastFpsTime;

    private GameEngine() {
        frameInterval = 50;
        textColor = 0xFFFFFF;
        debugOverlay = false;
        canvas = new GameCanvas(this);
    }

    /**
     * Integer division: 30 gives 33 ms; a value of 0 throws ArithmeticException.
     */
    public static void setFrameInterval(int framesPerSecond) {
        frameInterval = 1000 / framesPerSecond;
    }

    /**
     * The display is refreshed on every call, but the loop thread is created and started only the
     * first time.
     */
    public static void start(MIDlet midlet) {
        instance.display = Display.getDisplay(midlet);
        if (instance.loopThread == null) {
            instance.loopThread = new GameThread();
            instance.loopThread.setPriority(6);
            instance.loopThread.start();
        }
    }

    public static void setDebugOverlay(boolean debugOverlay) {
        instance.debugOverlay = debugOverlay;
    }

    /**
     * Any match clears every pending flag, not just those in the mask, so one press is reported
     * once. Being static synchronized, this shares the class lock with onKeyPressed.
     */
    public static synchronized boolean consumePressedKey(int mask) {
        final boolean pressed = (pendingKeys & mask) != 0x0;
        if (pressed) {
            pendingKeys = 0;
        }
        return pressed;
    }

    public static boolean isKeyHeld(final int mask) {
        return (mask & heldKeys) != 0x0;
    }

    /**
     * Several codes map to one flag, and some flags are the sum of two bits: 16416 is 16384 + 32,
     * so a mask of 32 matches KEY_NUM5 and the codes -5 and 20 alike. KEY_NUM2 returns the same
     * 1028 as -1 and 1. Unknown codes give 0, so pressing them changes nothing.
     */
    private static int keyCodeToFlag(final int keyCode) {
        switch (keyCode) {
            case -22:
            case -7: {
                return 65536;
            }
            case -21:
            case -6: {
                return 32768;
            }
            case -11: {
                return 2097152;
            }
            case -10: {
                return 1048576;
            }
            case -8: {
                return 131072;
            }
            case -5:
            case 20: {
                return 16416;
            }
            case -4:
            case 5: {
                return 8256;
            }
            case -3:
            case 2: {
                return 4112;
            }
            case -2:
            case 6: {
                return 2304;
            }
            case -1:
            case 1: {
                return 1028;
            }
            case Canvas.KEY_POUND: {
                return 524288;
            }
            case Canvas.KEY_STAR: {
                return 262144;
            }
            case Canvas.KEY_NUM0: {
                return 1;
            }
            case Canvas.KEY_NUM1: {
                return 2;
            }
            case Canvas.KEY_NUM2: {
                return 1028;
            }
            case Canvas.KEY_NUM3: {
                return 8;
            }
            case Canvas.KEY_NUM4: {
                return 4112;
            }
            case Canvas.KEY_NUM5: {
                return 32;
            }
            case Canvas.KEY_NUM6: {
                return 8256;
            }
            case Canvas.KEY_NUM7: {
                return 128;
            }
            case Canvas.KEY_NUM8: {
                return 2304;
            }
            case Canvas.KEY_NUM9: {
                return 512;
            }
            default: {
                return 0;
            }
        }
    }

    public static int getWidth() {
        return instance.canvas.getScreenWidth();
    }

    public static int getHeight() {
        return GameCanvas.getScreenHeight(instance.canvas);
    }

    /**
     * Shows the canvas again after another displayable. Key state is cleared so that presses made
     * elsewhere are not reported to the game.
     */
    public static void showGameScreen() {
        if (instance.currentScreen != null) {
            instance.display.setCurrent(instance.canvas);
            heldKeys = 0;
            pendingKeys = 0;
        }
    }

    /**
     * Selecting the screen that is already current does nothing. start must have run first,
     * because display is set only there.
     */
    static void setScreen(final Screen currentScreen) {
        if (instance.currentScreen != currentScreen) {
            instance.currentScreen = currentScreen;
            instance.display.setCurrent(instance.canvas);
            heldKeys = 0;
            pendingKeys = 0;
        }
    }

    /**
     * Draws the debug overlay onto the offscreen buffer, if it is on, then has the canvas copy the
     * buffer to the screen.
     */
    static void render() {
        if (instance.canvas != null) {
            final Graphics offscreenGraphics = instance.canvas.getOffscreenGraphics();
            if (instance.debugOverlay) {
                final Font defaultFont = Font.getDefaultFont();
                offscreenGraphics.setColor(instance.textColor);
                // Stats are recomputed at most once a second. With frameDuration 50, fps is 1000 /
                // 51 = 19; the +1 avoids dividing by zero.
                if (System.currentTimeMillis() - instance.lastFpsTime > 1000L) {
                    instance.fps = (int) (1000L / (instance.frameDuration + 1L));
                    instance.totalMemory = Runtime.getRuntime().totalMemory() / 1024L;
                    // Both figures are in KB, and used is total minus free.
                    instance.usedMemory = instance.totalMemory - Runtime.getRuntime().freeMemory() / 1024L;
                    instance.lastFpsTime = System.currentTimeMillis();
                }
                offscreenGraphics.drawString(new StringBuffer().append("W:").append(getWidth()).append("  H:").append(getHeight()).append("  FPS:").append(instance.fps).toString(), getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
                offscreenGraphics.drawString(new StringBuffer().append(instance.usedMemory).append("k / ").append(instance.totalMemory).append("k").toString(), getWidth(), defaultFont.getHeight(), Graphics.TOP | Graphics.RIGHT);
                if (instance.logLines != null) {
                    if (instance.debugOverlay) {
                        offscreenGraphics.setClip(0, 0, getWidth(), getHeight());
                        for (int i = 0; i < instance.logLines.size(); ++i) {
                            // Log rows start at row 2 so they sit below the two stat lines drawn
                            // above.
                            offscreenGraphics.drawString((String)instance.logLines.elementAt(i), 0, defaultFont.getHeight() * (i + 2), 0);
                        }
                    }
                }
            }
        }
        instance.canvas.repaint();
        // serviceRepaints blocks until paint has run, so the buffer reaches the screen before the
        // next frame draws into it.
        instance.canvas.serviceRepaints();
    }

    public static Graphics getGraphics() {
        return instance.canvas.getOffscreenGraphics();
    }

    /**
     * Presses are ignored until a screen has been set.
     */
    static synchronized void onKeyPressed(final GameEngine gameEngine, final int keyCode) {
        if (gameEngine.currentScreen != null) {
            final int keyCodeToFlag = keyCodeToFlag(keyCode);
            gameEngine.heldKeys |= keyCodeToFlag;
            gameEngine.pendingKeys |= keyCodeToFlag;
        }
    }

    static void onKeyReleased(final GameEngine gameEngine, int keyCode) {
        if (gameEngine.currentScreen != null) {
            final int flag = keyCodeToFlag(keyCode);
            gameEngine.heldKeys &= ~flag;
        }
    }

    static void onHideNotify(final GameEngine gameEngine) {
        if (gameEngine.currentScreen != null) {
            Screen.pause();
        }
    }

    static void onShowNotify(final GameEngine gameEngine) {
        if (gameEngine.currentScreen != null) {
            Screen.resume();
        }
    }

    static GameEngine getInstance() {
        return instance;
    }

    /**
     * The outer while wraps the try, so after an exception is logged and rendered the inner loop
     * starts again; one failing frame does not end the thread.
     */
    static void runLoop(final GameEngine gameEngine) {
        while (true) try {
            while (true) {
                final long currentTimeMillis = System.currentTimeMillis();
                if (gameEngine.currentScreen != null) {
                    gameEngine.currentScreen.handleInput();
                    gameEngine.currentScreen.update();
                    gameEngine.currentScreen.draw();
                }
                gameEngine.updateDuration = System.currentTimeMillis() - currentTimeMillis;
                // With an interval of 50 ms and 12 ms of work, the thread sleeps 38 ms. If work
                // takes 60 ms it still sleeps 1 ms, so the thread always yields.
                Thread.sleep(Math.max(1L, frameInterval - gameEngine.updateDuration));
                gameEngine.frameDuration = System.currentTimeMillis() - currentTimeMillis;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            final String message = ex.toString();
            if (instance.debugOverlay) {
                if (instance.logLines == null) {
                    instance.logLines = new Vector();
                    // The capacity is the number of font rows on screen minus the two stat rows.
                    // For example, a 320 px height with a 16 px font gives 20 - 2 = 18.
                    instance.logCapacity = getHeight() / Font.getDefaultFont().getHeight() - 2;
                }
                // The list grows to capacity - 1 entries and then drops its oldest entry for each
                // new one, so with capacity 18 it holds 17 lines.
                if (instance.logLines.size() < instance.logCapacity - 1) {
                    instance.logLines.addElement(message);
                }
                else {
                    instance.logLines.removeElementAt(0);
                    instance.logLines.addElement(message);
                }
                System.out.println(message);
            }
            // Renders at once so that the logged message appears even if the next frame fails
            // again.
            render();
        }
    }
    
    static {
        instance = new GameEngine();
    }
}
