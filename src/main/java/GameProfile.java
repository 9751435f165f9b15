/*
 * Runs one game session as a scene: a state machine over intro, get ready, playing, ouch, game
 * over, win and level completed, which paint drives once per frame. Each paint draws the current
 * state and, unless paused, advances the world: wave phases, scrolling, player, shots, enemies,
 * boss and effects, then collision checks. Game time runs apart from wall time, so pausing and
 * saving freeze shield, fire and effect timers while state timers keep running. All session data
 * lives in one shared GameState, which saveGame writes to the record store and continueGame reads
 * back. Input handlers only set player velocity or fire, gated by the pause flag and inPlayState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameProfile extends BaseScreen implements GameConstants, CanvasSize {
	/**
	 * Created on first getInstance call; every caller then shares this one object and its
	 * GameState.
	 */
	private static   GameProfile instance = null;

    static {
		// getInstance is called only for its side effect, so GameResources is set up when this
		// class loads, before any instance exists.
		GameResources.getInstance();
	}

	/**
	 * Record store name shared by hasSavedGame, deleteSavedGame, loadGame and saveGame.
	 */
	public static final String SAVE_NAME = "GAME"	;

    /**
     * Values kept in gameState.stage. setState runs entry actions per value and paint dispatches
     * on it. onPreviousAlt saves only when stage is below STATE_GAME_OVER, so states 1 to 5 can be
     * resumed and 6 and 7 cannot; renumbering changes that split.
     */
    public static final int STATE_INTRO = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_GET_READY = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_OUCH = 5;
    public static final int STATE_GAME_OVER = 6;
    public static final int STATE_WIN = 7;

    /**
     * Values kept in gameState.phase and stepped by updateWaves. Other code compares them by
     * number (phase > 8, phase >= 9, phase == 13), so the numeric order carries meaning beyond the
     * names.
     */
    public static final int PHASE_APPROACH = 0;
    public static final int PHASE_GROUND_WAVES = 1;
    public static final int PHASE_PAUSE_1 = 2;
    public static final int PHASE_FLYING_WAVES = 3;
    public static final int PHASE_PAUSE_2 = 4;
    public static final int PHASE_MIXED_WAVES = 5;
    public static final int PHASE_PAUSE_3 = 6;
    public static final int PHASE_DOUBLE_WAVES = 7;
    public static final int PHASE_BOSS_APPROACH = 8;
    public static final int PHASE_GROUND_BOSS = 9;
    public static final int PHASE_FLYING_BOSS = 10;
    public static final int PHASE_DOUBLE_BOSS = 11;
    public static final int PHASE_SUPER_BOSS_APPROACH = 12;
    public static final int PHASE_SUPER_BOSS = 13;
    public static final int PHASE_LEAVE = 14;

    /**
     * Durations in milliseconds of wall time, measured by timeInState from the moment setState
     * ran. INTRO and COMPLETED can also end early through the key skip flag; the others cannot.
     */
    public static final int INTRO_DURATION = 1000;
    public static final int COMPLETED_DURATION = 2000;
    public static final int GET_READY_DURATION = 1500;
    public static final int OUCH_DURATION = 2000;
    public static final int GAME_OVER_DURATION = 3000;
    public static final int WIN_DURATION = 3000;
    /**
     * Same bounds as the literal 10 and 20 clamps applied to playerUnit.power in updatePlayer and
     * updatePlayerAmmo.
     */
    public static final int MIN_POWER = 10;
    public static final int MAX_POWER = 20;
    /**
     * Same value as the literal kind 100 that spawnSuperBoss assigns and that checkCollisions and
     * fireEnemyShot test.
     */
    public static final int SUPER_BOSS_KIND = 100;
    public static final int SUPER_BOSS_BAR_WIDTH = 100;

    /**
     * Read in bonusCaught: rockets added per rocket bonus, and mega shots added per mega bonus.
     */
    public static int bonusAmount = 25;
    public static int megaShotStep = 1;

    public static final int SHIELD_COUNT = 1;
    public static final int BONUS_TIMEOUT = 3000;
    public static final int BAND_HEIGHT = 128 * 5;
    /**
     * Id bases keep tank, flyer and boss ids in separate ranges, so removeEnemyShot can match a
     * shot's ownerId against all three lists without a tank matching a flyer. Waves spawn 2 +
     * difficulty units, far below the gap of 1000.
     */
    public static final int GROUND_ID_BASE = 0;
    public static final int FLYING_ID_BASE = 1000;
    public static final int AMMO_ID_BASE = 2000;
    public static final int EFFECT_ID_BASE = 3000;
    public static final int BOSS_ID = 5000;
    public static final int LEVEL_COUNT = 10;

    /**
     * True only while renderPlaying runs; renderIntro also sets it false.
     */
    public static boolean renderingPlay = false;

    /**
     * Flips between 0 and 1 on each renderOuch frame. On 0 a burst is spawned at the player; on 1
     * renderLives hides one life icon, so the life about to be lost blinks.
     */
    private int blinkPhase = 0;
    /**
     * Reset to score on new or continued games so the counter does not ease up from an old value.
     */
    private int      displayedScore    = 0;             // smoothed display value
    /**
     * Wall-clock time of the last setState call; timeInState measures from it.
     */
    private long stateEnterTime = Long.MIN_VALUE	;
    /**
     * Set by checkStateTimeout when a key arrives more than 750 ms into a state, cleared by
     * setState. Only INTRO and COMPLETED read it.
     */
    private boolean stateTimedOut = false	;
    /**
     * Set when checkHighScore returns false on the game over or win screen; from then on paint
     * stops calling checkHighScore until the next setState clears it.
     */
    private boolean deactivated = false	;
    /**
     * Wall-clock start of the current running stretch of game time, or Long.MIN_VALUE while the
     * clock is stopped. currentGameTime adds the stretch to gameState.gameTime.
     */
    private long runStartTime = Long.MIN_VALUE	;
    private long runStopTime = Long.MIN_VALUE	;
    /**
     * True only in GET_READY, PLAYING and OUCH (set by setState or recomputed by loadGame); the
     * movement and fire handlers ignore input while it is false.
     */
    private boolean inPlayState = false	;
    /**
     * Indexed by gameState.shieldIndex. The shield bonus always sets index 0, so the one entry
     * gives a 30000 ms shield in game time.
     */
    public static long[] shieldDurations = 
    	{ 30000	};

    /**
     * Copied into playerUnit.id by startNewGame; that id then indexes playerHealth, playerSpeeds,
     * shotDamage and playerAnimationSet.
     */
    public static int selectedPlayer = 0;

    /**
     * Holds every value of the running session; saveGame serializes it with save() and loadGame
     * restores it with load().
     */
    private GameState gameState = new GameState()	;

    public static boolean renderFlag = false;

    public static int saveWait = -1;

    private int spare = 0	;

    private final Rect[] rectCache = new Rect[200];

    /**
     * Updated only when a kill or the player's death plays its sound. Hit, bonus and fire sounds
     * play only if more than 750 ms of wall time have passed since then, so a kill sound is not
     * cut off by lesser sounds.
     */
    private long lastSoundTime = System.currentTimeMillis()	;
    
    public static GameProfile getInstance() {
		if(instance == null)
		instance = new GameProfile();
		return instance;
	}

    public static boolean hasSavedGame() {
        return Util.hasRecordStore(SAVE_NAME);
    }

    public static void deleteSavedGame() {
    	Util.deleteRecordStore(SAVE_NAME);
    }

    /**
     * Order matters: loadGame fills gameState, or starts a new game when no save exists, before
     * resumeGameTime restarts the clock from the saved gameTime.
     */
    public void continueGame() {
    	Util.log("continueGame()");
        loadGame();
        resumeGameTime();
        // Snapping the shown score avoids renderScore easing up from zero to the loaded score.
        displayedScore    = gameState.score;
        Midlet.getDisplay().setCurrent(GameScreen.getInstance());
        GameScreen.suspended = false;
        GameScreen.getInstance().setScene(this);
    }

    public void startNewGame() {
        try { Util.log("startNewGame()"); } catch(Exception e) {
e.printStackTrace();};
        // initState runs before setState so STATE_INTRO entry actions (resetState, world flip,
        // boss health -1) apply to fresh data.
        gameState.initState();
        try {
        setState(STATE_INTRO);
        } catch(Exception e) {
e.printStackTrace();};
        // Zeroes the game clock after setState, so the new run's shield, fire and effect timers
        // start at 0.
        startGameTime();
        // Difficulty feeds enemy counts per wave, enemy hit points, enemy shot damage and the
        // enemy fire interval.
        gameState.difficulty     = GameScreen2.getInstance().getDifficulty();
        gameState.playerUnit.id = selectedPlayer;
        // Health comes from the per-player table indexed by the chosen player id, so each player
        // type starts with its own maximum.
        gameState.playerUnit.maxHealth = playerHealth[gameState.playerUnit.id];
        gameState.playerUnit.health = gameState.playerUnit.maxHealth;
        displayedScore    = gameState.score;
        
        Midlet.getDisplay().setCurrent(GameScreen.getInstance());
        GameScreen.getInstance().setScene(this);
    }

    // adds a life, or refills the player's energy when the lives are full
    private void gainLife() {
        // Keeps lives at 3 or fewer through bonuses. At lives 3 the player instead gets health
        // refilled to playerHealth[id], a full bar.
        if (gameState.lives < 3) {
            gameState.lives++;
        } else {
            gameState.playerUnit.health = playerHealth[gameState.playerUnit.id];
        }
    }

    /**
     * Clears the accumulated time and opens a new running stretch from now.
     */
    private final void startGameTime() {
        Util.log("startGameTime()");
        gameState.gameTime = 0L;
        runStartTime    = System.currentTimeMillis();
        runStopTime     = Long.MIN_VALUE;
    }

    /**
     * Keeps the accumulated gameTime and opens a new stretch, so time resumes from the paused
     * value.
     */
    private final void resumeGameTime() {
        Util.log("continueGameTime()");
        runStartTime    = System.currentTimeMillis();
        runStopTime     = Long.MIN_VALUE;
    }

    /**
     * Folds the running stretch into gameTime first, then marks the clock stopped, so
     * currentGameTime returns a frozen value until the next resume. Clearing runStartTime first
     * would lose the stretch.
     */
    private final void pauseGameTime() {
        Util.log("pauseGameTime()");
        gameState.gameTime  = currentGameTime();
        runStartTime    = Long.MIN_VALUE;
        runStopTime     = Long.MIN_VALUE;
    }

    /**
     * Example: gameTime 5000, clock resumed at wall time 100000, now 102500, gives 2500 + 5000 =
     * 7500 ms. A stopped clock returns gameTime unchanged.
     */
    private final long currentGameTime() {
        if(runStartTime == Long.MIN_VALUE) return gameState.gameTime;
        if(runStopTime  == Long.MIN_VALUE) return(System.currentTimeMillis() - runStartTime + gameState.gameTime);
        return(runStopTime - runStartTime + gameState.gameTime);
    }

	/**
	 * Resets the timers and flags every state shares, runs the entry actions for the new state,
	 * then registers this object again as the screen's scene. Memory is collected and logged
	 * before and after.
	 */
	private void setState(int newState) {
		 Util.log("Game.setState("+newState+")");
        System.gc();
        Util.log("mem:  " +  Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory());

        // Stage is written first so the switch below and later getShieldIndex calls see the new
        // state.
        gameState.stage = newState;
        this.stateEnterTime = System.currentTimeMillis();
        this.stateTimedOut = false;
        this.deactivated = false;
        // Cleared for every state; only GET_READY, PLAYING and OUCH set it back to true.
        this.inPlayState       = false;
        switch (gameState.stage) {
        case STATE_INTRO:
            // boss.health -1 marks no active boss, so renderSuperBoss and updateSuperBoss skip it
            // and phase 13 knows to spawn one.
            gameState.resetState();
            gameState.boss.health = -1;
            // On entering the sixth level (levelIndex 5), world flips between 0 and 1. That switches
            // the background, the boss sprite and the enemy shot speed.
            if (gameState.levelIndex == 5) {
                gameState.world = (gameState.world + 1) & 1;
            }
            // Every level starts unpaused, even if the previous one ended while paused.
            gameState.paused = false;
            GameResources.sfxMusic.playClip();
            break;
        case STATE_COMPLETED:
            gameState.resetState();
            GameResources.sfxWin.playClip();
            break;
        case STATE_GET_READY:
            // Entering GET READY clears rockets and mega shots, resets weapon variant and level, and
            // refills health.
            inPlayState       = true;
            gameState.megaShots          = 0;
            gameState.rockets           = 0;
            gameState.playerUnit.maxHealth = playerHealth[gameState.playerUnit.id];
            gameState.playerUnit.health = gameState.playerUnit.maxHealth;
            gameState.playerUnit.variant   = 0;
            gameState.playerUnit.level     = 1;
            // playerFire fires only while activeShots is 0 or less, and each shot adds 1 while
            // removal subtracts 1. Starting at -10 lets 11 single shots be in flight before firing
            // blocks: values -10 to 0 pass, the eleventh shot leaves 1.
            gameState.playerUnit.activeShots = -10;
            GameResources.sfxMusic2.playClip();
            break;
        case STATE_PLAYING:
            inPlayState       = true;
            GameResources.sfxMusic3.playClip();
            break;
        case STATE_OUCH:
            inPlayState       = true;
            GameResources.sfxDieFish.playClip();
            break;
        case STATE_GAME_OVER:
            // Both end states delete the save, so continue cannot resume a finished run.
            GameProfile.deleteSavedGame();
            GameResources.sfxEndLevel.playClip();
            break;
        case STATE_WIN:
            GameProfile.deleteSavedGame();

            GameResources.soundWinLevel.playClip();
            break;
        }
        // Registered again on every state change, so the screen always paints this scene after a
        // transition.
        GameScreen.getInstance().setScene(this);
        System.gc();
        Util.log("mem:  " +  Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory());
    }

    /**
     * Measured in wall time, so the state timers keep running while the game is paused.
     */
    private final long timeInState() {
        return System.currentTimeMillis() - stateEnterTime;
    }

    /**
     * Keys pressed in the first 750 ms of a state have no effect on skipping.
     */
    private final void checkStateTimeout() {
        if(timeInState() > 750) stateTimedOut = true;
    }

    private final boolean isStateTimedOut() {
        return stateTimedOut;
    }

    private final boolean isDeactivated() {
        return deactivated;
    }

    private final void setStateDeactivated() {
        Util.log("Game.setStateDissactivated()");
        this.deactivated = true;
    }

    /**
     * Loads the newest saved state into gameState or, without a save, starts a new game instead.
     * The thread runs at maximum priority while the store is read.
     */
    private void loadGame() {
    	    System.out.println("NACHALO VOST");
        Util.log("load_game()");
        if(!hasSavedGame()) {
            startNewGame();
            return;
        }

        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(SAVE_NAME, false);
            // Record ids start at 1 and saveGame writes exactly one record into a freshly created
            // store, so the record count is also the id of that record.
            gameState.load(rs.getRecord(rs.getNumRecords()));
            rs.closeRecordStore();

            // setState is not called on load, so inPlayState must be rebuilt from the loaded
            // stage, or movement and fire would stay locked until the next state change.
            inPlayState       = (gameState.stage == STATE_GET_READY) ||
                              (gameState.stage == STATE_PLAYING) ||
                              (gameState.stage == STATE_OUCH);
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        } catch(RecordStoreException rse) {
            Util.log(rse.toString());
            rse.printStackTrace();
            try { if(rs != null) rs.closeRecordStore(); } catch(RecordStoreException e) {}
        }
    }

    /**
     * Suspends the screen, waits for it to finish its frame, then writes gameState as one record
     * into a new store.
     */
    private void saveGame() {
        saveWait = 1000;
        GameScreen.suspended = true;
        // wait until the screen has finished its current frame
        while(!GameScreen.inRender);
    	System.out.println("NACHALO ZAPISI");
       Util.log("save_game()");
        // Stops the clock before saving so the stored gameTime includes the stretch just played;
        // continueGame restarts it with resumeGameTime.
        pauseGameTime();
        // Deleting first leaves a fresh store with a single record, which loadGame reads by the
        // record count.
        GameProfile.deleteSavedGame();
        RecordStore rs = null;
        byte[]  data;
        try {
            rs = RecordStore.openRecordStore(SAVE_NAME, true);
            data = gameState.save();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch(RecordStoreException rse) {
            Util.log(rse.toString());
            rse.printStackTrace();
            try { if(rs != null) rs.closeRecordStore(); } catch(RecordStoreException e) {}
        }
        // Reached on success and after a failed write alike, since the catch does not return.
        GameScreen.suspended = false;
       
    }

    public void onEnter() {
    	
    }
    public void onReset() {
    	
    }
    /**
     * Leaves the session for the main menu: an unfinished run (stage before GAME_OVER) is saved, a
     * finished one has its save deleted, and the menu is set to the continue entry.
     */
    public void onPreviousAlt() {
    	Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    	if (gameState.stage < STATE_GAME_OVER)  saveGame(); else deleteSavedGame();
       
        GameScreen2 menu = GameScreen2.getInstance();
        menu.setScene(GameScreen2.SCENE_MAIN_MENU);
        menu.menuSelection = 0;
        CarouselScreen.getInstance().selectIndex(CarouselScreen.MODE_CONTINUE);
        CarouselScreen.getInstance().moveTo(CarouselScreen.MODE_CONTINUE);
        Midlet.getDisplay().setCurrent(menu);
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
    }

    public void onNextAlt() {
        // While paused, paint skips updates, input is ignored, PAUSED is drawn
        // and the game clock stops.
        gameState.paused = !gameState.paused;
        // Freezing game time keeps shield, fire and effect timers from running out during the
        // pause.
        if(gameState.paused) pauseGameTime(); else resumeGameTime();
    }

    /**
     * Lets any key end the intro and completed screens once 750 ms have passed in them.
     */
    public void onAnyKey() {
        checkStateTimeout();
    }

    public void onKeyEvent(int keyCode, int action) {
    	
    }

    /**
     * Movement speed per player type comes from playerSpeeds. The release handlers set it back to
     * 0.
     */
    public void onPrevious() {
        if(gameState.paused       ) { return; }
        if(!inPlayState) { return; }

        // dx keeps this value on later frames until onReleasePrevious or an edge clamp in
        // updatePlayer sets it to 0.
        gameState.playerUnit.dx = -playerSpeeds[gameState.playerUnit.id];
    }
    public void onNext() {
        if(gameState.paused       ) { return; }
        if(!inPlayState) { return; }

       gameState.playerUnit.dx = playerSpeeds[gameState.playerUnit.id];
    }
    
    /**
     * Moves up (negative dy). onDown moves down.
     */
    public void onUp() {
        if(gameState.paused       ) { return; }
    	if(!inPlayState) { return; }
        
        gameState.playerUnit.dy = -playerSpeeds[gameState.playerUnit.id];
    }
    
    public void onDown() {
        if(gameState.paused       ) { return; }
    	if(!inPlayState) { return; }
    	
    	gameState.playerUnit.dy = playerSpeeds[gameState.playerUnit.id];
    }

    /**
     * Fires only in PLAYING; GET_READY also has inPlayState true but never fires here. Failures
     * are rethrown with a prefix so the exception message shows the call path.
     */
    public void onActivate() throws Exception {
    	if (!(gameState.stage == STATE_PLAYING)) return;
        if(gameState.paused       ) { return; }
        if(!inPlayState) { return; }

        try {
            tryPlayerFire();
        } catch(Exception e) { e.printStackTrace(); throw new Exception(">onPressedFire " + e.toString()); }
    }
    
    /**
     * A release while paused is ignored, so a velocity set before the pause stays in place after
     * resuming.
     */
    public void onReleasePrevious() {
        if(gameState.paused       ) { return; }
        if(!inPlayState) { return; }

        gameState.playerUnit.dx = 0;
    }
    
    public void onReleaseNext() {
        if(gameState.paused       ) { return; }
        if(!inPlayState) { return; }

        gameState.playerUnit.dx = 0;
    }
    
    public void onReleaseUp() {
        if(gameState.paused       ) { return; }
        if(!inPlayState) { return; }

        gameState.playerUnit.dy = 0;
    }
    public void onReleaseDown() {
        if(gameState.paused       ) { return; }
        if(!inPlayState) { return; }

        gameState.playerUnit.dy = 0;
    }

    public void onReleaseActivate(){

        if(!inPlayState) { return; }
    }

    /**
     * Per-frame step: each state draws first, then updates the world unless paused, then checks
     * its own timer or exit. Any failure is rethrown with a ">Game.render" prefix.
     */
    public void paint(Graphics g, Rect clip) throws Exception {
	try {
        switch(gameState.stage) {
        case STATE_INTRO:
            renderIntro(g, clip);
            // Leaves the intro after 1000 ms, or earlier on a key pressed after 750 ms.
            if(timeInState() > INTRO_DURATION || isStateTimedOut()) setState(STATE_GET_READY);
            break;
        case STATE_COMPLETED:

            renderCompleted(g, clip);
            // levelIndex++ moves to the next level, followed by a life or refill and a new intro.
            if(timeInState() > COMPLETED_DURATION || isStateTimedOut()) {
                gameState.levelIndex++;
                gainLife();
                setState(STATE_INTRO);
            }
            break;
        case STATE_GET_READY:
            // Parks the bonus far below the screen so renderBonus skips it. Once PLAYING calls
            // updateBonus, y is at least 128, so a new random bonus is placed above the screen.
            gameState.bonus.y = Integer.MAX_VALUE;
            renderReady(g, clip);
            if(!gameState.paused) {
                // Waves update first so phase changes use last frame's lists; movement happens
                // before checkCollisions so hits use this frame's positions. Passing false keeps
                // the player from being hit or catching bonuses while getting ready.
                updateWaves();
                advanceTime();
                updateEmpty();
                updatePlayer();
                updateShield();
                updatePlayerAmmo();
                updateEnemyAmmo();
                updateGroundEnemies();
                updateFlyEnemies();
                updateSuperBoss();
                updateEffects();
                checkCollisions(false);
            }
            // No skip here: GET_READY always lasts the full 1500 ms.
            if(timeInState() > GET_READY_DURATION) setState(STATE_PLAYING);
            break;
        case STATE_PLAYING:
            // PLAYING has no timer; it ends when updateWaves reaches the level end or
            // checkCollisions switches to OUCH after a fatal hit.
            renderPlaying(g, clip);
            if(!gameState.paused) {
                updateWaves();
                advanceTime();
                updateEmpty();
                updatePlayer();
                updateShield();
                updatePlayerAmmo();
                updateBonus();
                updateEnemyAmmo();
                updateEffects();
                updateGroundEnemies();
                updateFlyEnemies();
                updateSuperBoss();
                checkCollisions(true);
            }
            break;
        // The world keeps moving behind the ouch screen, but checkCollisions(false) keeps new hits
        // and bonuses away from the player.
        case STATE_OUCH:
            renderOuch(g, clip);
            if(!gameState.paused) {
                updateWaves();
                advanceTime();
                updateEmpty();
                updatePlayer();
                updateShield();
                updatePlayerAmmo();
                updateBonus();
                updateEnemyAmmo();
                updateEffects();
                updateGroundEnemies();
                updateFlyEnemies();
                updateSuperBoss();
                checkCollisions(false);
            }
            // With lives left, the player waits 2000 ms, loses one life and gets ready again. With
            // lives 0 the game ends on the same frame and lives drops to -1, which renderLives
            // draws as no icons.
            if(gameState.lives > 0) {
                if(timeInState() > OUCH_DURATION) {
                    gameState.lives--;
                    setState(STATE_GET_READY);
                }
            } else {
                gameState.lives--;
                setState(STATE_GAME_OVER);
            }
            break;
        // updateWaves is not called here, so no new phases or waves start while the remaining
        // objects wind down.
        case STATE_GAME_OVER:
            renderGameOver(g, clip);
            if(!gameState.paused) {
                advanceTime();
                updateEmpty();
                updatePlayer();
                updateShield();
                updatePlayerAmmo();
                updateBonus();
                updateEnemyAmmo();
                updateGroundEnemies();
                updateFlyEnemies();
                updateSuperBoss();
                updateEffects();
            }
            // After 3000 ms the menu's checkHighScore runs on every frame until it returns false,
            // which marks the state deactivated.
            if(!isDeactivated() && timeInState() >= GAME_OVER_DURATION) {
                if(!GameScreen2.getInstance().checkHighScore(gameState.score)){
                    setStateDeactivated();
                }
            }
            break;

        // Same wind-down as game over, with the win text and timing.
        case STATE_WIN:
            renderWin(g, clip);
            if(!gameState.paused) {
                advanceTime();
                updateEmpty();
                updatePlayer();
                updateShield();
                updatePlayerAmmo();
                updateBonus();
                updateEnemyAmmo();
                updateGroundEnemies();
                updateFlyEnemies();
                updateSuperBoss();
                updateEffects();
            }
            if(!isDeactivated() && timeInState() >= WIN_DURATION) {

                if (!GameScreen2.getInstance().checkHighScore(gameState.score)) {

                	setStateDeactivated();
                }
            }
            break;

        }	 }catch(Exception e) { throw new Exception(">Game.render " + e.toString()); }

    }

    /**
     * Tiles the background vertically, offset by scrollPosition modulo the tile height. Height 128
     * and scrollPosition 300 give scroll 44, with tiles at -84 and 44. Tiles above the clip are
     * skipped, and drawing stops once a tile starts below clip.bottom.
     */
    private void renderBackground(Graphics g, Rect clip) throws Exception {
        try {
            // One background image per world value; the world flip on level 6 switches it.
            ImageSprite bkgr = GameSprites.groundFrames[gameState.world];
            int       height      = bkgr.getHeight();
            int       scroll      = (int)(this.gameState.scrollPosition % height);

            // With a positive scroll the first tile starts one tile height above, so the strip
            // from 0 to scroll is covered too.
            int y = scroll + (scroll > 0 ? -height : 0);
            while(y < screenHeight) {
                // Tiles wholly above the clip are skipped without drawing.
                if(y + height < clip.top) {
                    y += height;
                    continue;
                }

                bkgr.draw(g, 0, y, 0, 0, clip);

                y += height;
                // Stops once the next tile would start below the clip.
                if(y > clip.bottom) return;
            }
        } catch(Exception e) { throw new Exception(">render_background " + e.toString()); }
    }

    /**
     * scrollSpeed is the per-frame scroll step (added to scrollPosition) and also the fall speed of
     * bonuses and debris. While playing, it moves toward 1 by scrollStep each frame and stops at
     * 1. Example: 20 with scrollStep 1 reaches 1 after 19 frames. With scrollStep -2 the first
     * branch makes it grow instead (2, 4, 6 ... 76 after 37 frames), which phase 14 waits for.
     */
    private void advanceTime() {
        if(gameState.stage == STATE_PLAYING) {
            if(gameState.scrollSpeed > 1) { gameState.scrollSpeed = Math.max(1, gameState.scrollSpeed - gameState.scrollStep); }
            else if(gameState.scrollSpeed < 1) { gameState.scrollSpeed = Math.min(1, gameState.scrollSpeed + gameState.scrollStep); }
        }

        // scrollPosition advances in every state that calls this, but the easing toward 1 happens
        // only in PLAYING, so pause phases can finish only there.
        this.gameState.scrollPosition += gameState.scrollSpeed;
    }

    /**
     * Shows the level number counted from 1 over the background.
     */
    private void renderIntro(Graphics g, Rect clip) {
        try {
            renderingPlay = false;
            renderBackground(g, clip);
            Util.clipTo(g, clip);
            Util.drawCenterHighlight("Level " + (gameState.levelIndex + 1), g);
        } catch(Exception e) { Util.log(e.toString()); e.printStackTrace(); }
    }
    

    private void renderCompleted(Graphics g, Rect clip) {
        try {
            renderBackground(g, clip);
            Util.clipTo(g, clip);
            Util.drawCenterHighlight("Level " + (gameState.levelIndex + 1), g);
            Util.drawShadowedText("completed", g, 64, 64 + 15, 1 | 4, 0xB0B0FF);
        } catch(Exception e) { Util.log(e.toString()); e.printStackTrace(); }
    }

    /**
     * Draws back to front: background, tanks, flyers, boss, shots, player, shield, effects, then
     * the HUD. The falling bonus is left out while getting ready.
     */
    private void renderReady(Graphics g, Rect clip) {
        try {

            renderBackground(g, clip);
            if(gameState.world == 0) renderEmpty1(g, clip);
            renderTanks(g, clip);
            if(gameState.world == 1) renderEmpty2(g, clip);
            renderFlyers(g, clip);
            renderSuperBoss(g, clip);
            renderEnemyAmmo(g, clip);
            renderPlayerAmmo(g, clip);
            renderPlayer(g, clip);
            renderShield(g, clip);
            renderEffects(g, clip);
            renderBonusInfo(g, clip);
            renderLives(g, clip);
            renderScore(g, clip);
            renderNothing(g, clip);
            Util.clipTo(g, clip);
            Util.drawCenterHighlight("GET READY", g);
            Util.clipTo(g, clip);

        } catch(Exception e) { Util.log(e.toString()); e.printStackTrace(); }
    }

    /**
     * Same layers as the ready screen plus the falling bonus. The menu and pause buttons are drawn
     * after the try block at fixed points near the bottom of the 128-pixel screen.
     */
    private void renderPlaying(Graphics g, Rect clip) throws Exception {
    	renderingPlay = true;
        try {
            renderBackground(g, clip);
            if(gameState.world == 0) renderEmpty1(g, clip);
            renderTanks(g, clip);
            if(gameState.world == 1) renderEmpty2(g, clip);
            renderFlyers(g, clip);
            renderSuperBoss(g, clip);
            renderEnemyAmmo(g, clip);
            renderPlayerAmmo(g, clip);
            renderPlayer(g, clip);
            renderShield(g, clip);
            renderEffects(g, clip);
            renderBonus(g, clip);
            renderBonusInfo(g, clip);
            renderLives(g, clip);
            renderScore(g, clip);
            renderNothing(g, clip);
            // Drawn over the whole scene while paused; paint skips all updates then.
            if(gameState.paused       ) Util.drawCenterHighlight("PAUSED", g);
            Util.clipTo(g, clip);
        } catch(Exception e) { throw new Exception(">render_Playing " + e.toString()); }
        GameSprites.menuButton.draw(g, 5, 115, 0, 0, clip);
        GameSprites.pauseButton.draw(g, 87, 115, 0, 0, clip);
        renderingPlay = false;
    }

    /**
     * The player and shield are not drawn; the player is shown as repeated bursts instead.
     */
    private void renderOuch(Graphics g, Rect clip) {
        try {
            renderBackground(g, clip);
            if(gameState.world == 0) renderEmpty1(g, clip);
            renderTanks(g, clip);
            if(gameState.world == 1) renderEmpty2(g, clip);
            renderFlyers(g, clip);
            renderSuperBoss(g, clip);
            renderEnemyAmmo(g, clip);
            renderPlayerAmmo(g, clip);
            // On every second frame a burst adds 75 effects at the player's position;
            // updateEffects removes them after 500 ms.
            blinkPhase = (blinkPhase + 1) & 1;
            if(blinkPhase == 0) {
                spawnBurst(gameState.playerUnit);
            }
            renderEffects(g, clip);
            renderBonus(g, clip);
            renderBonusInfo(g, clip);
            renderLives(g, clip);
            renderScore(g, clip);
            renderNothing(g, clip);
            Util.clipTo(g, clip);
            Util.drawCenterHighlight("Ouch!", g);
        } catch(Exception e) { Util.log(e.toString()); e.printStackTrace(); }
    }

    private void renderGameOver(Graphics g, Rect clip) {
        try {
            renderBackground(g, clip);
            if(gameState.world == 0) renderEmpty1(g, clip);
            renderTanks(g, clip);
            if(gameState.world == 1) renderEmpty2(g, clip);

            renderFlyers(g, clip);
            renderSuperBoss(g, clip);
            renderEnemyAmmo(g, clip);
            renderPlayerAmmo(g, clip);
            renderPlayer(g, clip);
            renderShield(g, clip);
            renderEffects(g, clip);
            renderBonus(g, clip);
            renderBonusInfo(g, clip);
            renderLives(g, clip);
            renderScore(g, clip);
            renderNothing(g, clip);
            Util.clipTo(g, clip);
            Util.drawCenterHighlight("Game Over", g);
        } catch(Exception e) { Util.log(e.toString()); e.printStackTrace(); }
    }
    
    /**
     * Same layers as game over, drawn under the win text.
     */
    private void renderWin(Graphics g, Rect clip) {
        try {
            renderBackground(g, clip);
            if(gameState.world == 0) renderEmpty1(g, clip);
            renderTanks(g, clip);
            if(gameState.world == 1) renderEmpty2(g, clip);
            renderFlyers(g, clip);
            renderFlyers(g, clip);
            renderEnemyAmmo(g, clip);
            renderPlayerAmmo(g, clip);
            renderPlayer(g, clip);
            renderShield(g, clip);
            renderEffects(g, clip);
            renderBonus(g, clip);
            renderBonusInfo(g, clip);
            renderLives(g, clip);
            renderScore(g, clip);
            renderNothing(g, clip);
            Util.clipTo(g, clip);
            Util.drawCenterHighlight("YOU WIN", g);
        } catch(Exception e) { Util.log(e.toString()); e.printStackTrace(); }
    }
    
    private void renderNothing(Graphics g, Rect clip) {

    }

    /**
     * Up to 3 lives are drawn as icons 15 px apart, e.g. 2 lives at x 1 and 16. More lives are
     * drawn as one icon plus the number.
     */
    private void renderLives(Graphics g, Rect clip) throws Exception {
        try {
            if(gameState.lives <= 3) {
                int lives = gameState.lives;
                // During OUCH, odd blink frames draw one icon fewer, so the life about to be lost
                // blinks.
                if(gameState.stage == STATE_OUCH && blinkPhase != 0) lives--;
                for(int i = 0; i < lives; i++) {
                    GameSprites.lifeIcon.draw(g, 1 + i*15, 0, 0, 0, GameResources.fullScreenRect);
                }
            } else {
                // With the count form the whole icon and number blink instead.
                boolean draw = true;
                if (gameState.stage == STATE_OUCH) {
                    draw = blinkPhase == 0;
                }
                if(draw) {
                    GameSprites.lifeIcon.draw(g, 1, 0, 0, 0, GameResources.fullScreenRect);
                    int lives = gameState.lives;
                    Util.clipTo(g, clip);
                    g.setFont(GameResources.fontSmallBold);
                    Util.drawShadowedText(lives + "", g, 25, 2, 0, 0xFFA0A0);
                }
            }
        } catch(Exception e) { throw new Exception(">render_lifes " + e.toString()); }
    }

    /**
     * Adds amount/10, rounded up, to the score that renderScore shows: 15 gives 2, 10 gives 1, 0
     * gives 0.
     */
    private void addScore(int amount) {

        amount += 9;
        amount /= 10;
        gameState.score += amount;
    }

    /**
     * Eases the shown score toward the real score and draws it in the top right.
     */
    private void renderScore(Graphics g, Rect clip) throws Exception {
        try {
            // Each frame keeps three quarters of the shown value and adds a quarter of the target.
            // From 0 to score 100: 25, then 3*25/4 + 25 = 43, then 57.
            this.displayedScore = 3*displayedScore/4 + gameState.score*1/4;
            
            Util.clipTo(g, clip);

            String str = "" + displayedScore;

            g.setFont(GameResources.fontMediumBold);
            Util.drawShadowedText(str, g, 127, 12, 2, 0xFFFFFF);

            return;
        } catch(Exception e) { throw new Exception(">render_scores " + e.toString()); }
    }

    /**
     * Draws a bar centred on center, size px wide. Nothing is drawn when maxHealth is 0 or less,
     * and negative health counts as 0.
     */
    private void drawHealthBar(Graphics g, Rect clip, int maxHealth, int health, int center, int y, int size) {
        if(maxHealth <= 0) return;

        if(health < 0) health = 0;

        int barWidth  = size;
        int halfWidth = barWidth/2;

        Util.clipTo(g, clip);
        // The black 2-px backing shows only when the unit is damaged, so full-health units show
        // just a full coloured line.
        if(health < maxHealth) {
            g.setColor(0x000000);
            g.fillRect(center - halfWidth, y, barWidth, 2);
        }

        if(health > 0) {
            // Colour bands by share of maxHealth: above 3/4 green, above 1/2 yellow, above 1/4
            // orange, else red.
            int color = health > (3*maxHealth/4) ? 0x00FF00
                             : health > (maxHealth/2  ) ? 0xFFFF00
                                  : health > (maxHealth/4  ) ? 0xFF8000 : 0xFF0000;

            g.setColor(color);
            // Width scales with health: maxHealth 100, health 60, size 20 gives a yellow bar 12 px
            // wide.
            g.fillRect(center - halfWidth, y, (health*barWidth)/maxHealth, 1);
        }
    }

    /**
     * Draws the chosen player's animation with a 20-px health bar 3 px above the sprite's top
     * edge.
     */
    private void renderPlayer(Graphics g, Rect clip) throws Exception {
        try {
            Unit   u = gameState.playerUnit;
            
            int x         =  u.x;
            int y         =  u.y;
            Animation anim      = GameSprites.playerAnimationSet[gameState.playerUnit.id];

            anim.draw(g, x, y, 5, 0, GameResources.fullScreenRect);
            // The bar uses clip while the sprite uses the full-screen rect.
            drawHealthBar(g, clip, u.maxHealth, u.health, x, y - (anim.getCurrentHeight()/2) - 3, 20);
        } catch(Exception e) { throw new Exception(">render_player " + e.toString()); }
    }

    /**
     * Advances the player one frame: animation, movement clamped to the play area, a small power
     * drift, auto fire, then smoke from damage.
     */
    private void updatePlayer() throws Exception {
        try {
            // advance time
            Animation anim  = GameSprites.playerAnimationSet[gameState.playerUnit.id];
            anim.advanceByTime();
            
            int halfHeight = anim.getCurrentHeight()/2;
            int halfWidth  = anim.getCurrentWidth()/2;
            
            // Stopping dx at an edge means the player does not keep pressing into the border after
            // the clamp.
            gameState.playerUnit.x = gameState.playerUnit.x + gameState.playerUnit.dx;
            
            if (gameState.playerUnit.x > 127 - halfWidth) {
            	gameState.playerUnit.x = 127 - halfWidth;
            	gameState.playerUnit.dx = 0;
            } else if (gameState.playerUnit.x < halfWidth) {
            	gameState.playerUnit.x = halfWidth;
            	gameState.playerUnit.dx = 0;
            }
            int top;
            if (gameState.phase >= 12) top = 64 + 10;
            else top = 64 + 10;
                
            // The player stays between y 74 and 127 - halfHeight - 18; a sprite 16 px high gives a
            // bottom limit of 101.
            int bottom     = 127 - halfHeight - 10 - 8;
            gameState.playerUnit.y = gameState.playerUnit.y + gameState.playerUnit.dy;
            
            if (gameState.playerUnit.y > bottom) {
            	gameState.playerUnit.y = bottom;
            	gameState.playerUnit.dy = 0;
            } else if (gameState.playerUnit.y < top) {
            	gameState.playerUnit.y = top;
            	gameState.playerUnit.dy = 0;
            }
            if(gameState.playerUnit.dx == 0 && gameState.playerUnit.dy == 0) {
            }

            // When randomUpTo(3) returns 3, power moves by randomUpTo(2) - 1 and is held between
            // 10 and 20. New shots copy this power.
            if (Util.randomUpTo(3) == 3) {
                gameState.playerUnit.power = Math.max(10, Math.min(20, gameState.playerUnit.power + Util.randomUpTo(2) - 1));
            }
            // With auto fire on, fire is tried every frame; the 700 ms interval and active-shot
            // limit in playerFire pace it.
            if (GameScreen2.getInstance().isAutoFire()) tryPlayerFire();
            // The player smokes like enemies once health falls to 3/4 or below.
            emitSmoke(gameState.playerUnit);
        } catch(Exception e) { throw new Exception(">update_player s= " + e.toString()); }
    }

    private int getShieldIndex() {
        int        shield = -1;
        // Shield 0 always shows while getting ready. Otherwise -1 means no shield.
        if(gameState.stage == STATE_GET_READY) {
            shield = 0;
        } else {
            shield = gameState.shieldIndex;

        }
        return shield;
    }

    /**
     * Draws the shield animation centred on the player when getShieldIndex gives one, including
     * the fixed shield 0 while getting ready.
     */
    private void renderShield(Graphics g, Rect clip) throws Exception {
        try {
            int i = getShieldIndex();
            if(i != -1) {
                int    x = gameState.playerUnit.x;
                int    y = gameState.playerUnit.y;

                Animation anim = GameSprites.shieldAnimation[i];
                anim.draw(g, x, y, 5, 0, clip);
            }
        } catch(Exception e) { throw new Exception(">render_shield " + e.toString()); }
    }
    /**
     * Ends the shield and advances its animation.
     */
    private void updateShield() throws Exception {
        try {

            // The shield expires on game time, so a paused game does not drain it; -1 turns it
            // off.
            if(gameState.shieldIndex != -1 && currentGameTime() - gameState.shieldStartTime > shieldDurations[gameState.shieldIndex]) gameState.shieldIndex = -1;

            int i = getShieldIndex();
            if(i != -1) GameSprites.shieldAnimation[i].advanceByTime();
        } catch(Exception e) { throw new Exception(">update_shield " + e.toString()); }
    }

    /**
     * Each shot's type picks its animation; playerFire sets the type from the player's variant.
     */
    private void renderPlayerAmmo(Graphics g, Rect clip) throws Exception {
        Unit o = null;

        try {
            for(int i = 0; i < gameState.playerShots.size(); i++) {
                o = (Unit)gameState.playerShots.elementAt(i);
                int x = o.x;
                int y = o.y;
                Animation anim = GameConstants.shotAnimations[o.type];
                    anim.draw(g, x, y, 5, 0, clip);

            }
        } catch(Exception e) { throw new Exception(">render_ammo " + e.toString() + " o.iType=" + o.type); }
    }

	/**
	 * Moves player shots, drops those off screen and changes shot types that decay.
	 */
	private void updatePlayerAmmo() throws Exception {
		try {

			// Walks backwards because removePlayerAmmo removes index i, which would shift later
			// elements.
			for (int i = gameState.playerShots.size()-1; i >= 0; i--) {
				Unit o = (Unit) gameState.playerShots.elementAt(i);

				Animation anim = GameConstants.shotAnimations[o.type];
				anim.advanceByTime();
				o.x = o.x + o.dx;
                o.y = o.y + o.dy;
				
				ImageSprite f = anim.getCurrentFrame();
				int w = (f.getWidth() + 1) / 2;
				int h = (f.getHeight() + 1) / 2;

				// Shots leave once fully past the sides, or past a 10-px margin at top and bottom,
				// using half frame sizes rounded up.
				if(o.x < -w || o.x > 128 + w || o.y < -h + 10 || o.y > 128 - 10 + h) {
				    removePlayerAmmo(i);
				    continue;
				}
				switch(o.type) {
				// Type 1 loses 4 power per frame down to 1, then turns into type 2 with that
				// type's speed and damage. Power 15 goes 11, 7, 3, 1 and changes on the fourth
				// frame.
				case 1:
				    o.power    = Math.max(1, o.power - 4);
				    if(o.power == 1) {
				        o.type        = 2;
				        o.dy          = -shotSpeeds[o.type];
				        o.health = shotDamage[gameState.playerUnit.id][o.type];
				    }
				    break;
				case 2:
				// These types only add another random drift to playerUnit.power, not to the shot's
				// own power.
				case 0:
				case 3:
					 if (Util.randomUpTo(3) == 3) {
		                    gameState.playerUnit.power = Math.max(10, Math.min(20, gameState.playerUnit.power + Util.randomUpTo(2) - 1));
		                }
						break;
				}

			}
		} catch (Exception e) {
			throw new Exception(">update_PlayerAmmo " + e.toString());
		}
	}

	/**
	 * Creates one shot for the current weapon variant and adds it to playerShots, or returns null
	 * when the active-shot limit or fire interval blocks it. stage records how far the method got
	 * for the exception message.
	 */
	private Unit playerFire() throws Exception {
		int stage = -1;
		Unit unit = null;
		Animation anim = null;
		Unit res = null;
		try {
			stage = 0;
			unit = gameState.playerUnit;
			stage = 1;
			// Firing is blocked while any counted shot is still in flight beyond what the starting
			// activeShots allows.
			if (unit.activeShots > 0) {
				Util.log("player fire: failed [count]");
				return(null);
			}
			// Long.MIN_VALUE marks a unit that has never fired; checking it first avoids
			// subtracting it, which would overflow.
			if ((unit.lastShotTime != Long.MIN_VALUE) && (currentGameTime() - unit.lastShotTime < 700)) {
				Util.log("player fire: failed [time interval]");
				return(null);
			}
			// The time is recorded before the ammo checks, so a shot that falls back to variant 0
			// still counts for the 700 ms interval.
			unit.lastShotTime = currentGameTime();
			stage = 2;
			switch (unit.variant) {
			case 1:
			case 2:
				stage = 3;
				// Variants 1 and 2 use one rocket per shot. When none is left the
				// player drops to variant 0 at level 1, and this shot already uses variant 0.
				if(gameState.rockets > 0) { stage = 4; --gameState.rockets;stage = 5;} else { stage = 6;unit.variant = 0;unit.level = 1;stage = 7;}
				stage = 8;
				break;
			case 3:
				stage = 9;
				// Variant 3 spends mega shots first. When they are gone it falls back to variant 1 if
				// rockets remain, else to variant 0.
				if(gameState.megaShots > 0) { stage = 10; --gameState.megaShots; stage = 11;} else { if((gameState.rockets > 0)) { stage = 12; unit.variant = 1; stage = 13;} else { stage = 14; unit.variant = 0; stage = 15;} }
				stage = 16;
				break;
			}
			stage = 17;
			anim = GameSprites.playerAnimationSet[unit.id];
			stage = 18;
			res       = new Unit();
			stage = 19;
			res.type    = unit.variant;
			stage = 20;
			res.kind = 1;
			stage = 21;
			res.x    = unit.x;
			stage = 22;
			// Starts the shot above the player by half the frame height plus half the current
			// height plus 5 px.
			res.y    = unit.y - anim.getCurrentFrame().getHeight()/2 - anim.getCurrentHeight()/2 - 5;
			stage = 23;
			res.dx   = 0;
			stage = 24;
			res.dy   = -shotSpeeds[unit.variant];
			stage = 25;
			res.power = gameState.playerUnit.power;
			stage = 26;
			res.spawnTime  = currentGameTime();
			stage = 27;
			// A shot's health field carries its damage; damageTank, damageFlyer, damageBoss and
			// playerHit subtract it.
			res.health = (shotDamage[gameState.playerUnit.id][res.type]);
			stage = 28;
			gameState.playerShots.addElement(res);
			stage = 29;
			// removePlayerAmmo decrements this again when the shot is gone.
			unit.activeShots++;
			stage = 30;
		} catch (Exception e) {e.printStackTrace();

			throw new Exception(">__player_fire s=" + stage + " " + e.toString());
		}
		return(res);
	}

	/**
	 * Fires a volley: checks the player is alive and the phase allows fire, creates the main shot,
	 * plays a sound, kicks the scroll speed as recoil, then adds spread shots for weapon levels
	 * above 1.
	 */
	private boolean tryPlayerFire() throws Exception {
		int stage = -1;
		Unit o = null;
		Unit o2 = null;
		int i = 0;
		try {
			stage = 0;
			stage = 1;
			if (gameState.playerUnit.health <= 0) {
				Util.log("player fire: failed [player energy <= 0]");

				return(false);
			}
			stage = 2;
			// No firing in phases 0, 2, 4, 6, 8 and 14. Each of these advances on a scrollSpeed
			// value that a shot would overwrite below.
			switch (gameState.phase) {
			case 0:	case 8:
			case 2:	case 14:
			case 4:
			case 6:
				stage = 3;return(false);
			}
			stage = 4;
			o = playerFire();
			stage = 5;
			if (o == null) {
				Util.log("player fire: failed [objFire == null]");
				return(false);
			}

			stage = 6;

			// Fire sounds share the 750 ms throttle with hit sounds; only kills and the player's
			// death move lastSoundTime.
			if (System.currentTimeMillis() - lastSoundTime > 750) {
				stage = 7;
				switch (o.type) {
				case 0:
					GameResources.soundFire0.playClip();
					break;
				case 1:
					GameResources.soundFire1.playClip();
					break;
				case 3:
					GameResources.soundFire2.playClip();
					break;
				default:
					GameResources.soundFire0.playClip();
				}
				stage = 8;
			}
			// The recoil sets scrollSpeed, which advanceTime eases back to 1 by scrollStep each
			// frame. In boss phases a mega shot gives 20, other shots damage times weapon level /
			// 20; before that a mega shot gives 10, others damage / 50.
			if (gameState.phase > 8) {
				stage = 9;

				if (o.type == 3) {
					stage = 10;
					gameState.scrollSpeed = 20;
					stage = 11;
				} else {
					stage = 12;
					// Damage 60 at level 3 gives 9.
					gameState.scrollSpeed = (o.health * gameState.playerUnit.level) / 20;
					stage = 13;
				}
				stage = 14;
			} else {
				stage = 15;

				if (o.type == 3) {
					stage = 16;
					gameState.scrollSpeed = 10;
					stage = 17;
				} else {
					stage = 18;
					gameState.scrollSpeed = (o.health) / 50;
					stage = 19;
				}
				stage = 20;
			}

			stage = 21;
			// Level 1 fires only the main shot.
			if(gameState.playerUnit.level <= 1) return(true);

			stage = 22;
			// Level 3 gives 2 extra shots, level 5 gives 4.
			int extraLevels = gameState.playerUnit.level - 1;

			stage = 23;
			switch(gameState.playerUnit.variant) {
			// Only variants 0 and 1 spread; playerFire may already have changed the variant, so
			// the reduced variant decides.
			case 0:
				for(stage = 24, i = 0; i < extraLevels; i++) {
					stage = 25;o2            = new Unit();o.copyTo(o2);
					// Slot offset for extra shot i of n is i - n/2 below the middle and i - n/2 +
					// 1 from it on, skipping 0. For n = 2 the slots are -1 and +1 around the main
					// shot, giving x -5, 0, +5 and dx -1, 0, +1: a fan.
					o2.dx         = (extraLevels%2)==1 ? ((i < (extraLevels/2) ? (i - extraLevels/2)    : (i - (extraLevels/2) + 1))*1) : ((i < (extraLevels/2) ? (i - extraLevels/2)    : (i - (extraLevels/2) + 1))*1);
					o2.x          = (extraLevels%2)==1 ? (o.x + ((i < (extraLevels/2) ? (i - extraLevels/2)    : (i - (extraLevels/2) + 1))*5)) : (o.x + ((i < (extraLevels/2) ? (i - extraLevels/2)    : (i - (extraLevels/2) + 1))*5));
					o2.y          = o.y + 5;
					gameState.playerShots.addElement(o2);
					gameState.playerUnit.activeShots++;
				}
				stage = 26;
				// For odd n the slots are unbalanced, so the main shot moves to the free slot -1 -
				// n/2. For n = 3 the slots are -1, 1, 2 and the main shot goes to -2, so four
				// shots fan out with none in the centre.
				if((extraLevels%2)==1) {
					stage = 27;
					o.x = o.x + (-1 - extraLevels/2)*5;
					o.y = o.y + 5;
					stage = 28;
				}
				stage = 29;
				if((extraLevels%2)==1) {
					stage = 31;
					o.dx = (-1 - extraLevels/2)*1;
					stage = 32;
				}
				stage = 34;
				break;
			case 1:
				stage = 36;
				for(i = 0; i < extraLevels; i++) {
					stage = 37;o2        = new Unit();o.copyTo(o2);
					// Variant 1 uses the same slots 8 px apart and keeps dx, so its shots fly as
					// parallel columns.
					stage = 38;o2.x      = (extraLevels%2)==1 ? (o.x + (i < (extraLevels/2) ? (i - extraLevels/2)    : (i - (extraLevels/2) + 1))*8) : (o.x + (i < (extraLevels/2) ? (i - extraLevels/2)    : (i - (extraLevels/2) + 1))*8);
					o2.y      = o.y + 5;
					stage = 39;gameState.playerShots.addElement(o2);
					gameState.playerUnit.activeShots++;
					stage = 40;
				}
				stage = 41;
				// For odd n the main shot moves to the spare slot on the left, as in variant 0.
				if((extraLevels%2)==1) {
					stage = 42;
					o.x = o.x + (-1 - extraLevels/2)*8;
					o.y = o.y + 5;
					stage = 43;
				}
				stage = 45;
				break;
			}
		} catch (Exception e) {e.printStackTrace();

			throw new Exception(">doPlayerFire s=" + stage + " " + e.toString());
		
	}return(true);
	}

    private void renderEmpty1(Graphics g, Rect clip) throws Exception {

    }

    private void renderEmpty2(Graphics g, Rect clip) throws Exception {

    }
    private void updateEmpty() throws Exception {

    }

    /**
     * Stacks HUD icons down the left edge from y 14: shield with seconds left, weapon level, mega
     * shots, rockets. Each present item moves the next one down by its frame height plus 1.
     */
    private void renderBonusInfo(Graphics g, Rect clip) throws Exception {
        try {
            int x     = 1;
            int y     = 14;

            if(gameState.shieldIndex != -1) {
                ImageSprite f = GameSprites.bonusFrames[1];
                f.draw(g, x, y, 0, 0, GameResources.fullScreenRect);
                Util.clipTo(g, clip);g.setFont(GameResources.fontSmallPlain);
                // Seconds left, rounded up: 30000 - 12300 ms elapsed leaves 17700, plus 999, over
                // 1000, gives 18.
                Util.drawShadowedText("" + ((shieldDurations[gameState.shieldIndex] - (currentGameTime() - gameState.shieldStartTime) + 999)/1000), g, x + 3 + f.getWidth(), y + 4, 0, 0xFFFFFF);
                y += f.getHeight() + 1;
            }
            if(gameState.playerUnit.level > 1) {
                // Level 2 to 5 maps to frames 4 to 7, the same frames as the bonus types that
                // grant those levels.
                ImageSprite f = GameSprites.bonusFrames[3 + 1 + (gameState.playerUnit.level - 2)];
                f.draw(g, x, y, 0, 0, GameResources.fullScreenRect);
                y += f.getHeight() + 1;
            }
            if(gameState.megaShots > 0) {
                ImageSprite f = GameSprites.bonusFrames[3];
                f.draw(g, x, y, 0, 0, GameResources.fullScreenRect);
                Util.clipTo(g, clip);g.setFont(GameResources.fontSmallPlain);
                Util.drawShadowedText("" + gameState.megaShots, g, x + 3 + f.getWidth(), y + 4, 0, 0xFFFFFF);
                y += f.getHeight() + 1;
            }
            if(gameState.rockets > 0) {
                ImageSprite f = GameSprites.bonusFrames[2];
                f.draw(g, x, y, 0, 0, GameResources.fullScreenRect);
                Util.clipTo(g, clip);g.setFont(GameResources.fontSmallPlain);
                Util.drawShadowedText("" + gameState.rockets, g, x + 3 + f.getWidth(), y + 4, 0, 0xFFFFFF);
                y += f.getHeight() + 1;
            }
        } catch(Exception e) { throw new Exception(">render_bonus_info " + e.toString()); }
    }

    /**
     * Draws the falling bonus when its type is a valid frame index and it is at least partly on
     * screen.
     */
    private void renderBonus(Graphics g, Rect clip) throws Exception {
        Unit o = null;

        try {
            o = gameState.bonus;
            if((o.type < 0) || (o.type >= GameSprites.bonusFrames.length)) return;

            ImageSprite f = GameSprites.bonusFrames[o.type];
            int h = f.getHeight();
            // Also hides the bonus parked at Integer.MAX_VALUE during GET_READY.
            if(o.y < -h/2) return;
            if(o.y >= 128 + h/2) return;

            f.draw(g, o.x, o.y, 5, 0, clip);
        } catch(Exception e) { throw new Exception(">render_bonus o.iType=" + o.type + " " + e.toString()); }
    }

    /**
     * Moves the falling bonus or, once it reaches y 128 (missed or caught), places a new random
     * one above the screen.
     */
    private void updateBonus() throws Exception {
        try {
            Unit o = gameState.bonus;

            ImageSprite bf = GameSprites.bonusFrames[o.type];
            int w = bf.getWidth();
            int h = bf.getHeight();

            // Falls with the scroll plus its own dy and drifts sideways by randomUpTo(2) - 1 per
            // frame.
            if(o.y < 128) {
                o.y = o.y + gameState.scrollSpeed + o.dy;
                o.x = (o.x + Util.randomUpTo(2)) - 1;
            } else {
                // The type is redrawn from randomUpTo(bonusFrames.length - 1), so it stays within
                // bonusFrames.
                o.type = Util.randomUpTo(GameSprites.bonusFrames.length - 1);
                bf     = GameSprites.bonusFrames[o.type];
                w      = bf.getWidth();
                h      = bf.getHeight();
                // randomUpTo(128 - w) + w/2 keeps the centre at least half a frame from the left
                // edge; the new y sits above the screen by a random amount up to 128 px.
                o.x = Util.randomUpTo(128 - w) + (w / 2);
                o.y = ((-h / 2) - Util.randomUpTo(128));

                o.dy = 1;
                
            } } catch(Exception e) { throw new Exception(">update_bonus " + e.toString()); }
    }


    /**
     * Bonus types: 0 gives a life or an energy refill, 1 a shield, 2 rockets (bonusAmount) and
     * variant 1 unless variant 3 still has mega shots, 3 mega shots with variant 3, and 4 to 7 set level 2
     * to 5.
     */
    void bonusCaught(int b) throws Exception {
        try {
            switch(b) {

            case 0:
                gainLife();
                break;

            case 1:
                // A new shield always restarts the full duration, even when one is already
                // running.
                gameState.shieldIndex            = 0;
                gameState.shieldStartTime  = currentGameTime();
                break;

            case 2:

                // Rockets switch the player to variant 1 at level 1, except when already variant 1
                // (level kept) or variant 3 with mega shots left (mega kept). The rockets are
                // added either way.
                if(!(gameState.playerUnit.variant == 3 && gameState.megaShots > 0)) {
                	if(!(gameState.playerUnit.variant == 1)) {
                    gameState.playerUnit.level = 1;
                    gameState.playerUnit.variant    = 1;
                	}
                }
                gameState.rockets += bonusAmount;
                break;
            case 3:
                // Mega shots always select variant 3; playerFire falls back to rockets or variant
                // 0 once they are used up.
                gameState.playerUnit.variant = 3;
                gameState.megaShots          += megaShotStep;
                break;
            case 4:
                // Levels are set, not added: catching the level 2 bonus at level 4 lowers the
                // weapon to level 2.
                gameState.playerUnit.level = 2;
                break;
            case 5:
                gameState.playerUnit.level = 3;
                break;
            case 6:
                gameState.playerUnit.level = 4;
                break;
            case 7:
                gameState.playerUnit.level = 5;
                break;

            }

            // Throttled like hit sounds, so a bonus does not cut off a recent kill sound.
            if(System.currentTimeMillis() - lastSoundTime > 750) GameResources.soundBonus.playClip();
        } catch(Exception e) { throw new Exception(">bonus_catched " + e.toString()); }
    }
    /**
     * Box test for two centred sprites: they overlap when the centres are closer than half the
     * summed sizes on both axes. Widths 10 and 6 give a limit of 8, so centres 7 apart overlap and
     * 8 apart do not.
     */
    private boolean overlaps(int x1, int y1, ImageSprite f1, int x2, int y2, ImageSprite f2) {
        boolean res = false;
        
        int w1 = f1.getWidth(), h1 = f1.getHeight();
        int w2 = f2.getWidth(), h2 = f2.getHeight();

        int xDiff = Math.abs(x1 - x2);
        int yDiff = Math.abs(y1 - y2);

        int xMinDist = (w1 + w2) / 2;
        int yMinDist = (h1 + h2) / 2;

        if(xDiff < xMinDist && yDiff < yMinDist) res = true;

        return(res);
    }

    private void removeMessage(int count) {
        gameState.effects.removeElementAt(count);
    }

    /**
     * Frees one slot of the player's shot limit, letting playerFire fire again.
     */
    private void removePlayerAmmo(int count) {
        gameState.playerUnit.activeShots--;
        gameState.playerShots.removeElementAt(count);
    }

    /**
     * enemyShots holds enemy shots, as added by fireEnemyShot. Removing one frees its owner's
     * single shot slot by decrementing activeShots on the first tank, first flyer and boss whose
     * id matches.
     */
    private void removeEnemyShot(int count) {
        Unit o = (Unit)gameState.enemyShots.elementAt(count);

        for(int i = 0; i < gameState.tanks.size(); i++) {
            Unit target = (Unit)gameState.tanks.elementAt(i);
            if(target.id == o.ownerId) {
                target.activeShots--;
                break;
            }
        }

        for(int i = 0; i < gameState.flyers.size(); i++) {
            Unit target = (Unit)gameState.flyers.elementAt(i);
            if(target.id == o.ownerId) {
                target.activeShots--;
                break;
            }
        }

        // ownerId Integer.MIN_VALUE, set by clearTargetRefs, matches no unit, so shots of killed
        // enemies are removed without touching any counter.
        Unit p = gameState.boss;
        if(p.id == o.ownerId) p.activeShots--;

        gameState.enemyShots.removeElementAt(count);
    }

    /**
     * When an enemy dies its shots lose their owner id. Ids restart with each wave, so without
     * this a stale shot would decrement activeShots of a later enemy that reuses the id.
     */
    private void clearTargetRefs(int iTarget) {
        for(int i = 0; i < gameState.enemyShots.size(); i++) {
            Unit d = (Unit)gameState.enemyShots.elementAt(i);

            if(d.ownerId == iTarget) d.ownerId = Integer.MIN_VALUE;
        }
    }

    /**
     * Scores 5 times the tank's maxHealth through addScore: maxHealth 200 gives 1000, which
     * becomes 100 points.
     */
    private void removeTank(int count) {
        Unit target = (Unit)gameState.tanks.elementAt(count);
        clearTargetRefs(target.id);
        gameState.tanks.removeElementAt(count);

        addScore(5 * target.maxHealth);
    }

    private void removeFlyer(int count) {
        Unit target = (Unit)gameState.flyers.elementAt(count);
        clearTargetRefs(target.id);
        gameState.flyers.removeElementAt(count);

        addScore(5 * target.maxHealth);
    }

    /**
     * Five sprays, so 75 effects per call.
     */
    private void spawnBurst(Unit owner) {
        for(int i = 0; i < 5; i++) {
            spawnSpray(0, owner, owner, Util.randomUpTo(80) - 40, Util.randomUpTo(80) - 40);
        }
    }

    /**
     * Applies an enemy shot's damage to the player. Returns false with a hit effect while health
     * stays above 0; returns true on death after stopping movement and spawning a burst.
     */
    private boolean playerHit(Unit ammo) {
        Unit player = gameState.playerUnit;
        player.health -= ammo.health;
        if(player.health > 0) {
            spawnMessage(0, player, ammo, 0, 0);
            if(System.currentTimeMillis() - lastSoundTime > 750) GameResources.soundJertva.playClip();
            return(false);
        }

        player.dx     = 0;
        player.dy     = 0;
        spawnBurst(player);
        lastSoundTime = System.currentTimeMillis();
        // The death sound ignores the throttle and restarts it.
        GameResources.soundJertva.playClip();
        return(true);
    }

    /**
     * Applies a shot's damage to tank count. A survivor scores damage/10 rounded up and gets a hit
     * effect; a kill removes the tank, scores in removeTank and sprays debris. Returns true only
     * on a kill.
     */
    private boolean damageTank(int count, Unit ammo) {
        Unit target = (Unit)gameState.tanks.elementAt(count);

        target.health -= ammo.health;
        if(target.health > 0) {
            addScore(ammo.health);
            // In the boss phases (after phase 8) each hit spawns three effects at random offsets,
            // so stronger waves show heavier hits.
            if (gameState.phase > 8) {
                for(int i = 0; i < 3; i++) spawnMessage(0, target, ammo, Util.randomUpTo(20), Util.randomUpTo(20));
            } else spawnMessage(0, target, ammo, 0, 0);
            if(System.currentTimeMillis() - lastSoundTime > 750) GameResources.soundJertva.playClip();
            return(false);
        }

        // The removed tank stays in target, so the spray below can still use its id.
        removeTank(count);
        if (gameState.phase > 8) {
            for(int i = 0; i < 3; i++) spawnSpray(2, target, ammo, Util.randomUpTo(20), Util.randomUpTo(20));
        } else spawnSpray(2, target, ammo, 0, 0);
        lastSoundTime = System.currentTimeMillis();
        GameResources.soundJertva.playClip();
        return(true);
    }

    /**
     * effects holds short-lived effects. updateEffects removes each one 500 ms of game time after
     * spawnTime.
     */
    private Unit spawnMessage(int type, Unit src, Unit ammo, int dx, int dy) {
        Unit res = new Unit();

        res.ownerId = src.id;
        res.type        = type;
        // The effect sits at the shot's position plus the offset, not at the unit that was hit.
        res.x = ammo.x + dx;
        res.y = ammo.y + dy;
        res.spawnTime   = currentGameTime();

        gameState.effects.addElement(res);

        return(res);
    }

    /**
     * Adds 15 effects scattered around the hit point and returns that count.
     */
    private int spawnSpray(int type, Unit src, Unit ammo, int dx, int dy) {
        int selector = 15;

        for(int i = 0; i < selector; i++) {
            spawnMessage(type, src, ammo, dx + Util.randomUpTo(30) - 15, dy + Util.randomUpTo(30) - 15);
        }
        return selector;
    }

    /**
     * Same damage, score and effect rules as damageTank, for flyer count.
     */
    private boolean damageFlyer(int count, Unit ammo) {
        Unit target = (Unit)gameState.flyers.elementAt(count);

        target.health -= ammo.health;
        if(target.health > 0) {
            addScore(ammo.health);
            if (gameState.phase > 8) {
                for(int i = 0; i < 3; i++) spawnMessage(0, target, ammo, Util.randomUpTo(20), Util.randomUpTo(20));
            } else spawnMessage(0, target, ammo, 0, 0);
            if(System.currentTimeMillis() - lastSoundTime > 750) GameResources.soundJertva.playClip();
            return(false);
        }
        
        removeFlyer(count);
        if (gameState.phase > 8) {
            for(int i = 0; i < 3; i++) spawnSpray(2, target, ammo, Util.randomUpTo(20), Util.randomUpTo(20));
        } else spawnSpray(2, target, ammo, 0, 0);
        lastSoundTime = System.currentTimeMillis();
        GameResources.soundJertva.playClip();
        return(true);
    }

    /**
     * Health -1 marks no boss: renderSuperBoss and updateSuperBoss skip it, and phase 13 ends once
     * its enemy shots are gone.
     */
    private void clearBoss() {

        gameState.boss.health = -1;
    }

    /**
     * Applies a shot's damage to the boss; on a kill sprays debris and clears it, so health is
     * never left at exactly 0.
     */
    private boolean damageBoss(Unit ammo) {
        Unit src = gameState.boss;

        src.health -= ammo.health;
        if(src.health > 0) {
            addScore(ammo.health);
            if (gameState.phase > 8) {
                for(int i = 0; i < 3; i++) spawnMessage(0, src, ammo, Util.randomUpTo(20), Util.randomUpTo(20));
            } else spawnMessage(0, src, ammo, 0, 0);
            if(System.currentTimeMillis() - lastSoundTime > 750) GameResources.soundJertva.playClip();
            return(false);
        }

        Unit boss = gameState.boss;
        
        // After phase 8 the boss leaves eight sprays, 120 effects.
        if (gameState.phase > 8) {
            for(int i = 0; i < 8; i++) spawnSpray(2, boss, ammo, Util.randomUpTo(30), Util.randomUpTo(30));
        } else spawnSpray(2, boss, ammo, 0, 0);

        // Cleared after the sprays, since spawnSpray reads the boss's id.
        clearBoss();

        lastSoundTime = System.currentTimeMillis();
        GameResources.soundJertva.playClip();
        return(true);
    }

    /**
     * Four passes per frame: player shots against tanks and flyers, against the super boss in
     * phase 13, enemy shots against player shots, then, with playerContact, bonus pickup and enemy
     * shots against the player.
     */
    private void checkCollisions(boolean playerContact) throws Exception {
        try {
            Unit player      = gameState.playerUnit;
            Animation pAId = GameSprites.playerAnimationSet[player.id];

            // The player's current frame is read once and used for every player test this frame.
            ImageSprite iPlayer = pAId.getCurrentFrame();
            int         px      = player.x;
            int         py      = player.y;

            for(int i = gameState.playerShots.size() - 1; i >= 0; i--) {
                Unit o  = (Unit)gameState.playerShots.elementAt(i);
                ImageSprite iO = GameConstants.shotAnimations[o.type].getCurrentFrame();
                boolean destroyed = false;

                // Walks backwards because damageTank may remove index j.
                for(int j = gameState.tanks.size() - 1; j >= 0; j--) {
                    Unit p2 = (Unit)gameState.tanks.elementAt(j);
                    ImageSprite iP2 = tankAnimations[p2.type].getCurrentFrame();
                    if(overlaps(p2.x, p2.y, iP2, o.x, o.y, iO)) {
                        destroyed = true;
                        damageTank(j, o);
                    }
                }

                for(int j = gameState.flyers.size() - 1; j >= 0; j--) {
                    Unit e2 = (Unit)gameState.flyers.elementAt(j);
                    ImageSprite iE2 = GameConstants.flyerAnimations[e2.type].getCurrentFrame();
                    if(overlaps(e2.x, e2.y, iE2, o.x, o.y, iO)) {
                        destroyed = true;
                        damageFlyer(j, o);
                    }
                }

                // A shot can damage every enemy it overlaps in the same frame; it is removed only
                // after both lists were checked. Mega shots (type 3) pierce and are never removed
                // by a hit.
                if(destroyed && (o.type != 3)) {
                    removePlayerAmmo(i);
                    spawnMessage(0, o, o, 0, 0);
                }
            }

            // The boss is tested only while alive and only in the super boss phase.
            if((gameState.boss.health > 0) && (gameState.phase == 13)) {
                for(int i = gameState.playerShots.size() - 1; i >= 0; i--) {
                    Unit o  = (Unit)gameState.playerShots.elementAt(i);
                    ImageSprite iO = GameConstants.shotAnimations[o.type].getCurrentFrame();
                    boolean destroyed = false;
                    int world = gameState.world;
                    Unit    e  = gameState.boss;

                    if(e.kind == 100) {
                        ImageSprite iE      = GameConstants.bossSprites[world];
                        if(this.overlaps(e.x, e.y, iE, o.x, o.y, iO)) {
                            destroyed = true;
                            if(damageBoss(o)) {

                            }
                        }
                    }
                    if(destroyed && (o.type != 3)) {
                        removePlayerAmmo(i);
                        spawnMessage(0, o, o, 0, 0);
                    }
                }
            }

            // An enemy shot that touches any player shot is destroyed and scores its damage/10
            // rounded up; the player shot survives only if it is a mega shot.
            for(int i = gameState.enemyShots.size() - 1; i >= 0; i--) {
                Unit o  = (Unit)gameState.enemyShots.elementAt(i);
                ImageSprite iO = GameConstants.enemyShotAnimations[o.type].getCurrentFrame();
                boolean destroyed = false;

                for(int j = gameState.playerShots.size() - 1; j >= 0; j--) {
                    Unit e2 = (Unit)gameState.playerShots.elementAt(j);
                    ImageSprite iE2 = GameConstants.shotAnimations[e2.type].getCurrentFrame();

                    if(overlaps(o.x, o.y, iO, e2.x, e2.y, iE2)) {
                        if(e2.type != 3) {
                            removePlayerAmmo(j);
                            spawnMessage(0, e2, o, 0, 0);
                        }
                        destroyed = true;
                    }
                }

                if(destroyed) {
                    removeEnemyShot(i);
                    spawnMessage(0, o, o, 0, 0);
                    addScore(o.health);
                    if(System.currentTimeMillis() - lastSoundTime > 750) GameResources.soundJertva.playClip();
                }
            }

            // GET_READY and OUCH stop here, so the player can neither be hit nor catch bonuses in
            // them.
            if(!playerContact) return;

            // Moving the bonus to y 128 hides it at once; updateBonus replaces it on the next
            // frame.
            if(gameState.bonus.y < 128) {
                if(this.overlaps(px, py, iPlayer, gameState.bonus.x, gameState.bonus.y, GameSprites.bonusFrames[gameState.bonus.type])) {
                    gameState.bonus.y = 128;
                    bonusCaught(gameState.bonus.type);
                }

                for(int i = gameState.enemyShots.size() - 1; i >= 0; i--) {
                    Unit o  = (Unit)gameState.enemyShots.elementAt(i);
                    ImageSprite iO = GameConstants.enemyShotAnimations[o.type].getCurrentFrame();

                    if(overlaps(px, py, iPlayer, o.x, o.y, iO)) {
                        removeEnemyShot(i);
                        // An active shield absorbs the shot with a type 1 effect and no damage.
                        // Without one, a fatal hit switches to OUCH and returns at once, so later
                        // shots are not checked.
                        if(gameState.shieldIndex == -1) {
                            if(playerHit(o)) {
                            	setState(STATE_OUCH);
                                return;
                            }
                        } else {
                            spawnMessage(1, player, o, 0, 0);
                            if(System.currentTimeMillis() - lastSoundTime > 750) GameResources.soundJertva.playClip();
                        }
                    }
                }
            }

        } catch(Exception e) { throw new Exception(">doWordlInteraction " + e.toString()); }
    }

    /**
     * Draws each enemy shot with its type's animation; shots moving up are drawn mirrored.
     */
    private void renderEnemyAmmo(Graphics g, Rect clip) throws Exception {
        try {

            for(int i = 0, i1 = gameState.enemyShots.size(); i < i1; i++) {
                Unit action = (Unit)gameState.enemyShots.elementAt(i);
               
                boolean flip = action.dy > 0 ? false : true;
            	Animation anim = GameConstants.enemyShotAnimations[action.type];
                
            	anim.draw(g, action.x, action.y, 5, flip?1:0, clip);
            }
        } catch(Exception e) { throw new Exception(">render_enemy_ammo " + e.toString()); }
    }

    /**
     * Moves enemy shots, drops those off screen and changes the types that decay or home.
     */
    private void updateEnemyAmmo() throws Exception {
        try {

            // Walks backwards because removeEnemyShot removes index i.
            for(int i = gameState.enemyShots.size() - 1; i >= 0; i--) {
                Unit ammo = (Unit)gameState.enemyShots.elementAt(i);
                Animation  anim = GameConstants.enemyShotAnimations[ammo.type];
                anim.advanceByTime();
                
                ammo.x = ammo.x + ammo.dx;
                ammo.y = ammo.y + ammo.dy;
                // With the second background set (world 1), enemy shots move one extra px per
                // frame vertically.
                if(gameState.world == 1) {
                    if(ammo.dy > 0) ammo.y		++;
                    else if(ammo.dy < 0) ammo.y--;
                }
                ImageSprite   f    = anim.getCurrentFrame();
                int w = (f.getWidth()+1)/2;
                int h = (f.getHeight()+1)/2;

                if(ammo.x < -w || ammo.x > 128 + w || ammo.y < -h + 10 || ammo.y > screenHeight - 10 + h) {
                    removeEnemyShot(i);
                }
                // Types 4 and 6 lose 2 power per frame down to 1, then become types 5 and 7 with
                // their own speed and the same vertical direction. Power 9 goes 7, 5, 3, 1 and
                // changes on the fourth frame.
                switch(ammo.type) {
                case 6:
                ammo.power    = Math.max(1, ammo.power - 2);
                if(ammo.power == 1) {
                    ammo.type        = 7;
                    ammo.dy          = (ammo.dy >= 0 ? enemyShotSpeeds[ammo.type] : -enemyShotSpeeds[ammo.type]);
                }
                break;
                case 4:
                ammo.power    = Math.max(1, ammo.power - 2);
                if(ammo.power == 1) {
                    ammo.type        = 5;
                    ammo.dy          = (ammo.dy >= 0 ? enemyShotSpeeds[ammo.type] : -enemyShotSpeeds[ammo.type]);
                }
                break;

                case 5:
                case 3:
                case 2:
                case 1:
                case 0:
                	case 7:
                  
                	// Type 7 homes: each frame it steers 1 px sideways toward the player's x.
                	if (ammo.type == 7) {
                		if (gameState.playerUnit.x < ammo.x) ammo.dx	= -1;
                		else if (gameState.playerUnit.x > ammo.x) ammo.dx = 1;
                		else if (gameState.playerUnit.x == ammo.x) ammo.dx = 0;
                	}
                    if (Util.randomUpTo(3) == 3) {
		                    ammo.power = Math.max(10, Math.min(20,  ammo.power + Util.randomUpTo(2) - 1));
		                }

                    break;
                }

            }
        } catch(Exception e) { throw new Exception(">update_EnemyAmmo " + e.toString()); }
    }

    /**
     * Fires one aimed shot from enemy o, or returns null when it has no shot type (variant -1),
     * still has a shot in flight, or fired too recently in game time.
     */
    private Unit fireEnemyShot(Unit o) {
        if(o.variant == -1    ) return(null);
        if(o.activeShots > 0) return(null);
        if(o.lastShotTime != Long.MIN_VALUE) {
            // The interval shrinks by 500 ms per difficulty step: 2000 ms at difficulty 0, 1000 at
            // difficulty 2.
            if(currentGameTime() - o.lastShotTime < (2000 - 500 * (gameState.difficulty))) return(null);
        }
    	
    	o.lastShotTime = currentGameTime();

        Unit shot   = new Unit();
        shot.ownerId = o.id;
        shot.type    = o.variant;
        shot.kind    = 14;
        shot.x      = o.x;
        int h         = 0;
        // Damage adds a difficulty bonus per enemy kind: 10 for flyers, 5 for tanks, 15 for the
        // boss. The height places the shot at the enemy's edge.
        switch(o.kind) {
        case 11:
            h     = GameConstants.flyerAnimations[o.type].getCurrentHeight();
            shot.health = (GameConstants.enemyShotDamage[shot.type]					+ 10 * (gameState.difficulty));
            break;
        case 12:
            h         = GameConstants.tankAnimations[o.type].getCurrentHeight();
            shot.health = (GameConstants.enemyShotDamage[shot.type]				+ 5  * (gameState.difficulty));
            break;
        case 100:
            int world = gameState.world;
            h         = GameConstants.bossSprites[world].getHeight();
            shot.health = (GameConstants.enemyShotDamage[shot.type]				+ 15 * (gameState.difficulty));
            break;
        default:return(null);
        }
        int xDiff = (gameState.playerUnit.x - o.x);
        int yDiff = (gameState.playerUnit.y - o.y);

        // The vertical speed is fixed and the horizontal part follows the slope to the player:
        // speed 4 with the player 30 px right and 60 px below gives dx 4*30/60 = 2. The shot
        // starts 10 px up from the edge facing the player.
        if(yDiff > 0) {
            shot.dy = enemyShotSpeeds[o.variant];
            shot.dx = shot.dy * xDiff / yDiff;
            shot.y      = o.y + (h/2) - 10;
        } else
        if(yDiff < 0) {
            shot.dy = -enemyShotSpeeds[o.variant];
            shot.dx = shot.dy * xDiff / yDiff;
            shot.y      = o.y - (h/2) - 10;
        } else
        if(xDiff > 0) {
            shot.dx = (enemyShotSpeeds[o.variant] + 3)/4;
            shot.dy = shot.dx * yDiff / xDiff;
            shot.y  = o.y;
        } else
        if(xDiff < 0) {
            shot.dx = -(enemyShotSpeeds[o.variant] + 3)/4;
            shot.dy = shot.dx * yDiff / xDiff;
            shot.y  = o.y;
        } else {
            // Exactly on the player's position the shot falls straight down.
            shot.dy = enemyShotSpeeds[o.variant];
            shot.dx = 0;
            shot.y = o.y;
        }

        shot.power = o.power;
        shot.spawnTime  = currentGameTime();

        gameState.enemyShots.addElement(shot);
        // Each enemy has at most one shot in flight; removeEnemyShot or clearTargetRefs ends it.
        o.activeShots++;

        return(shot);
    }

    /**
     * Draws on-screen tanks facing the player, each with a health bar.
     */
    private void renderTanks(Graphics g, Rect clip) throws Exception {
        for(int i = 0, i1 = gameState.tanks.size(); i < i1								; i++) {
            Unit p = (Unit)gameState.tanks.elementAt(i);
            Animation anim = tankAnimations[p.type];
            int h = anim.getCurrentHeight();
            if(p.y < -h/2) continue;
            if(p.y > 127 + h/2) continue;
            
            boolean mirrorState;

            // Tanks mirror when the player is level with or above them.
            if(gameState.playerUnit.y - p.y > 0  ) {
                mirrorState = false;
            } else
                mirrorState = true;
            anim.draw(g, p.x, p.y, 5, mirrorState?1:0,GameResources.fullScreenRect);
            
            // Health bars widen with the wave: 100 px in the super boss phase, 50 in the other
            // boss phases, 20 otherwise.
            int barSize;
            if (gameState.phase == 13) barSize = 100 + 0;
            else if (gameState.phase >= 9) barSize = 50 + 0;
            else barSize = (20 + 0);
            drawHealthBar(g, clip, p.maxHealth, p.health, p.x, p.y - (anim.getCurrentHeight()/2) - 3, barSize);
        }
    }
    
    /**
     * Moves tanks and lets at most one of them fire per frame, in list order.
     */
    private void updateGroundEnemies() throws Exception {
        try {
            if(tankAnimations.length == 0) return;

            int cnt = gameState.tanks.size();
            boolean fired = false;
            for (int i = 0; i < cnt; i++) {
                Unit p = (Unit) this.gameState.tanks.elementAt(i);
                if(p.health <= 0) continue;

                Animation anim = tankAnimations[p.type];
                int h = anim.getCurrentHeight();

                int yDiff = gameState.playerUnit.y - p.y;

                int speed = this.gameState.scrollSpeed;
                // The first tank whose fireEnemyShot succeeds gets a recoil dy of 5 away from the
                // player; later tanks do not try this frame.
                if(!fired) {
                    Unit ammo = fireEnemyShot(p);
                    if(ammo != null) {
                        if(yDiff > 0)
                            p.dy = -5;
                        else
                            p.dy = 5;

                        fired = true;
                    }
                }

                // While updatePlayer holds the player at y 74 or more, a tank below the 64
                // mid-line is pushed up at 7 px per frame, keeping tanks in the upper half. Above
                // it, tanks entering from the top are snapped to the edge and move at the scroll
                // speed, tanks near the edges are turned, and others keep their current dy.
                if(p.y > 64 && gameState.playerUnit.y > 64) { p.dy = -7; } else if(p.y < 64 && gameState.playerUnit.y < 64) { p.dy = 7; }
                else if((p.y < -h/2)) { p.dy = speed; p.y = (-h)/2; }
                else if((p.y > 127 + h/2)) { p.dy = -speed; p.y = 127 + h/2; }
                else if((p.y < h/2)) p.dy = speed; else if((p.y > 127 - h/2)) p.dy = -speed;

                // dx is 0 from spawnTanks, so tanks keep their x.
                p.x += p.dx;
                p.y += p.dy;
                anim.advanceByTime();
                emitSmoke(p);
            }
        } catch(Exception e) { throw new Exception(">update_ground_enemies " + e.toString()); }
    }

    /**
     * Draws on-screen flyers with the same mirroring and bar widths as tanks.
     */
    private void renderFlyers(Graphics g, Rect clip) throws Exception {

        try {
            for(int i = 0, i1 = gameState.flyers.size(); i < i1; i++) {
                Unit e = (Unit)gameState.flyers.elementAt(i);
                Animation  anim = GameConstants.flyerAnimations[e.type];
                int h = anim.getCurrentHeight();
                if(e.y < -h/2) continue;
                if(e.y > 127 + h/2) continue;
                
                boolean mirrorState;

                if(gameState.playerUnit.y - e.y > 0  ) {
                    mirrorState = false;
                }
                else mirrorState = true;
                anim.draw(g, e.x, e.y, 5, mirrorState?1:0,GameResources.fullScreenRect);
                int barSize;
                if (gameState.phase == 13) barSize =  100 + 0;
                else if (gameState.phase >= 9) barSize =  50 + 0;
                else barSize = (20 + 0);
                drawHealthBar(g, clip, e.maxHealth, e.health, e.x, e.y - (anim.getCurrentHeight()/2) - 3, barSize);
            }
        } catch(Exception e) {throw new Exception(">render_fly_enemies " + e.toString()); }
    }

    /**
     * The level index modulo the number of tank types sets the wave count. With 4 types and levelIndex 5
     * the cap is 1, so two waves (tankWaves 0 and 1) spawn before this is true.
     */
    private boolean hasMoreTanks() {
        return gameState.tankWaves > gameState.levelIndex % tankAnimations.length;
    }

    /**
     * Same rule as hasMoreTanks, using the flyer type count.
     */
    private boolean hasMoreFlyers() {
        return gameState.flyerWaves > gameState.levelIndex % flyerAnimations.length;
    }
    
	/**
	 * True once both tank and flyer waves have passed the cap that levelIndex sets for this level.
	 */
	public boolean isWaveComplete() {
		return(gameState.tankWaves > (gameState.levelIndex % tankAnimations.length)
				&& gameState.flyerWaves > (gameState.levelIndex % flyerAnimations.length));
	}

	/**
	 * True when levelIndex modulo the larger type count is the highest remainder.
	 */
	public boolean isLastStage() {
		return((gameState.levelIndex % Math.max(tankAnimations.length, flyerAnimations.length))
				== (Math.max(tankAnimations.length, flyerAnimations.length) - 1));
	}

	/**
	 * Adds count tanks of one type in a row above the screen and counts one tank wave.
	 */
	private void spawnTanks(int count, boolean fast) {
		int iMaxTrain = (gameState.levelIndex % tankAnimations.length);
				  int id;

		          // A boss wave uses the next type past the cap, wrapping around. Normal waves
		          // bring in type tankWaves until the cap, then a random type.
		          if (fast) id = (iMaxTrain + 1)
		                  % tankAnimations.length;
		          else id = (gameState.tankWaves <= iMaxTrain) ? gameState.tankWaves : Util.randomUpTo(iMaxTrain);

		  Animation anim = GameConstants.tankAnimations[id];

		int h = anim.getCurrentHeight();

		Unit p;

		for (int i = 0; i < count; i++) {
			p = new Unit();
			// Ids restart at GROUND_ID_BASE on every call. updateWaves spawns tanks only when
			// tanks is empty, so ids stay unique among live tanks and enemy shots find their
			// owner.
			p.id = GROUND_ID_BASE + i;
			p.kind = 12;
			p.type = id;

			// Tanks are spread evenly over 118 px plus a 5-px margin: 3 tanks sit at x 34, 64 and
			// 93.
			p.x = (((128 - 10) * (i + 1)) / (count + 1)) + 5;

			// Each starts above the screen by half its height plus a random amount up to 64 px, so
			// they arrive at different times.
			p.y = (-h / 2) - Util.randomUpTo(64);
			p.dx = 0;
			p.dy = 1;

			p.power = 1;
			p.activeShots = 0;
			p.variant = GameConstants.tankShotTypes[p.type];
			// Hit points add 100 per difficulty step and are multiplied by 20 for a boss wave:
			// base 50 at difficulty 1 gives 150, or 3000 for a boss wave.
			p.maxHealth = (GameConstants.tankHitPoints[p.type] + (100 * gameState.difficulty)) * (fast ? 20 : 1);
			p.health = p.maxHealth;

			p.spawnTime = currentGameTime();


			gameState.tanks.addElement(p);
		}
		// Counts waves, so hasMoreTanks and phase 9 know how many have been sent.
		gameState.tankWaves++;

	}

	/**
	 * Adds count flyers of one type across the top, like spawnTanks, and counts one flyer wave.
	 */
	private void spawnFlyers(int count, boolean fast) {

		int iMostAdvanced = gameState.levelIndex % flyerAnimations.length;
		  int id;

          if (fast) id = (iMostAdvanced + 1)
                  % flyerAnimations.length;
          else id = (gameState.flyerWaves <= iMostAdvanced) ? gameState.flyerWaves
                  : Util.randomUpTo(iMostAdvanced);

		Animation anim = flyerAnimations[id];
		int h = anim.getCurrentHeight();
		for (int i = 0; i < count; i++) {
			Unit e = new Unit();
			// Same id rule as tanks: flyers spawn only while flyers is empty.
			e.id = FLYING_ID_BASE + i;

			e.kind = 11;
			e.type = id;

			e.x = (((128 - 10) * (i + 1)) / (count + 1)) + 5;
			e.y = (-h / 2) - Util.randomUpTo(64);

			// Flyers start moving sideways at their type's speed; updateFlyEnemies turns them at
			// the edges.
			e.dx = flyerSpeeds[e.type];
			e.dy = 1;

			// Power starts between 10 and 20 and is copied into each shot.
			e.power = 10 + Util.randomUpTo(10);
			e.activeShots = 0;
			e.variant = flyerShotTypes[e.type];
			// Boss waves multiply flyer hit points by 25 instead of 20.
			e.maxHealth = ((GameConstants.flyerHitPoints[e.type]) + (100 * gameState.difficulty)) * (fast ? 25 : 1);
			e.health = e.maxHealth;

			e.spawnTime = currentGameTime();

			gameState.flyers.addElement(e);
		}
		gameState.flyerWaves++;

	}

    /**
     * Draws the super boss only in phase 13 while it exists, with a health bar as wide as its
     * sprite.
     */
    private void renderSuperBoss(Graphics g, Rect clip) throws Exception {
    	if (gameState.phase != 13) return;
        if(gameState.boss.health < 0) return;
        try {
            int world = gameState.world;
            Unit boss = gameState.boss;

            ImageSprite iBoss = GameConstants.bossSprites[world];
            iBoss.draw(g, boss.x, boss.y, 5, 0, clip);

            drawHealthBar(g, clip, boss.maxHealth, boss.health, boss.x, boss.y - (iBoss.getHeight() / 2) - 3, iBoss.getWidth());
        } catch(Exception e) { throw new Exception(">render_super_boss " + e.toString()); }
    }

    /**
     * Moves the super boss with soft turns at its area's borders and tries to fire every frame.
     */
    private void updateSuperBoss() throws Exception {
        if (gameState.phase != 13) return;
        if(gameState.boss.health < 0       ) return;
        int stage = -1;
        try {
            int world = gameState.world;
            stage = 0;
            Unit boss = gameState.boss;

           boss.x = boss.x + boss.dx;
           boss.y = boss.y + boss.dy;
            
            stage = 9;
            // Power drifts by randomUpTo(2) - 1 per frame, held between 5 and 40; shots copy it.
            boss.power = Math.max(5, Math.min(40, boss.power + Util.randomUpTo(2) - 1));

            stage = 10;
            ImageSprite  iBoss = GameConstants.bossSprites[world];
            int xDist   = (iBoss.getWidth()/2);
            int yDist   = (iBoss.getHeight()/2);

            // At a side border dx changes by 1 per frame, up to 2 the other way, so a boss moving
            // at 3 turns over several frames: 2, 1, 0, -1, -2.
            if(boss.x < xDist) boss.dx = Math.min(2, boss.dx + 1); else if(boss.x > 127 - xDist) boss.dx = Math.max(-2, boss.dx - 1);
            stage = 19;
            // Vertically the boss stays between its half height and y 42 (128/3), turning with dy
            // limited to 1 either way.
            if(boss.y < yDist) boss.dy = Math.min(1, boss.dy + 1); else if(boss.y > 128/3) boss.dy = Math.max(-1, boss.dy - 1);

            stage = 20;
            // fireEnemyShot's own limits decide whether a shot is actually made.
            this.fireEnemyShot(boss);
        } catch(Exception e) { throw new Exception(">update_super_boss s=" + stage + " " + e.toString()); }
    }

    /**
     * Sets up the single boss object for the current world and counts it in bossesSpawned.
     */
    private void spawnSuperBoss() {
        int world      = gameState.world;
        // Starting power between 10 and the upper end of randomUpTo(10) added to 10;
        // updateSuperBoss then keeps it within 5 to 40.
        int bossLevel  = 10 + Util.randomUpTo(10);

        Unit boss = gameState.boss;

        boss.id  = BOSS_ID;
        boss.kind = 100;
        boss.x   = 64;
        boss.y   = GameSprites.bonusFrames[world].getHeight();

        boss.dx   = 3;
        boss.dy   = 2;
        boss.power     = bossLevel;
        boss.activeShots = 0;
        boss.variant   = (GameConstants.bossShotTypes[world]);
        boss.level     = 1;
        // Each difficulty step adds 10000 hit points.
        boss.maxHealth = GameConstants.bossHitPoints[world] + gameState.difficulty * 10000;
        boss.health = gameState.boss.maxHealth;
        boss.spawnTime     = currentGameTime();
        // Cleared times let the boss fire at once and start smoking on its first damage threshold.
        boss.lastShotTime  = Long.MIN_VALUE;
        boss.lastDebrisTime  = Long.MIN_VALUE;
        // Phase 13 sees this count and spawns no second boss.
        gameState.bossesSpawned++;
    }
    
    /**
     * Every phase change starts with scroll 1, scrollStep 5 and zeroed wave, flyer and boss
     * counters. Callers that need another scroll speed overwrite it afterwards.
     */
    private void nextPhase() {
        gameState.phase++;
        this.gameState.scrollSpeed = 1;
        this.gameState.scrollStep = 5;
        gameState.bossesSpawned = 0;
        this.gameState.tankWaves = 0;
        this.gameState.flyerWaves = 0;

    }

    /**
     * gameState.phase holds the current phase, numbered as the PHASE_ constants. Wave phases
     * wait until their enemy lists and enemy shots are empty before spawning again or moving on.
     * Pause phases wait for advanceTime to bring scrollSpeed back to 1.
     */
    private void updateWaves() {
        switch (gameState.phase) {
        // The approach phase needs scrollSpeed at exactly 1 and has no PLAYING check.
        case 0:
            if(gameState.scrollSpeed == 1) nextPhase();
            break;
        case 1:
            if(!(gameState.stage == STATE_PLAYING)) return;
            if(gameState.tanks.size() > 0) break;
            if(gameState.enemyShots.size() > 0) break;
            // Each time the field and enemy shots are clear, either another wave of 2 + difficulty
            // tanks comes in with a scroll kick of 15, or, once waves pass the cap, a pause starts
            // at scroll 20. At levelIndex 0 the cap is 0: one wave spawns, and after it is cleared
            // tankWaves 1 > 0 starts the pause.
            if(hasMoreTanks()) {
                gameState.phase++;
                gameState.scrollSpeed = 20;
                gameState.scrollStep = 1;
            } else {
                gameState.scrollSpeed = 15;
                gameState.scrollStep = 1;
                this.spawnTanks(2 + gameState.difficulty, false);
            }
            break;
        case 2:
            if(!(gameState.stage == STATE_PLAYING)) return;
            // The pause lasts while advanceTime brings 20 down by 1 per frame: 19 frames, then the
            // next phase.
            if(this.gameState.scrollSpeed == 1) nextPhase();
            break;
        case 3:
            if(!(gameState.stage == STATE_PLAYING)) return;
            if(gameState.flyers.size() > 0) break;
            if(gameState.enemyShots.size() > 0) break;

            // Flying waves follow the same rule as ground waves, using flyer counters.
            if(hasMoreFlyers()) {
                gameState.phase++;
                gameState.scrollSpeed = 20;
                gameState.scrollStep = 1;
            } else {
                gameState.scrollSpeed = 15;
                gameState.scrollStep = 1;
                this.spawnFlyers(2 + gameState.difficulty, false);
            }
            break;
        case 4:
            if(!(gameState.stage == STATE_PLAYING)) return;
            if(this.gameState.scrollSpeed == 1) nextPhase();
            break;
        case 5:
            if(!(gameState.stage == STATE_PLAYING)) return;
            if(gameState.enemyShots.size() > 0) break;
            if(gameState.tanks.size() > 0) break;
            if(gameState.flyers.size() > 0) break;

            // nextPhase zeroed both wave counters, so this mixed phase alternates kinds until both
            // pass their caps. With both caps 0: a tank wave, then a flyer wave, then done.
            if(isWaveComplete()) {
                gameState.phase++;
                gameState.scrollSpeed = 20;
                gameState.scrollStep = 1;
            } else {
                gameState.scrollSpeed = 15;
                gameState.scrollStep = 1;


                // Alternates wave kinds: tanks while tankWaves is not ahead of flyerWaves, else
                // flyers. Counts 0/0 give tanks, 1/0 flyers, 1/1 tanks.
                if(gameState.tankWaves <= gameState.flyerWaves) this.spawnTanks(2 + gameState.difficulty, false); else this.spawnFlyers(2 + gameState.difficulty, false);
            }
            break;
        case 6:
            if(!(gameState.stage == STATE_PLAYING)) return;
            if(this.gameState.scrollSpeed == 1) nextPhase();
            break;
	
        case 7:
            if(!(gameState.stage == STATE_PLAYING)) return;
            if(gameState.enemyShots.size() > 0) break;
            if(gameState.tanks.size() > 0) break;
            if(gameState.flyers.size() > 0) break;
            // Tanks and flyers arrive together; when done, scroll 50 easing by 1 makes a 49-frame
            // run to the boss.
            if(isWaveComplete()) {
                gameState.phase++;
                gameState.scrollSpeed = 50;
                gameState.scrollStep = 1;
                GameResources.soundEv.playClip();

            } else {
                gameState.scrollSpeed = 15;
                gameState.scrollStep = 1;
                this.spawnTanks(2 + gameState.difficulty, false);
                this.spawnFlyers(2 + gameState.difficulty, false);
            }
            break;
            
        case 8:
            if(!(gameState.stage == STATE_PLAYING)) return;
            if(this.gameState.scrollSpeed == 1) {
                GameResources.soundEv.playClip();
                nextPhase();
                // nextPhase has already moved to phase 9. This picks the boss phase by level
                // index: 0 to 3 gives 9, 4 and 9 give 11, 5 to 8 give 10.
                if (gameState.levelIndex != 4 && gameState.levelIndex != 9) {

                    if (gameState.levelIndex < 4)	gameState.phase = 9;
                    else gameState.phase = 10;
                    
                }
                else gameState.phase = 11;
            }
            break;
        case 9:
            if(!(gameState.stage == STATE_PLAYING       )) return;
            if(gameState.enemyShots.size() > 0) break;
            if(gameState.tanks.size() > 0) break;
            // tankWaves is 0 only until the boss wave has spawned. Once that wave is gone, the
            // level moves to phase 14 with a growing scroll.
            if(gameState.tankWaves == 0) this.spawnTanks(2 + gameState.difficulty, true); else {
            	gameState.phase = 14;
                this.gameState.scrollSpeed = 2;
                this.gameState.scrollStep     = -2;
            }
            break;
        case 10:
            if(!(gameState.stage == STATE_PLAYING       )) return;
            if(gameState.enemyShots.size() > 0) break;
            if(gameState.flyers.size() > 0) break;
            if(gameState.flyerWaves == 0) this.spawnFlyers(2 + gameState.difficulty, true); else {
                gameState.phase = 14;
                this.gameState.scrollSpeed = 2;
                this.gameState.scrollStep     = -2;
            }
            break;
        case 11:
            if(!(gameState.stage == STATE_PLAYING       )) return;
            if(gameState.enemyShots.size() > 0) break;
            if(gameState.tanks.size() > 0) break;
            if(gameState.flyers.size() > 0) break;
            // flyerWaves 0 means the combined tank and flyer boss wave has not spawned yet.
            if(gameState.flyerWaves == 0) { this.spawnTanks(2 + gameState.difficulty, true);
                this.spawnFlyers(2 + gameState.difficulty, true); } else {
            		// Moves on to phase 12 with a 49-frame run to the super boss.
            		gameState.phase++;
            	    this.gameState.scrollSpeed = 50;
            	    this.gameState.scrollStep     = 1;
            	    GameResources.soundEv.playClip();}
            break;
        case 12:
        	 if(!(gameState.stage == STATE_PLAYING       )) return;
            // nextPhase also zeroes bossesSpawned, which phase 13 relies on to spawn the boss
            // once.
            if(this.gameState.scrollSpeed == 1) 	{
            GameResources.soundEv.playClip();
            nextPhase();
            gameState.phase = 13;
        	} 
        	break;
        case 13:
            if(!(gameState.stage == STATE_PLAYING       )) return;
            if(gameState.enemyShots.size() > 0) break;
            // The boss enters with health -1 from the intro, so the first pass spawns it.
            if(gameState.boss.health >= 0) break;

            // nextPhase reset bossesSpawned and spawnSuperBoss increments it. So the boss spawns once,
            // and its removal ends the phase.
            if(gameState.bossesSpawned == 0) { Util.log("[CALL _data._iEnemyGroup]");
                this.spawnSuperBoss(); } else {
                gameState.phase = 14;
                this.gameState.scrollSpeed = 2;
                this.gameState.scrollStep     = -2;
            }
            break;
           
        case 14:
        	if(!(gameState.stage == STATE_PLAYING       )) return;
        	// Waits for the growing scroll to reach 75, then phase 15 reaches the default branch.
        	if(gameState.scrollSpeed >= 75) gameState.phase++;
            break;
        // Phase 15 ends the level. levelIndex 9 is the tenth level, matching LEVEL_COUNT, and leads to
        // STATE_WIN instead of STATE_COMPLETED.
        default:
            if(gameState.levelIndex >= 9) setState(STATE_WIN); else setState(STATE_COMPLETED);
        }
    }

    /**
     * Moves flyers and lets at most one of them fire per frame, like tanks.
     */
    private void updateFlyEnemies() throws Exception {
        try {
            if(flyerAnimations.length == 0) return;
            boolean fired = false;

            for(int i = 0, i1 = this.gameState.flyers.size(); i < i1; i++) {
                Unit e = (Unit)this.gameState.flyers.elementAt(i);
                if(e.health <= 0) continue;

                Animation  anim = GameConstants.flyerAnimations[e.type];
                int      w    = anim.getCurrentWidth();
                int      h    = anim.getCurrentHeight();

                int yDiff = gameState.playerUnit.y - e.y;

                // A flyer that fires gets a recoil dy of 2 away from the player.
                if(!fired) {
                    Unit ammo = fireEnemyShot(e);
                    if(ammo != null) {
                        if(yDiff > 0)
                            e.dy = -2;
                        else
                            e.dy = 2;

                        fired = true;
                    }
                }

                // Flyers bounce between the side edges at 5 px per frame.
                if(e.x < w/2) e.dx = 5; else if(e.x > 127 - w/2) e.dx = -5;
                // Vertical rules match tanks with speed 10 instead of 7, and 2 px per frame at the
                // screen edges instead of the scroll speed.
                if(e.y > 64 && gameState.playerUnit.y > 64) { e.dy = -10; } else if(e.y < 64 && gameState.playerUnit.y < 64) { e.dy = 10; }
                else if((e.y < -h/2)) { e.dy = 2; e.y = -h/2; } else if((e.y > 127 + h/2)) { e.dy = -2; e.y = 127 + h/2; }
                else if((e.y < h/2)) { e.dy = 2; } else if((e.y > 127 - h/2)) { e.dy = -2; }

                e.x = e.x + e.dx;
                e.y = e.y + e.dy;
                anim.advanceByTime();
                emitSmoke(e);
            }
        } catch(Exception e) { throw new Exception(">update_fly_enemies " + e.toString()); }
    }

    /**
     * Makes damaged units trail falling debris, more often as health drops. Used for the player,
     * tanks and flyers each frame.
     */
    private void emitSmoke(Unit e) throws Exception {
        int stage = -1;
        try {

            stage = 0;
            // Above 3/4 of maxHealth nothing is emitted. Then one debris effect every 500, 250 or
            // 125 ms of game time for the bands above 1/2, above 1/4, and the rest: maxHealth 100
            // with health 40 emits every 250 ms.
            if ((e.health > e.maxHealth * 3	/ 4)) {
						stage = 1;
					} else if (e.health > e.maxHealth / 2) {
						stage = 2;
						if (e.lastDebrisTime == Long.MIN_VALUE || currentGameTime() - e.lastDebrisTime > 500) {
							stage = 3;
							Unit ammo = spawnMessage(2, e, e, Util.randomUpTo(20) - 10, Util.randomUpTo(10) - 5);
							stage = 4;
							// Debris falls one px per frame faster than the scroll.
							ammo.dy = gameState.scrollSpeed + 1;
							stage = 5;
							e.lastDebrisTime = currentGameTime();
							stage = 6;
						}
						stage = 7;
					} else if (e.health > e.maxHealth/4) {
						stage = 8;
						if (e.lastDebrisTime == Long.MIN_VALUE || currentGameTime() - e.lastDebrisTime > 250) {
							stage = 9;
							Unit ammo = spawnMessage(2, e, e, Util.randomUpTo(20) - 10, Util.randomUpTo(10) - 5);
							stage = 10;
							ammo.dy = gameState.scrollSpeed + 1;
							stage = 11;
							e.lastDebrisTime = currentGameTime();
							stage = 12;
						}
						stage = 13;
					} else {
						stage = 14;
						if (e.lastDebrisTime == Long.MIN_VALUE || currentGameTime() - e.lastDebrisTime > 125) {
							stage = 15;
							Unit ammo = spawnMessage(2, e, e, Util.randomUpTo(20) - 10, Util.randomUpTo(10) - 5);
							stage = 16;
							ammo.dy = gameState.scrollSpeed + 1;
							stage = 17;
							e.lastDebrisTime = currentGameTime();
							stage = 18;
						}
						stage = 19;
					}
		} catch (Exception e2) {e2.printStackTrace();

			throw new Exception(">generateDiim s=" + stage + " " + e2.toString());
		}
	}
    /**
     * Draws each effect with its type's blast animation. All effects of a type share one Animation
     * object, so they show the same frame.
     */
    private void renderEffects(Graphics g, Rect clip) throws Exception {
        try {
        	  for (int i = 0; i < this.gameState.effects.size(); i++) {
                Unit action = (Unit)
                    gameState.effects
                              .elementAt(i);


            	Animation anim = GameConstants.blastAnimations[
                      action.type
                ];
          
            anim.draw(g, action.x, action.y, 5, 0, clip);
        }
        } catch(Exception e) { throw new Exception(">render_effects " + e.toString()); }
    }

    private void updateEffects() throws Exception {
        try {
            // Each blast animation advances once per frame, however many effects use it.
            for(int i = 0; i < GameConstants.blastAnimations.length; i++) GameConstants.blastAnimations[i].advanceByTime();

            for(int i = this.gameState.effects.size() - 1; i >= 0; i--) {
                Unit message = (Unit)gameState.effects.elementAt(i);

                // Effects last 500 ms of game time, so a pause keeps them on screen.
                if(currentGameTime() - message.spawnTime > 500) {
                    removeMessage(i);
                    continue;
                }
                Animation  anim = GameConstants.blastAnimations[message.type];
                message.x = message.x + message.dx;
                message.y = message.y + message.dy;
                ImageSprite   f    = anim.getCurrentFrame();
                int w = (f.getWidth() + 1)/2;
                int h = (f.getHeight() + 1)/2;
                // Effects moved off screen are dropped early, with the same bounds as player
                // shots.
                if(message.x < -w || message.x > 128 + w || message.y < -h + 10 || message.y > 128 - 10 + h) {
                    removeMessage(i);
                    continue;
                }
            }
        } catch(Exception e) { throw new Exception(">update_PlayerAmmo " + e.toString()); }
    }
}
