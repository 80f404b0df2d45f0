/*
 * Runs the main menu: a list of seven entries whose highlight comes from a strip image, plus
 * panels for sound, help and about, and a purchase dialog. The static menuState is 7 while the
 * player browses. Confirming an entry copies selectedItem into it, and the next handleInput call
 * acts on that entry, either by leaving the screen or by keeping a panel open until it is
 * dismissed. A purchase goes from showingPurchase to showingResult, which follows
 * TheRoad.largeImages, and then back to the dialog or on to showingSuccess. The result and success
 * timers advance in paint, once per frame.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.TheRoad;

public final class MainMenuScreen2 extends Screen {
   /**
    * Public flag copied into itemEnabled[2] each time the selection moves, which lets the third
    * entry be chosen.
    */
   public static boolean purchased = false;
   /**
    * 7 means browsing the list; 0 to 6 mean the entry with that index was confirmed. It is static,
    * so its value carries over between instances and screen switches.
    */
   private static int menuState = 7;
   private int itemCount = 7;
   private int selectedItem = 0;
   private int menuTop;
   private Image homeImage;
   private Image titleImage;
   private Image itemBackground;
   /**
    * Number of completed purchases, compared with GameStats.getPurchaseLimit(); it is static and
    * persisted through TheRoad.saveGame.
    */
   public static int purchaseCount = 0;
   /**
    * The order matches itemEnabled and the case labels in handleInput; the names are only printed
    * when an entry is confirmed.
    */
   private String[] menuItems = new String[]{"开始游戏","继续游戏","生存模式","游戏设置","游戏帮助","游戏关于","退出游戏"};
   private String purchaseSuccessText = "购买成功!";
   /**
    * Entries 1 and 2 are refreshed from TheRoad.gameRunning and purchased every time the selection
    * moves; until then the initial values apply. Entries 0 and 3 to 6 are never cleared, so the
    * skip loops always end.
    */
   private boolean[] itemEnabled;
   private String soundOffText;
   private String soundOnText;
   private String gameTitle;
   private String versionText;
   private Vector helpLines;
   private Font font;
   private int textX;
   private int textY;
   private int textWidth;
   private int textHeight;
   private int textPadding;
   private int lineHeight;
   /**
    * Index of the first shown line. The help panel and the purchase dialog share it, and it is
    * reset to 0 only when the help panel is left.
    */
   private int scrollOffset;
   /**
    * Lines that fit in the panel above the reserved lineHeight strip; scrolling stops at line
    * count minus this value.
    */
   private int visibleLines;
   private boolean showingPurchase;
   private boolean showingResult;
   /**
    * Frames the current result or success message has been shown. It is shared by both messages
    * and reset when either one closes.
    */
   private int messageTimer;
   private int messageDuration;
   private boolean showingSuccess;
   private boolean imagesLoaded;
   private Vector purchaseLines;
   private int linePadding;
   /**
    * Dialog text with <1> to <4> already filled; <5> and <6> are filled again on every paint.
    */
   private String purchaseTemplate;
   private String purchaseText;

   public void onEnter() {
      super.onEnter();
      this.loadImages();
   }

   public MainMenuScreen2() {
      // Vertical centre of the menu item area, six sevenths down the screen; a 320-pixel-high
      // screen gives 274.
      this.menuTop = screenHeight * 6 / 7;
      this.itemEnabled = new boolean[]{true, true, false, true, true, true, true};
      this.soundOffText = "声音 <关闭>    ";
      this.soundOnText = "声音 <开启>    ";
      this.gameTitle = "末日危途--边境";
      this.versionText = "1.01版本";
      this.font = Font.getDefaultFont();
      this.textPadding = 11;
      // Height of the strip kept free at the bottom of a text panel (30 pixels).
      this.lineHeight = 19 + this.textPadding;
      this.scrollOffset = 0;
      this.visibleLines = 0;
      this.showingPurchase = false;
      this.showingResult = false;
      this.messageTimer = 0;
      this.messageDuration = 20;
      this.showingSuccess = false;
      this.linePadding = 11;
      // Width is truncated to whole hundreds before taking a tenth: 240 gives 200 / 10 = 20, so
      // textWidth = 200. On a screen narrower than 100 the margin is 0.
      this.textX = (screenWidth / 100 * 100) / 10;
      this.textWidth = screenWidth - 2 * this.textX;
      this.textY = screenHeight / 6;
      this.textHeight = (screenHeight << 1) / 3;
      // On a 320-pixel-high screen textHeight is 640 / 3 = 213; with a font 16 pixels high this
      // gives (213 - 30) / 16 = 11 visible lines.
      this.visibleLines = (this.textHeight - this.lineHeight) / this.font.getHeight();
      InputStream helpStream = this.getClass().getResourceAsStream("/menu/help.txt");
      String helpText = GraphicsUtil.readText(helpStream, "UTF-8");
      // Wrapped to the panel's inner width, with "。" passed as the break characters.
      this.helpLines = GraphicsUtil.wrapText(helpText, this.font, this.textWidth - 2 * this.textPadding, "。");
      this.purchaseTemplate = GraphicsUtil.readText(this.getClass().getResourceAsStream("/smstips.txt"), "UTF-8");
      // Placeholders that do not depend on purchaseCount are filled once here.
      this.purchaseTemplate = GraphicsUtil.replaceString(this.purchaseTemplate, "<1>", "购买正式版本");
      this.purchaseTemplate = GraphicsUtil.replaceString(this.purchaseTemplate, "<2>", (new StringBuffer()).append(GameStats.getPrice()).toString());
      this.purchaseTemplate = GraphicsUtil.replaceString(this.purchaseTemplate, "<3>", (new StringBuffer()).append(GameStats.getPurchaseLimit()).toString());
      this.purchaseTemplate = GraphicsUtil.replaceString(this.purchaseTemplate, "<4>", (new StringBuffer()).append(TheRoad.largeImages.getCode()).toString());
      this.purchaseTemplate = (new StringBuffer(String.valueOf(this.purchaseTemplate))).append(GameStats.getTipsSuffix()).toString();
      this.purchaseLines = GraphicsUtil.wrapText(this.purchaseTemplate, this.font, this.textWidth - 2 * this.linePadding, "。！");
   }

   public final void showPurchaseDialog() {
      // The dialog opens only while purchases remain; at the limit the call does nothing.
      if(purchaseCount < GameStats.getPurchaseLimit()) {
         this.showingPurchase = true;
      }

   }

   private void loadImages() {
      this.homeImage = ImageLoader.loadImage("/menu/home.png");
      this.titleImage = ImageLoader.loadImage("/menu/wenzi.png");
      this.itemBackground = ImageLoader.loadImage("/menu/itembg.png");
      this.imagesLoaded = true;
   }

   private void releaseImages() {
      this.homeImage = null;
      this.titleImage = null;
      this.itemBackground = null;
      this.imagesLoaded = false;
   }

   public final void paint(Graphics graphics) {
      // Reloads the images after releaseImages has dropped them.
      if(!this.imagesLoaded) {
         this.loadImages();
      }

      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
      if(this.homeImage != null) {
         graphics.drawImage(this.homeImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
         graphics.drawImage(this.itemBackground, screenWidth / 2, this.menuTop, Graphics.HCENTER | Graphics.VCENTER);
         // titleImage holds itemCount entries stacked vertically, so the clip is a band one entry
         // tall centred on menuTop. A 210-pixel image with 7 entries gives a 30-pixel band
         // starting at menuTop - 15.
         graphics.setClip(0, this.menuTop - this.titleImage.getHeight() / this.itemCount / 2, screenWidth, this.titleImage.getHeight() / this.itemCount);
         // The image moves up by selectedItem bands, so the chosen entry lands in the clip; entry
         // 2 of 30-pixel bands puts the image top at menuTop - 60 - 15.
         graphics.drawImage(this.titleImage, screenWidth / 2, this.menuTop - this.selectedItem * this.titleImage.getHeight() / this.itemCount - this.titleImage.getHeight() / this.itemCount / 2, Graphics.TOP | Graphics.HCENTER);
         // Only states 3, 4 and 5 draw a panel. States 0, 1, 2 and 6 are left on the next
         // handleInput call.
         switch(menuState) {
         case 3:
            GraphicsUtil.drawBox(graphics, this.textX, this.textY, this.textWidth, this.textHeight);
            graphics.drawString(TheRoad.soundEnabled?this.soundOnText:this.soundOffText, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
            break;
         case 4:
            GraphicsUtil.drawBox(graphics, this.textX, this.textY, this.textWidth, this.textHeight);
            GraphicsUtil.drawTextLines(graphics, this.helpLines, this.font, this.textX + this.textPadding, this.textY + this.textPadding, this.textWidth, this.textHeight - this.lineHeight, this.scrollOffset);
            break;
         case 5:
            GraphicsUtil.drawBox(graphics, this.textX, this.textY, this.textWidth, this.textHeight);
            graphics.drawString(this.gameTitle, this.textX + this.textPadding, screenHeight / 3, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(this.versionText, this.textX + this.textPadding, screenHeight / 2, Graphics.TOP | Graphics.LEFT);
            break;
         default:
            break;
         }
      }

      if(this.showingPurchase) {
         // The text is rebuilt each frame so that <5> shows the purchases done and <6> those still
         // left; a limit of 3 with 1 done gives 1 and 2.
         this.purchaseText = GraphicsUtil.replaceString(this.purchaseTemplate, "<5>", (new StringBuffer()).append(purchaseCount).toString());
         this.purchaseText = GraphicsUtil.replaceString(this.purchaseText, "<6>", (new StringBuffer()).append(GameStats.getPurchaseLimit() - purchaseCount).toString());
         this.purchaseLines = GraphicsUtil.wrapText(this.purchaseText, this.font, this.textWidth - 2 * this.linePadding, "。！");
         GraphicsUtil.drawDialogFrame(graphics, this.textX, this.textY, this.textWidth, this.textHeight, true);
         GraphicsUtil.drawTextLines(graphics, this.purchaseLines, graphics.getFont(), this.textX + this.linePadding, this.textY + this.linePadding, this.textWidth, this.textHeight - this.lineHeight, this.scrollOffset);
      }

      // The timer runs only once largeImages reports success or failure. With messageDuration 20
      // the message closes on the 21st counted frame.
      if(this.showingResult) {
         GraphicsUtil.drawMessage(graphics, TheRoad.largeImages.getStatusText(), false);
         if(TheRoad.largeImages.isSucceeded()) {
            ++this.messageTimer;
            if(this.messageTimer > this.messageDuration) {
               this.messageTimer = 0;
               TheRoad.largeImages.reset();
               this.showingResult = false;
               // Reaching the limit sets TheRoad.debugMode, which case 1 of handleInput checks
               // before it lets play go past the current stage; otherwise the dialog reopens for
               // the next purchase. The count is saved either way.
               ++purchaseCount;
               if(purchaseCount == GameStats.getPurchaseLimit()) {
                  TheRoad.debugMode = true;
                  this.showingSuccess = true;
               } else {
                  this.showingPurchase = true;
               }

               TheRoad.saveGame();
            }
         } else if(TheRoad.largeImages.isFailed()) {
            ++this.messageTimer;
            if(this.messageTimer > this.messageDuration) {
               this.messageTimer = 0;
               TheRoad.largeImages.reset();
               this.showingResult = false;
            }
         }
      }

      // The success message stays up for 21 frames, counted with the shared messageTimer.
      if(this.showingSuccess) {
         GraphicsUtil.drawMessage(graphics, this.purchaseSuccessText, false);
         ++this.messageTimer;
         if(this.messageTimer > this.messageDuration) {
            this.messageTimer = 0;
            this.showingSuccess = false;
         }
      }

   }

   public final void update() {
   }

   public final void handleInput() {
      // While the dialog is open it takes all input; while a result or success message shows, keys
      // are ignored.
      if(this.showingPurchase) {
         if(GameEngine.consumePressedKey(1024)) {
            if(this.scrollOffset > 0) {
               --this.scrollOffset;
               return;
            }
         } else if(GameEngine.consumePressedKey(2048)) {
            // Scrolling stays within 0 to line count minus visibleLines.
            if(this.scrollOffset < this.purchaseLines.size() - this.visibleLines) {
               ++this.scrollOffset;
               return;
            }
         } else {
            // Either of two keys confirms the purchase: the dialog closes, the status message
            // opens, and send() starts the purchase.
            if(GameEngine.consumePressedKey(32768) || GameEngine.consumePressedKey(16384)) {
               this.showingPurchase = false;
               this.showingResult = true;
               TheRoad.largeImages.send();
               return;
            }

            if(GameEngine.consumePressedKey(65536)) {
               this.showingPurchase = false;
               return;
            }
         }
      } else if(!this.showingResult) {
         if(!this.showingSuccess) {
            switch(menuState) {
            // Before leaving, the state goes back to browsing and the images are released.
            case 0:
               menuState = 7;
               TheRoad.showCg();
               this.releaseImages();
               return;
            case 1:
               // Once currentLevel reaches TheRoad.stage without debugMode, the purchase dialog
               // opens instead of the game. Only the branch below that stage releases images.
               if(MainMenuScreen.currentLevel >= TheRoad.stage) {
                  if(!TheRoad.debugMode) {
                     this.showPurchaseDialog();
                     menuState = 7;
                     return;
                  }

                  TheRoad.showGameStart(false);
               } else {
                  menuState = 7;
                  TheRoad.showGameStart(false);
                  this.releaseImages();
               }

               menuState = 7;
               return;
            case 2:
               menuState = 7;
               TheRoad.showRewardMode(true);
               return;
            case 3:
               // Either of the first two keys toggles sound and keeps the panel open; a third key
               // returns to the list.
               if(!GameEngine.consumePressedKey(4096) && !GameEngine.consumePressedKey(8192)) {
                  if(GameEngine.consumePressedKey(16384)) {
                     menuState = 7;
                     return;
                  }
                  break;
               }

               TheRoad.soundEnabled = !TheRoad.soundEnabled;
               if(TheRoad.soundEnabled) {
                  TheRoad.playSound(20);
               } else {
                  TheRoad.stopSound();
               }

               return;
            case 4:
               // The help panel scrolls within 0 to line count minus visibleLines. Leaving it
               // resets the offset, so help reopens at the top.
               if(GameEngine.consumePressedKey(1024)) {
                  if(this.scrollOffset > 0) {
                     --this.scrollOffset;
                     return;
                  }
                  break;
               }

               if(GameEngine.consumePressedKey(2048)) {
                  if(this.scrollOffset < this.helpLines.size() - this.visibleLines) {
                     ++this.scrollOffset;
                     return;
                  }
                  break;
               }

               if(GameEngine.consumePressedKey(16384)) {
                  menuState = 7;
                  this.scrollOffset = 0;
                  return;
               }
               break;
            case 5:
               if(GameEngine.consumePressedKey(16384)) {
                  menuState = 7;
                  return;
               }
               break;
            case 6:
               // The state is reset to browsing before the quit request.
               menuState = 7;
               TheRoad.quitGame();
               break;
            case 7:
               // The first two keys move the selection up and the next two move it down. Any of
               // the last three confirms, and the chosen entry takes effect on the next call.
               if(!GameEngine.consumePressedKey(1024) && !GameEngine.consumePressedKey(4096)) {
                  if(!GameEngine.consumePressedKey(2048) && !GameEngine.consumePressedKey(8192)) {
                     if(GameEngine.consumePressedKey(32768) || GameEngine.consumePressedKey(16384) || GameEngine.consumePressedKey(32)) {
                        menuState = this.selectedItem;
                        System.out.println(menuItems[menuState]);
                        return;
                     }
                     break;
                  }

                  // Moving down wraps around: entry 6 becomes 0.
                  this.selectedItem = ++this.selectedItem % this.itemCount;
                  this.itemEnabled[1] = TheRoad.gameRunning;
                  // The enabled flags are refreshed before disabled entries are skipped, so an
                  // entry that has just become available can be reached.
                  this.itemEnabled[2] = purchased;

                  // skip disabled items
                  while(!this.itemEnabled[this.selectedItem]) {
                     this.selectedItem = ++this.selectedItem % this.itemCount;
                  }

                  return;
               }

               // Adding itemCount keeps the result non-negative: from 0, (-1 + 7) % 7 = 6.
               this.selectedItem = (--this.selectedItem + this.itemCount) % this.itemCount;
               this.itemEnabled[1] = TheRoad.gameRunning;
               this.itemEnabled[2] = purchased;
               System.out.println((new StringBuffer("menu_pos")).append(this.selectedItem).toString());

               while(!this.itemEnabled[this.selectedItem]) {
                  this.selectedItem = (--this.selectedItem + this.itemCount) % this.itemCount;
               }

               return;
            default:
               break;
            }
         }
      }
   }

}
