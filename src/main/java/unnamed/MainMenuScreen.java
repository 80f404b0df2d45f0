/*
 * Runs the playing screen: it loads a level, moves the player, zombies, bullets and map objects,
 * draws the map, HUD and overlays, and reacts to key presses. update, paint and handleInput share
 * static state (player, zombies, the bullet pool, level counters and the overlay flags), and the
 * static helpers let other classes hit, fire at or damage that same state. loadLevel shows a
 * loading screen and starts a LoadThread; until setLoading runs, paint draws only that screen and
 * update returns at once. startLevel builds the map, player, zombies and bullets for either the
 * campaign or the reward mode, which runs up to ten stages on randomly chosen maps.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.TheRoad;

public final class MainMenuScreen extends Screen
{
   /**
    * Map file ids from which reward mode picks one at random for its first stage; later reward
    * stages keep that map.
    */
   private int[] mapIds = new int[] {0, 6, 7, 8, 9};
   /**
    * Static, like most flags here, so the static helpers and every MainMenuScreen instance see one
    * shared game state.
    */
   private static boolean rewardMode = false;

   public static int stage;
   public static int score;

   /**
    * Campaign level index, 0 to levelCount - 1; it indexes sectionTexts, Zombie.normalQuota and
    * the map file name.
    */
   public static int currentLevel = 0;
   private static int rewardStage = 0;
   /**
    * Number of reward stages; the continue button and key work only while rewardStage <
    * rewardCount - 1, so stages 0 to 9 are playable.
    */
   private static int rewardCount = 10;
   /**
    * Reaching this many cleared levels ends the campaign; it equals the number of sceneTexts
    * entries, one briefing per level.
    */
   private static int levelCount = 12;
   private EdgeShadow edgeShadow;
   private SpriteField spriteField;
   /**
    * Offset of the weapon icon inside the shelf image drawn at the bottom-left.
    */
   private int gunIconX = 8;
   private int gunIconY = 6;

   private MapView map;
   private Vector sprites;
   private static Player player;

   /**
    * Size of the zombie array for ordinary levels; level 10 uses one zombie and level 11 uses ten.
    */
   private static int maxZombies = 7;
   private static Zombie[] zombies;
   /**
    * Pool of bullet slots, created once in startLevel and kept across levels and releaseGame; a
    * slot is free while its active flag is false.
    */
   private static SlotItem[] bullets;
   private Projectile projectile;
   private Image shelfImage;
   private Image gunIcon;
   private Image digitImages;

   /**
    * Seven x/y pixel offsets; while loading, paint picks one at random each frame to jitter the
    * overlay image.
    */
   private static int[][] zombieSpawnOffsets = {
      {4,2}, {4,14}, {12,2}, {12,14},
      {1,8}, {8,8}, {15,8}
   };

   private Image loadingBackground;
   private Image[] loadingFrames;
   private Image loadingOverlay;
   private Image storeIcon;

   /**
    * The second item gets an on or off word appended in drawMenu according to
    * TheRoad.soundEnabled.
    */
   private String[] menuItems = {"    返回游戏    ", "    声音：", "    游戏帮助    ", "    退出游戏    "};
   private int menuIndex;
   /**
    * One briefing per campaign level, shown in a message box when the level starts; entry 2 is
    * empty and startLevel never shows the story for level 2.
    */
   private String[] sceneTexts = new String[] {
      "调查场景:\n由于病菌的袭击,导致该镇的居民都变成了僵尸,执行清扫任务前的调查.",
      "调查场景:\n从僵尸身上获取开门的钥匙.近身武器3键,可打击靠近你的丧尸狗.",
      "",
      "调查场景:\n从僵尸身上获取开门的钥匙,逃离这个场所.",
      "调查场景:\n清除掉场景内所有僵尸",
      "调查场景:\n清除掉场景内所有僵尸.近身武器3键,击晕电锯男,才能实施有效攻击.",
      "调查场景:\n清除掉场景内所有僵尸.小心防爆僵尸.",
      "调查场景:\n清除掉场景内所有僵尸.小心胖子.",
      "调查场景:\n清除掉场景内所有僵尸.",
      "调查场景:\n拿到竹筏的汽油桶,逃离这个场所.",
      "干掉BOSS:\n离回家之路就不远了.",
      "逃离:\n利用你手里的武器,逃离这个城市向总部报告."
   };
   private String[] trialMessages = new String[] {"您所玩的是体验版,", "无法开启商店功能,", "请购买正式版!"};
   /**
    * Filled in the constructor with each briefing already wrapped into lines, so paint does no
    * text wrapping per frame.
    */
   private String[][] sectionTexts = new String[sceneTexts.length][];

   private boolean gameOver;
   private boolean taskComplete;
   private boolean quitDialog;

   /**
    * True from loadLevel until setLoading; paint then draws only the loading screen and update
    * does nothing.
    */
   private static boolean loading = true;


   /**
    * Each of these flags shows an overlay; handleInput checks them in a fixed order and the first
    * one set takes every key press.
    */
   private static boolean storyShown = false;
   private static boolean secretAnimating = false;
   private static boolean helpVisible = false;
   private static boolean menuVisible = false;
   private static boolean trialVisible = false;


   private Image itemBackground;
   private Image gameOverImage;
   private Image taskOverImage;

   private Image secretBackground;
   private Image secretImage;
   /**
    * Frame counter of the reward-mode intro; paint advances it once per frame and stops the intro
    * at 80.
    */
   private int secretFrame;

   private Image headBackground;
   private Image headImage;
   private Image tipsImage;
   private Image backImage;
   private Image continueImage;



   private Image bossForeground;
   /**
    * Wrapped help text, built lazily in paint on first display and dropped when help closes, so
    * its layout is recomputed each time it opens.
    */
   private Vector helpLines;
   /**
    * Horizontal scroll of the level-10 foreground, moved bossSpeed pixels per painted frame and
    * wrapped at the image width.
    */
   private int bossX = 0;
   private int bossSpeed = 3;
   private int helpX;
   private int helpY;
   private int helpWidth;
   private int helpHeight;
   private int helpPadding = 11;
   /**
    * Space kept below the text inside the help box: 19 plus the 11 pixel padding gives 30.
    */
   private int helpBottomMargin = 19 + helpPadding;
   private int helpScroll = 0;
   private int helpVisibleLines = 0;
   
   /**
    * Player position at the last hint search; the nearest hint is searched again only when the
    * player has moved.
    */
   private int lastPlayerX = 0;
   private int lastPlayerY = 0;
   /**
    * Type of the nearest visible hinted object, or -1 when there is none and no hint is drawn.
    */
   private int nearestHint = -1;
   private int nearestX = 0;
   private int nearestY = 0;
   /**
    * Frame of the hint animation, swinging between 0 and 4; hintDirection says whether it is
    * rising.
    */
   private int hintBlink;
   private boolean hintDirection;
   
   private int loadingFrameIndex;



   /**
    * Wraps every briefing to the screen width less 40 pixels with the default font, then loads the
    * saved game before the HUD images.
    */
   public MainMenuScreen()
   {
      Vector v;

      for (int i = 0; i < sceneTexts.length; i++)
      {
         // wrapText returns a Vector of lines, which is copied into a String array for
         // GraphicsUtil.drawMessageBox.
         v = GraphicsUtil.wrapText(sceneTexts[i], Font.getDefaultFont(), Screen.width - 40, ":.");
         String[] tmps = new String[v.size()];
         for (int j = 0; j < v.size(); j++)
         {
            tmps[j] = v.elementAt(j).toString();
         }

         sectionTexts[i] = tmps;
      }

      TheRoad.loadGame();

      storeIcon = ImageLoader.loadImage("/storeicon.png");
      shelfImage = ImageLoader.loadImage("/shelf.png");
      gunIcon = ImageLoader.loadImage("/gunicon.png");
      digitImages = ImageLoader.loadImage("/store/num1.png");
      tipsImage = ImageLoader.loadImage("/tips.png");
      backImage = ImageLoader.loadImage("/ui/back.png");
      continueImage = ImageLoader.loadImage("/ui/continue.png");
   }

   /**
    * Starts the campaign from level 0 with score and kill count cleared; the level itself is built
    * later on the loading thread.
    */
   public final void newGame()
   {
      System.out.println("entryNewGame");
      gameOver = false;
      taskComplete = false;
      rewardMode = false;
      quitDialog = false;
      loading = true;
      currentLevel = 0;
      score = 0;
      Zombie.totalKills = 0;

      loadLevel(currentLevel);
      // After releaseGame the player is null, so this is skipped and startLevel creates a fresh
      // Player instead.
      if (player != null)
      {
         player.reset();
         player.setHealth(200);
      }
   }

   /**
    * Like newGame, but keeps currentLevel and score so the same level is played again.
    */
   public final void restartLevel()
   {
      gameOver = false;
      taskComplete = false;
      quitDialog = false;
      Zombie.totalKills = 0;
      rewardMode = false;
      loading = true;

      loadLevel(currentLevel);
      if (player != null)
      {
         player.reset();
         player.setHealth(200);
      }
   }

   /**
    * Enters reward mode at stage 0; because rewardMode is set before loadLevel, startLevel picks a
    * random map and puts Zombie into hard mode.
    */
   public final void startRewardMode()
   {
      System.out.println("entry reward mode...");
      rewardStage = 0;
      rewardMode = true;
      quitDialog = false;
      loadLevel(rewardStage);
   }


   /**
    * The contains check keeps a sprite from being added twice.
    */
   private void addSprite(Sprite spr)
   {
      if (!this.sprites.contains(spr))
      {
         this.sprites.addElement(spr);
      }
   }

   private void addSprites(final Sprite[] spriteGroup)
   {
      for (int i = 0; i < spriteGroup.length; i++)
      {
         addSprite(spriteGroup[i]);
      }
   }

   /**
    * Scans the pool from the end, the same order fireBullet uses, so a true result means the next
    * fireBullet call will find a slot.
    */
   public static boolean hasFreeBullet()
   {
      for (int i = bullets.length - 1; i >= 0; i--)
      {
         if (!bullets[i].active)
         {
            return true;
         }
      }

      return false;
   }


   /**
    * Area damage: every zombie overlapping the rectangle takes dmg, and every active map object of
    * type 28 or 29 inside it is destroyed outright, whatever dmg is.
    */
   public static void damageZombiesInRect(int x, int y, int width, int height, int dmg)
   {
      for (int i = 0; i < zombies.length; i++)
      {
         if (zombies[i].intersects(x, y, width, height))
         {
            zombies[i].hit(dmg, true);
         }
      }

      for (int j = 0; j < MapView.getObjectCount(); j++)
      {
         final MapObject obj = MapView.getObject(j);

         if (obj.type != 28 && obj.type != 29)
         {
            continue;
         }

         if (obj.active && obj.intersects(x, y, width, height))
         {
            obj.destroy();
         }
      }
   }

   /**
    * rect holds x, y, width and height in that order; unlike damageZombiesInRect, the player is
    * hit as well and map objects are left alone.
    */
   public static void damageInRect(final int[] rect, final int dmg)
   {
      if (rect == null)
      {
         return;
      }

      // damage player in rect
      if (player.intersects(rect[0], rect[1], rect[2], rect[3]))
      {
         player.takeHit(dmg);
      }

      // damage zombie in rect
      for (int i = 0; i < zombies.length; i++)
      {
         if (zombies[i].intersects(rect[0], rect[1], rect[2], rect[3]))
         {
            zombies[i].hit(dmg, true);
         }
      }
   }

   /**
    * Takes the last free slot in the pool; when all three are active the shot is dropped with
    * nothing reported, so callers can check hasFreeBullet first.
    */
   public static void fireBullet(int x, int y, boolean left, int dmg)
   {
      for (int i = bullets.length - 1; i >= 0; i--)
      {
         if (!bullets[i].active)
         {
            final SlotItem bullet = bullets[i];
            bullet.active = true;
            bullet.posX = x;
            bullet.posY = y;
            bullet.facingLeft = left;
            bullet.damage = dmg;
            return;
         }
      }
   }


   /**
    * Reward-mode hit test: the projectile's point is compared with each zombie's box, edges
    * included, and only the first zombie found takes damage.
    */
   public static void onTouchZombie(Projectile bullet)
   {
      for (int i = 0; i < zombies.length; i++)
      {
         final Sprite zombie = zombies[i];
         final int left = zombie.getLeft();
         final int top = zombie.getTop();

         // aim point inside the zombie's bounds
         if (bullet.posX >= left && bullet.posX <= left + zombie.width
               && bullet.posY >= top && bullet.posY <= top + zombie.height)
         {
            // The damage dealt is the value player.getFrameDelay returns.
            zombies[i].hit(player.getFrameDelay(), false);
            return;
         }
      }
   }

   public final void paint(Graphics g)
   {
      int tmpX;
      int tmpY;
      int i;

      // While loading, only a black screen, the centred background and an animated icon 40 pixels
      // from the bottom-right corner are drawn.
      if (loading)
      {
         g.setColor(0);
         g.fillRect(0, 0, Screen.width, Screen.height);

         if (this.loadingBackground != null)
         {
            g.drawImage(this.loadingBackground, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            tmpX = Screen.width - 40;
            tmpY = Screen.height - 40;

            if (this.loadingFrames != null)
            {
               // The counter goes up once per painted frame; with two frames the image switches
               // every frame.
               loadingFrameIndex++;
               if (this.loadingFrames[loadingFrameIndex % this.loadingFrames.length] != null)
               {
                  g.drawImage(this.loadingFrames[loadingFrameIndex % this.loadingFrames.length], tmpX, tmpY, Graphics.TOP | Graphics.LEFT);
               }
            }

            if (this.loadingOverlay != null)
            {
               i = ImageLoader.randomInt(zombieSpawnOffsets.length);
               g.drawImage(this.loadingOverlay, tmpX + zombieSpawnOffsets[i][0], tmpY + zombieSpawnOffsets[i][1], Graphics.TOP | Graphics.LEFT);
            }
         }

         return;
      }

      // Resets any clip left over from the previous frame before the map is drawn.
      g.setClip(0, 0, Screen.width, Screen.height);

      // Fill top black bar
      g.setColor(0);
      // MapView.getViewY is the height of the band above the map view; the same height is blanked
      // at the bottom.
      g.fillRect(0, 0, Screen.width, MapView.getViewY());
      // Fill bottom black bar
      g.fillRect(0, Screen.height - MapView.getViewY(), Screen.width, MapView.getViewY());

      // Paint map layer
      if (this.map != null)
      {
         this.map.paint(g);

         // Level 10 draws a foreground that scrolls left over the map, loaded on first use and
         // dropped on any other level.
         if (currentLevel == 10)
         {
            if (bossForeground == null)
            {
               this.bossForeground = ImageLoader.loadImage("/bossfg.png");
               bossX = this.bossForeground.getWidth();
            }

            // Three copies drawn side by side cover x from bossX - width to bossX + 2 * width, so
            // with bossX kept in 0 to width the screen stays covered while it scrolls.
            g.drawImage(this.bossForeground, bossX, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.bossForeground, bossX, 0, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(this.bossForeground, bossX + this.bossForeground.getWidth(), 0, Graphics.TOP | Graphics.LEFT);

            bossX -= bossSpeed;
            // Example with a 240 pixel image: bossX goes 240, 237, ..., 0, then -3 becomes 237, so
            // the pattern repeats with no jump.
            if (bossX < 0)
            {
               bossX += this.bossForeground.getWidth();
            }

         }
          else if (this.bossForeground != null)
         {
            this.bossForeground = null;
         }
          
         // paint objects
         map.paintObjects(g, this.sprites);
        
         
         // In reward mode the player has a small bar above the sprite instead of the shelf HUD.
         if (rewardMode)
         {
            // paint player's HP bar
            int x = MapView.toScreenX(player.getLeft()) + 15;
            int y = MapView.toScreenY(player.getTop());
            int value = player.getHealth();
            int maxValue = 200;
            int height = 5;
            int width = 28;
            int yOffset = y - 10;
            int xOffset = x;

            if (value > 0)
            {
               int valueWidth;
               // Full health is handled apart so the bar fills all 28 pixels; otherwise, for
               // example, 100 health gives 100 * 28 / 200 = 14 pixels.
               if (maxValue == value)
               {
                  valueWidth = 28;
               }
                else
               {
                  valueWidth = value * 28 / 200;
               }

               // The fill is clipped to the health width; the yellow frame is then drawn with the
               // full 28 pixel clip so the outline stays whole.
               g.setClip(xOffset, yOffset, valueWidth, height);
               g.setColor(0xff0000);
               g.fillRect(xOffset, yOffset, valueWidth - 1, height - 1);

               g.setColor(0xffff00);
               g.setClip(xOffset, yOffset, 28, height);
               g.drawRect(xOffset, yOffset, width - 1, height - 1);

               g.setClip(0, 0, Screen.width, Screen.height);
            }
         }
      }

      // paint clour inks
      if (this.spriteField != null)
      {
         for (int index = 0; index < this.spriteField.sprites.length; index++)
         {
            // MicroEmulator's drawRGB does not clip: an ink is drawn only while all of it is on the screen
            int inkX = MapView.toScreenX(this.spriteField.sprites[index].x);
            int inkY = MapView.toScreenY(this.spriteField.sprites[index].y);
            if (inkX < 0 || inkY < 0 || inkX + this.spriteField.spriteWidth > Screen.width || inkY + this.spriteField.spriteHeight > Screen.height)
            {
               continue;
            }
            g.drawRGB(this.spriteField.sprites[index].pixels, 0, this.spriteField.spriteWidth, inkX, inkY,
                  this.spriteField.spriteWidth, this.spriteField.spriteHeight, true);
         }
      }

      // paint edges
      if (this.edgeShadow != null)
      {
         this.edgeShadow.paintEdges(g, MapView.toScreenX(player.posX), MapView.toScreenY(player.posY - player.height + 12),
               (player.height / 2), player.facingLeft);
      }

      // hint above the nearest visible object
      if (player != null)
      {
         // Only horizontal distance counts, so the hint goes to the visible hinted object nearest
         // in x, placed half its width left of it and three heights above it.
         if (lastPlayerX != player.posX || lastPlayerY != player.posY)
         {
            lastPlayerX = player.posX;
            lastPlayerY = player.posY;
            nearestHint = -1;
            
            int nearestDistance = 0;
            int dist;
            
            for (int i1 = 0; i1 < MapView.getObjectCount(); i1++)
            {
               final MapObject zo = MapView.getObject(i1);
               
               if (MapObject.hasHint(zo.type) && MapView.isVisible(zo))
               {
                  if (nearestHint == -1)
                  {
                     nearestHint = zo.type;
                     nearestDistance = Math.abs(lastPlayerX - zo.posX);
                     nearestX = zo.posX - zo.width / 2;
                     nearestY = zo.posY - zo.height * 3;
                  }
                   else
                  {
                     dist = Math.abs(lastPlayerX - zo.posX);
                     if (dist < nearestDistance)
                     {
                        nearestDistance = dist;
                        nearestHint = zo.type;
                        nearestX = zo.posX - zo.width / 2;
                        nearestY = zo.posY - zo.height * 3;
                     }
                  }
               }
            }
         }
         
         if (nearestHint != -1)
         {
            // tipsImage holds five frames side by side; hintBlink picks the frame and also lifts
            // or lowers the icon by the same number of pixels.
            int frameWidth = tipsImage.getWidth() / 5;
            // Starting at 0 and false, the direction flips at 0 and at 4, so hintBlink runs 1, 2,
            // 3, 4, 3, 2, 1, 0, 1 and so on.
            if (hintBlink <= 0 || hintBlink >= 4)
            {
               hintDirection = !hintDirection;
            }
 
            if (hintDirection)
            {
               hintBlink++;
            }
             else
            {
               hintBlink--;
            }
 
            tmpX = MapView.toScreenX(nearestX);
            tmpY = MapView.toScreenY(nearestY);
            // The clip shows just one frame of the strip; shifting the image left by frameWidth *
            // hintBlink moves that frame into it.
            g.setClip(tmpX, tmpY + hintBlink, frameWidth, tipsImage.getHeight());
            g.drawImage(tipsImage, tmpX - (frameWidth * hintBlink), tmpY + hintBlink, Graphics.TOP | Graphics.LEFT);
         }
      }

      
      
      
      // In reward mode the clear test runs here in paint, not in update, and waits until the intro
      // animation ends.
      if (rewardMode && !secretAnimating)
      {
         // draw projectile items
         g.setClip(0, 0, Screen.width, Screen.height);
         if (projectile != null)
         {
            projectile.render(g);
         }

         // test clear
         if (!taskComplete && !gameOver)
         {
            // Sets the flag once; update then stops and handleInput switches to the task-complete
            // keys.
            if (Zombie.totalKills >= Zombie.getQuota())
            {
               taskComplete = true;
            }
         }
      }


      // At most one of game over, task complete and the normal HUD is drawn, in that order of
      // priority.
      if (gameOver)
      {
         g.setClip(0, 0, Screen.width, Screen.height);

         if (this.gameOverImage == null)
         {
            this.gameOverImage = ImageLoader.loadImage("/ui/rewardGameOver.png");
         }

         if (this.itemBackground == null)
         {
            this.itemBackground = ImageLoader.loadImage("/store/item_bg_1.png");
         }

         // Outside reward mode the game-over images are not drawn; update goes to
         // TheRoad.showRevive instead of setting gameOver.
         if (rewardMode)
         {
            g.drawImage(this.itemBackground, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(this.itemBackground, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(gameOverImage, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
         }

         g.drawImage(backImage, 3, Screen.height - 3, Graphics.BOTTOM | Graphics.LEFT);


      }
       else if (taskComplete)
      {
         // render task complete
         if (this.itemBackground == null)
         {
            this.itemBackground = ImageLoader.loadImage("/store/item_bg_1.png");
         }

         if (this.taskOverImage == null)
         {
            this.taskOverImage = ImageLoader.loadImage("/ui/taskOver.png");
         }

         g.setClip(0, 0, Screen.width, Screen.height);
         // Two copies of the panel, one ending and one starting at the screen centre, form a
         // single box behind the centred message.
         g.drawImage(itemBackground, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
         g.drawImage(itemBackground, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.TOP);

         g.drawImage(taskOverImage, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);

         g.drawImage(backImage, 3, Screen.height - 3, Graphics.BOTTOM | Graphics.LEFT);
         // The continue button is shown on exactly the same condition handleInput uses to allow
         // the next stage.
         if (rewardStage < rewardCount - 1)
         {
            g.drawImage(continueImage, Screen.width - 3, Screen.height - 3, Graphics.BOTTOM | Graphics.RIGHT);
         }
      }
       else
      {
         if (!rewardMode)
         {
            tmpX = 0;
            tmpY = Screen.height - shelfImage.getHeight();

            g.setClip(0, 0, Screen.width, Screen.height);
            g.drawImage(shelfImage, tmpX, tmpY, Graphics.TOP | Graphics.LEFT);

            // picked GUN informaton
            if (player != null)
            {
               // gunIcon stacks one row per entry of Player.stateIndexes; the clip shows one row
               // and the image is moved up by that row's offset for the current state.
               g.setClip(tmpX + gunIconX, tmpY + gunIconY, gunIcon.getWidth(), gunIcon.getHeight() / Player.stateIndexes.length);
               g.drawImage(gunIcon, tmpX + gunIconX, tmpY + gunIconY - gunIcon.getHeight() * player.getStateIndex() / Player.stateIndexes.length, Graphics.TOP | Graphics.LEFT);

               int value = player.getHealth();
               int maxValue = 200;
               int width = 59;
               int height = 7;
               int yOffset = tmpY + 19;
               int xOffset = 32;

               if (value > 0)
               {
                  int[] statusColors =
                  {
                     0xFF0000, 0xFFFF00, 0x00FF00
                  };
                  // 200 / 3 = 66, so 0-65 health is red, 66-131 yellow, 132-199 green, and 200
                  // gives index 3, which the min clamps to green.
                  int colorIndex = value / (maxValue / statusColors.length);
                  int valueWidth;
                  if (maxValue == value)
                  {
                     valueWidth = width;
                  }
                   else
                  {
                     // For example 100 health gives 100 * 59 / 200 = 29 pixels of bar.
                     valueWidth = value * width / maxValue;
                  }

                  g.setClip(xOffset, yOffset, valueWidth, height);
                  g.setColor(statusColors[Math.min(colorIndex, statusColors.length - 1)]);
                  g.fillRect(xOffset, yOffset, valueWidth - 1, height - 1);
               }

               // The counter is drawn only when it is above 0 and not 100.
               if (player.getCounter() > 0 && player.getCounter() != 100)
               {
                  GraphicsUtil.drawNumber(g, this.digitImages, player.getCounter(), 35, tmpY + 5, -1);
               }
            }

            g.setClip(0, 0, Screen.width, Screen.height);
         }

         // render score
         String label = "得分";
         if (GraphicsUtil.scoreBackground == null)
         {
            GraphicsUtil.scoreBackground = ImageLoader.loadImage("/scorebg.png");
         }

         g.drawImage(GraphicsUtil.scoreBackground, 0, 5, Graphics.TOP | Graphics.LEFT);
         Font font = g.getFont();
         g.setColor(0xffffff);
         int textY = 5 + (GraphicsUtil.scoreBackground.getHeight() - font.getHeight()) / 2;
         // The score digits start 6 pixels right of the label's width, and numberY centres them on
         // the text line.
         int numberX = 0 + font.stringWidth(label) + 6;
         int numberY = textY + (font.getHeight() - this.digitImages.getHeight()) / 2;
         g.drawString(label, 3, textY, Graphics.TOP | Graphics.LEFT);
         GraphicsUtil.drawNumber(g, this.digitImages, score, numberX, numberY, -1);

         // Level 11 has no kill-count icons; on other levels each zombie type still to be killed
         // gets a slot, filled from the right edge leftwards.
         if (currentLevel != 11)
         {
            // draw Zombie head icons
            tmpX = Screen.width;
            tmpY = 0;

            if (this.headBackground == null)
            {
               this.headBackground = ImageLoader.loadImage("/headbg.png");
            }

            if (this.headImage == null)
            {
               this.headImage = ImageLoader.loadImage("/head.png");
            }

            int headIndex = 0;
            for (int type = 0; type < Zombie.typeNames.length; type++)
            {
               // Type 8 never gets a head icon.
               if (type == 8)
               {
                  continue;
               }

               int current;

               if (rewardMode)
               {
                  // Remaining kills are the quota for this stage or level minus the kills so far;
                  // types with none left are skipped and leave no gap.
                  current = Zombie.hardQuota[rewardStage][type] - Zombie.killCounts[type];
               }
                else
               {
                  current = Zombie.normalQuota[currentLevel][type] - Zombie.killCounts[type];
               }

               if (current > 0)
               {
                  g.setClip(0, 0, Screen.width, Screen.height);
                  // background
                  g.drawImage(headBackground, tmpX - (headBackground.getWidth() + 1) * headIndex - 1, 0, Graphics.TOP | Graphics.RIGHT);
                  // head
                  int x = tmpX - (headBackground.getWidth() + 1) * headIndex - 1 - this.headBackground.getWidth() + 1;
                  int y = 0 + 1;
                  g.setClip(x, y, headImage.getHeight(), headImage.getHeight());
                  g.drawImage(headImage, x - type * this.headImage.getHeight(), y, Graphics.TOP | Graphics.LEFT);

                  // number
                  g.setClip(0, 0, Screen.width, Screen.height);
                  // digitImages holds five-column digits; the number is centred under the head and
                  // in the space left below it.
                  x = x + (headImage.getHeight() - this.digitImages.getWidth() / 5) / 2;
                  y = 0 + this.headBackground.getHeight() - this.digitImages.getHeight() - (this.headBackground.getHeight() - this.headImage.getHeight() - 1 - this.digitImages.getHeight()) / 2;
                  String strNum;
                  // Counts below ten get a leading zero, so 7 shows as 07 and every slot has two
                  // digits.
                  if (current < 10)
                  {
                     strNum = new StringBuffer("0").append(current).toString();
                  }
                   else
                  {
                     strNum = new StringBuffer().append(current).toString();
                  }

                  GraphicsUtil.drawDigits(g, this.digitImages, strNum, x, y, -1);

                  headIndex++;
               }
            }
         }

         // store icon
         if (!rewardMode && currentLevel != 10)
         {
            tmpX = Screen.width - storeIcon.getWidth();
            tmpY = Screen.height - storeIcon.getHeight();

            g.setClip(0, 0, Screen.width, Screen.height);
            g.drawImage(storeIcon, tmpX, tmpY, Graphics.LEFT | Graphics.TOP);

         }
      }
      
      // Overlays are drawn after the HUD in this order, so a later one (such as the quit dialog)
      // lies on top of the earlier ones.
      if (trialVisible)
      {
         GraphicsUtil.drawMessageWithButtons(g, trialMessages, false);
      }

      // Draw menu
      if (menuVisible)
      {
         drawMenu(g);
      }

      // Draw story section
      if (storyShown)
      {
         // Uses currentLevel even in reward mode; startLevel sets storyShown only in the campaign.
         GraphicsUtil.drawMessageBox(g, sectionTexts[currentLevel]);
      }


      if (secretAnimating)
      {
         if (this.secretBackground == null)
         {
            this.secretBackground = ImageLoader.loadImage("/secbg.png");
         }

         if (this.secretImage == null)
         {
            this.secretImage = ImageLoader.loadImage("/sec.png");
         }

         // The background strip has four frames and changes frame every 5 painted frames; the
         // image has four rows and moves down one row every 20.
         int frameWidth = this.secretBackground.getWidth() / 4;
         int offsetX = (secretFrame / 5 % 4) * frameWidth;

         g.setClip((Screen.width - frameWidth) / 2, 0, frameWidth, Screen.height);
         g.drawImage(this.secretBackground, (Screen.width / 2) - offsetX - (frameWidth / 2), Screen.height / 2,
               Graphics.LEFT | Graphics.VCENTER);

         int animHeight = this.secretImage.getHeight() / 4;
         int animOffset = (secretFrame / 20) * animHeight;

         g.setClip(0, (Screen.height - animHeight) / 2, Screen.width, animHeight);
         g.drawImage(this.secretImage, Screen.width / 2, (Screen.height / 2) - animOffset - (animHeight / 2),
               Graphics.HCENTER | Graphics.TOP);

         secretFrame++;

         // 80 frames give exactly four rows of 20, after which input and reward-mode logic resume.
         if (secretFrame >= 80)
         {
            secretAnimating = false;
            secretFrame = 0;
         }
      }

      if (helpVisible)
      {
         // Draw help dialog
         if (this.helpLines == null)
         {
            // Integer division gives a margin of about a tenth of the width: for 240 pixels, 240 /
            // 100 * 100 / 10 = 20, leaving a 200 pixel box.
            this.helpX = Screen.width / 100 * 100 / 10;
            this.helpWidth = Screen.width - 2 * this.helpX;
            this.helpY = Screen.height / 6;
            this.helpHeight = Screen.height * 2 / 3;

            // Number of text lines that fit above the bottom margin; handleInput uses it to bound
            // the scroll.
            this.helpVisibleLines = (this.helpHeight - this.helpBottomMargin) / g.getFont().getHeight();

            // The help text is read from a UTF-8 resource and wrapped to the box width less both
            // paddings.
            this.helpLines = GraphicsUtil.wrapText(
               GraphicsUtil.readText(this.getClass().getResourceAsStream("/menu/help.txt"), "UTF-8"),
               g.getFont(),
               this.helpWidth - 2 * this.helpPadding, "。！");
         }

         GraphicsUtil.drawBox(g,  this.helpX, this.helpY, this.helpWidth, this.helpHeight);
         GraphicsUtil.drawTextLines(g, this.helpLines, g.getFont(),
               this.helpX + this.helpPadding, this.helpY + this.helpPadding, this.helpWidth,
               this.helpHeight - this.helpBottomMargin, this.helpScroll);
      }

      // Drawn last so the quit prompt lies above every other overlay.
      if (this.quitDialog)
      {
         g.setClip(0, 0, Screen.width, Screen.height);
         GraphicsUtil.drawMessage(g, "退出游戏", true);
      }
   }

   /**
    * Centres a nine-slice box on the screen sized to the widest item, with one spare line at the
    * bottom for the yes and no icons.
    */
   private void drawMenu(final Graphics g)
   {
      int tmpX;
      int tmpY;
      int menuWidth = 0;
      int menuHeight = 0;
      final int MENU_PADDING = 10;

      for (tmpX = 0; tmpX < menuItems.length; tmpX++)
      {
         if (menuWidth < g.getFont().stringWidth(menuItems[tmpX]))
         {
            menuWidth = g.getFont().stringWidth(menuItems[tmpX]);
         }
      }

      menuWidth += MENU_PADDING * 2;
      // Example with a 16 pixel font: 4 items give (4 + 1) * 16 + 20 = 100 pixels, and itemTop =
      // tmpY + (100 - 20 - 64) / 2 = tmpY + 8.
      menuHeight = (menuItems.length + 1) * g.getFont().getHeight() + MENU_PADDING * 2;
      tmpX = (Screen.width - menuWidth) / 2;
      tmpY = (Screen.height - menuHeight) / 2;

      int itemTop = tmpY + (menuHeight - MENU_PADDING * 2
            - menuItems.length * g.getFont().getHeight()) / 2;

      // The box and button images are cached in GraphicsUtil statics and loaded on first use.
      if (GraphicsUtil.boxImage == null)
      {
         GraphicsUtil.boxImage = ImageLoader.loadImage("/box.png");
      }

      if (GraphicsUtil.storeYesImage == null)
      {
         GraphicsUtil.storeYesImage = ImageLoader.loadImage("/store/yes.png");
      }

      if (GraphicsUtil.storeNoImage == null)
      {
         GraphicsUtil.storeNoImage = ImageLoader.loadImage("/store/no.png");
      }

      GraphicsUtil.drawNineSlice(g, GraphicsUtil.boxImage,
         tmpX, tmpY,
         11, 11,
         70, 51,
         menuWidth, menuHeight);

      g.setClip(0, 0, Screen.width, Screen.height);

      for (int i = 0; i < menuItems.length; i++)
      {
         // The selected item is drawn in black and the rest in white.
         if (i == menuIndex)
         {
            g.setColor(0x000000);
         }
          else
         {
            g.setColor(0xffffff);
         }

         if (i == 1)
         {
            g.drawString(menuItems[i] + (TheRoad.soundEnabled ? "开" : "关"),
               tmpX + MENU_PADDING, itemTop + i * g.getFont().getHeight(),
               Graphics.LEFT | Graphics.TOP);
         }
          else
         {
            g.drawString(menuItems[i],
               tmpX + MENU_PADDING, itemTop + i * g.getFont().getHeight(),
               Graphics.LEFT | Graphics.TOP);
         }
      }

      g.drawImage(GraphicsUtil.storeYesImage, tmpX + 4, tmpY + menuHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(GraphicsUtil.storeNoImage, tmpX + menuWidth - 4, tmpY + menuHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
   }


   /**
    * Advances one frame of play and then scrolls the camera; nothing happens during loading, the
    * quit dialog, game over or task complete.
    */
   public final void update()
   {
      int tmpX;
      int tmpY;

      if (taskComplete || loading || gameOver || quitDialog)
      {
         // ignore update
         return;
      }

      // This call runs even while an overlay pauses game logic, so the inks keep moving behind the
      // menu or help.
      if (this.spriteField != null)
      {
         this.spriteField.updateSprites();
      }
      
      // game logic is skipped while an overlay is shown, the camera still follows
      if (!secretAnimating && !helpVisible && !menuVisible && !quitDialog)
      {
         // The label lets a level change leave the object loop and skip the rest of this frame's
         // logic, since the old player and zombies are about to be replaced.
         gameLogic:
         {
            MapObject c;
            for (int i = 0; i < MapView.getObjectCount(); i++)
            {
               c = MapView.getObject(i);

               // Types 3 and 26 are not updated; touching one advances the level once
               // Zombie.isTaskFinished is true, and before that it is passed over.
               if (c.type != 3 && c.type != 26)
               {
                  c.update(player, zombies);
               }
                else
               {
                  if (c.collidesWith(player))
                  {
                     if (!Zombie.isTaskFinished())
                     {
                        continue;
                     }

                     // Finishing level 11 ends the campaign: the level goes back to 0 and is saved
                     // before the ending is shown.
                     if (++currentLevel >= levelCount)
                     {
                        MainMenuScreen2.purchased = true;
                        currentLevel = 0;
                        TheRoad.saveGame();
                        TheRoad.showEnding();
                        break gameLogic;
                     }

                     // The touched object is removed first so it cannot fire again while the next
                     // level loads.
                     MapView.removeObject(c);
                     loadLevel(currentLevel);
                     TheRoad.saveGame();
                     break gameLogic;
                  }
               }
            }


            player.update(rewardMode);
             
            // In reward mode death is final and shows the game-over panel; in the campaign the
            // revive screen is shown and the cached game-over images are dropped.
            if (player.isDead())
            {
               if (rewardMode)
               {
                  gameOver = true;
               }
                else
               {
                  TheRoad.showRevive();
                  itemBackground = null;
                  gameOverImage = null;
               }

               player.reset();
            }

            // The projectile exists only in reward mode, where startLevel creates it.
            if (rewardMode)
            {
               projectile.advance();
            }

            for (int i = 0; i < zombies.length; i++)
            {
               if (zombies[i] == null)
               {
                  continue;
               }
               zombies[i].update(player, rewardMode);
            }

            // process bullets
            for (int i = 0; i < bullets.length; i++)
            {
               final SlotItem b = bullets[i];

               // A bullet that leaves the view is marked free but still moves and is tested this
               // frame.
               if (b.active)
               {
                  if (!MapView.isVisible(b))
                  {
                     b.active = false;
                  }

                  // Bullets travel 15 pixels per update in the facing direction.
                  b.posX += (b.facingLeft ? -15 : 15);

                  for (int j = 0; j < zombies.length; j++)
                  {
                     // Zombies with negative health or in state 2 are passed through.
                     if (zombies[j].getHealth() < 0)
                     {
                        continue;
                     }

                     if (zombies[j].getState() == 2)
                     {
                        continue;
                     }

                     if (b.collidesWith(zombies[j]))
                     {
                        b.active = false;
                        zombies[j].hit(b.damage, false);
                        // A bullet hits at most one zombie.
                        break;
                     }
                  }
               }

               // Active map objects of type 29 are destroyed by a bullet touching them, which also
               // frees the bullet.
               for (int j = 0; j < MapView.getObjectCount(); j++)
               {
                  final MapObject obj = MapView.getObject(j);

                  if (obj.type != 29)
                  {
                     continue;
                  }

                  if (!obj.active)
                  {
                     continue;
                  }

                  if (bullets[i].collidesWith(obj))
                  {
                     obj.destroy();
                     bullets[i].active = false;
                  }
               }
            }

            if (this.spriteField != null)
            {
               this.spriteField.updateSprites();
            }
         }
      }

      // center on player, or on the aim in reward mode
      tmpX = (rewardMode ? this.projectile.posX : player.posX);
      tmpY = (rewardMode ? this.projectile.posY : player.posY);
      tmpX -= Screen.width / 2;
      tmpY -= Screen.height / 2;

      if (map != null)
      {
         map.scrollTo(tmpX, tmpY);
      }
   }


   /**
    * Starts loading a level on a LoadThread, leaving loading true so paint shows the loading
    * screen meanwhile.
    */
   private void loadLevel(int level)
   {
      loading = true;

      // Outside debug mode, a level at or beyond TheRoad.stage is not loaded; the game is saved,
      // the menu refreshed, and loading cleared so the screen does not stay on the loading view.
      if (level >= TheRoad.stage && !TheRoad.debugMode)
      {
         TheRoad.saveGame();
         TheRoad.refreshMenu(true);
         loading = false;
         return;
      }

      // load resource
      this.loadingBackground = ImageLoader.loadImage("/loading/bg.png");
      // Two frames that paint alternates between.
      this.loadingFrames = new Image[2];
      this.loadingFrames[0] = ImageLoader.loadImage("/loading/1.png");
      this.loadingFrames[1] = ImageLoader.loadImage("/loading/2.png");
      this.loadingOverlay = ImageLoader.loadImage("/loading/3.png");

      final LoadThread loadThread = new LoadThread(this, level);
      loadThread.start();

   }

   /**
    * Drops the player, zombies, sprite list, map and projectile so the next game builds new ones;
    * the static bullet pool is kept.
    */
   private void releaseGame()
   {
      System.out.println("release game source");

      player = null;

      if (zombies != null)
      {
         for (int i = 0; i < zombies.length; i++)
         {
            zombies[i] = null;
         }

         zombies = null;
      }

      this.sprites = null;

      if (this.map != null)
      {
         MapView.clearMap();
         this.map = null;
      }

      this.projectile = null;

      Zombie.releaseSprites();
   }

   public static Player getPlayer()
   {
      return player;
   }


   /**
    * Overlays are checked from the most urgent down, and each one that is showing returns at once,
    * so keys never reach the overlays below or the game.
    */
   public final void handleInput()
   {
      // No input at all is taken during the reward-mode intro.
      if (secretAnimating)
      {
         return;
      }

      if (helpVisible)
      {
         if (GameEngine.consumePressedKey(1024))
         {
            if (this.helpScroll > 0)
            {
               this.helpScroll--;
            }
            return;
         }
         else if (GameEngine.consumePressedKey(2048))
         {
            // Scrolling stops once the last line is in view: with 40 lines and 10 visible,
            // helpScroll can reach 30.
            if (this.helpScroll < helpLines.size() - this.helpVisibleLines)
            {
               this.helpScroll++;
            }
            return;
         }
         else if (GameEngine.consumePressedKey(16384) ||
            GameEngine.consumePressedKey(32768) ||
            GameEngine.consumePressedKey(65536))
         {
            helpVisible = false;
            // Dropping the lines makes paint recompute the help layout next time it opens.
            this.helpLines = null;
         }


         return;
      }


      if (storyShown)
      {
         if (GameEngine.consumePressedKey(32768) ||
            GameEngine.consumePressedKey(65536) ||
            GameEngine.consumePressedKey(16384) ||
            GameEngine.consumePressedKey(32))
         {
            storyShown = false;
         }

         return;
      }

      // Key 32768 saves and returns to the main menu; key 65536 only closes the dialog.
      if (quitDialog)
      {
         if (GameEngine.consumePressedKey(32768))
         {
            TheRoad.saveGame();
            TheRoad.showMenu();
            quitDialog = false;
         }
         else if (GameEngine.consumePressedKey(65536))
         {
            quitDialog = false;
         }
         return;

      }

      if (gameOver)
      {
         // Leaving after game over saves and frees the game objects; the next game is built by
         // newGame or startRewardMode.
         if (GameEngine.consumePressedKey(32768))
         {
            this.itemBackground = null;
            this.gameOverImage = null;

            this.gameOver = false;
            TheRoad.saveGame();
            TheRoad.showMenu();
            releaseGame();
         }
         return;
      }

      if (taskComplete)
      {
         // Key 65536 loads the next reward stage, or does nothing after the last one; key 32768
         // saves and leaves.
         if (GameEngine.consumePressedKey(65536))
         {
            if (rewardStage < rewardCount - 1)
            {
               taskComplete = false;
               loadLevel(++rewardStage);
            }

            return;
         }
         else if (GameEngine.consumePressedKey(32768))
         {
            taskComplete = false;
            TheRoad.saveGame();
            TheRoad.showMenu();
            releaseGame();
         }
         return;
      }


      // in-game menu
      if (menuVisible)
      {
         if (GameEngine.consumePressedKey(1024))
         {
            // Wraps around: from item 0 this gives (-1 + 4) % 4 = 3, the last item.
            menuIndex = (--menuIndex + menuItems.length) % menuItems.length;
            return;
         }
          else if (GameEngine.consumePressedKey(2048))
         {
            menuIndex = ++menuIndex % menuItems.length;
            return;
         }
          else if (GameEngine.consumePressedKey(65536))
         {
            menuVisible = false;
            menuIndex = 0;
            return;
         }
          else if (GameEngine.consumePressedKey(32768) ||
                  GameEngine.consumePressedKey(16384))
         {
            switch (menuIndex)
            {
               case 0:
               {
                  menuVisible = false;
                  menuIndex = 0;
               }
               break;

               case 1:
               {
                  // Turning sound on starts the track for the current level; turning it off stops
                  // it.
                  TheRoad.soundEnabled = !TheRoad.soundEnabled;
                  if (TheRoad.soundEnabled)
                  {
                     TheRoad.playSound(currentLevel);
                  }
                   else
                  {
                     TheRoad.stopSound();
                  }
               }

               break;

               case 2:
               {
                  helpVisible = true;
               }

               break;
               case 3:
               {
                  // The menu stays flagged visible under the quit dialog, which handleInput checks
                  // first.
                  quitDialog = true;
               }
               break;
            }
         }

         return;
      }


      if (trialVisible)
      {
         if (GameEngine.consumePressedKey(16384) ||
            GameEngine.consumePressedKey(32768) ||
            GameEngine.consumePressedKey(65536))
         {
            trialVisible = false;
         }
         return;
      }
      

      // Keys 512 and 65536 open the store only in debug mode; otherwise the trial message is
      // shown. Reward mode and level 10 ignore them.
      if (GameEngine.consumePressedKey(512) ||
         GameEngine.consumePressedKey(65536))
      {
         if (!rewardMode && currentLevel != 10)
         {
            if (TheRoad.debugMode)
            {
               TheRoad.showShop();
            }
             else
            {
               trialVisible = true;
            }
         }
      }
      else if (GameEngine.consumePressedKey(32768))
      {
         menuVisible = true;
      }
   }


   /**
    * Builds everything a level needs; loadLevel's LoadThread is handed this screen and the level
    * number.
    */
   static void startLevel(MainMenuScreen screen, int requestedLevel)
   {
      menuVisible = false;
      screen.menuIndex = 0;
      int level = requestedLevel;
      System.out.println(new StringBuffer("levelCount:").append(levelCount).toString());
      System.out.println(new StringBuffer("currentLevel:").append(currentLevel).toString());
      // A level above levelCount is taken as level 0 and the campaign counter goes back to 0.
      if (requestedLevel > levelCount)
      {
         level = 0;
         currentLevel = 0;
      }

      TheRoad.playSound(level);

      String levelMessage = new StringBuffer("currentLevel: ").append(level).toString();
      System.out.println(levelMessage);

      // Zombie uses hard mode for reward play; taskComplete is cleared so paint's clear test can
      // fire again.
      Zombie.setHardMode(rewardMode);
      screen.taskComplete = false;

      screen.sprites = null;
      screen.edgeShadow = null;
      screen.spriteField = null;

      screen.sprites = new Vector();

      // A player kept from the last level is reused; after releaseGame a new one is loaded from
      // its sprite file.
      if (player == null)
      {
         player = new Player(new MapBase("/sprite/Role.sprite"));
      }

      player.isOtherState(0);


      if (rewardMode)
      {
         // Only reward stage 0 picks a new random map; later stages need the map from an earlier
         // stage, since screen.map is only recentred.
         if (level == 0)
         {
            int mapId = screen.mapIds[ImageLoader.randomInt(screen.mapIds.length)];
            TileMap tileMap = new TileMap(new StringBuffer("/map/").append(mapId).append(".map").toString());
            screen.map = new MapView(tileMap, true, rewardMode);
         }

         screen.map.centerOn(MapView.getStartX(), MapView.getStartY());


         player.facingLeft = false;
      }
       else
      {
         screen.map = null;
         TileMap tileMap = new TileMap(new StringBuffer("/map/").append(level).append(".map").toString());
         screen.map = new MapView(tileMap, false, rewardMode);

         // Levels 1 and 4 start with the player facing left.
         if (level == 1 || level == 4)
         {
            player.facingLeft = true;
         }
          else
         {
            player.facingLeft = false;
         }

         // add clour ink 
         if (level == 0)
         {
            screen.spriteField = new SpriteField(3, MapView.mapPixelWidth, MapView.mapPixelHeight, true);
         }

         // add edge shadow
         if (level == 0 || level == 2 || level == 4 || level == 6)
         {
            screen.edgeShadow = new EdgeShadow(Screen.width, Screen.height);
         }
      }

      // The player starts at the map's start point, which MapView holds after the map is built.
      player.posX = MapView.getStartX();
      player.posY = MapView.getStartY();

      if (zombies != null)
      {
         for (int i = 0; i < zombies.length; i++)
         {
            zombies[i] = null;
         }

         zombies = null;
      }

      // zombies was just set to null, so the check below always makes a new array of maxZombies;
      // level 11 then replaces it with ten slots and level 10 uses one.
      Zombie.reset(rewardMode, level);
      if (level == 10)
      {
         System.out.println("gokuku BOSS !!!");
         zombies = new Zombie[1];
         zombies[0] = Zombie.create();
      }
       else
      {
         if (zombies == null || zombies.length == 1)
         {
            zombies = new Zombie[maxZombies];
            String countMessage = new StringBuffer("============").append(zombies.length).toString();
            System.out.println(countMessage);
         }

         if (level == 11)
         {
            zombies = new Zombie[10];
         }

         System.out.println(new StringBuffer("zom.length").append(zombies.length).toString());


         for (int j = 0; j < zombies.length; j++)
         {
            zombies[j] = Zombie.create();
         }
      }

      // Load bullet items
      if (bullets == null)
      {
         bullets = new SlotItem[3];
         MapBase bulletSprite = new MapBase("/sprite/Bullet.sprite");

         for (int j = 0; j < bullets.length; j++)
         {
            bullets[j] = new SlotItem(bulletSprite);
         }
      }

      screen.projectile = null;

      // Reward stages start with the projectile at the player and the intro animation; campaign
      // levels show the briefing, and level 0 also opens help.
      if (rewardMode)
      {
         screen.projectile = new Projectile(player.posX, player.posY);
         secretAnimating = true;
      }
      else
      {
         if (level == 0)
         {
            helpVisible = true;
         }

         storyShown = true;
         if (level == 2)
         {
            storyShown = false;
         }
      }

      // add sprites to engine
      screen.addSprite(player);
      screen.addSprites(zombies);
      screen.addSprites(bullets);
   }

   /**
    * Frees the loading images once the level is ready.
    */
   static void releaseLoading(MainMenuScreen screen)
   {
      screen.loadingBackground = null;
      for (int i = 0; i < screen.loadingFrames.length; i++)
      {
         screen.loadingFrames[i] = null;
      }

      screen.loadingFrames = null;
      screen.loadingOverlay = null;
   }

   /**
    * Clearing loading lets paint and update leave the loading screen.
    */
   static void setLoading(boolean value)
   {
      loading = false;
   }
}
