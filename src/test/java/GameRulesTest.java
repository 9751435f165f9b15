/*
 * Checks the game's rules by calling GameProfile's private steps through Phone's reflective call,
 * get and set helpers, then reading the shared GameState that Phone.state() returns. newLevel puts
 * a fresh game in STATE_PLAYING before each test, and backToMenu returns to the menu afterwards,
 * so scenes do not leak from one test into the next. The helpers build situations: playLevel runs
 * whole levels, fire and tankAt line a shot up with a target, enemyShotOnPlayer drops a hit on the
 * ship, and paintAfter makes timed state changes happen in one paint. Later tests cover saving,
 * the high-score table, name entry and settings on GameScreen2.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the play jobs rest on, driven frame by frame from the test thread: the MIDlet runs on
 * its main menu, so GameScreen is not shown and its render thread leaves GameProfile alone.
 */
public class GameRulesTest {

	private GameProfile game;
	private GameState gs;
	private Graphics g;

	/** A new game, as after an earlier one that ended with a shield up. */
	@Before
	public void newLevel() throws Exception {
		Phone.startAtMenu();
		// A 128 × 128 off-screen image gives paint a target. The tests assume that screen size;
		// for example, a caught bonus is moved to y 128.
		g = Image.createImage(128, 128).getGraphics();
		game = GameProfile.getInstance();
		gs = Phone.state();
		// initState has to clear this, since the enemy-shot test expects its very first shot to
		// hurt.
		gs.shieldIndex = 0;
		gs.initState();
		// The clock starts first, and the states are stepped through in the order a real game
		// takes, so each state's entry work runs before play begins.
		Phone.call(game, "startGameTime");
		Phone.call(game, "setState", GameProfile.STATE_INTRO);
		Phone.call(game, "setState", GameProfile.STATE_GET_READY);
		Phone.call(game, "setState", GameProfile.STATE_PLAYING);
		// Parks the bonus above the screen so collision checks do not catch it by chance.
		gs.bonus.y = -100;
	}

	@After
	public void backToMenu() {
		// Each test starts again from newLevel, so leaving the menu scene here keeps GameScreen
		// hidden for the next test.
		GameScreen2.getInstance().setScene(GameScreen2.SCENE_MAIN_MENU);
	}

	/** Runs frames of waves, killing every enemy as it spawns, until the level ends. */
	private List<Integer> playLevel(int levelIndex, int difficulty) throws Exception {
		gs.levelIndex = levelIndex;
		gs.difficulty = difficulty;
		List<Integer> phases = new ArrayList<Integer>();
		// The 5000-frame cap turns a level that never ends into a failed phase-list comparison
		// instead of a hang.
		for (int frame = 0; frame < 5000 && gs.stage == GameProfile.STATE_PLAYING; frame++) {
			// A phase is recorded only when it differs from the last one recorded, so the list
			// holds each phase once, in the order entered.
			if (phases.isEmpty() || phases.get(phases.size() - 1).intValue() != gs.phase) {
				phases.add(Integer.valueOf(gs.phase));
			}
			Phone.call(game, "advanceTime");
			Phone.call(game, "updateWaves");
			if (gs.tanks.size() > 0) {
				// Each wave must spawn 2 + difficulty units, and clearing the Vector kills them
				// without scoring. From phase 9 on, tanks get 20 times the health; for example, a
				// tank with 100 base hit points at difficulty 1 has (100 + 100) × 20 = 4000.
				assertEquals(2 + difficulty, gs.tanks.size());
				Unit tank = (Unit) gs.tanks.elementAt(0);
				int boss = gs.phase >= 9 ? 20 : 1;
				assertEquals((GameConstants.tankHitPoints[tank.type] + 100 * difficulty) * boss, tank.maxHealth);
				gs.tanks.removeAllElements();
			}
			if (gs.flyers.size() > 0) {
				assertEquals(2 + difficulty, gs.flyers.size());
				gs.flyers.removeAllElements();
			}
			if (gs.boss.health > 0) {
				assertEquals(100, gs.boss.kind);
				// For example, difficulty 2 gives 30000 + 20000 = 50000; setting health to -1
				// counts the boss as dead.
				assertEquals(30000 + 10000 * difficulty, gs.boss.maxHealth);
				gs.boss.health = -1;
			}
		}
		return phases;
	}

