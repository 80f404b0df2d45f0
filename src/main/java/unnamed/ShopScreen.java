/*
 * Runs a shop that sells the entries of items for points kept in MainMenuScreen.stage, plus a tips
 * dialog that starts a request through TheRoad.smallImages. update switches between modes by flags
 * checked in order: buying ignores input, showInfo drives the dialog, confirmingPurchase waits for
 * yes or no, and otherwise the list is browsed. paint draws everything and also finishes the
 * buying mode by counting frames after the request reports success or failure. Images load on the
 * first paint after onEnter and are released on leaving.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.TheRoad;

public final class ShopScreen extends Screen {

  /**
   * True while the tips dialog is open. onEnter sets it, so the dialog shows on every entry, and
   * it reopens when the selected item costs more than the balance.
   */
  private boolean showInfo = false;
  /**
   * Set when the dialog sends a request; it blocks all input in update until paint sees the
   * request succeed or fail.
   */
  private boolean buying = false;
  /**
   * Points added to the balance each time purchaseCount reaches GameStats.getPurchaseLimit().
   */
  private int addablePoints = 4000;
  private int iconX;
  private int lineHeight;
  /**
   * Number of equal horizontal strips in word2Image; drawIcon uses the same 3 as a literal.
   */
  private int imageRows = 3;
  private int iconCenterType;
  private int iconLeftType;
  /**
   * Completed requests toward the current limit, shared by all instances. It is saved through
   * TheRoad.saveGame after each change and zeroed when the limit is reached.
   */
  public static int purchaseCount = 0;
  private int iconRightType;
  /**
   * Each row holds a name, a price as a decimal string and a description. The row index chooses
   * the grant in update and the strip in itemImage and wordImage, which are cut into items.length
   * equal strips. Rows therefore have to stay in step with those images and with the switch.
   */
  private static String[][] items = {
    {"阿司匹林", "250", "增加100HP"},
    {"肾上腺素", "500", "增加150HP"},
    {"急救包", "800", "增加200HP"},
    {"MP5", "1000", "枪管长225毫米,6条右旋膛线,枪口动能为650焦耳.表尺射程为200米,300米和400米.装弹数为30发."},
    {"MP5子弹", "200", "MP5子弹30发"},
    {"散弹枪", "1500", "枪管长18.5毫米,采用导气式自动原理,旋转枪机闭锁,开膛射击,能半自动和泵动射击,装弹数为7发,最大装弹数为32发."},
    {"散弹枪子弹", "300", "散弹枪子弹7发"},
    {"喷火器", "2000", "喷射燃烧液柱的近距离火攻武器,主要用于攻击火力点,消灭防御工事内的有喷火器生力量,杀伤和阻击的集群步兵.杀伤隐蔽出的目标."},
    {"喷火器油壶", "400", "喷火器油壶12发"},
    {"沙漠之鹰", "3000", "标准枪管长6英寸,顶部设有瞄准镜安装导轨,采用导气式工作原理,子弹射出威力极大."},
    {"沙漠之鹰子弹", "500", "沙漠之鹰子弹7发"},
    {"钢管", "200", "钢管"},
    {"武士刀", "500", "武士刀"},
    {"镰刀", "1000", "镰刀"},
    {"电锯", "1000", "电锯"},};
  private Image scrollBlock;
  private Image numImage;
  private Image wordImage;
  private Image word2Image;
  private Image itemImage;
  private Image starImage;
  private int rowHeight;
  /**
   * Screen row of the highlight, from 0 to visibleRows - 1. selectedIndex is the item under it, so
   * the top row shows item selectedIndex - cursorRow.
   */
  private int cursorRow;
  private int selectedIndex;
  /**
   * Top y of the scroll thumb track, two pixels below the 25-pixel top bar.
   */
  private int scrollTop;
  private int topBarHeight;
  private int bottomBarHeight;
  private int descriptionBarHeight;
  private int highlightHeight;
  private int descriptionTop;
  private int scrollBarWidth;
  private int scrollBarHeight;
  private int visibleRows;
  private int listTop;
  private int backgroundColor;
  private int textColor;
  private int shadowColor;
  private int topLineColor;
  private int descriptionBgColor;
  private int descriptionLineColor;
  private int dividerColor;
  private int clearColor;
  private int bottomLineColor;
  private int highlightColor;
  private int rowColor;
  private int borderColor;
  private int blackColor;
  private int scrollBarBorderColor;
  private int scrollBarColor;
  private boolean confirmingPurchase;
  /**
   * Current x of the description marquee. tick moves it left and resetScrollText puts it back at
   * the right edge; scrollTextLimit is the negative text width at which it wraps.
   */
  private int scrollTextX;
  private int scrollTextLimit;
  /**
   * Cleared by onEnter so the next paint reloads the images and puts the cursor back on the first
   * item.
   */
  private boolean loaded;
  private boolean affordable;
  private boolean purchased;
  /**
   * Paint frames counted after the request reports success or failure; the result is acted on once
   * the count exceeds buyDelay.
   */
  private int buyTimer;
  private int buyDelay;
  private Font font;
  private int dialogX;
  private int dialogY;
  private int dialogWidth;
  private int dialogHeight;
  private int textScroll;
  private int dialogTitleHeight;
  private int dialogPadding;
  private int dialogRows;
  /**
   * Tips text wrapped to the dialog width. It is built once in the constructor so update can bound
   * scrolling before the first paint, and rebuilt on each paint while the dialog is open.
   */
  private Vector wrappedLines;
  private String smsTips;
  private String dialogText;

  public ShopScreen() {
    this.iconX = 3;
    this.lineHeight = 0;
    this.imageRows = 3;
    this.iconCenterType = 0;
    this.iconLeftType = 1;
    this.iconRightType = 2;
    this.rowHeight = 30;
    this.cursorRow = 0;
    this.selectedIndex = 0;
    this.scrollTop = 27;
    this.topBarHeight = 25;
    this.bottomBarHeight = 25;
    this.descriptionBarHeight = 25;
    this.highlightHeight = 25;
    this.descriptionTop = Screen.height - this.bottomBarHeight - this.descriptionBarHeight;
    this.scrollBarWidth = 12;
    this.scrollBarHeight = Screen.height - this.topBarHeight - this.bottomBarHeight - this.descriptionBarHeight;
    // Whole rows that fit between the top bar and the description bar. On a 320-pixel screen 245 /
    // 30 gives 8 rows, and the 5-pixel remainder goes above the list, so listTop is 30. Browsing
    // needs visibleRows no larger than items.length.
    this.visibleRows = (Screen.height - this.topBarHeight - this.bottomBarHeight - this.descriptionBarHeight) / this.rowHeight;
    this.listTop = this.topBarHeight + (Screen.height - this.topBarHeight
            - this.bottomBarHeight - this.descriptionBarHeight - this.visibleRows * this.rowHeight);
    this.backgroundColor = 3368550;
    this.textColor = 16777215;
    this.shadowColor = 0;
    this.topLineColor = 3355443;
    this.descriptionBgColor = 6723891;
    this.descriptionLineColor = 3368550;
    this.dividerColor = 13107;
    this.clearColor = 0;
    this.bottomLineColor = 3355443;
    this.highlightColor = 3381657;
    this.rowColor = 3355443;
    this.borderColor = 3368550;
    this.blackColor = 0;
    this.scrollBarBorderColor = 3368601;
    this.scrollBarColor = 13107;
    this.confirmingPurchase = false;
    this.scrollTextX = 0;
    this.scrollTextLimit = 0;
    this.affordable = true;
    this.buyTimer = 0;
    this.buyDelay = 20;
    this.font = Font.getDefaultFont();
    this.textScroll = 0;
    this.dialogTitleHeight = 30;
    this.dialogPadding = 11;
    // Integer division rounds the width down to whole hundreds before taking a tenth: a width of
    // 240 gives 200 / 10 = 20, so the dialog is 200 wide.
    this.dialogX = Screen.width / 100 * 100 / 10;
    this.dialogWidth = Screen.width - 2 * this.dialogX;
    this.dialogY = Screen.height / 6;
    this.dialogHeight = (Screen.height << 1) / 3;
    // The dialog starts a sixth of the way down and is two thirds of the height tall. dialogRows
    // counts the font lines that fit below the title area and caps dialog scrolling.
    this.dialogRows = (this.dialogHeight - this.dialogTitleHeight) / this.font.getHeight();
    // Placeholders <1> to <4> are filled once here; <5> and <6> depend on purchaseCount and are
    // filled on each paint.
    this.smsTips = GraphicsUtil.readText(this.getClass().getResourceAsStream("/smstips.txt"), "UTF-8");
    this.smsTips = GraphicsUtil.replaceString(this.smsTips, "<1>", "购买点数");
    this.smsTips = GraphicsUtil.replaceString(this.smsTips, "<2>", new StringBuffer().append(GameStats.getPrice()).toString());
    this.smsTips = GraphicsUtil.replaceString(this.smsTips, "<3>", new StringBuffer().append(GameStats.getPurchaseLimit()).toString());
    this.smsTips = GraphicsUtil.replaceString(this.smsTips, "<4>", new StringBuffer().append(TheRoad.smallImages.getCode()).toString());
    this.smsTips += GameStats.getTipsSuffix();
    this.wrappedLines = GraphicsUtil.wrapText(this.smsTips, this.font, this.dialogWidth - 2 * this.dialogPadding, "。！");
  }

  @Override
  public final void onEnter() {
    // Every entry forces an image reload, clears the result messages and opens the tips dialog
    // before the list.
    this.loaded = false;
    this.affordable = true;
    this.confirmingPurchase = false;
    this.purchased = false;
    this.showInfo = true;
    super.onEnter();
  }

  @Override
  public final void update() {
    // Input waits until paint finishes the request and clears buying.
    if (this.buying) {
      return;
    }

    // In dialog mode, 0x0400 and 0x0800 scroll by one line, 0x8000 or 0x4000 sends the request,
    // and 0x10000 closes the dialog. The block always returns, so no list key is read in the same
    // frame.
    if (this.showInfo) {
      if (GameEngine.consumePressedKey(0x0400)) {
        if (this.textScroll > 0) {
          this.textScroll--;
        }
      } else if (GameEngine.consumePressedKey(0x0800)) {
        // Scrolling stops when the last line is in view. With fewer lines than dialogRows the
        // bound is negative, and down does nothing.
        if (this.textScroll < this.wrappedLines.size() - this.dialogRows) {
          this.textScroll++;
        }
      } else if (GameEngine.consumePressedKey(0x8000) || GameEngine.consumePressedKey(0x4000)) {
        TheRoad.smallImages.send();
        this.showInfo = false;
        this.buying = true;
      } else if (GameEngine.consumePressedKey(0x10000)) {
        this.showInfo = false;
      }
      return;
    }

    // List input runs only while no result message is up; otherwise the final else branch waits
    // for a key to dismiss the message.
    if (this.affordable && !this.purchased) {
      if (this.confirmingPurchase) {
        if (GameEngine.consumePressedKey(0x8000) || GameEngine.consumePressedKey(0x4000)) {
          // The price is checked again at confirmation. If the balance falls short, affordable
          // goes false and paint shows the not-enough-points message.
          int price = Integer.parseInt(items[this.selectedIndex][1]);
          if (hasPoints(price)) {
            MainMenuScreen.stage -= price;
            Player player = MainMenuScreen.getPlayer();
            // Index to grant: 0 to 2 heal. Odd indexes 3 to 9 add weapons 1 to 4, and the index
            // after each adds that weapon's ammo. Indexes 11 to 14 add melee weapons 6, 7, 9 and
            // 8, in that order.
            switch (this.selectedIndex) {
              case 0:
                player.heal(100);
                break;
              case 1:
                player.heal(150);
                break;
              case 2:
                player.heal(200);
                break;
              case 3:
                player.addWeapon(1);
                break;
              case 4:
                player.addAmmo(1);
                break;
              case 5:
                player.addWeapon(2);
                break;
              case 6:
                player.addAmmo(2);
                break;
              case 7:
                player.addWeapon(3);
                break;
              case 8:
                player.addAmmo(3);
                break;
              case 9:
                player.addWeapon(4);
                break;
              case 10:
                player.addAmmo(4);
                break;
              case 11:
                player.addMeleeWeapon(6);
                break;
              case 12:
                player.addMeleeWeapon(7);
                break;
              case 13:
                player.addMeleeWeapon(9);
                break;
              case 14:
                player.addMeleeWeapon(8);
                break;
              default:
                break;
            }
            this.purchased = true;
            this.confirmingPurchase = false;
          } else {
            this.affordable = false;
            this.confirmingPurchase = false;
            this.purchased = false;
          }
          return;
        }

        if (GameEngine.consumePressedKey(0x10000)) {
          this.confirmingPurchase = false;
        }
      } else {
        // Cursor and selection move separately, each clamped. With 8 rows, at cursorRow 7 on item
        // 7 a down press keeps cursorRow at 7 and selects item 8, so the top row now shows item 1.
        // The top item therefore stays between 0 and items.length - visibleRows.
        if (GameEngine.consumePressedKey(0x0400)) {
          if (this.cursorRow > 0) {
            --this.cursorRow;
          }

          if (this.selectedIndex > 0) {
            --this.selectedIndex;
            this.resetScrollText();
          }

          System.out.println(items[this.selectedIndex][0]);
        } else if (GameEngine.consumePressedKey(0x0800)) {
          if (this.cursorRow < this.visibleRows - 1) {
            ++this.cursorRow;
          }

          if (this.selectedIndex < items.length - 1) {
            ++this.selectedIndex;
            this.resetScrollText();
          }

          System.out.println(items[this.selectedIndex][0]);
        } else if (GameEngine.consumePressedKey(0x8000) || GameEngine.consumePressedKey(0x4000)) {
          if (hasPoints(Integer.parseInt(items[this.selectedIndex][1]))) {
            this.confirmingPurchase = true;
          } else {
            // When the item costs more than the balance, the tips dialog opens instead of the
            // confirmation.
            this.showInfo = true;
          }
        } else if (GameEngine.consumePressedKey(0x10000)) {
          // Leaving releases the images. loaded stays true here, so the reload depends on onEnter
          // clearing it on the next entry.
          TheRoad.showGame();
          this.scrollBlock = null;
          this.numImage = null;
          this.wordImage = null;
          this.word2Image = null;
          this.itemImage = null;
          this.starImage = null;
        }
      }
    } else if (GameEngine.isKeyHeld(0x8000) || GameEngine.isKeyHeld(0x10000) || GameEngine.isKeyHeld(0x4000) || GameEngine.isKeyHeld(0x20)) {
      // Holding any of these keys dismisses a success or not-enough-points message and returns to
      // browsing.
      this.purchased = false;
      this.affordable = true;
    }
  }

  public final void paint(Graphics g) {
    int row;
    int clipY;
    if (!this.loaded) {
      this.scrollBlock = ImageLoader.loadImage("/store/scrollblock.png");
      this.numImage = ImageLoader.loadImage("/store/num1.png");
      this.wordImage = ImageLoader.loadImage("/store/word.png");
      this.word2Image = ImageLoader.loadImage("/store/word2.png");
      this.itemImage = ImageLoader.loadImage("/store/item.png");
      this.starImage = ImageLoader.loadImage("/store/star.png");
      // One strip of word2Image; used to centre the bar icons vertically.
      this.lineHeight = this.word2Image.getHeight() / this.imageRows;
      this.loaded = true;
      // Each entry starts at the first item with the description marquee restarted.
      this.resetScrollText();
      this.cursorRow = 0;
      this.selectedIndex = 0;

    }

    g.setColor(this.backgroundColor);
    g.setClip(0, 0, Screen.width, Screen.height);
    g.fillRect(0, 0, Screen.width, Screen.height);
    g.setColor(this.blackColor);
    g.setColor(this.blackColor);
    g.fillRect(0, 0, Screen.width, this.topBarHeight);
    g.setColor(this.topLineColor);
    g.drawLine(0, this.topBarHeight - 2, Screen.width, this.topBarHeight - 2);
    g.setColor(this.blackColor);
    g.fillRect(0, Screen.height - this.bottomBarHeight, Screen.width, this.bottomBarHeight);
    g.setColor(this.bottomLineColor);
    g.drawLine(0, Screen.height - this.bottomBarHeight + 1, Screen.width, Screen.height - this.bottomBarHeight + 1);
    g.setColor(this.descriptionBgColor);
    g.fillRect(0, Screen.height - this.bottomBarHeight - this.descriptionBarHeight, Screen.width, this.descriptionBarHeight);
    g.setColor(this.descriptionLineColor);
    g.drawLine(0, Screen.height - this.bottomBarHeight - this.descriptionBarHeight + 1, Screen.width,
            Screen.height - this.bottomBarHeight - this.descriptionBarHeight + 1);
    g.setColor(this.dividerColor);
    g.drawLine(0, Screen.height - this.bottomBarHeight - 2, Screen.width, Screen.height - this.bottomBarHeight - 2);
    // Strip 0 is centred in the top bar. Strips 1 and 2 sit in the bottom corners, with anchors 20
    // and 24 being TOP|LEFT and TOP|RIGHT.
    this.drawIcon(g, Screen.width / 2, (this.topBarHeight - this.lineHeight) / 2, this.iconCenterType, Graphics.TOP | Graphics.HCENTER);
    this.drawIcon(g, this.iconX, Screen.height - this.bottomBarHeight
            + (this.bottomBarHeight - this.lineHeight) / 2, this.iconLeftType, 20);
    this.drawIcon(g, Screen.width - this.iconX, Screen.height - this.bottomBarHeight
            + (this.bottomBarHeight - this.lineHeight) / 2, this.iconRightType, 24);

    for (row = 0; row < this.visibleRows; ++row) {
      this.setRowClipping(g, row);

      // Both branches fill highlightHeight of the 30-pixel rowHeight, leaving a 5-pixel background
      // gap between rows; only the fill colour differs.
      if (row == this.cursorRow) {
        g.setColor(this.highlightColor);
        g.fillRect(0, this.listTop + this.cursorRow * this.rowHeight, Screen.width, this.highlightHeight);
        g.setColor(this.borderColor);
        g.drawLine(0, this.listTop + this.cursorRow * this.rowHeight + 1, Screen.width, this.listTop + this.cursorRow * this.rowHeight + 1);
        g.drawLine(0, this.listTop + this.cursorRow * this.rowHeight + this.highlightHeight - 2, Screen.width, this.listTop + this.cursorRow * this.rowHeight + this.highlightHeight - 2);
      } else {
        g.setColor(this.rowColor);
        g.fillRect(0, this.listTop + row * this.rowHeight, Screen.width, this.highlightHeight);
        g.setColor(this.borderColor);
        g.drawLine(0, this.listTop + row * this.rowHeight + 1, Screen.width, this.listTop + row * this.rowHeight + 1);
        g.drawLine(0, this.listTop + row * this.rowHeight + this.highlightHeight - 2, Screen.width, this.listTop + row * this.rowHeight + this.highlightHeight - 2);
      }

      // The icon is one of items.length strips of itemImage, clipped and centred vertically in the
      // row. Shifting the image up by the item index in strips brings that item's strip under the
      // clip. With a 450-pixel image each strip is 30 high, and row 2 at listTop 30 clips from 30
      // + 60 + 12 - 15 = 87.
      clipY = this.listTop + row * this.rowHeight + this.highlightHeight / 2 - this.itemImage.getHeight() / items.length / 2;
      g.setClip(0, clipY, Screen.width, this.itemImage.getHeight() / items.length);
      g.drawImage(this.itemImage, Screen.width / 7, clipY - (this.selectedIndex + row - this.cursorRow) * this.itemImage.getHeight() / items.length, Graphics.TOP | Graphics.HCENTER);
      // wordImage is cut and placed the same way to show the item name, centred across the screen.
      clipY = this.listTop + row * this.rowHeight + this.highlightHeight / 2 - this.wordImage.getHeight() / items.length / 2;
      g.setClip(0, clipY, Screen.width, this.wordImage.getHeight() / items.length);
      g.drawImage(this.wordImage, Screen.width / 2, clipY - (this.selectedIndex + row - this.cursorRow) * this.wordImage.getHeight() / items.length, Graphics.TOP | Graphics.HCENTER);
      // The price digits come from the same row's item and stand three scroll-block widths from
      // the right edge, clear of the scroll bar.
      GraphicsUtil.drawDigits(g, this.numImage, items[this.selectedIndex + row - this.cursorRow][1], Screen.width - this.scrollBlock.getWidth() * 3, this.listTop + row * this.rowHeight + (this.highlightHeight - this.numImage.getHeight()) / 2, 1);
      // The clip is reset so the scroll bar and text drawn after the loop are not cut by the row
      // clip.
      g.setClip(0, 0, Screen.width, Screen.height);
    }

    g.setColor(this.scrollBarColor);
    g.fillRect(Screen.width - this.scrollBarWidth - 1, this.topBarHeight, this.scrollBarWidth, this.scrollBarHeight);
    g.setColor(this.blackColor);
    g.drawRect(Screen.width - this.scrollBarWidth - 1, this.topBarHeight, this.scrollBarWidth, this.scrollBarHeight);
    g.setColor(this.scrollBarBorderColor);
    g.drawRect(Screen.width - this.scrollBarWidth, this.topBarHeight + 1, this.scrollBarWidth - 2, this.scrollBarHeight - 2);
    // The thumb moves linearly from scrollTop over the track minus its own height. A 245-pixel bar
    // and a 20-pixel block give 223 pixels of travel, so item 7 puts it at 27 + 223*7/14 = 138 and
    // item 14 at 250.
    g.drawImage(this.scrollBlock, Screen.width - this.scrollBarWidth + 2, this.scrollTop + (this.scrollBarHeight - 2 - this.scrollBlock.getHeight()) * this.selectedIndex / (items.length - 1), Graphics.TOP | Graphics.LEFT);
    g.setColor(this.textColor);
    // The description runs as a marquee from scrollTextX, centred vertically in the description
    // bar.
    g.drawString(items[this.selectedIndex][2], this.scrollTextX, this.descriptionTop + (this.descriptionBarHeight - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    g.drawImage(this.starImage, 0, 5, Graphics.TOP | Graphics.LEFT);
    // The points balance sits to the right of the star icon, centred on it vertically.
    GraphicsUtil.drawNumber(g, this.numImage, MainMenuScreen.stage, 0 + this.starImage.getWidth() + 3, 5 + (this.starImage.getHeight() - this.numImage.getHeight()) / 2, -1);
    // Result messages are drawn over the list; update never sets more than one of these three
    // states at a time.
    if (this.confirmingPurchase) {
      GraphicsUtil.drawMessage(g, "确定购买", true);
    }
    if (this.purchased) {
      GraphicsUtil.drawMessage(g, "购买成功!", false);
    }

    if (!this.affordable) {
      GraphicsUtil.drawMessage(g, "购买点数不足!", false);
    }

    if (this.showInfo) {
      // Counts are substituted on every frame so the dialog reflects a new purchaseCount at once:
      // <5> gets the count and <6> the requests left before the limit.
      this.dialogText = GraphicsUtil.replaceString(this.smsTips, "<5>", new StringBuffer().append(purchaseCount).toString());
      this.dialogText = GraphicsUtil.replaceString(this.dialogText, "<6>", new StringBuffer().append(
              GameStats.getPurchaseLimit() - purchaseCount).toString());
      wrappedLines = GraphicsUtil.wrapText(this.dialogText, this.font, this.dialogWidth - 2 * this.dialogPadding, "。！");

      GraphicsUtil.drawDialogFrame(g, this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, true);

      GraphicsUtil.drawTextLines(g, this.wrappedLines, g.getFont(), this.dialogX + this.dialogPadding,
              this.dialogY + this.dialogPadding, this.dialogWidth,
              this.dialogHeight - this.dialogTitleHeight, this.textScroll);
    }

    // paint finishes a request. After TheRoad.smallImages reports success, it waits more than
    // buyDelay frames (21 with the default of 20) with the status text on screen.
    if (this.buying) {
      GraphicsUtil.drawMessage(g, TheRoad.smallImages.getStatusText(), false);
      if (TheRoad.smallImages.isSucceeded()) {
        ++this.buyTimer;
        if (this.buyTimer > this.buyDelay) {
          this.buyTimer = 0;
          this.buying = false;
          // Each success is counted and saved at once. On reaching the limit, the balance gets
          // addablePoints, the request object is reset and the count restarts at 0, with a save
          // after each step; the shop then returns to the list. Otherwise the dialog reopens to
          // show the new count.
          ++purchaseCount;
          TheRoad.saveGame();
          if (purchaseCount == GameStats.getPurchaseLimit()) {
            MainMenuScreen.stage += this.addablePoints;
            TheRoad.saveGame();
            TheRoad.smallImages.reset();
            purchaseCount = 0;
            TheRoad.saveGame();
            return;
          }
          this.showInfo = true;
          return;
        }
      } else if (TheRoad.smallImages.isFailed()) {
        ++this.buyTimer;
        if (this.buyTimer > this.buyDelay) {
          this.buyTimer = 0;
          TheRoad.smallImages.reset();
          this.buying = false;
        }
      }
    }

  }

  /**
   * Draws strip frame of word2Image, each strip a third of the image height, by clipping to one
   * strip at y and shifting the image up by frame strips. Nothing is drawn before the images are
   * loaded.
   */
  private void drawIcon(Graphics g, int x, int y, int frame, int anchor) {
    if (this.word2Image != null) {
      g.setClip(0, y, Screen.width, this.word2Image.getHeight() / 3);
      g.drawImage(this.word2Image, x, y - this.word2Image.getHeight() * frame / 3, anchor);
      g.setClip(0, 0, Screen.width, Screen.height);
    }
  }

  /**
   * True when the balance covers times, including an exact match, so a purchase can bring the
   * balance to 0.
   */
  private static boolean hasPoints(int times) {
    return MainMenuScreen.stage >= times;
  }

  /**
   * Starts the marquee at the right edge and sets its wrap point to minus the description width,
   * measured with the default font.
   */
  private void resetScrollText() {
    Font font = Font.getDefaultFont();
    this.scrollTextLimit = 0 - font.stringWidth(items[this.selectedIndex][2]);
    this.scrollTextX = Screen.width;
  }

  @Override
  public final void tick() {
    // Moves the marquee 3 pixels per tick. Once the text's right end passes the left edge, it
    // restarts at the right edge.
    scrollTextX -= 3;
    if (scrollTextX < this.scrollTextLimit) {
      this.scrollTextX = Screen.width;
    }
  }

  // ========== Helper Methods ==========

  /**
   * 设置渲染裁剪区域
   * 用于ShopScreen的物品列表项渲染
   */
  private void setRowClipping(Graphics g, int rowIndex) {
    int yPos = this.listTop + rowIndex * this.rowHeight;
    g.setClip(0, yPos, Screen.width, this.highlightHeight);
  }
}
