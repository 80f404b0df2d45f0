/*
 * Runs the player each frame. update applies the frame queued on the previous call, reads keys for
 * movement, weapon toggling, melee and attacks, then moves the player with friction and pushes it
 * out of wall sprites and solid tiles. The active weapon is kept in state. stateData holds the
 * held weapon id and a shared counter, and meleeData holds the melee id and its uses; reset clears
 * both. Frame changes are written to nextAnim and only take effect on the next update. For states
 * 0 to 3, frame numbers come in blocks of five: base 5s, alt 5s+1, start 5s+2 and attack 5s+3.
 */
package unnamed;

public final class Player extends Sprite {
	// PLAYER ANIMATION
	/* Current move mode. */
	private int moveMode;
	/* X velocity */
	private int velX;
	/* Y velocity */
	private int velY;
	/* X acceleration */
	private int accelX;
	/* Y acceleration */
	private int accelY;

	// PLAYER WEAPONS
	/* Current attack state */
	private int state = 0;
	/* Arrays of values relating to the different attack states */
	private int[] stateData;
	/* Counter amount granted for each state */
	private static int[] stateCosts = { 0, 30, 7, 12, 7, 5, 5, 5, 5, 5 };
	public static final int[] stateIndexes = { 0, 1, 2, 3, 4 };
	/**
	 * Index 0 is the melee state id, where 5 is the default melee that needs no uses; index 1 is
	 * the remaining uses.
	 */
	private int[] meleeData;

	/* No. of bullets in one fire */
	private int burstCount = 3;
	/* X spacing between bullets */
	private int burstSpacing = 10;
	/**
	 * Frame to apply at the start of the next update; -1 means nothing is queued.
	 */
	private int nextAnim = -1;

	/**
	 * Constructs a new player entity.
	 */
	public Player(MapBase c) {
		super(c);
		// Starting health equals the 200 cap that heal enforces.
		setHealth(200);
		reset();
	}

	public final boolean isOtherState(final int target) {
		// False whenever state is 0, so only a non-default weapon that differs from target counts.
		return state != 0 && state != target;
	}

	public final byte getAnimIndex() {
		// State 0 and any state outside 1 to 4 give 15.
		byte ret = 15;

		switch (state) {
			case 4:
				ret = 14;
				break;
			case 1:
				ret = 16;
				break;
			case 3:
				ret = 17;
				break;
			case 2:
				ret = 18;
				break;
			default:
		}

		return ret;
	}

	public final boolean isDead() {
		return getHealth() <= 0;
	}

	public final void reset() {
		// A held id of 0 makes the toggle check in update see a zero product, so it cannot switch
		// to a weapon.
		stateData = new int[2];
		meleeData = new int[] { 5, 0 };
		state = 0;
	}

	public final void addWeapon(final int data) {
		// While that weapon is active, picking it up again adds its cost, e.g. state 1 with
		// counter 4 becomes 34. Any other id replaces the held weapon, makes it active and starts
		// the counter fresh.
		if (stateData[0] == data) {
			stateData[1] += stateCosts[state];
		} else {
			stateData[0] = data;
			this.state = data;
			stateData[1] = stateCosts[state];
		}
	}

	private int getStateCounter(final int state) {
		// states 0 and 5 are not limited by the counter
		if (state == 0 || state == 5) {
			// The value 100 only keeps the positive-counter checks passing for these states.
			return 100;
		}

		return stateData[1];
	}

	public final int getCounter() {
		return getStateCounter(state);
	}

	public final void addAmmo(int val) {
		// A pickup that matches the held id adds its own cost. Otherwise the active state's cost
		// is added, which is 0 while state is 0.
		if (stateData[0] == val) {
			stateData[1] += stateCosts[val];
		} else {
			stateData[1] += stateCosts[state];
		}
	}

	private void decrementCounter() {
		// Shots in state 0 never use the counter.
		if (state != 0) {
			stateData[1]--;
		}
	}

	/*
	 * ////////////// MELEE ///////////
	 */

	public final void addMeleeWeapon(final int state) {
		// Same rule as addWeapon, but for melee: a repeat adds uses and a new id starts fresh.
		if (meleeData[0] == state) {
			meleeData[1] += stateCosts[state];
		} else {
			meleeData[0] = state;
			meleeData[1] = stateCosts[state];
		}
	}

	private void spawnShot(final int x, final int y) {
		// Passes the same per-state getFrameDelay value that damageZombiesInRect receives, and
		// queues the state's attack frame.
		MainMenuScreen.fireBullet(x, y, facingLeft, getFrameDelay());
		nextAnim = getAnimOf(state);
	}

	private void resetStateIfDone() {
		// States 0 and 5 never fall back here, because their counter always reads 100.
		if (getCounter() <= 0) {
			state = 0;
		}
	}

