/*
 * MIDlet entry point that routes between the game's screens. The constructor registers with
 * GameEngine and stores itself in the static instance that every static show method uses, so those
 * methods work only after construction. Each show method creates its screen on first use, keeps it
 * on the instance for reuse, and calls onEnter. Public static flags such as soundEnabled and
 * debugMode can be read and set by other classes. loadGame and saveGame persist progress through a
 * GameSaveStore named "TheRoad".
 */
package midlet;

import javax.microedition.midlet.MIDlet;

import unnamed.ShopScreen;
import unnamed.CgScreen;
import unnamed.GameStats;
import unnamed.SoundPlayer;
import unnamed.GameEngine;
import unnamed.EndingScreen;
import unnamed.MainMenuScreen;
import unnamed.RockPaperScissorsScreen;
import unnamed.SplashScreen;
import unnamed.MainMenuScreen2;
import unnamed.SoundPrompt;

public class TheRoad extends MIDlet {

	private MainMenuScreen gameScreen;

	private ShopScreen shopScreen;
	
	private MainMenuScreen2 menuScreen;

	private CgScreen cgScreen;

	private EndingScreen endingScreen;

	private SoundPrompt soundPrompt;

	private SplashScreen splashScreen;

	private RockPaperScissorsScreen reviveScreen;

	/**
	 * One player is shared by playSound, resumeSound and stopSound.
	 */
	private static SoundPlayer soundPlayer = new SoundPlayer();

	private GameSaveStore saveStore;
	
	public static boolean paused = false;

	public static boolean soundEnabled = false;

	public static boolean debugMode = false;

	public static boolean pauseOnLoss = false;

	public static boolean ready = false;

	private boolean started = false;

	private static boolean showSplash = true;

	public static int stage = 3;
	
	public static GameStats smallImages = new GameStats(2);

	public static GameStats largeImages = new GameStats(6);

	public static boolean gameRunning;

	private static TheRoad instance;

	public TheRoad() {
		GameEngine.start(this);
		GameEngine.setDebugOverlay(false);
		GameEngine.setFrameInterval(17);
		instance = this;
	}

	public static void stopSound() {
		soundPlayer.stop();
	}

	/**
	 * showSplash is private and never reassigned here, so the first start always opens the splash
	 * screen. Later calls, as when the platform resumes a paused MIDlet, only bring the game
	 * screen back.
	 */
	protected void startApp() {
		if (started) {
			GameEngine.showGameScreen();
			return;
		}
		started = true;
		if (showSplash) {
			if (instance.splashScreen == null) {
				instance.splashScreen = new SplashScreen();
			}
			instance.splashScreen.onEnter();
		} else {
			showSoundPrompt();
		}
	}

	/**
	 * The save is loaded before onEnter so that the saved static fields are in place when the menu
	 * opens.
	 */
	public static void showMenu() {
		System.out.println("show Menu canvas");
		if (instance.menuScreen == null) {
			instance.menuScreen = new MainMenuScreen2();
		}
		playSound(20);
		loadGame();
		instance.menuScreen.onEnter();
	}

	/**
	 * Re-enters the menu, which also reloads the save, and then opens its purchase dialog.
	 */
	public static void refreshMenu(boolean play) {
		showMenu();
		instance.menuScreen.showPurchaseDialog();
	}

	public static void showShop() {
		if (instance.shopScreen == null) {
			instance.shopScreen = new ShopScreen();
		}
		instance.shopScreen.onEnter();
	}

	public static void showCg() {
		if (instance.cgScreen == null) {
			instance.cgScreen = new CgScreen();
		}
		instance.cgScreen.onEnter();
	}

	public static void showEnding() {
		if (instance.endingScreen == null) {
			instance.endingScreen = new EndingScreen();
		}
		instance.endingScreen.onEnter();
	}

