/*
 * Shows a yes/no prompt over three images for a paid option, run through TheRoad.smallImages. One
 * of two keys opens a text dialog built from a template. Confirming there starts a send, whose
 * status paint shows; each success adds one to the static roundsPlayed. Another key on the prompt
 * fades a black overlay in over the screen, which ends by saving and returning to the menu. When
 * roundsPlayed reaches the purchase limit, the rock image is shown, the thread sleeps one second,
 * the game restarts and the count goes back to 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.TheRoad;

public final class RockPaperScissorsScreen extends Screen {
   private Image rockImage;
   private Image paperImage;
   private Image scissorsImage;
   private int bufferWidth;
   private int bufferHeight;
   /**
    * Alpha written into the overlay pixels. It rises by fadeStep on each applyFade call, and
    * reaching 255 ends the screen.
    */
   private int fadeAlpha = 0;
   private int fadeStep = 3;
   /**
    * ARGB copy of an opaque black full-screen image, used as the fading overlay.
    */
   private int[] pixels;
   private int padding = 11;
   private boolean loaded = false;
   private Font font = Font.getDefaultFont();
   private boolean pixelReveal = false;
   private boolean revealing = false;
   private boolean showingText = false;
   private boolean animating = false;
   /**
    * Successful sends so far; it is saved through TheRoad.saveGame and reset to 0 after the
    * restart.
    */
   public static int roundsPlayed = 0;
   private int frameCounter = 0;
   /**
    * The status message closes once frameCounter exceeds this, that is after 21 counted frames.
    */
   private int frameLimit = 20;
   private int textX;
   private int textY;
   private int textWidth;
   private int textHeight;
   private int scrollOffset = 0;
   private int visibleLines = 0;
   private int lineHeight = 30;
   private Vector lines;
   private String baseText;
   private String resultText;

   public RockPaperScissorsScreen() {
      // Same panel layout as the menu: a 240-pixel-wide screen gives textX = 20 and textWidth =
      // 200.
      this.textX = screenWidth / 100 * 100 / 10;
      this.textWidth = screenWidth - 2 * this.textX;
      this.textY = screenHeight / 6;
      this.textHeight = (screenHeight << 1) / 3;
      this.visibleLines = (this.textHeight - this.lineHeight) / this.font.getHeight();
      this.baseText = GraphicsUtil.readText(this.getClass().getResourceAsStream("/smstips.txt"), "UTF-8");
      // Placeholders <1> to <4> are filled once; <5> and <6> depend on roundsPlayed and are filled
      // in paint.
      this.baseText = GraphicsUtil.replaceString(this.baseText, "<1>", "\u590d\u6d3b\u751f\u547d");
      this.baseText = GraphicsUtil.replaceString(this.baseText, "<2>", (new StringBuffer()).append(GameStats.getPrice()).toString());
      this.baseText = GraphicsUtil.replaceString(this.baseText, "<3>", (new StringBuffer()).append(GameStats.getPurchaseLimit()).toString());
      this.baseText = GraphicsUtil.replaceString(this.baseText, "<4>", (new StringBuffer()).append(TheRoad.smallImages.getCode()).toString());
      this.baseText = (new StringBuffer(String.valueOf(this.baseText))).append(GameStats.getTipsSuffix()).toString();
      this.lines = GraphicsUtil.wrapText(this.baseText, this.font, this.textWidth - 2 * this.padding, "\u3002\uff01");
   }

   /**
    * Each entry starts at the prompt with the fade reset; loaded and the overlay pixels are kept.
    */
   public final void onEnter() {
      this.pixelReveal = false;
      this.revealing = false;
      this.fadeAlpha = 0;
      super.onEnter();
   }

   private void releaseImages() {
      this.rockImage = null;
      this.paperImage = null;
      this.scissorsImage = null;
      this.pixels = null;
      this.loaded = false;
   }

   /**
    * With fadeStep 3 the alpha goes 3, 6, and so on. The 85th call reaches 255, and instead of
    * writing pixels it saves, shows the menu and releases the images.
    */
   private void applyFade(int[] buffer) {
      this.fadeAlpha += this.fadeStep;
      if(this.fadeAlpha >= 255) {
         TheRoad.saveGame();
         TheRoad.showMenu();
         this.releaseImages();
      } else {
         for(int i = 0; i < buffer.length; ++i) {
            // The shift keeps the sign, so alpha 0xFF becomes 0xFFFFFF after masking, which is
            // non-zero; only fully transparent pixels are skipped.
            if((buffer[i] >> 24 & 16777215) != 0) {
               // Keeps each pixel's RGB and replaces only its alpha.
               buffer[i] = this.fadeAlpha << 24 | buffer[i] & 16777215;
            }
         }
      }

   }

   public final void paint(Graphics graphics) {
      if(!this.loaded) {
         this.paperImage = ImageLoader.loadImage("/bu.png");
         this.rockImage = ImageLoader.loadImage("/shitou.png");
         this.scissorsImage = ImageLoader.loadImage("/ask.png");
         // The black overlay is built once per load. The applyFade call below already raises its
         // alpha to 3, so the first fade frame is nearly transparent.
         Image buffer = Image.createImage(screenWidth, screenHeight);
         Graphics bufferGraphics = buffer.getGraphics();
         bufferGraphics.setColor(0);
         bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
         this.bufferWidth = buffer.getWidth();
         this.bufferHeight = buffer.getHeight();
         this.pixels = new int[this.bufferWidth * this.bufferHeight];
         buffer.getRGB(this.pixels, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
         this.applyFade(this.pixels);
         this.loaded = true;
      }

      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
      if(this.paperImage != null) {
         graphics.drawImage(this.paperImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         // The top of scissorsImage is placed where a centred rock image would end: (screenHeight
         // - h) / 2 + h.
         graphics.drawImage(this.scissorsImage, screenWidth / 2, (screenHeight - this.rockImage.getHeight()) / 2 + this.rockImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
         GraphicsUtil.drawYesNoButtons(graphics, screenWidth, screenHeight, 3);
      }

      // With pixelReveal the overlay is drawn and faded one step per frame; without it the rock
      // image is drawn.
      if(this.revealing) {
         if(this.pixelReveal) {
            if(this.pixels != null) {
               // processAlpha is true, so the overlay blends with what is already drawn.
               graphics.drawRGB(this.pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight, true);
               this.applyFade(this.pixels);
            }
         } else {
            graphics.drawImage(this.rockImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         }
      }

      if(this.showingText) {
         // The text is rebuilt each frame: <5> is rounds done and <6> rounds left, so a limit of 3
         // after 1 round gives 1 and 2.
         this.resultText = GraphicsUtil.replaceString(this.baseText, "<5>", (new StringBuffer()).append(roundsPlayed).toString());
         this.resultText = GraphicsUtil.replaceString(this.resultText, "<6>", (new StringBuffer()).append(GameStats.getPurchaseLimit() - roundsPlayed).toString());
         this.lines = GraphicsUtil.wrapText(this.resultText, this.font, this.textWidth - 2 * this.padding, "\u3002\uff01");
         GraphicsUtil.drawBox(graphics, this.textX, this.textY, this.textWidth, this.textHeight);
         GraphicsUtil.drawTextLines(graphics, this.lines, graphics.getFont(), this.textX + this.padding, this.textY + this.padding, this.textWidth, this.textHeight - this.lineHeight, this.scrollOffset);
      }

      if(this.animating) {
         GraphicsUtil.drawMessage(graphics, TheRoad.smallImages.getStatusText(), false);
         if(TheRoad.smallImages.isSucceeded()) {
            ++this.frameCounter;
            // After the success message has shown for its frames, the round is counted and saved,
            // and then either the game restarts or the dialog reopens.
            if(this.frameCounter > this.frameLimit) {
               this.frameCounter = 0;
               TheRoad.smallImages.reset();
               this.animating = false;
               ++roundsPlayed;
               TheRoad.saveGame();
               if(roundsPlayed == GameStats.getPurchaseLimit()) {
                  // revealing without pixelReveal selects the rock-image branch of paint. draw is
                  // called before the one-second sleep, which blocks the calling thread.
                  this.revealing = true;
                  this.pixelReveal = false;
                  this.draw();

                  try {
                     Thread.sleep(1000L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  TheRoad.showGameRestart();
                  this.releaseImages();
                  roundsPlayed = 0;
                  return;
               }

               this.showingText = true;
            }
         } else if(TheRoad.smallImages.isFailed()) {
            ++this.frameCounter;
            if(this.frameCounter > this.frameLimit) {
               this.frameCounter = 0;
               TheRoad.smallImages.reset();
               this.animating = false;
            }
         }
      }

   }

   public final void update() {
   }

   public final void handleInput() {
      // Once a reveal has started, input is ignored; while a send is in progress, keys reach no
      // branch.
      if(!this.revealing) {
         if(this.showingText) {
            if(GameEngine.consumePressedKey(1024)) {
               if(this.scrollOffset > 0) {
                  --this.scrollOffset;
                  return;
               }
            } else if(GameEngine.consumePressedKey(2048)) {
               // Scrolling stays within 0 to line count minus visibleLines.
               if(this.scrollOffset < this.lines.size() - this.visibleLines) {
                  ++this.scrollOffset;
                  return;
               }
            } else {
               // Confirming starts the send and swaps the dialog for the status message.
               if(GameEngine.consumePressedKey(32768) || GameEngine.consumePressedKey(16384)) {
                  this.animating = true;
                  TheRoad.smallImages.send();
                  this.showingText = false;
                  return;
               }

               if(GameEngine.consumePressedKey(65536)) {
                  this.showingText = false;
                  return;
               }
            }
         } else if(!this.animating) {
            // On the prompt, either of the first two keys opens the dialog, and the third starts
            // the fade to the menu.
            if(!GameEngine.consumePressedKey(32768) && !GameEngine.consumePressedKey(16384)) {
               if(GameEngine.consumePressedKey(65536)) {
                  this.revealing = true;
                  this.pixelReveal = true;
               }

            } else {
               this.showingText = true;
            }
         }
      }
   }
}