	public final int getStateIndex() {
		switch (state) {
			case 1:
				return 1;
			case 3:
				return 3;
			case 2:
				return 2;
			case 4:
				return 4;
			case 0:
			default:
				return 0;
		}
	}

	public final void heal(int amount) {
		// e.g. 190 health healed by 30 gives 200.
		setHealth(Math.min(200, getHealth() + amount));
	}

	/**
	 * Queues the hit animation and applies the damage, unless the player is dead or already showing the hit frame.
	 */
	public final void takeHit(final int damage) {
		if (getHealth() <= 0 || getMode() == getAltFrame()) {
			return;
		}

		// Both frame 31 and the alt frames belong to the group in update that returns to the base
		// frame when it finishes.
		if (damage == Zombie.typeStats[5][1]) {
			nextAnim = 31;
		} else {
			nextAnim = getAltFrame();
		}
		applyDamage(damage);
	}

	public final int getFrameDelay() {
		// The per-state value passed to fireBullet and damageZombiesInRect.
		switch (state) {
			case 1:
				return 101;
			case 2:
				return 201;
			case 3:
				return 251;
			case 4:
				return 901;
			case 7:
				return 151;
			case 8:
			case 9:
				return 201;
			case 0:
			case 5:
			case 6:
				return 51;
			default:
				return 51;
		}
	}

	/**
	 * Reach added to half the player width in hit rectangles, e.g. state 3 facing right covers
	 * posX to posX + width/2 + 120.
	 */
	private static int getStateWidth(final int state) {
		switch (state) {
			case 7:
				return 65;
			case 9:
				return 85;
			case 2:
				return 80;
			case 3:
				return 120;
			case 5:
			case 6:
			case 8:
			default:
				return 50;
		}
	}

