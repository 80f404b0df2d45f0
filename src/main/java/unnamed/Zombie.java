/*
 * Runs one zombie enemy, covering its stats, hit response, movement, attacks and death, plus
 * static per-level bookkeeping that decides which types spawn and when a level counts as cleared.
 * The per-instance "state" field holds the zombie type, which indexes typeStats and the quota
 * rows. The setState and getMode methods hold the animation or behaviour mode that update
 * dispatches on each frame. reset must run before create, because it selects the level row and
 * fills spriteCache. Dying zombies reuse their own instance for the next spawn until the level
 * quota is used up, and every instance shares the static spawn, kill and task counters.
 */
package unnamed;

public final class Zombie extends Sprite
{

  /**
   * Zombie type index (0 to 8), taken from the sprite's typeId; it is not the animation mode.
   */
  private byte state;
  private int damage;
  private int reward;
  private int dropChance;
  private int reach;

  /**
   * Wander target picked at random inside the camera view, steered toward while moving is true.
   */
  private int aimX;
  private int aimY;
  private int decisionDelay;
  private long lastDecisionTime;

  /**
   * Timestamp that limits approach to one attack check per 1500 ms.
   */
  private long lastHitTime;
  private boolean moving;
  /**
   * For type 5, hits are ignored while this is set; for type 3, a hit only lands while it is set
   * or when breakShield is passed. It is cleared on every update that falls through to the
   * targeting code.
   */
  private boolean shielded;
  private long shieldStart;
  /**
   * Only type 5 raises this, at most once, so its half-health shield fires a single time per
   * spawn.
   */
  private int shieldCount;

  private boolean dead;

  /**
   * Steering direction from steer: 1 means moving left and 2 means moving right.
   */
  private int side;

  public static final String[] typeNames = {
      "Normal", "Hat", "Dog", "Saw", "Sickle", "Green", "Eexd", "Fat", "BOSS"
  };

  // task item dropped per level, -1 when the level has no task
  private static byte[] itemIds = {
      -1, 4, -1,
      4, -1, -1,
      -1, -1, -1,
      25, -1, 25
  };

  // per type: health, damage, reward, drop chance, unused, reach
  public static final int[][] typeStats = {
      {100, 10, 10, 0, 0, 0},
      {200, 30, 20, 0, 0, 0},
      {10, 10, 15, 0, 0, 0},
      {450, 50, 200, 30, 100, 24},
      {1000, 50, 400, 20, 200, 24},

      {1200, 29, 30, 0, 0, 0},
      {1800, 50, 200, 0, 100, 8},
      {1800, 50, 50, 0, 0, 160},

      {8000, 20, 0, 0, 0, 160},
  };
  // per level: how many zombies of each type are spawned
  public static final int[][] normalQuota = {
      {21, 0, 0, 0, 0, 0, 0, 0, 0},
      {35, 4, 4, 0, 0, 0, 0, 0, 0},
      {21, 0, 0, 0, 0, 0, 0, 0, 0},
      {42, 7, 0, 0, 0, 0, 0, 0, 0},
      {35, 4, 0, 0, 0, 0, 0, 0, 0},
      {21, 4, 0, 2, 0, 0, 0, 0, 0},
      {35, 0, 0, 0, 0, 0, 3, 0, 0},
      {21, 0, 0, 0, 2, 2, 0, 2, 0},
      {42, 0, 5, 0, 0, 4, 0, 0, 0},
      {30, 0, 0, 0, 0, 6, 0, 4, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 1},
      {9999, 9999, 0, 0, 0, 0, 0, 0, 0}
  };
  public static final int[][] hardQuota = {
      {45, 11, 0, 0, 0, 0, 0, 0, 0},
      {90, 29, 0, 0, 0, 7, 0, 1, 0},
      {95, 35, 0, 0, 0, 13, 0, 5, 0},
      {65, 35, 0, 0, 0, 0, 17, 7, 0},
      {75, 0, 30, 0, 0, 38, 18, 0, 0},
      {0, 0, 36, 0, 13, 27, 14, 0, 0},
      {95, 0, 25, 12, 0, 15, 0, 0, 0},
      {95, 30, 0, 0, 15, 0, 0, 6, 0},
      {95, 0, 0, 12, 0, 30, 15, 0, 0},
      {85, 25, 0, 0, 0, 0, 20, 10, 0},
  };