	/**
	 * Backdates stateEnterTime so the paint sees the current state as held for millis ms. As these
	 * tests show, 2100 is past the delay the completed and ouch states wait for.
	 */
	private void paintAfter(long millis) throws Exception {
		Phone.set(game, "stateEnterTime", Long.valueOf(System.currentTimeMillis() - millis));
		game.paint(g, GameResources.fullScreenRect);
	}

	@Test
	public void levelRunsItsPhasesThenTheNextLevelStarts() throws Exception {
		// Level 0 ends through phase 9, level 5 through phase 10, and level 9 through phases 11 to
		// 13; all of them then pass through 14 and 15.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 14, 15), playLevel(0, 0));
		assertEquals(GameProfile.STATE_COMPLETED, gs.stage);
		paintAfter(2100);
		assertEquals(1, gs.levelIndex);
		assertEquals(1, gs.lives);
		assertEquals(GameProfile.STATE_INTRO, gs.stage);
	}

	@Test
	public void levelsSixToNineEndWithTheFlyingBoss() throws Exception {
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 14, 15), playLevel(5, 2));
		assertEquals(GameProfile.STATE_COMPLETED, gs.stage);
	}

	@Test
	public void tenthLevelHasTheSuperBossAndIsWon() throws Exception {
		// The store is created first so the test can see that winning deletes the saved game.
		RecordStore.openRecordStore(GameProfile.SAVE_NAME, true).closeRecordStore();
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 14, 15), playLevel(9, 1));
		assertEquals(GameProfile.STATE_WIN, gs.stage);
		assertFalse(Util.hasRecordStore(GameProfile.SAVE_NAME));
	}

	private Unit tankAt(int x, int y, int health) {
		Unit t = new Unit();
		t.kind = 12;
		t.x = x;
		t.y = y;
		t.health = health;
		t.maxHealth = 100;
		gs.tanks.addElement(t);
		return t;
	}

	/** Fires, lets the 700 ms between shots pass, and returns the first new shot. */
	private Unit fire() throws Exception {
		// Index shots is the first element added by this call, whatever number of shots a single
		// fire adds.
		int shots = gs.playerShots.size();
		assertEquals(Boolean.TRUE, Phone.call(game, "tryPlayerFire"));
		// 701 ms is just past the 700 ms gap, so the next fire is allowed at once.
		gs.playerUnit.lastShotTime -= 701;
		return (Unit) gs.playerShots.elementAt(shots);
	}

	@Test
	public void shotsDamageAndKillEnemiesForScore() throws Exception {
		// Firing is refused outside this phase, as the next test shows.
		gs.phase = GameProfile.PHASE_GROUND_WAVES;
		Unit shot = fire();
		Unit tank = tankAt(shot.x, shot.y, 100);
		Phone.call(game, "checkCollisions", Boolean.TRUE);
		// One shot takes 20 health and scores 2, and the shot is then removed.
		assertEquals(100 - 20, tank.health);
		assertEquals(2, gs.score);
		assertTrue(gs.playerShots.isEmpty());
		assertEquals(-10, gs.playerUnit.activeShots);

		// 10 health is under the 20 a shot deals, so this hit kills the tank and adds 50 to the
		// score.
		tank.health = 10;
		shot = fire();
		tank.y = shot.y;
		Phone.call(game, "checkCollisions", Boolean.TRUE);
		assertTrue(gs.tanks.isEmpty());
		assertEquals(2 + 50, gs.score);

		// Variant 3 with one mega shot fires type 3, which stays in flight after the hit and uses
		// the mega shot up.
		gs.playerUnit.variant = 3;
		gs.megaShots = 1;
		shot = fire();
		assertEquals(3, shot.type);
		tankAt(shot.x, shot.y, 100);
		Phone.call(game, "checkCollisions", Boolean.TRUE);
		assertTrue("mega fire goes through", gs.playerShots.contains(shot));
		assertEquals(0, gs.megaShots);
	}

	@Test
	public void firingFollowsPhaseHealthIntervalAndWeapon() throws Exception {
		assertEquals(Boolean.FALSE, Phone.call(game, "tryPlayerFire"));
		gs.phase = GameProfile.PHASE_GROUND_WAVES;
		// initState must reset lastShotTime, or this time would block the fire that follows.
		gs.playerUnit.lastShotTime = 100000;
		gs.initState();
		gs.phase = GameProfile.PHASE_GROUND_WAVES;
		assertEquals("a new game fires at once", Boolean.TRUE, Phone.call(game, "tryPlayerFire"));
		assertEquals("700 ms between shots", Boolean.FALSE, Phone.call(game, "tryPlayerFire"));
		gs.playerUnit.lastShotTime -= 701;
		// The interval has already passed, so health 0 is the only reason for the refusal.
		gs.playerUnit.health = 0;
		assertEquals(Boolean.FALSE, Phone.call(game, "tryPlayerFire"));
		gs.playerUnit.health = 1;
		gs.playerShots.removeAllElements();

		// Level 3 fires three shots: straight, then left, then right.
		gs.playerUnit.level = 3;
		fire();
		assertEquals(3, gs.playerShots.size());
		int[] dx = new int[3];
		for (int i = 0; i < 3; i++) {
			dx[i] = ((Unit) gs.playerShots.elementAt(i)).dx;
		}
		assertArrayEquals(new int[] { 0, -1, 1 }, dx);

		gs.playerShots.removeAllElements();
		gs.playerUnit.level = 1;
		gs.playerUnit.variant = 1;
		// One rocket gives one type 1 shot; once rockets reach 0, the same variant fires type 0.
		gs.rockets = 1;
		assertEquals(1, fire().type);
		assertEquals(0, gs.rockets);
		assertEquals("out of rockets", 0, fire().type);
	}

	@Test
	public void shotsFlyOnTogetherAndRocketsTurnIntoTheShipsDamage() throws Exception {
		gs.phase = GameProfile.PHASE_GROUND_WAVES;
		gs.playerUnit.id = 1;
		gs.playerUnit.variant = 1;
		gs.rockets = 1;
		Unit rocket = fire();
		// The second shot is put off the top of the screen, so the next update removes it while
		// the rocket is still moving.
		fire().y = -100;
		int y = rocket.y;
		Phone.call(game, "updatePlayerAmmo");
		assertEquals("a shot leaving the screen stops no other", y - 1, rocket.y);
		// The rocket gets up to 10 updates to change to type 2, after which its health carries the
		// damage value taken from the shot-damage table.
		for (int frame = 0; frame < 10 && rocket.type == 1; frame++) {
			Phone.call(game, "updatePlayerAmmo");
		}
		assertEquals(2, rocket.type);
		assertEquals(GameConstants.shotDamage[1][2], rocket.health);
	}

	@Test
	public void enemiesFireOneShotAtATimeAtTheirDifficultysRate() throws Exception {
		// The tank and the ship share x 64, so the shot must head straight down.
		Unit tank = tankAt(64, 30, 100);
		gs.playerUnit.x = 64;
		Unit shot = (Unit) Phone.call(game, "fireEnemyShot", tank);
		assertNotNull(shot);
		assertTrue("aimed down at the player", shot.dy > 0);
		assertEquals(GameConstants.enemyShotDamage[0], shot.health);
		assertNull("one shot in flight", Phone.call(game, "fireEnemyShot", tank));
		// Removing the shot must lower the tank's activeShots, since the rule of one shot in
		// flight blocks the tank until it does.
		Phone.call(game, "removeEnemyShot", 0);
		assertEquals(0, tank.activeShots);

		// 1100 ms since the last shot is under easy's 2000 ms but over hard's 1000 ms; hard shots
		// also deal 10 more damage.
		tank.lastShotTime -= 1100;
		assertNull("easy: 2000 ms", Phone.call(game, "fireEnemyShot", tank));
		gs.difficulty = GameConstants.difficultyHard;
		shot = (Unit) Phone.call(game, "fireEnemyShot", tank);
		assertNotNull("hard: 1000 ms", shot);
		assertEquals(GameConstants.enemyShotDamage[0] + 10, shot.health);
	}

	/**
	 * Puts a shot exactly on the ship; the shot's health is the damage it deals.
	 */
	private Unit enemyShotOnPlayer(int damage) {
		Unit shot = new Unit();
		shot.x = gs.playerUnit.x;
		shot.y = gs.playerUnit.y;
		shot.health = damage;
		gs.enemyShots.addElement(shot);
		return shot;
	}

	@Test
	public void enemyShotsHurtUnlessShieldedAndDownThePlayer() throws Exception {
		int health = gs.playerUnit.health;
		enemyShotOnPlayer(30);
		Phone.call(game, "checkCollisions", Boolean.TRUE);
		assertEquals(health - 30, gs.playerUnit.health);
		assertTrue(gs.enemyShots.isEmpty());

		// With the shield up, the second shot leaves health unchanged.
		game.bonusCaught(GameSprites.bonusShield);
		enemyShotOnPlayer(30);
		Phone.call(game, "checkCollisions", Boolean.TRUE);
		assertEquals(health - 30, gs.playerUnit.health);

		gs.shieldIndex = -1;
		int playerHeight = GameSprites.playerAnimationSet[gs.playerUnit.id].getCurrentFrame().getHeight();
		Unit bigRocket = enemyShotOnPlayer(5);
		bigRocket.type = 7;
		// The offset is one pixel short of half of the ship's height plus 27, so the hit registers
		// only with the rocket's 27 px height. For example, a 20 px ship gives (20 + 27) / 2 - 1 =
		// 22.
		bigRocket.y += (playerHeight + 27) / 2 - 1;
		Phone.call(game, "checkCollisions", Boolean.TRUE);
		assertEquals("the second big rocket is 27 px tall", health - 35, gs.playerUnit.health);

		// A shot dealing the starting health is more than the health left after the 35 already
		// lost, so the ship goes down.
		enemyShotOnPlayer(health);
		Phone.call(game, "checkCollisions", Boolean.TRUE);
		assertEquals(GameProfile.STATE_OUCH, gs.stage);
	}

	@Test
	public void bonusesAreCaughtAndGiveTheirEffect() throws Exception {
		gs.bonus.type = GameSprites.bonusLife;
		gs.bonus.x = gs.playerUnit.x;
		gs.bonus.y = gs.playerUnit.y;
		Phone.call(game, "checkCollisions", Boolean.TRUE);
		assertEquals(1, gs.lives);
		// Catching the bonus moves it to y 128, the bottom of the 128 px screen.
		assertEquals(128, gs.bonus.y);
		gs.lives = 3;
		gs.playerUnit.health = 1;
		// At 3 lives, a life bonus adds no life and refills health instead.
		game.bonusCaught(GameSprites.bonusLife);
		assertEquals(3, gs.lives);
		assertEquals(gs.playerUnit.maxHealth, gs.playerUnit.health);

		game.bonusCaught(GameSprites.bonusShield);
		assertEquals(0, gs.shieldIndex);
		// 30001 ms puts the shield just past the 30 s it lasts.
		gs.shieldStartTime -= 30001;
		Phone.call(game, "updateShield");
		assertEquals("the shield wears off", -1, gs.shieldIndex);

		game.bonusCaught(GameSprites.bonusRocket);
		assertEquals(1, gs.playerUnit.variant);
		assertEquals(GameProfile.bonusAmount, gs.rockets);
		game.bonusCaught(GameSprites.bonusMegaFire);
		assertEquals(3, gs.playerUnit.variant);
		assertEquals(1, gs.megaShots);
		for (int b = GameSprites.bonusMulti2; b <= GameSprites.bonusMulti5; b++) {
			game.bonusCaught(b);
			// The level equals the bonus constant minus 2, so bonusMulti2 to bonusMulti5 must keep
			// consecutive values.
			assertEquals(b - 2, gs.playerUnit.level);
		}
	}

	@Test
	public void ouchCostsALifeAndTheLastOneEndsTheGame() throws Exception {
		gs.lives = 2;
		gs.playerUnit.health = 0;
		// After 2100 ms in ouch with lives left, one life is taken and the ship starts again at
		// full health.
		Phone.call(game, "setState", GameProfile.STATE_OUCH);
		paintAfter(2100);
		assertEquals(1, gs.lives);
		assertEquals(GameProfile.STATE_GET_READY, gs.stage);
		assertEquals(gs.playerUnit.maxHealth, gs.playerUnit.health);

		RecordStore.openRecordStore(GameProfile.SAVE_NAME, true).closeRecordStore();
		gs.lives = 0;
		Phone.call(game, "setState", GameProfile.STATE_OUCH);
		// With no lives left, a single paint, without waiting, ends the game and deletes the save.
		game.paint(g, GameResources.fullScreenRect);
		assertEquals(GameProfile.STATE_GAME_OVER, gs.stage);
		assertFalse(Util.hasRecordStore(GameProfile.SAVE_NAME));

		gs.score = 0;
		// A score of 0 makes no high score, so after 3000 ms the game returns to the menu and
		// deactivates itself.
		paintAfter(3000);
		assertEquals("no high score, no name entry", GameScreen2.SCENE_MAIN_MENU, Phone.menuScene());
		assertEquals(Boolean.TRUE, Phone.get(game, "deactivated"));
	}

	@Test
	public void pauseStopsPlayInputAndTheGameClock() throws Exception {
		gs.playerUnit.dx = 2;
		// In this test onPrevious pauses and onNextAlt resumes; while paused, dx stays set but
		// neither x nor the game clock moves.
		game.onNextAlt();
		int x = gs.playerUnit.x;
		long time = ((Long) Phone.call(game, "currentGameTime")).longValue();
		game.onPrevious();
		// The 20 ms sleep gives a running clock time to advance, so an unchanged time shows the
		// clock is stopped.
		Thread.sleep(20);
		game.paint(g, GameResources.fullScreenRect);
		assertEquals(x, gs.playerUnit.x);
		assertEquals(2, gs.playerUnit.dx);
		assertEquals(time, ((Long) Phone.call(game, "currentGameTime")).longValue());
		game.onNextAlt();
		game.paint(g, GameResources.fullScreenRect);
		// One paint after resuming moves the ship by its dx of 2.
		assertEquals(x + 2, gs.playerUnit.x);
	}

	@Test
	public void savedGameReadsBackWhole() throws Exception {
		GameState state = new GameState();
		int n = 1;
		// Takes units from each place a save reads them from: the ship, the bonus, the boss,
		// entries from two pools, and a free unit later put in tanks.
		Unit[] units = { state.playerUnit, state.bonus, state.boss, state.bulletPool[0], state.coinPool[2], new Unit() };
		for (int i = 0; i < units.length; i++) {
			// Gives every public field of each unit its own value (1, 2, 3 and so on), so a field
			// written or read out of place shows up as a byte difference.
			java.lang.reflect.Field[] fields = Unit.class.getFields();
			for (int f = 0; f < fields.length; f++) {
				if (fields[f].getType() == int.class) {
					fields[f].setInt(units[i], n++);
				} else {
					fields[f].setLong(units[i], n++);
				}
			}
		}
		state.playerUnit.frame = 0;
		state.playerUnit.state = 0;
		state.tanks.addElement(units[5]);
		state.effects.addElement(new Unit());
		state.score = 1234;
		state.levelIndex = 3;
		state.gameTime = 98765;
		Unit active = new Unit();
		active.lane = 1;
		active.x = 7;
		state.playerShots.addElement(active);
		// The expected bytes are taken before the stray shot is added, so the round trip must drop
		// the stray and keep everything else.
		byte[] saved = state.save();
		Unit stray = new Unit();
		stray.lane = GameState.POOL_COUNT;
		state.playerShots.addElement(stray);

		GameState loaded = new GameState();
		loaded.load(state.save());
		assertEquals("lanes outside the pools are dropped", 1, loaded.playerShots.size());
		assertArrayEquals(saved, loaded.save());
	}

	@Test
	public void highScoreTableRanksTiesBelowAndKeepsSeven() throws Exception {
		int[] values = (int[]) Phone.get(GameScreen2.class, "highScoreValues");
		String[] names = (String[]) Phone.get(GameScreen2.class, "highScoreNames");
		int[] start = { 50, 40, 30, 20, 10, 5, 1 };
		for (int i = 0; i < 7; i++) {
			values[i] = start[i];
			names[i] = "N" + i;
		}
		Phone.set(GameScreen2.getInstance(), "highScoresLoaded", Boolean.TRUE);
		GameScreen2 menu = GameScreen2.getInstance();
		// A score must beat the seventh entry. A score of 40 ties with the second entry and goes
		// below it, pushing 1 off the table.
		assertFalse("equalling the seventh is not enough", menu.checkHighScore(1));
		assertTrue(menu.checkHighScore(40));
		assertEquals(GameScreen2.SCENE_NAME_ENTRY, Phone.menuScene());
		menu.addHighScore("NEW");
		assertArrayEquals(new int[] { 50, 40, 40, 30, 20, 10, 5 }, values);
		assertEquals("NEW", names[2]);
		assertEquals(2, Phone.get(menu, "newHighScoreRank"));

		menu.setScene(GameScreen2.SCENE_MAIN_MENU);
		values[2] = 0;
		names[2] = "";
		// Reloading restores the cleared row, which shows addHighScore has written the store.
		Phone.call(menu, "loadHighScores");
		assertEquals(40, values[2]);
		assertEquals("NEW", names[2]);
	}

	@Test
	public void nameEntryMultiTapKeyboardAndLimit() throws Exception {
		GameScreen2 menu = GameScreen2.getInstance();
		menu.setScene(GameScreen2.SCENE_NAME_ENTRY);
		StringBuffer name = (StringBuffer) Phone.get(menu, "nameBuffer");
		name.setLength(0);
		for (int i = 0; i < 5; i++) {
			Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM7);
		}
		Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM0);
		assertEquals("the pending letter wraps to P; 0 commits a space", "P ", name.toString());
		Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM1);
		assertEquals(-1, Phone.get(menu, "pendingKeyIndex"));

		// LEFT then UP reaches the < cell of the on-screen grid, and DOWN then RIGHT below move on
		// to the A cell.
		Phone.press(menu.getKeyCode(javax.microedition.lcdui.Canvas.LEFT));
		Phone.press(menu.getKeyCode(javax.microedition.lcdui.Canvas.UP));
		Phone.command("cmdSelect");
		assertEquals("the < cell erases", "P", name.toString());
		Phone.press(menu.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
		Phone.press(menu.getKeyCode(javax.microedition.lcdui.Canvas.RIGHT));
		// Nine selects add only seven A's because the name stops at 8 characters; key 2 then
		// starts no pending letter.
		for (int i = 0; i < 9; i++) {
			Phone.command("cmdSelect");
		}
		assertEquals("PAAAAAAA", name.toString());
		Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM2);
		assertEquals(-1, Phone.get(menu, "pendingKeyIndex"));
		Phone.press(javax.microedition.lcdui.Canvas.KEY_POUND);
		assertEquals("PAAAAAA", name.toString());
	}

	@Test
	public void settingsSaveOnlyChangesAndLoadBack() throws Exception {
		GameScreen2 menu = GameScreen2.getInstance();
		// Deleting the store first lets the test see whether leaving Settings writes one.
		Util.deleteRecordStore("SETTINGS");
		menu.setScene(GameScreen2.SCENE_SETTINGS);
		Phone.set(menu, "settingsSelection", Integer.valueOf(menu.getDifficulty()));
		Phone.command("cmdChange");
		menu.setScene(GameScreen2.SCENE_MAIN_MENU);
		assertFalse("the same difficulty is no change", Util.hasRecordStore("SETTINGS"));

		menu.setScene(GameScreen2.SCENE_SETTINGS);
		Phone.set(menu, "settingsSelection", Integer.valueOf(GameConstants.difficultyMedium));
		Phone.command("cmdChange");
		// Row 4 is toggled here; the test reads isAutoFire afterwards and expects loadSettings to
		// restore that value.
		Phone.set(menu, "settingsSelection", Integer.valueOf(4));
		Phone.command("cmdChange");
		boolean autoFire = menu.isAutoFire();
		menu.setScene(GameScreen2.SCENE_MAIN_MENU);
		assertTrue(Util.hasRecordStore("SETTINGS"));

		// Spoiling both fields makes loadSettings prove it reads them from the store, and loading
		// must also leave the menu shown.
		Phone.set(menu, "difficulty", Integer.valueOf(0));
		Phone.set(menu, "autoFire", Boolean.valueOf(!autoFire));
		menu.loadSettings();
		assertEquals(GameConstants.difficultyMedium, menu.getDifficulty());
		assertEquals(autoFire, menu.isAutoFire());
		assertSame(menu, Midlet.getDisplay().getCurrent());
	}
}