	/**
	 * @param isFrozen
	 *            if true, won't process any movement or attack commands
	 */
	public final void update(boolean isFrozen) {
		// The frame advances before the queued frame is applied, so a frame picked on the last
		// call starts now.
		updateFrame();

		if (nextAnim != -1) {
			setState((byte) nextAnim);
			nextAnim = -1;
		}

		// PLAYER_UPDATE:
		switch (getMode()) {
			// movement animations
			case 0:
			case 2:
			case 5:
			case 7:
			case 10:
			case 12:
			case 15:
			case 17:
			case 20:
			case 22:
			{

				// The product is zero when no weapon id is held or its counter is 0, so the toggle
				// then stays in state 0. setState jumps straight to the new base frame.
				if (GameEngine.consumePressedKey(2)) {
					if (state != 0) {
						state = 0;
					} else if (stateData[0] * stateData[1] != 0) {
						state = stateData[0];
					}
					setState(getBaseFrame());
				}

				// When frozen, the toggle above still works, and the physics below still runs so
				// existing velocity decays.
				if (isFrozen) {
					break;
				}

				// MOVEMENT
				if (GameEngine.isKeyHeld(4096)) {
					moveMode = 1;
					facingLeft = true;
					nextAnim = getStartFrame();
					if (velY == 0) {
						velX = -6;
					}
				} else if (GameEngine.isKeyHeld(8192)) {
					moveMode = 2;
					facingLeft = false;
					nextAnim = getStartFrame();
					if (velY == 0) {
						velX = 6;
					}
				}

				else if (GameEngine.isKeyHeld(1024)) {
					moveMode = 3;
					nextAnim = getStartFrame();
					if (velX == 0) {
						velY = -3;
					}
				} else if (GameEngine.isKeyHeld(2048)) {
					moveMode = 4;
					nextAnim = getStartFrame();
					if (velX == 0) {
						velY = 3;
					}
				} else {
					nextAnim = getBaseFrame();
				}

				// A melee with n uses plays n times; the next press drops below zero and reverts
				// to melee 5, so that press already plays frame 25.
				if (GameEngine.consumePressedKey(8)) {

					if (meleeData[0] != 5) {
						meleeData[1]--;
						if (meleeData[1] < 0) {
							meleeData[1] = 0;
							meleeData[0] = 5;
						}
					}

					System.out.println("meleesDB[0]:" + meleeData[0]);
					nextAnim = getAnimOf(meleeData[0]);

				}
				// ATTACK DISPATCHER
				if (GameEngine.consumePressedKey(16384) || GameEngine.consumePressedKey(32)) {
					if (getStateCounter(state) > 0) {
						if (1 == state) {
							for (int i = 0; i < burstCount; i++) {
								decrementCounter();
							}
						} else {
							decrementCounter();
						}
					} else {
						resetStateIfDone();
					}

					switch (state) {
						case 0:

							if (MainMenuScreen.hasFreeBullet()) {
								spawnShot(posX + ((facingLeft) ? -width / 2 : width / 2), posY - height + 11);
							}
							break;
						// bullet spread
						case 1:
							if (MainMenuScreen.hasFreeBullet()) {
								// Bullets step outward by burstSpacing, e.g. width 20 facing right
								// gives x offsets 10, 20 and 30.
								for (int i = 0; i < burstCount; i++) {
									spawnShot(posX + ((facingLeft) ? -width / 2 - burstSpacing * i : width / 2 + burstSpacing * i), posY - height + 12);

								}
							}
							break;
						case 3:
							// Only starts frame 18, which the hit-once group below damages when it
							// ends.
							nextAnim = getAnimOf(state);
							break;
						// hit area in front of the player
						case 2:
							// e.g. posX 100, width 20, reach 80, facing left gives x 10 and width
							// 90, covering 10 to 100.
							MainMenuScreen.damageZombiesInRect(((facingLeft) ? posX - width / 2 - getStateWidth(state) : posX), getTop(), width / 2 + getStateWidth(state), getHeight(), getFrameDelay());

							nextAnim = getAnimOf(state);

							break;
						case 4:
							// single shot
							if (MainMenuScreen.hasFreeBullet()) {

								spawnShot(posX + ((facingLeft) ? -width / 2 : width / 2), posY - height + 10);
							}

							break;

						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
							// Frames 25 to 30 all belong to the hit-once group below.
							nextAnim = getAnimOf(state);
							break;

						default:
					}
				}
				break;
			}

			// end of movement anims
			// attack animations -> back to the base frame
			case 1:
			case 3:
			case 4:
			case 6:
			case 8:
			case 9:
			case 11:
			case 13:
			case 14:
			case 16:
			case 19:
			case 21:
			case 23:
			case 24:
			case 31:

			{
				// hitBox is cleared on every frame here, so the next hit-once animation builds its
				// box again.
				if (isAnimationDone()) {

					resetStateIfDone();
					nextAnim = getBaseFrame();

				}
				hitBox = null;
				break;
			}

			// animations that hit once they are done
			case 18:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:

			{
				// The box is taken on the first frame so that later movement does not shift it,
				// and damage lands once when the animation ends. Reach comes from the active
				// weapon state.
				if (hitBox == null) {
					int xi = ((facingLeft) ? posX - width / 2 - getStateWidth(state) : posX);
					int yi = getTop();
					int boxWidth = width / 2 + getStateWidth(state);
					int boxHeight = getHeight();
					hitBox = new int[] { xi, yi, boxWidth, boxHeight };
				}
				if (isAnimationDone()) {

					MainMenuScreen.damageZombiesInRect(hitBox[0], hitBox[1], hitBox[2], hitBox[3], getFrameDelay());
					nextAnim = getBaseFrame();
					hitBox = null;

				}
				break;
			}

		}

		// /////////////////////////////////////////////////////////////////////////
		// PLAYER MOVEMENT AND COLLISION

		if (velX == 0) {
			// Friction of 4 per update works against the velocity. e.g. velX 6 moves 6, drops to
			// 2, moves 2, then would become -2; the sign check zeroes it, so the total travel is
			// 8.
			accelX = 0;
		} else {
			accelX = (4 * -velX) / Math.abs(velX);
		}

		posX += velX;

		// The right limit keeps half the width inside the map.
		if (posX > MapView.mapPixelWidth - width / 2) {
			posX = MapView.mapPixelWidth - width / 2;
		} else if (posX < 0) {
			posX = 0;
		}

		velX += accelX;

		if (velX == 0 || velX * (accelX) > 0) {
			velX = 0;
			accelX = 0;
		}

		if (velY == 0) {
			accelY = 0;
		} else {
			accelY = (4 * -velY) / Math.abs(velY);
		}

		posY += velY;

		// posY is kept at most 15 pixels above the map height.
		if (posY >= MapView.mapPixelHeight - 12 - 3) {
			posY = MapView.mapPixelHeight - 12 - 3;
		} else if (posY < 0) {
			posY = 0;
		}

		velY += accelY;

		// e.g. velY 3 moves 3, becomes -1, and is then zeroed, so vertical moves are 3 per pressed
		// update.
		if (velY == 0 || velY * (accelY) > 0) {
			velY = 0;
			accelY = 0;
		}
		// moveMode keeps the last direction after keys are released, so both passes resolve
		// against that side.
		alignToWall(moveMode);
		resolveTiles();

	}