  /**
   * One loaded sprite per type with a nonzero quota in the current level; spriteIndex maps a type
   * index to its slot here.
   */
  private static MapBase[] spriteCache;
  private static int[] spriteIndex = new int[typeNames.length];

  private boolean reversed;

  /**
   * Current level index, used as the row into the quota tables and itemIds.
   */
  private static int typeIndex;
  private static boolean hardMode;
  /**
   * How many of each type have been handed out this level; pickFrom refuses a type once its count
   * reaches the quota.
   */
  private static int[] spawnCounts = new int[typeNames.length];

  public static int[] killCounts = new int[typeNames.length];
  public static int totalKills;
  private static boolean taskMode;
  /**
   * 0 until the task item is dropped, then 1; isTaskFinished treats 2 as done.
   */
  public static int taskState;

  private Zombie(MapBase sprite)
      {

	super(sprite);

   }
   
   public final byte getState() {
		return state;
	}
/**
 * Hard mode first applies a type-based blow: types 0, 1, 2, 5 and 6 are set to zero health, while
 * 3, 4 and 7 take a fixed 250, 350 or 900 extra. After that, amount is applied as well. For
 * example, a 450-health type 3 hit for 50 in hard mode loses 300 and survives in mode 6.
 */
public final void hit(int amount, boolean breakShield) {

		if ((hardMode) && (getHealth() > 0)) {
			switch (state) {
			case 0:
				setHealth(0);
				break;
			case 1:
				setHealth(0);
				break;
			case 2:
				setHealth(0);
				break;
			case 3:
				applyDamage(250);
				setState((byte) 3);
				break;
			case 4:
				applyDamage(350);
				setState((byte) 3);
				break;
			case 5:
				setHealth(0);
				break;
			case 6:
				setHealth(0);
				break;
			case 7:
				applyDamage(900);
				setState((byte) 3);
				break;
			default:
				break;
			}
		} else if (state == 3) {
			if (breakShield) {
				shielded = true;
			} else if (!shielded) {
				return;
			}
		} else if ((state == 5)
				&& (shielded == true)) {
			return;
		}
		applyDamage(amount);
		byte anim = 3;
		if (getHealth() > 0) {
			switch (state) {
			case 8: {
				anim = 5;
				break;
			}
			case 3: {
				anim = 6;
				break;
			}
			case 5: {
				// Half of type 5's 1200 health is 600, so the first hit that drops it below 600
				// raises the shield and enters mode 6 instead of a hit reaction.
				if ((getHealth() < typeStats[5][0] / 2)
						&& (shieldCount == 0) && (!shielded)) {
					shieldCount += 1;
					shielded = true;
					setState((byte) 6);
					shieldStart = System.currentTimeMillis();
					System.out.println("halo 4 sec");
					return;
				}
				anim = 3;
				break;
			}
			default: {
				anim = 3;
			}
			}

		} else {
			// Death modes: the boss uses 6, which update handles as its own death, and other types
			// use 4.
			anim = state == 8 ? (byte) 6 : (byte) 4;
		}
		setState(anim);
	}


