/*
 * Full-screen canvas that shows an offscreen image the game draws into and passes key and
 * visibility events to the GameEngine static handlers. The image is made once in the constructor,
 * and paint only copies it to the screen, so all drawing goes through getOffscreenGraphics.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas {

    private Image offscreenImage;
    private Graphics offscreenGraphics;
    private int screenHeight;
    private int screenWidth;
    private GameEngine game;

    GameCanvas(final GameEngine game) {
        this.game = game;
        this.setFullScreenMode(true);
        this.repaint();
        // Full-screen mode is set first, so the width and height read here, and the offscreen
        // image sized from them, cover the whole display.
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.offscreenImage = Image.createImage(this.screenWidth, this.screenHeight);
        this.offscreenGraphics = this.offscreenImage.getGraphics();
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    /**
     * The null check covers a paint call that arrives before the constructor has created the
     * image.
     */
    protected final void paint(final Graphics graphics) {
        if (this.offscreenImage != null) {
            graphics.drawImage(this.offscreenImage, 0, 0, 0);
        }
    }

    public final Graphics getOffscreenGraphics() {
        return this.offscreenGraphics;
    }

    protected final void keyPressed(final int keyCode) {
        GameEngine.onKeyPressed(this.game, keyCode);
    }

    protected final void keyReleased(final int keyCode) {
        GameEngine.onKeyReleased(this.game, keyCode);
    }

    protected final void hideNotify() {
        GameEngine.onHideNotify(this.game);
    }

    protected final void showNotify() {
        GameEngine.onShowNotify(this.game);
    }

    static int getScreenHeight(final GameCanvas gameCanvas) {
        return gameCanvas.screenHeight;
    }

}