	private static byte getAnimOf(final int state) {
		switch (state) {
			case 0:
				return 3;
			case 1:
				return 8;
			case 2:
				return 13;
			case 3:
				return 18;
			case 4:
				return 23;
			case 5:
				return 25;
			case 6:
				return 26;
			case 7:
				return 27;
			case 8:
				return 28;
			case 9:
				return 30;
			default:
				// Any state not listed gives frame 2.
				return 2;
		}
	}

	private byte getBaseFrame() {
		switch (state) {
			case 0:
				return 0;
			case 1:
				return 5;
			case 2:
				return 10;
			case 3:
				return 15;
			case 4:
				return 20;
			default:
				return 0;
		}
	}

	private byte getAltFrame() {
		switch (state) {
			case 0:
				return 1;
			case 1:
				return 6;
			case 2:
				return 11;
			case 3:
				return 16;
			default:
				return 1;
		}
	}

	private byte getStartFrame() {
		switch (state) {
			case 1:
				return 7;
			case 2:
				return 12;
			case 3:
				return 17;
			case 4:
				return 22;
			case 0:
			default:
				return 2;
		}
	}

	/**
	 * For each overlapping sprite of type 28 or 29, the player is put 3 pixels clear on the side
	 * it came from, e.g. mode 1 puts the centre at the wall's right edge plus half width plus 3.
	 * Mode 0 changes nothing.
	 */
	private void alignToWall(final int mode) {
		for (int i = 0; i < MapView.getObjectCount(); i++) {
			Sprite ent = MapView.getObject(i);
			// push the player out of overlapped walls
			if ((ent.type == 28 || ent.type == 29) && collidesWith(ent)) {

				switch (mode) {
					case 1:
						posX = ent.getLeft() + ent.getWidth() + getWidth() / 2 + 3;
						break;
					case 2:
						posX = ent.getLeft() - getWidth() / 2 - 3;
						break;
					case 3:
						posY = ent.getTop() + ent.getHeight() + 3;
						break;
					case 4:
						posY = ent.getTop() - getHeight() - 3;
						break;
				}

			}
		}
	}

	/**
	 * Checks only the leading column or row for tile type 1. On the first hit it places the player
	 * 2 pixels clear and returns.
	 */
	private void resolveTiles() {
		int left = getLeft();
		int top = getTop();
		switch (moveMode) {
			case 1:
				int halfWidth = getWidth() / 2;

				if (this.posX > halfWidth) {
					int startY = getTop() / MapView.tileHeight;
					// Counts the tile rows the body covers, e.g. top 30, height 20 and tile height
					// 16 gives rows 1 to 3, so 3.
					int spanY = ((getTop() + getHeight()) / MapView.tileHeight) - (getTop() / MapView.tileHeight) + 1;
					int tileX = (this.posX - halfWidth) / MapView.tileWidth;

					for (int i = 0; i < spanY; i++) {
						if (MapView.getTileType(startY + i, tileX) == 1) {
							// e.g. tile width 16, halfWidth 10 and tileX 2 give posX 60.
							posX = ((tileX + 1) * MapView.tileWidth) + halfWidth + 2;
							return;
						}
					}
				}
				break;
			case 2:
				halfWidth = getWidth() / 2;

				if (this.posX < MapView.mapPixelWidth - halfWidth) {
					int startY = getTop() / MapView.tileHeight;
					int spanY = ((getTop() + getHeight()) / MapView.tileHeight) - (getTop() / MapView.tileHeight) + 1;
					int tileX = (this.posX + halfWidth) / MapView.tileWidth;

					for (int i = 0; i < spanY; i++) {
						if (MapView.getTileType(startY + i, tileX) == 1) {
							posX = ((tileX) * MapView.tileWidth) - halfWidth - 2;
							return;
						}
					}
				}
				break;
			case 3:
				int spanX = getWidth() / MapView.tileWidth;
				int startX = (left / MapView.tileWidth);
				if (this.posY > 0) {

					// The inclusive bound checks spanX + 1 columns, starting at the left edge's
					// column.
					for (int i = 0; i <= spanX; i++) {
						int tileY = top / MapView.tileHeight;
						if (MapView.getTileType(tileY, startX + i) == 1) {
							posY = ((tileY + 1) * MapView.tileHeight) + 2;
							return;
						}
					}
				}
				break;

			case 4:
				spanX = getWidth() / MapView.tileWidth;

				if (this.posY < MapView.mapPixelHeight - getHeight()) {

					for (int i = 0; i <= spanX; i++) {
						int tileX = (left / MapView.tileWidth) + i;
						int tileY = (top + getHeight()) / MapView.tileHeight;
						if (MapView.getTileType(tileY, tileX) == 1) {

							// posY ends 14 pixels above the blocking row's top.
							posY = ((tileY) * MapView.tileHeight) - 12 - 2;
							return;
						}
					}
				}
		}
	}

}