  /**
   * Advances this zombie by one frame. The boss (type 8) runs a separate timed pattern and never
   * reaches the general code below. Other zombies first settle the current mode, then, unless that
   * mode returned, choose between attacking, chasing, returning to start or wandering.
   */
  public final void update(Player player, boolean returnToStart) {

		// the boss follows its own scripted attack pattern
		if (state == 8) {
			if (dead) {
				return;
			}

			// The boss always faces left. In modes 2 and 4 it reuses the active flag as a phase
			// toggle: true while an animation plays and false while it waits out decisionDelay.
			facingLeft = true;
			switch (getMode()) {
			case 0: {
				targetBox = null;
				if (System.currentTimeMillis() - lastDecisionTime > decisionDelay) {
					// When idle and the delay has passed, it rolls 0 to 5: 0 starts mode 3, 1
					// starts mode 2, and the other four values only restart the 500 to 1000 ms
					// wait.
					int i = ImageLoader.randomInt(6);
					if (i == 0) {
						setState((byte) 3);
					} else if (i == 1) {
						setState((byte) 2);
					} else {
						lastDecisionTime = System.currentTimeMillis();
						decisionDelay = ImageLoader.randomBetween(500, 1000);
					}
				}
				break;
			}
			case 1: {
				if (isAnimationDone()) {
					setState((byte) 0);
					lastDecisionTime = System.currentTimeMillis();
					decisionDelay = ImageLoader.randomBetween(500, 1000);
				}
				break;
			}
			case 2: {
				if (active) {
					if (isAnimationDone()) {
						lastDecisionTime = System.currentTimeMillis();
						decisionDelay = ImageLoader.randomBetween(500, 1000);
						active = false;
					}
				}
				if ((!active)
						&& (System.currentTimeMillis() - lastDecisionTime > decisionDelay)) {
					active = true;
					int i = ImageLoader.randomInt(2);
					if (i == 0) {
						setState((byte) 1);
					} else {
						// Jumps straight onto the player's position and attacks from there in mode
						// 4.
						posX = player.posX;
						posY = player.posY;
						setState((byte) 4);
					}
				}
				break;
			}
			case 3: {
				approach(player);
				if (isAnimationDone()) {
					setState((byte) 0);
					targetBox = null;
				}
				break;
			}
			case 4: {
				approach(player);
				if (active) {
					if (isAnimationDone()) {
						lastDecisionTime = System.currentTimeMillis();
						decisionDelay = ImageLoader.randomBetween(200, 500);
						active = false;
						targetBox = null;
					}
				}
				if ((!active)
						&& (System.currentTimeMillis() - lastDecisionTime > decisionDelay)) {
					active = true;
					// After each mode 4 strike, a roll of 1 out of randomInt(4) strikes at the
					// player again, and any other roll returns the boss to its fixed spot (280,
					// 225) in mode 1.
					if (ImageLoader.randomInt(4) == 1) {
						posX = player.posX;
						posY = player.posY;
						setState((byte) 4);
					} else {
						posX = 280;
						posY = 225;
						setState((byte) 1);
					}
				}
				break;
			}
			case 5: {
				if (isAnimationDone()) {
					setState((byte) 0);
				}
				break;
			}
			case 6: {
				if (isAnimationDone()) {
					active = false;
					// The boss death counts one kill and frees every sprite; dead stops all later
					// updates.
					totalKills += 1;
					dead = true;
					releaseSprites();
				}
				break;
			}
			}
			// Frames only advance while active, so the animation holds still during the phase 2
			// and 4 waits.
			if (active) {
				updateFrame();
			}
			return;
		}
		if (!active) {
			return;
		}
		// Off-screen zombies are frozen entirely, including their timers and mode changes.
		if (!MapView.isVisible(this)) {
			return;
		}

		updateFrame();

		switch (getMode()) {
		case 1: {
			if (moving) {
				steer(player, aimX, aimY);
			} else {
				steer(player, player.posX, player.posY);
			}
			break;
		}
		case 2:{
			approach(player);
			break;
		}
		case 3: {
			// Right after a shield starts, the hit reaction is held for one second before
			// finishing.
			if ((shielded)
					&& (System.currentTimeMillis() - shieldStart < 1000L)) {
				return;
			}

			if (isAnimationDone()) {
				if (state == 5) {
					setState((byte) 7);
					return;
				}
				setState((byte) 0);
			}
			return;
		}
		case 4: {
			if (isAnimationDone()) {
				// This kill is counted before the sums below, so killed includes this zombie.
				killCounts[state] += 1;
				active = false;
				totalKills += 1;
				MainMenuScreen.stage += reward;
				MainMenuScreen.score += reward;

				// Outside hard mode, types 3 and 4 roll against dropChance (30 and 20) to leave an
				// object. A dying type 3 also damages the player if it is touching them.
				if ((state == 3) && (!hardMode)) {
					int roll = ImageLoader.randomInt(100);
					if (roll < dropChance) {
						MapView.addObject((byte) 12, posX, posY);
					}

					if (player.collidesWith(this)) {
						player.takeHit(damage);
					}
				} else if ((state == 4) && (!hardMode)) {
					int roll = ImageLoader.randomInt(100);
					if (roll < dropChance) {
						MapView.addObject((byte) 13, posX, posY);
					}
				}

				int spawned = 0;
				int killed = 0;
				for (int t = 0; t < spawnCounts.length; t++) {
					spawned += spawnCounts[t];
					killed += killCounts[t];
				}
				// reuse this zombie for the next spawn while the quota allows it
				if (spawned < getQuota()) {
					int spawnedNow = 0;
					int allowed = 0;
					for (int t = 0; t < spawnCounts.length; t++) {
						spawnedNow += spawnCounts[t];
						if (hardMode) {
							allowed += hardQuota[typeIndex][t];
						} else {
							allowed += normalQuota[typeIndex][t];
						}
					}
					// spawnedNow and allowed are summed the same way as spawned and getQuota, so
					// this repeats the quota check before taking another type from the pool.
					if (spawnedNow < allowed) {
						MapBase nextSprite = pickSprite();
						// The sprite is only swapped when the type changes; spawn then reloads the
						// stats for the new type.
						if (nextSprite.typeId != state) {
							setSprite(nextSprite);
							state = nextSprite.typeId;
						}
						spawn(false);
					}
				}

				if ((!hardMode) && (totalKills < getQuota()) && (taskMode)
						&& (taskState == 0)) {
					// Only one task item is dropped per level. It is forced on the kill that
					// leaves one remaining; otherwise it drops on a zero roll. For example, with a
					// quota of 21 and 10 kills, randomInt(11) must return 0.
					if (totalKills == getQuota() - 1) {
						MapView.addObject(itemIds[typeIndex], posX, posY);
						taskState = 1;
						System.out.println("\u751f\u6210\u4efb\u52a1\u7269\u54c1:\t" + itemIds[typeIndex]);
					} else {
						int roll = ImageLoader.randomInt(getQuota() - totalKills);
						if (roll == 0) {
							MapView.addObject(itemIds[typeIndex], posX, posY);
							taskState = 1;
							System.out.println("\u751f\u6210\u4efb\u52a1\u7269\u54c1:\t" + itemIds[typeIndex]);
						}
					}
				}
				// Once every quota zombie is dead, the shared sprites are freed.
				if (killed >= getQuota()) {
					releaseSprites();
				}
			}
			return;
		}
		case 5: {
			// Ends the shield after one second. Type 5 on its single shield holds for four seconds
			// before moving to mode 7.
			if (System.currentTimeMillis() - shieldStart < 1000L) {
				return;
			}
			if ((state == 5) && (shieldCount == 1)) {
				if (System.currentTimeMillis() - shieldStart < 4000L) {
					return;
				}
				setState((byte) 7);
			}
			shielded = false;
			break;
		}
		case 6: {
			if (isAnimationDone()) {
				setState((byte) 5);
				shieldStart = System.currentTimeMillis();
			}
			return;
		}
		case 7: {
			if (state == 5){
				if (isAnimationDone()) {
					setState((byte) 0);
				}
			} else {
				approach(player);
			}
			break;
		}
		}

		// Modes 1, 2, 5 and 7 and idle mode 0 reach this point. Both flags are reset here and set
		// again below only if still needed.
		moving = false;
		shielded = false;

		// The melee box is the body widened by reach on each side. For example, width 40 with
		// reach 24 gives an 88-wide box.
		if (player
				.intersects(getLeft() - reach, getTop(), getWidth() + (reach << 1), getHeight())) {
			// A type 3 zombie already in mode 2 or 7 finishes its animation and then switches to
			// mode 7, instead of restarting mode 2.
			if ((state == 3) && 
					((getMode() == 2)
					|| (getMode() == 7))) {
				if (isAnimationDone()) {
					setState((byte) 7);
				}
				return;
			}
			setState((byte) 2);
			return;
		}
		if (inRange(player)) {
			setState((byte) 1);
			targetBox = null;
			return;
		} else {
			targetBox = null;
			// When returnToStart is set and the zombie is more than 50 px from the map start X, it
			// walks back horizontally.
			if ((returnToStart)
					&& (Math.abs(posX - MapView.getStartX()) > 50)) {
				steer(player, MapView.getStartX(), posY);
				setState((byte) 1);
				return;
			}

			moving = true;
		}

		long now = System.currentTimeMillis();
		// Every 1 to 3 seconds, one roll in three idles; the rest pick a new wander target inside
		// the visible area.
		if (now - lastDecisionTime > decisionDelay) {
			lastDecisionTime = now;
			decisionDelay = ImageLoader.randomBetween(1000, 3000);
			int i = ImageLoader.randomInt(3);
			if (i == 0) {
				setState((byte) 0);
			} else {
				aimX = ImageLoader.randomBetween(MapView.getCameraX(), 
						MapView.getCameraX() + MapView.viewWidth);
				aimY = ImageLoader.randomBetween(MapView.getMinY(), MapView.getMaxY());
				setState((byte) 1);
			}
		}
	}