	public static void showSoundPrompt() {
		if (instance.soundPrompt == null) {
			instance.soundPrompt = new SoundPrompt();
		}
		instance.soundPrompt.onEnter();
	}

	public static void showGame() {
		if (instance.gameScreen == null) {
			instance.gameScreen = new MainMenuScreen();
		}
		instance.gameScreen.onEnter();
	}

	/**
	 * Puts the game screen into reward mode before entering it.
	 */
	public static void showRewardMode(boolean resume) {
		if (instance.gameScreen == null) {
			instance.gameScreen = new MainMenuScreen();
		}
		instance.gameScreen.startRewardMode();
		instance.gameScreen.onEnter();
	}

	public static void showGameRestart() {
		if (instance.gameScreen == null) {
			instance.gameScreen = new MainMenuScreen();
		}
		instance.gameScreen.restartLevel();
		instance.gameScreen.onEnter();
	}

	/**
	 * fresh starts a new game; otherwise the score is reset to 0 and the current level restarts.
	 */
	public static void showGameStart(boolean fresh) {
		if (instance.gameScreen == null) {
			instance.gameScreen = new MainMenuScreen();
		}
		if (fresh) {
			instance.gameScreen.newGame();
		} else {
			MainMenuScreen.score = 0;
			instance.gameScreen.restartLevel();
		}
		instance.gameScreen.onEnter();
	}

	public static void showRevive() {
		if (instance.reviveScreen == null) {
			instance.reviveScreen = new RockPaperScissorsScreen();
		}
		instance.reviveScreen.onEnter();
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * notifyDestroyed ends the MIDlet without the platform calling destroyApp.
	 */
	public static void quitGame() {
		instance.notifyDestroyed();
	}

	public void pauseApp() {
	}

	/**
	 * Nothing plays while soundEnabled is false. Indexes not listed play nothing, and several
	 * indexes share the same track.
	 */
	public static void playSound(int _index) {
		if (!soundEnabled) {
			System.out.println("isSound:" + soundEnabled);
			return;
		}

		switch (_index) {
		case 0:
			soundPlayer.play("/sound/map135.mid");
			break;
		case 1:
			soundPlayer.play("/sound/map135.mid");
			break;
		case 2:
			soundPlayer.play("/sound/map135.mid");
			break;
		case 3:
			soundPlayer.play("/sound/map135.mid");
			break;
		case 4:
			soundPlayer.play("/sound/map135.mid");
			break;
		case 5:
			soundPlayer.play("/sound/map67.mid");
			break;
		case 6:
			soundPlayer.play("/sound/map67.mid");
			break;
		case 7:
			soundPlayer.play("/sound/map8_10.mid");
			break;
		case 8:
			soundPlayer.play("/sound/map9.mid");
			break;
		case 9:
			soundPlayer.play("/sound/map8_10.mid");
			break;
		case 10:
			soundPlayer.play("/sound/map11.mid");
			break;
		case 11:
			soundPlayer.play("/sound/map135.mid");
			break;
		case 20:
			soundPlayer.play("/sound/map135.mid");
			break;
		}
	}

	public static void resumeSound() {
		if (!soundEnabled) {
			System.out.println("isSound:" + soundEnabled);
			return;
		}

		soundPlayer.resume();
	}

	/**
	 * Without saved records it returns early and leaves gameRunning unchanged; with records,
	 * gameRunning is set before loading. Exceptions are printed and swallowed, so a failed load
	 * never reaches the caller.
	 */
	public static void loadGame() {
		try {
			if (instance.saveStore == null) {
				instance.saveStore = new GameSaveStore("TheRoad");
			}
			if (!instance.saveStore.hasRecords()) {
				return;
			}
			gameRunning = true;
			instance.saveStore.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the store on first use, as loadGame does. Errors are printed and swallowed.
	 */
	public static void saveGame() {
		try {
			if (instance.saveStore == null) {
				instance.saveStore = new GameSaveStore("TheRoad");
			}
			instance.saveStore.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
