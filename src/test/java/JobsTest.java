/*
 * Runs the MIDlet once and plays it through in test-name order. Each test presses keys and
 * commands through Phone, polls conditions with time limits, and counts screen pixels of a colour
 * to see what is drawn. The tests share one game: job06 saves the game that job07 continues, job08
 * stores the AB 500 high score that job09 reads back, and job10 saves the game that job14
 * continues. The static savedScore and savedX carry job06's values into job07, because JUnit makes
 * a new instance for each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of ../shared/JOBS.md (but Exit, in ExitTest), in one run of the MIDlet: the game
 * keeps its state in singletons, so the tests go in order as a player would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	/**
	 * Counting pixels of this colour shows that blue text is on screen, such as the level title
	 * and the paused screen.
	 */
	private static final int TEXT_BLUE = 0xB0B0FF;

	@Test
	public void job01_startUpShowsSplashThenMenu() throws Exception {
		Phone.start();
		assertSame(GameScreen2.getInstance(), Midlet.getDisplay().getCurrent());
		assertEquals(GameScreen2.SCENE_SPLASH, Phone.menuScene());
		// The start sound must be the clip playing while the splash shows.
		assertSame(Phone.get(GameResources.soundStart, "clip"), Phone.get(SoundPlayer.class, "currentClip"));
		Phone.waitForScene(GameScreen2.SCENE_MAIN_MENU);
		long shownAfter = System.currentTimeMillis() - Phone.startTime;
		// The splash must stay for at least 3 s, and the menu must appear within 9 s.
		assertTrue("menu after " + shownAfter + " ms", shownAfter >= 3000 && shownAfter < 9000);
	}

	@Test
	public void job02_mainMenuStepsWrapsAndSkipsContinue() throws Exception {
		Phone.startAtMenu();
		assertEquals(CarouselScreen.MODE_NEW_GAME, Phone.carouselIndex());
		// Six right presses pass every item once and wrap from 6 back to 1.
		int[] right = { 2, 3, 4, 5, 6, 1 };
		for (int i = 0; i < right.length; i++) {
			Phone.press(Canvas.KEY_NUM6);
			assertEquals(right[i], Phone.carouselIndex());
		}
		// Left from 1 wraps to Quit; one more left and a select open About, and grey pixels show
		// the menu is drawn.
		Phone.press(Canvas.KEY_NUM4);
		assertEquals(CarouselScreen.MODE_QUIT, Phone.carouselIndex());
		Phone.press(Canvas.KEY_NUM4);
		assertTrue(Phone.pixels(0x808080) > 0);
		Phone.press(Canvas.KEY_NUM5);
		Phone.waitForScene(GameScreen2.SCENE_ABOUT);
		Phone.menuBack();
	}

	@Test
	public void job03_newGameSelectsShipAndStartsLevelOne() throws Exception {
		Phone.openMenuItem(CarouselScreen.MODE_NEW_GAME, GameScreen2.SCENE_SELECT_PLAYER);
		// Down cycles the three ships as 1, 2, 0, and up from 0 wraps to 2.
		int[] down = { 1, 2, 0 };
		for (int i = 0; i < down.length; i++) {
			Phone.press(Canvas.KEY_NUM8);
			assertEquals(down[i], Phone.get(GameScreen2.getInstance(), "selectedPlayer"));
		}
		Phone.press(Canvas.KEY_NUM2);
		assertEquals(2, Phone.get(GameScreen2.getInstance(), "selectedPlayer"));
		Phone.menuBack();

		Phone.openMenuItem(CarouselScreen.MODE_NEW_GAME, GameScreen2.SCENE_SELECT_PLAYER);
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(GameProfile.STATE_INTRO, Phone.state().stage);
		Phone.waitForGameScreen();
		// One up and a select in the reopened list start the game with the ship whose id is 1.
		assertEquals(1, Phone.state().playerUnit.id);
		Phone.waitFor("Level 1 is shown", new Phone.Condition() {
			public boolean holds() {
				return Phone.pixels(TEXT_BLUE) > 0;
			}
		}, 3000);
		Phone.waitForStage(GameProfile.STATE_GET_READY);
		Phone.waitForStage(GameProfile.STATE_PLAYING);
	}

	@Test
	public void job04_playMovesFiresAndScores() throws Exception {
		final Unit ship = Phone.state().playerUnit;
		// Holds each key until the ship stops. x runs from 11 to 116 and y from 74 to 98, where
		// 116 = 127 - 11 and 98 = 127 - 11 - 18.
		holdUntil(Canvas.KEY_NUM6, "right edge", ship, 127 - 11, -1);
		holdUntil(Canvas.KEY_NUM4, "left edge", ship, 11, -1);
		holdUntil(Canvas.KEY_NUM2, "top of the ship's band", ship, -1, 74);
		holdUntil(Canvas.KEY_NUM8, "bottom of the ship's band", ship, -1, 127 - 11 - 18);

		Phone.waitFor("a wave of tanks", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.state().tanks.size() > 0;
			}
		}, 10000);
		Phone.waitFor("a hit that scores", new Phone.Condition() {
			public boolean holds() throws Exception {
				Vector tanks = Phone.state().tanks;
				if (tanks.size() > 0) {
					// Each poll moves the ship to the first tank's x and fires, until a hit
					// scores.
					ship.x = ((Unit) tanks.elementAt(0)).x;
				}
				Phone.press(Canvas.KEY_NUM5);
				return Phone.state().score > 0;
			}
		}, 20000);
		Phone.waitFor("an enemy shot", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.state().enemyShots.size() > 0;
			}
		}, 10000);
	}

	/**
	 * Presses the key on GameScreen and waits up to 5 s for the ship to reach the target with dx
	 * and dy both 0, then releases the key; a target of -1 skips that axis.
	 */
	private void holdUntil(int key, String what, final Unit ship, final int x, final int y) throws Exception {
		GameScreen.getInstance().keyPressed(key);
		Phone.waitFor("the ship stops at the " + what, new Phone.Condition() {
			public boolean holds() {
				return (x < 0 || ship.x == x) && (y < 0 || ship.y == y) && ship.dx == 0 && ship.dy == 0;
			}
		}, 5000);
		GameScreen.getInstance().keyReleased(key);
	}

	@Test
	public void job05_pauseFreezesAndResumes() throws Exception {
		GameScreen screen = GameScreen.getInstance();
		// The pause command toggles: the first call pauses and the second resumes. The scroll must
		// hold still for 300 ms while paused and move within 300 ms after resuming.
		screen.commandAction(screen.pauseCommand, screen);
		assertTrue(Phone.state().paused);
		Thread.sleep(200);
		long scroll = Phone.state().scrollPosition;
		Thread.sleep(300);
		assertEquals(scroll, Phone.state().scrollPosition);
		assertTrue(Phone.pixels(TEXT_BLUE) > 0);
		screen.commandAction(screen.pauseCommand, screen);
		assertFalse(Phone.state().paused);
		Thread.sleep(300);
		assertNotEquals(scroll, Phone.state().scrollPosition);
	}

	private static int savedScore;
	private static int savedX;

	@Test
	public void job06_menuSavesTheGameAndOffersContinue() throws Exception {
		GameScreen screen = GameScreen.getInstance();
		screen.commandAction(screen.menuCommand, screen);
		Phone.waitForScene(GameScreen2.SCENE_MAIN_MENU);
		// The render thread saves a second time; its inRender flag drops when that save is done.
		Phone.waitFor("the render thread's save is done", new Phone.Condition() {
			public boolean holds() {
				return !GameScreen.inRender;
			}
		}, 5000);
		assertTrue(Util.hasRecordStore(GameProfile.SAVE_NAME));
		savedScore = Phone.state().score;
		savedX = Phone.state().playerUnit.x;
		RecordStore rs = RecordStore.openRecordStore(GameProfile.SAVE_NAME, false);
		GameState stored = new GameState();
		// The last record holds the newest save, which must match the live score, position and
		// stage.
		stored.load(rs.getRecord(rs.getNumRecords()));
		rs.closeRecordStore();
		assertEquals(savedScore, stored.score);
		assertEquals(savedX, stored.playerUnit.x);
		assertEquals(GameProfile.STATE_PLAYING, stored.stage);
		// With a save present, the carousel lands on Continue.
		assertEquals(CarouselScreen.MODE_CONTINUE, Phone.carouselIndex());

		// The render thread also runs onPreviousAlt while the save suspends it, so the menu may
		// be set current again while shown; it must still be drawn.
		GameProfile.getInstance().onPreviousAlt();
		Thread.sleep(300);
		// Painting over the buffer wipes the menu, so grey pixels showing up again prove it is
		// redrawn.
		GameScreen.getInstance().buffer.getGraphics().fillRect(0, 0, 128, 128);
		Phone.waitFor("the main menu is drawn", new Phone.Condition() {
			public boolean holds() {
				return Phone.pixels(0x808080) > 0;
			}
		}, 3000);
	}

	@Test
	public void job07_continueLoadsTheSavedGame() throws Exception {
		// Spoiling score and x makes Continue prove it loads them. The score may only grow, as
		// play can score once the game is loaded.
		Phone.state().score = -1;
		Phone.state().playerUnit.x = 1;
		Phone.openMenuItem(CarouselScreen.MODE_CONTINUE);
		Phone.waitForGameScreen();
		assertTrue(Phone.state().score >= savedScore);
		assertEquals(savedX, Phone.state().playerUnit.x);
		assertEquals(GameProfile.STATE_PLAYING, Phone.state().stage);
		long time = Phone.state().scrollPosition;
		Thread.sleep(300);
		assertNotEquals("play goes on", time, Phone.state().scrollPosition);
	}

	@Test
	public void job08_highScoreNameEntryStoresAndHighlights() throws Exception {
		// A score of 500 with no lives left drives ouch to game over and then to name entry.
		Phone.state().score = 500;
		Phone.state().lives = 0;
		Phone.call(GameProfile.getInstance(), "setState", GameProfile.STATE_OUCH);
		Phone.waitForStage(GameProfile.STATE_GAME_OVER);
		Phone.waitForScene(GameScreen2.SCENE_NAME_ENTRY);
		assertEquals("your score is 500", Phone.get(GameScreen2.getInstance(), "message"));
		assertFalse(Util.hasRecordStore(GameProfile.SAVE_NAME));

		// Select on the starting cell, then right and select, enter the first two letters. Three
		// taps on 2 leave a letter pending until it commits by itself.
		Phone.command("cmdSelect");
		Phone.press(GameScreen2.getInstance().getKeyCode(Canvas.RIGHT));
		Phone.command("cmdSelect");
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(Canvas.KEY_NUM2);
		final StringBuffer name = (StringBuffer) Phone.get(GameScreen2.getInstance(), "nameBuffer");
		Phone.waitFor("the multi-tap letter is committed", new Phone.Condition() {
			public boolean holds() {
				return name.length() == 3;
			}
		}, 3000);
		// # erases the committed third letter, leaving the name AB.
		Phone.press(Canvas.KEY_POUND);
		assertEquals("AB", name.toString());

		Phone.command("cmdDone");
		Phone.waitForScene(GameScreen2.SCENE_HIGH_SCORES);
		assertEquals(0, Phone.get(GameScreen2.getInstance(), "newHighScoreRank"));
		// Record 1 holds the top row as a UTF name followed by an int score.
		RecordStore rs = RecordStore.openRecordStore(GameScreen2.HIGHSCORES_STORE, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		assertEquals("AB", in.readUTF());
		assertEquals(500, in.readInt());
		Phone.waitFor("the new row is highlighted", new Phone.Condition() {
			public boolean holds() {
				return Phone.pixels(0xFFFF00) > 0;
			}
		}, 3000);
		Phone.menuBack();
		// Game over deleted the save, so the menu comes back on New Game.
		assertEquals("no save, no Continue", CarouselScreen.MODE_NEW_GAME, Phone.carouselIndex());
	}

	@Test
	public void job09_highScoresTableLoadsFromTheStore() throws Exception {
		String[] names = (String[]) Phone.get(GameScreen2.class, "highScoreNames");
		// Clearing the name and the loaded flag makes opening High Scores read the store again.
		names[0] = "";
		Phone.set(GameScreen2.getInstance(), "highScoresLoaded", Boolean.FALSE);
		Phone.openMenuItem(CarouselScreen.MODE_HIGH_SCORES, GameScreen2.SCENE_HIGH_SCORES);
		assertEquals("AB", names[0]);
		assertEquals(500, ((int[]) Phone.get(GameScreen2.class, "highScoreValues"))[0]);
		Phone.menuBack();
	}

	@Test
	public void job10_settingsAreSavedAndSetTheNextGame() throws Exception {
		Phone.openMenuItem(CarouselScreen.MODE_SETTINGS, GameScreen2.SCENE_SETTINGS);
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM8);
		Phone.command("cmdChange");
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM5);
		Phone.menuBack();

		RecordStore rs = RecordStore.openRecordStore("SETTINGS", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		// The record holds a boolean, the difficulty and another boolean; both booleans read true
		// here.
		assertTrue(in.readBoolean());
		assertEquals(GameConstants.difficultyHard, in.readInt());
		assertTrue(in.readBoolean());

		// A new game with ship 0 takes the saved difficulty: hard waves of 2 + 2 tanks, each with
		// 100 + 100 × 2 = 300 health.
		Phone.newGame(0);
		assertEquals(GameConstants.difficultyHard, Phone.state().difficulty);
		Phone.waitFor("hard tanks", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.state().tanks.size() == 4;
			}
		}, 10000);
		assertEquals(100 + 200, ((Unit) Phone.state().tanks.elementAt(0)).maxHealth);
		// Shots appear with no key pressed, which shows auto fire is on.
		Phone.waitFor("auto fire", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.state().playerShots.size() > 0;
			}
		}, 5000);
		GameScreen screen = GameScreen.getInstance();
		// The menu command saves this game, which job14 later continues.
		screen.commandAction(screen.menuCommand, screen);
		Phone.waitForScene(GameScreen2.SCENE_MAIN_MENU);
	}

	@Test
	public void job11_helpTurnsFourPagesClamped() throws Exception {
		Phone.openMenuItem(CarouselScreen.MODE_HELP, GameScreen2.SCENE_HELP);
		Phone.press(Canvas.KEY_NUM2);
		assertEquals(0, Phone.get(GameScreen2.getInstance(), "helpPage"));
		// Down pages through 1 to 3 and stops at 3, just as up at page 0 stays at 0.
		int[] down = { 1, 2, 3, 3 };
		for (int i = 0; i < down.length; i++) {
			Phone.press(Canvas.KEY_NUM8);
			assertEquals(down[i], Phone.get(GameScreen2.getInstance(), "helpPage"));
		}
		Phone.press(Canvas.KEY_NUM2);
		assertEquals(2, Phone.get(GameScreen2.getInstance(), "helpPage"));
		Phone.menuBack();
	}

	@Test
	public void job12_aboutCreditsByVendor() throws Exception {
		Phone.openMenuItem(CarouselScreen.MODE_ABOUT, GameScreen2.SCENE_ABOUT);
		// Paints About into a spare image; with showPublisher true it must add white pixels. The
		// flag is set back afterwards so the live menu is unchanged.
		assertFalse(GameScreen2.getInstance().showPublisher);
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(128, 128);
		GameScreen2.getInstance().paintAbout(img.getGraphics());
		int developerOnly = Phone.pixels(img, 0xFFFFFF);
		Phone.set(GameScreen2.getInstance(), "showPublisher", Boolean.TRUE);
		GameScreen2.getInstance().paintAbout(img.getGraphics());
		Phone.set(GameScreen2.getInstance(), "showPublisher", Boolean.FALSE);
		assertTrue(Phone.pixels(img, 0xFFFFFF) > developerOnly);
		Phone.menuBack();
	}

	@Test
	public void job14_starTogglesSoundOnEveryScreen() throws Exception {
		boolean on = SoundPlayer.isSoundEnabled();
		// Star flips the sound on the main menu, in Settings, and in the game continued from
		// job10's save.
		Phone.press(Canvas.KEY_STAR);
		assertEquals(!on, SoundPlayer.isSoundEnabled());
		Phone.openMenuItem(CarouselScreen.MODE_SETTINGS, GameScreen2.SCENE_SETTINGS);
		Phone.press(Canvas.KEY_STAR);
		assertEquals(on, SoundPlayer.isSoundEnabled());
		Phone.menuBack();
		Phone.openMenuItem(CarouselScreen.MODE_CONTINUE);
		Phone.waitForGameScreen();
		Phone.press(Canvas.KEY_STAR);
		assertEquals(!on, SoundPlayer.isSoundEnabled());
	}
}