	/**
	 * Returns false and snaps posY just below the first solid tile (type 1) found along the top
	 * edge. It also flips reversed so the wall slide turns downward. It checks columns 0 through
	 * width/tileWidth inclusive, so width 48 with tileWidth 24 checks three columns.
	 */
	private boolean checkCeiling(int paramInt) {
		
        int left = getLeft();
        int top = getTop();
        if (posY > 0){
            for (int k=0; k <= getWidth() / MapView.tileWidth; k++){
                int column = left / MapView.tileWidth;
                int row = top / MapView.tileHeight;
               	
                if (MapView.getTileType(row, column + k) == 1){
                    posY = (row + 1) * MapView.tileHeight;
                    reversed = !reversed;
                    return false;
                }
            }        

            return true;
        } else {
            return true;
        }
    }
    
	/**
	 * Returns false when a solid tile sits under the bottom edge, placing posY at the tile row's
	 * top minus 12. The caller uses that result to turn the slide upward.
	 */
	private boolean checkFloor(int flag){
    	
        int left = getLeft();
        int top = getTop();
        if (posY < (MapView.mapPixelHeight - getHeight())){
            for(int step = 0; step <= getWidth() / MapView.tileWidth; step++){
                int column = left / MapView.tileWidth + step;
                int row = (top + getHeight()) / MapView.tileHeight;

                if(MapView.getTileType(row, column) == 1){
                    posY = row * MapView.tileHeight - 12;
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
	}

    /**
     * With a task level, finished means taskState is 2; otherwise the level is finished once
     * totalKills reaches the quota.
     */
    public static boolean isTaskFinished(){
		if(taskMode){
	    	if(taskState == 2)
				return true;
	        else
				return false;
		}
		if (totalKills >= getQuota()) {
			return true;
		} 
			return false;
	}

	/**
	 * Sums the current level row. For example, normal level 1 is 35 + 4 + 4 = 43.
	 */
	public static int getQuota(){
	    int i = 0;
	    for(int j = 0; j < normalQuota[typeIndex].length; j++)
	      if(hardMode)
	        i += hardQuota[typeIndex][j];
	      else
	        i += normalQuota[typeIndex][j];

	    return i;
	}
    
	  /**
	   * The hit box is built once and kept until a caller clears targetBox. Non-boss zombies use a
	   * body-sized box placed reach pixels out in the facing direction: with posX 300, width 40,
	   * reach 24 facing left, it starts at x 236. The boss in mode 4 uses its own bounds; in other
	   * modes it uses a reach-wide strip to its left.
	   */
	  private void approach(Player player){
		    if(System.currentTimeMillis() - lastHitTime < 1500L)
		      return;
		    lastHitTime = System.currentTimeMillis();
		    facingLeft = player.posX < posX;
		    if(targetBox == null){
		      if(state == 8){
		          facingLeft = true;
		          if(getMode() == 4)
		          {
		            targetBox = new int[4];
		            targetBox[0] = getLeft();
		            targetBox[1] = getTop();
		            targetBox[2] = getWidth();
		            targetBox[3] = getHeight();
		          }else{
		            targetBox = new int[4];
		            targetBox[0] = posX - getWidth() - reach;
		            targetBox[1] = getTop();
		            targetBox[2] = state == 8 ? reach : getWidth();
		            targetBox[3] = getHeight();

		          }		          
		      }else{
		          targetBox = new int[4];
		          targetBox[0] = facingLeft ? posX - getWidth() - reach : posX + reach;
		          targetBox[1] = getTop();
		          targetBox[2] = getWidth();
		          targetBox[3] = getHeight();
		      }
		    }
		    if(player.intersects(targetBox[0], targetBox[1], targetBox[2], targetBox[3])){
		    	player.takeHit(damage);
		    }
		  }

		  /**
		   * True when this zombie overlaps a box anchored 75 px left of and 60 px above the
		   * player, 120 tall and 200 + reach/2 wide. For example, reach 160 makes it 280 wide.
		   */
		  private boolean inRange(Player player)
		  {
		    int i = 200 + reach / 2;
		    return intersects(player.posX - 75, player.posY - 60, i, 120);
		  }

		  /**
		   * Order matters here. First the wall test at the leading edge pushes the zombie out of a
		   * solid column and switches to sliding 2 px vertically. Then it takes a horizontal step,
		   * then a vertical step, and finally it is pushed out of objects of type 28 or 29.
		   */
		  private void steer(Player player, int destX, int destY)
		  {
		    facingLeft = destX < posX;
		    this.side = destX < posX ? 1 : 2;
		    boolean flag  = true;
	        switch(side){
	        case 1:
	            int leftHalf = getWidth() / 2;
	            if(posX > leftHalf){
		            int firstRow = getTop() / MapView.tileHeight;
		            // Number of tile rows the body spans from top to bottom, counting both end
		            // rows.
		            int rowCount = (getTop() + getHeight()) / MapView.tileHeight - getTop() / MapView.tileHeight + 1;
		            int column = (posX - leftHalf) / MapView.tileWidth;
		            for(int row = 0; row < rowCount; row++)
		            	if(MapView.getTileType(firstRow + row, column) == 1) {
		                    posX = (column + 1) * MapView.tileWidth + leftHalf;
		                    flag = false;
		                    break;
		                }
	            }	            
	            // blocked sideways: slide up or down along the wall
	            if(!flag){
	                if(reversed){
		                posY -= 2;
		                // Sliding up reverses at a ceiling tile or once posY falls below the
		                // width.
		                if(!checkCeiling(0) || posY < getWidth()){
		                    reversed = !reversed;
		                }
	                }else{
	                    posY += 2;
	                    if(posY > MapView.mapPixelHeight - getHeight() || !checkFloor(0)){
	                        reversed = !reversed;
	                        
	                    }
	                }
	            }
	            break;
	            
	        case 2:
	            int rightHalf = getWidth() / 2;
	            if(posX < MapView.mapPixelWidth - rightHalf){
		            int firstRow = getTop() / MapView.tileHeight;
		            int rowCount = (getTop() + getHeight()) / MapView.tileHeight - getTop() / MapView.tileHeight + 1;
		            int column = (posX + rightHalf) / MapView.tileWidth;
		            for(int row = 0; row < rowCount; row++)
	                if(MapView.getTileType(firstRow + row, column) == 1){
	                    posX = column * MapView.tileWidth - rightHalf;
	                    flag = false;
	                    break;
		            }
	            }
	            if(!flag){
	                if(reversed){
	                    posY -= 2;
	                    if(!checkCeiling(0) || posY < getWidth()){
	                        reversed = !reversed;
	                        
	                    }
	                }else{
	                    posY += 2;
	                    if(posY > MapView.mapPixelHeight - getHeight() || !checkFloor(0)){
	                        reversed = !reversed;
	                        
	                    }
	                }
	            }
	            break;
	        default:
	        	break;
	        }	       
		    // Within 6 px of the target no step is taken, which avoids jitter. Dogs (type 2) move
		    // 4 px, hard-mode Hats (type 1) move 3 px, and everything else moves 2 px.
		    if(Math.abs(posX - destX) > 6){
		      if(state == 2)
		          posX += destX <= posX ? -4 : 4;
		      else
		      if(hardMode && state == 1)
		    	  posX += destX <= posX ? -3 : 3;
		      else
		    	  posX += destX <= posX ? -2 : 2;
		    }
		    // Vertical moves only happen while the player is within inRange, so distant wanderers
		    // keep their row.
		    if(inRange(player) && Math.abs(posY - destY) > 6)
		      posY += destY <= posY ? -2 : 2;
		    int currentSide = this.side;
		    for(int index = 0; index < MapView.getObjectCount(); index++){
		      Sprite other = MapView.getObject(index);
		      if((other.type != 28 && other.type != 29 ) || (!collidesWith(other)))
			  	 continue;
			  switch(currentSide){
			  case 1:
				  posX = other.getLeft() + other.getWidth() + getWidth() / 2;
		          break;

			  case 2: 
				 posX = other.getLeft() - getWidth() / 2;
				 break;

			  case 3:
				  posY = other.getTop() + other.getHeight();
				  break;

			  case 4:
		          posY = other.getTop() - getHeight();
		          break;
			  default:
			  break;
			  }
		    }
		  }

		  /**
		   * Copies the type row of typeStats into the instance; column 4 is never read. A first
		   * spawn lands on the start side of the map. A respawn lands just outside the camera on
		   * whichever side has more map left.
		   */
		  private void spawn(boolean firstSpawn)
		  {
		    active = true;
		    setHealth(typeStats[state][0]);
		    damage = typeStats[state][1];
		    reward = typeStats[state][2];
		    dropChance = typeStats[state][3];
		    reach = typeStats[state][5];
		    setState((byte) 0);
		    if(firstSpawn)
		      if(MapView.getStartX() < MapView.mapPixelWidth / 2)
		        posX = ImageLoader.randomBetween(MapView.getMinX() + MapView.viewWidth / 2, MapView.getCameraX() + MapView.viewWidth);
		      else
		        posX = ImageLoader.randomBetween(MapView.getCameraX() - MapView.viewWidth, MapView.getStartX() - MapView.viewWidth / 2);
		    else
		    if(MapView.getCameraX() + MapView.viewWidth / 2 < MapView.mapPixelWidth / 2)
		        posX = ImageLoader.randomBetween(MapView.getCameraX() + MapView.viewWidth, MapView.getMaxX());
		      else
		        posX = ImageLoader.randomBetween(MapView.getMinX(), MapView.getCameraX());
		   
		    posY = ImageLoader.randomBetween(MapView.getMinY(), MapView.getMaxY());
		    
		  }
		  
			/**
			 * Drops the cache so the next reset must reload it. A second call only prints.
			 */
			public static void releaseSprites() {
				if (spriteCache != null) {
					for (int i = 0; i < spriteCache.length; i++) {
						spriteCache[i] = null;
					}
					spriteCache = null;
				}
				System.out.println("relese zombie data..");
			}
			
			/**
			 * Switching difficulty also clears both counter arrays, which reset itself does not
			 * do.
			 */
			public static void setHardMode(boolean hard) {
				hardMode = hard;
				spawnCounts = new int[typeNames.length];
				killCounts = new int[typeNames.length];
				return;
			}
	     
			/**
			 * Builds a compact cache holding only the types used in this level. For example,
			 * normal level 5 {21,4,0,2,...} loads types 0, 1 and 3 into slots 0, 1 and 2. Unused
			 * types map to slot 0.
			 */
			private static void loadSprites(int[][] quota) {
				int i = 0;
				for (int j = 0; j < quota[typeIndex].length; j++) {
					if (quota[typeIndex][j] != 0) {
						i++;
					}
				}
				spriteCache = new MapBase[i];
				int j = 0;
				for (int k = 0; k < quota[typeIndex].length; k++) {
					if (quota[typeIndex][k] != 0) {
						spriteCache[j] = new MapBase("/sprite/"
								+ typeNames[k] + ".sprite");
						System.out.println(j + "load sprite:"
								+ typeNames[k]);
						spriteIndex[k] = j;
						j++;
					} else {
						spriteIndex[k] = 0;
					}
				}
			}

			/**
			 * Sprites are freed only when the difficulty changes, but they are reloaded on every
			 * call.
			 */
			public static void reset(boolean hard, int level) {
				System.out.println("invent");
				if (hardMode != hard) {
					releaseSprites();
				}
				hardMode = hard;
				typeIndex = level;
				taskMode = itemIds[level] != -1;
				taskState = 0;

				if (hardMode) {
					loadSprites(hardQuota);
				} else {
					loadSprites(normalQuota);
				}
				totalKills = 0;
			}
			/**
			 * The boss ignores the random placement and starts at (280, 225) facing left in mode
			 * 1.
			 */
			public static Zombie create(){
			    MapBase sprite = pickSprite();
		        Zombie zombie = new Zombie(sprite);
		        zombie.state = sprite.typeId;
		        zombie.spawn(true);
			    if(zombie.state == 8){
			        zombie.posX = 280;
			        zombie.posY = 225;
			        zombie.facingLeft = true;
			        zombie.setState((byte) 1);
			    }
			    return zombie;
			  }

			  /**
			   * Rejection sampling over all types: the loop only exits on a type whose spawn count
			   * is below its quota for this level, so at least one such type must remain.
			   */
			  private static MapBase pickFrom(int quota[][]){
			    int i = ImageLoader.randomInt(typeNames.length);
			    while(spawnCounts[i] >= quota[typeIndex][i]) {
			        i = ImageLoader.randomInt(typeNames.length);
			    }
			    spawnCounts[i]++;
			    return spriteCache[spriteIndex[i]];
			  }

			  private static MapBase pickSprite(){
			    if(hardMode)
				  return pickFrom(hardQuota);
			    return pickFrom(normalQuota);
			  }

}
