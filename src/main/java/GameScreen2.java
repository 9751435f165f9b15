/*
 * Drives the front-end screens of the game on one MIDP Canvas: splash, main menu, player select,
 * high-score name entry, the high-score table, settings, help and about. The constructor starts a
 * thread that shows the splash, switches to the main menu, and then renders about every 100 ms
 * while the canvas is shown. Each frame is drawn by renderFrame into the shared GameScreen buffer,
 * and paint only copies that buffer to the screen. Key and command events go through currentScene
 * to the move, select and confirm handlers, which change selection state and request repaints.
 * setScene swaps the soft-key commands and writes dirty high scores or settings to RMS record
 * stores when their scene is left.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One canvas serves as the screen, as the Runnable for its own render thread, and as the
 * CommandListener for its soft keys.
 */
public class GameScreen2 extends Canvas implements Runnable, GameSprites, CommandListener
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static GameScreen2 instance = null;
	
	/**
	 * Scene ids stored in currentScene; setScene, renderFrame and the key handlers all switch on
	 * them, and a scene missing from a switch gets no action there.
	 */
	public static final int SCENE_SELECT_PLAYER = -2;
	public static final int SCENE_SPLASH = -1;
	public static final int SCENE_MAIN_MENU = 0;
	public static final int SCENE_NAME_ENTRY = 1;
	public static final int SCENE_HIGH_SCORES = 2;
	public static final int SCENE_SETTINGS = 3;
	public static final int SCENE_HELP = 4;
	public static final int SCENE_ABOUT = 5;
	public static final int SCENE_EXTRA = 6;

	/**
	 * Starts on the splash; run moves to the main menu once the splash time is over.
	 */
	private int currentScene = SCENE_SPLASH;

	/**
	 * Keeps the start sound from playing on the first main-menu entry, because the splash scene
	 * already played it.
	 */
	private boolean firstEntry = true;
	/**
	 * Stays true until showNotify; while it is set, renderFrame returns without drawing and the
	 * run loop only sleeps.
	 */
	private boolean hidden = true;
	/**
	 * Asks the painters for a full redraw of background and all items instead of only the parts
	 * that changed.
	 */
	private boolean repaintNeeded = true;
	/**
	 * Index into playerAnimationSet; the previous index is kept so paintPlayerSelect can repaint
	 * the old row as not selected.
	 */
	public int selectedPlayer = 0;
	public int lastSelectedPlayer = 0;
	/**
	 * UP, LEFT, RIGHT and DOWN use the same values as the MIDP Canvas game actions, so the result
	 * of Util.mapKey can be compared with these and with Canvas.FIRE in one switch.
	 */
	public static final int ACTION_UNKNOWN = -1;
	public static final int ACTION_NONE = 0;
	public static final int ACTION_UP = 1;
	public static final int ACTION_LEFT = 2;
	public static final int ACTION_MENU = 3;
	public static final int ACTION_PAUSE = 4;
	public static final int ACTION_RIGHT = 5;
	public static final int ACTION_DOWN = 6;
	/**
	 * Used only by paintGame, which passes cursorPosition, scrollTarget and cursorTarget with the
	 * clip to Rect.intersect, together with viewBounds, scrollBounds and clipBounds respectively.
	 */
	private Rect cursorPosition = new Rect();
	private Rect scrollTarget = new Rect();
	private Rect cursorTarget = new Rect();
	private Rect viewBounds = new Rect();
	private Rect scrollBounds = new Rect();
	private Rect clipBounds = new Rect();
	/**
	 * When true, paintGame draws the arrow frame at cursorPosition.
	 */
	public boolean showOverlay = false;
	public boolean showBackdrop = false;
	public static final int SCROLL_FRAMES = 27;
	/**
	 * paintGame moves animationStep forward once per call while it is below animationLength; with
	 * both at 0, the still item frame is drawn.
	 */
	private int animationStep = 0;
	private int animationLength = 0;
	/**
	 * Labels for the main menu; "Continue" is counted only when a saved game exists (see
	 * setScene).
	 */
	private static String[] MENU_ITEMS = {
		"Continue",
		"New Game",
		"High Scores",
		"Settings",
		"Help",
		"About",
		"Exit"
	};
	/**
	 * Window over MENU_ITEMS chosen in setScene; with no saved game the window starts at 1 with 6
	 * items, which drops "Continue".
	 */
	private int menuFirstIndex = 0;
	private int menuItemCount = 0;
	/**
	 * Selection before the latest move, used by paintGame to draw the old and the new item frames
	 * during the scroll.
	 */
	public int lastMenuSelection = 0;
	
	/**
	 * Stays in 0..menuItemCount-1 and wraps at both ends in moveLeft and moveRight.
	 */
	public int menuSelection = 0;
	/**
	 * -1 after a left or up move and +1 after a right or down move; the two flags are set on press
	 * and cleared by keyReleased.
	 */
	public int scrollDirection = 0;
	public boolean scrollingLeft = false;
	public boolean scrollingRight = false;
	
	/**
	 * A single record in this store holds all HIGHSCORE_COUNT name and score pairs, in table
	 * order.
	 */
	public static final String HIGHSCORES_STORE = "HIGHSCORES";
	/**
	 * Set only after a complete read, so a missing or unreadable store makes the next check or
	 * table visit try to load again.
	 */
	private boolean highScoresLoaded = false;
	/**
	 * Set by addHighScore and cleared only by a successful save; leaving the table scene saves if
	 * it is set.
	 */
	private boolean highScoresDirty = false;
	/**
	 * Rows are kept in descending score order, with index 0 the best; a new score must beat the
	 * last row to get in.
	 */
	public static final int HIGHSCORE_COUNT = 7;
	/**
	 * Static, so every instance shares them; the constructor fills them with "" and 0 before any
	 * load.
	 */
	private static String[] highScoreNames = new String[HIGHSCORE_COUNT];
	private static int[] highScoreValues = new int[HIGHSCORE_COUNT];
	/**
	 * Row of the newest entry, drawn highlighted by paintHighScores; -1 means none, and it is
	 * reset when the table scene is left.
	 */
	private int newHighScoreRank = -1;
	/**
	 * Score held between checkHighScore and addHighScore while the player types a name.
	 */
	private int pendingScore = 0;

	/**
	 * Record 1 holds the sound flag, difficulty and auto fire, written in that order by
	 * saveSettings and read in the same order by loadSettings.
	 */
	private static String SETTINGS_STORE = "SETTINGS";
	private boolean settingsLoaded = false;
	private boolean settingsDirty = false;

	/**
	 * 0 to 2, matching the first three SETTINGS_LABELS rows.
	 */
	private int difficulty = 0;
	private int settingsSelection = 0;
	private boolean autoFire = false;
	/**
	 * Index order matters: selectItem and paintSettingsItem treat rows 0 to 2 as a choose-one
	 * difficulty, row 3 as sound and row 4 as auto fire.
	 */
	private static String[] SETTINGS_LABELS = new String[] {
										"Easy",
										"Medium",
										"Hard",
										"Sound",
										"Auto Fire" };
	private int settingsItemCount = SETTINGS_LABELS.length;

	/**
	 * Help text is clipped to helpPanelBounds; helpPageCount matches pages 0 to 3 in paintHelp.
	 */
	private static Rect helpPanelBounds;
	private static int helpPageCount;
	private int helpPage = 0;

	/**
	 * Text shown above the name field, set by checkHighScore to the score reached.
	 */
	private String message = "";

	/**
	 * 28 characters shown as a grid of 7 columns and 4 rows, where a cell's character is at column
	 * + row * 7; the last cell, '<', erases a character.
	 */
	private static final String KEYBOARD_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ <";
	/**
	 * Column wraps within 0..6 and row within 0..3; the last values are kept so the partial
	 * repaint can erase the old cursor box.
	 */
	private int keyboardColumn = 0;
	private int keyboardRow = 0;
	private int lastKeyboardColumn = 0;
	private int lastKeyboardRow = 0;
	/**
	 * Pixel origins of the name field and the on-screen keyboard.
	 */
	private final int nameFieldX = 18;
	private final int nameFieldY = 35;
	private final int keyboardX = 20;
	private final int keyboardY = 60;
	/**
	 * Holds the name entered so far, at most MAX_NAME_LENGTH characters; a letter still cycling
	 * under multi-tap is kept outside it until committed.
	 */
	private final StringBuffer nameBuffer = new StringBuffer("");
	private final int MAX_NAME_LENGTH = 8;
	/**
	 * Multi-tap letters by digit: key 0 has one character, a space, so it is committed at once,
	 * and key 1 has none, so it adds nothing.
	 */
	private static final String[] KEY_LETTERS = { " ", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
	/**
	 * Digit whose letter is still cycling (-1 for none) and the position of that letter;
	 * lastKeyTime lets paintNameEntry commit the letter after 500 ms with no press.
	 */
	private int pendingKeyIndex = -1;
	private int pendingLetterIndex = -1;
	private long lastKeyTime = Long.MIN_VALUE;
	/**
	 * Scratch buffer reused each frame for the committed name plus the pending letter.
	 */
	final StringBuffer nameDisplay = new StringBuffer();

	/**
	 * When no full redraw is asked for, paintSplash redraws the splash only inside the first
	 * dirtyCount rects and then resets the count; the constructor creates all 100 rects ahead of
	 * time.
	 */
	private int dirtyCount = 0;
	private final Rect[] particles = new Rect[100];

	/**
	 * run clears this after the splash time, and paintSplash then falls back to the plain
	 * background.
	 */
	private ImageSprite splash = new ImageSprite(Util.loadImage("/logo.png"), 0, 0, 128, 128);
	
	/**
	 * setScene removes all of these and adds back only the ones the new scene uses.
	 */
	private final Command cmdMenu;
	private final Command cmdStart;
	private final Command cmdSelect;
	private final Command cmdChange;
	private final Command cmdDone;
	private final Command cmdPause;
	private final Command cmdBlank;
	
	// true when the vendor is not the developer, so the publisher is credited too
	public final boolean showPublisher = !Midlet.getInstance().getAppProperty("MIDlet-Vendor").equals("Acmesoft");
	
	/**
	 * Loads the shared GameResources before any instance needs them and sets up the help panel
	 * geometry.
	 */
	static
	{
		GameResources.getInstance();

		helpPanelBounds = new Rect(5, 20, 126, 111);
		helpPageCount = 4;
	}

	/**
	 * The render thread starts here, before the commands and arrays below are assigned, and the
	 * splash scene plays the start sound as soon as it is set.
	 */
	public GameScreen2() {
		setScene(SCENE_SPLASH);
		new Thread(this).start();
		
		// Menu and Done are the OK type; commandAction sends those two to confirmAction and every
		// other command to selectItem.
		cmdMenu = new Command("Menu", Command.OK, 2);
		cmdStart = new Command("Start", Command.BACK, 2);
		cmdSelect = new Command("Select", Command.BACK, 2);
		cmdChange = new Command("Change", Command.BACK, 2);
		cmdDone = new Command("Done", Command.OK, 2);
		cmdPause = new Command("Pause", Command.BACK, 2);
		cmdBlank = new Command("", Command.BACK, 2);
		
		setCommandListener(this);

		// Any failure while filling the arrays or loading settings is logged, and the screen keeps
		// its default values.
		try {
			for (int i = 0; i < particles.length; i++) {
				particles[i] = new Rect();
			}
			for (int i = 0; i < HIGHSCORE_COUNT; i++) {
				highScoreNames[i] = "";
				highScoreValues[i] = 0;
			}
			loadSettings();
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * The Start, Select, Change, Pause and blank commands all act like the fire key through
	 * selectItem.
	 */
	public void commandAction(Command c, Displayable s)
	{
		if (c == cmdMenu || c == cmdDone)
		{
			confirmAction();
		}
		else
		{
			selectItem();
		}
	}

	/**
	 * The first call builds the screen, and the constructor starts the render thread, so the
	 * splash begins from here.
	 */
	public static GameScreen2 getInstance() {
		if (instance == null) {
			instance = new GameScreen2();
		}
		return instance;
	}

	/**
	 * Removes every command, runs the exit work of the current scene, adds the new scene's
	 * commands, then switches currentScene and asks for a full redraw; the exit switch must come
	 * before the assignment because it reads the scene being left.
	 */
	public void setScene(int scene) {
		try
		{
			removeCommand(cmdMenu);
			removeCommand(cmdStart);
			removeCommand(cmdSelect);
			removeCommand(cmdChange);
			removeCommand(cmdDone);
			removeCommand(cmdPause);
			removeCommand(cmdBlank);
		}
		catch (Exception e)
		{
			
		}
		System.gc();
		Util.log("mem:  "+Runtime.getRuntime().freeMemory()+"/"+Runtime.getRuntime().totalMemory());
		// Exit work for the scene being left: a dirty table or dirty settings are written to their
		// store.
		switch (currentScene) {
		case SCENE_HIGH_SCORES:
			if (highScoresDirty) {
				saveHighScores();
			}
			// Clears the highlight so the table shows no new row the next time it is opened
			// without a new score.
			newHighScoreRank = -1;
			break;
		case SCENE_SETTINGS:
			if (settingsDirty) {
				saveSettings();
			}
			break;
		}

		switch (scene)
		{
			case SCENE_SELECT_PLAYER:
				addCommand(cmdStart);
				addCommand(cmdMenu);
				break;
			case SCENE_SPLASH:
				GameResources r = GameResources.getInstance();
				r.sfxStart.playClip();
				break;
			case SCENE_MAIN_MENU:
				// Whether a saved game exists decides if "Continue" is part of the menu window.
				if (GameProfile.hasSavedGame())
				{
					menuFirstIndex = 0;
					menuItemCount = MENU_ITEMS.length;
				}
				else
				{
					menuFirstIndex = 1;
					menuItemCount = MENU_ITEMS.length - 1;
				}
				// The first entry comes straight from the splash, which already played this sound.
				if (!firstEntry)
				{
					GameResources gr = GameResources.getInstance();
					gr.sfxStart.playClip();
				}
				else
				{
					firstEntry = false;
				}
				// CarouselScreen draws the main menu and handles its moves and activation.
				CarouselScreen.getInstance().onEnter();
				removeCommand(cmdMenu);
				addCommand(cmdSelect);
				addCommand(cmdBlank);
				break;
			case SCENE_NAME_ENTRY:
				addCommand(cmdSelect);
				addCommand(cmdDone);
				break;
			case SCENE_HIGH_SCORES:
				// Loads the table only on the first visit or after a failed load.
				if (!highScoresLoaded) {
					loadHighScores();
				}
				addCommand(cmdMenu);
				addCommand(cmdBlank);
				break;
			case SCENE_SETTINGS:
				if (!settingsLoaded) {
					loadSettings();
				}
				addCommand(cmdChange);
				addCommand(cmdMenu);
				break;
			case SCENE_HELP:
				addCommand(cmdMenu);
				addCommand(cmdBlank);
				break;
			case SCENE_ABOUT:
				addCommand(cmdMenu);
				addCommand(cmdBlank);
				break;
		}
		currentScene = scene;

		repaintNeeded = true;
		System.gc();
		Util.log("mem:  "+Runtime.getRuntime().freeMemory()+"/"+Runtime.getRuntime().totalMemory());
	}

	/**
	 * In name entry, keys go straight to cursor moves, hot keys and multi-tap; in other scenes
	 * they are first mapped to a game action by Util.mapKey.
	 */
	protected void keyPressed(int keyCode) {
		if (currentScene == SCENE_NAME_ENTRY) {
			if (keyCode == getKeyCode(Canvas.LEFT)) {
				moveLeft();
			} else if (keyCode == getKeyCode(Canvas.RIGHT)) {
				moveRight();
			} else if (keyCode == getKeyCode(Canvas.UP)) {
				moveUp();
			} else if (keyCode == getKeyCode(Canvas.DOWN)) {
				moveDown();
			} else if (keyCode == getKeyCode(Canvas.FIRE)) {
				// do nothing
			} else {
				switch (keyCode) {
				// Star toggles sound, and pound erases the last committed character; an empty name
				// stays empty.
				case KEY_STAR:
					toggleSound();
					break;
				case KEY_POUND:
					if (nameBuffer.length() > 0) {
						nameBuffer.deleteCharAt(nameBuffer.length() - 1);
					}
					break;
				}
			}
			// Multi-tap entry. A digit key picks a letter group from KEY_LETTERS by its value.
			// Further presses of the same key while its letter is pending advance
			// pendingLetterIndex and wrap to 0 after the key's last letter; another key commits
			// the pending letter first. For example, pressing 7 three times gives 'R'.
			if (nameBuffer.length() < MAX_NAME_LENGTH && keyCode >= KEY_NUM0
					&& keyCode <= KEY_NUM9) {
				// A different digit first commits the letter still pending, so pressing 2 and then
				// 3 adds 'A' and starts cycling on 'D'.
				if (pendingKeyIndex != keyCode - KEY_NUM0) {
					commitPendingChar();
				}
				// check what we are making
				if (pendingKeyIndex == -1) {
					// the beginning of a char
					int index = keyCode - KEY_NUM0;
					// Key 0 has length 1 and commits its space right away; key 1 has length 0, and
					// commitPendingChar then finds nothing pending and adds nothing.
					int length = KEY_LETTERS[index].length();
					if (length > 0) {
						pendingKeyIndex = index;
						pendingLetterIndex = 0;
						if (length == 1) {
							commitPendingChar();
						}
					} else {
						commitPendingChar();
					}
				} else {
					// we are typing at the same char cycle
					int length = KEY_LETTERS[keyCode - KEY_NUM0].length(); // 0..9
					if (length > 0) {
						if (pendingLetterIndex == (length - 1)) {
							pendingLetterIndex = 0;
						} else {
							pendingLetterIndex++;
						}
					}
				}
				// Stamps every digit press so the 500 ms auto-commit in paintNameEntry counts from
				// the last press.
				lastKeyTime = System.currentTimeMillis();
			}
		} else {
			// Actions not handled by the switch below fall through to the hot-key check on the raw
			// key code.
			int action = Util.mapKey(keyCode, this);
			boolean hit = true;
			switch (action) {
			case ACTION_UP:
				moveUp();
				break;
			case ACTION_DOWN:
				moveDown();
				break;
			case ACTION_LEFT:
				moveLeft();
				break;
			case ACTION_RIGHT:
				moveRight();
				break;
			case Canvas.FIRE:
				selectItem();
				break;
			default:
				hit = false;
				break;
			}
			if (!hit) {
				switch (keyCode) {
				// Stops the start sound before toggling, so turning sound off also silences a clip
				// that is already playing.
				case KEY_STAR:
					if (GameResources.soundStart != null) {
						GameResources.soundStart.stopClip();
					}
					toggleSound();
					break;
				}
			}
		}
	}

	/**
	 * Releasing up or down in the main menu or player select clears the matching scroll flag set
	 * by the move handlers.
	 */
	protected void keyReleased(int keyCode) {
		int action = Util.mapKey(keyCode, this);
		switch (currentScene) {
		case SCENE_MAIN_MENU:
		case SCENE_SELECT_PLAYER:
			switch (action) {
			case ACTION_UP:
				scrollingLeft = false;
				break;
			case ACTION_DOWN:
				scrollingRight = false;
				break;
			}
			break;
		}
	}

	/**
	 * Adds the pending letter only if the name has room, but clears the pending state in both
	 * cases, so a letter typed into a full name is dropped; with nothing pending it does nothing.
	 */
	private void commitPendingChar() {
		if (pendingKeyIndex != -1) {
			if (nameBuffer.length() < MAX_NAME_LENGTH) {
				nameBuffer.append(KEY_LETTERS[pendingKeyIndex]
						.charAt(pendingLetterIndex));
			}
			pendingKeyIndex = -1;
		}
	}

	/**
	 * Held keys repeat as presses, so holding a digit keeps cycling its letters and holding a
	 * direction keeps moving.
	 */
	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	/**
	 * In the main menu it tells the carousel first, then wraps the selection from 0 to
	 * menuItemCount - 1, for example 0 to 5 when there are 6 items; in name entry the column wraps
	 * from 0 to 6.
	 */
	private void moveLeft() {
		Util.log("press_left()");
		switch (currentScene) {
		case SCENE_MAIN_MENU:
		{
			CarouselScreen.getInstance().onPrevious();
			lastMenuSelection = menuSelection;
			if (menuSelection > 0)
			{
				menuSelection--;
			}
			else
			{
				menuSelection = menuItemCount - 1;
			}
			scrollDirection = -1;
			scrollingLeft = true;
			GameResources gr = GameResources.getInstance();
			gr.sfxClick.playClip();
			break;
		}
		case SCENE_NAME_ENTRY:
			lastKeyboardColumn = keyboardColumn;
			lastKeyboardRow = keyboardRow;
			if (keyboardColumn <= 0) {
				keyboardColumn = 6;
			} else {
				keyboardColumn--;
			}
	
			GameResources gr2 = GameResources.getInstance();
			gr2.sfxClick.playClip();
			break;
		}
	}

	/**
	 * Mirror of moveLeft: the selection wraps from the last item to 0, and the keyboard column
	 * wraps from 6 to 0.
	 */
	private void moveRight() {
		Util.log("press_right()");
		switch (currentScene) {
		case SCENE_MAIN_MENU:
		{
			CarouselScreen.getInstance().onNext();
			lastMenuSelection = menuSelection;
			if (menuSelection < menuItemCount - 1)
			{
				menuSelection++;
			}
			else
			{
				menuSelection = 0;
			}
			scrollDirection = 1;
			scrollingRight = true;
			GameResources gr = GameResources.getInstance();
			gr.sfxClick.playClip();
			break;
		}
		case SCENE_NAME_ENTRY:
			lastKeyboardColumn = keyboardColumn;
			lastKeyboardRow = keyboardRow;
			if (keyboardColumn == 6) {
				keyboardColumn = 0;
			} else {
				keyboardColumn++;
			}
	
			GameResources gr2 = GameResources.getInstance();
			gr2.sfxClick.playClip();
			break;
		}
	}

	/**
	 * Player select wraps over playerAnimationSet, the keyboard row wraps from 0 to 3, and
	 * settings wraps from row 0 to row 4, while help pages stop at page 0 instead of wrapping.
	 */
	private void moveUp() {
		switch (currentScene) {
		case SCENE_SELECT_PLAYER:
			lastSelectedPlayer = selectedPlayer;
			if (selectedPlayer > 0)
			{
				selectedPlayer--;
			}
			else
			{
				selectedPlayer = playerAnimationSet.length - 1;
			}
			scrollDirection = -1;
			scrollingLeft = true;
			GameResources gr = GameResources.getInstance();
			gr.sfxClick.playClip();
			break;
		case SCENE_NAME_ENTRY:
			lastKeyboardColumn = keyboardColumn;
			lastKeyboardRow = keyboardRow;
			if (keyboardRow <= 0) {
				keyboardRow = 3;
			} else {
				keyboardRow--;
			}
	
			GameResources gr2 = GameResources.getInstance();
			gr2.sfxClick.playClip();
			break;
		case SCENE_SETTINGS:
			if (settingsSelection <= 0) {
				settingsSelection = settingsItemCount - 1;
			} else {
				settingsSelection--;
			}
			gr2 = GameResources.getInstance();
			gr2.sfxClick.playClip();
			break;
		case SCENE_HELP:
			repaintNeeded = true;
			// Help pages are clamped rather than wrapped, and the page change needs a full redraw
			// because paintHelp draws only when repaintNeeded is set.
			helpPage = Math.max(0, helpPage - 1);
			break;
		}
	}

	/**
	 * Mirror of moveUp: wraps forward in player select, the keyboard row and settings, and clamps
	 * help at the last page.
	 */
	private void moveDown() {
		switch (currentScene) {
		case SCENE_SELECT_PLAYER:
			lastSelectedPlayer = selectedPlayer;
			if (selectedPlayer < playerAnimationSet.length - 1)
			{
				selectedPlayer++;
			}
			else
			{
				selectedPlayer = 0;
			}
			scrollDirection = 1;
			scrollingRight = true;
			GameResources gr = GameResources.getInstance();
			gr.sfxClick.playClip();
			break;
		case SCENE_NAME_ENTRY:
			lastKeyboardColumn = keyboardColumn;
			lastKeyboardRow = keyboardRow;
			if (keyboardRow == 3) {
				keyboardRow = 0;
			} else {
				keyboardRow++;
			}

			GameResources gr2 = GameResources.getInstance();
			gr2.sfxClick.playClip();
			break;
		case SCENE_SETTINGS:
			if (settingsSelection == (settingsItemCount - 1)) {
				settingsSelection = 0;
			} else {
				settingsSelection++;
			}
			gr2 = GameResources.getInstance();
			gr2.sfxClick.playClip();
			break;
		case SCENE_HELP:
			repaintNeeded = true;
			// With helpPageCount at 4, the page stops at 3.
			helpPage = Math.min(helpPageCount - 1, helpPage + 1);
			break;
		}
	}

	/**
	 * Fire or a non-OK command acts on the current scene; scenes not listed do nothing.
	 */
	private void selectItem() {
		switch (currentScene) {
		case SCENE_SELECT_PLAYER:
		{
			// Stores the chosen player in GameProfile before the new game starts, so the game
			// reads the new choice.
			GameProfile.selectedPlayer = selectedPlayer;
			GameProfile.getInstance().startNewGame();
			break;
		}
		case SCENE_MAIN_MENU:
			CarouselScreen.getInstance().onActivate();
			break;
		case SCENE_NAME_ENTRY:
			// Cell (6,3) is the '<' erase cell; any other cell appends its grid character, so
			// column 2, row 1 gives index 9, which is 'J'.
			if (keyboardColumn == 6 && keyboardRow == 3) {
				if (nameBuffer.length() > 0) {
					nameBuffer.deleteCharAt(nameBuffer.length() - 1);
				}
			} else {
				if (nameBuffer.length() < MAX_NAME_LENGTH) {
					nameBuffer
							.append(KEYBOARD_LETTERS
									.charAt(keyboardColumn + keyboardRow * 7));
				}
			}
			GameResources gr = GameResources.getInstance();
			gr.musicMain.playClip();
			break;
		case SCENE_SETTINGS:
			// Rows 0 to 2 set the difficulty and mark settings dirty only on a real change; row 3
			// toggles sound and row 4 toggles auto fire.
			if (settingsSelection < 3) {
				if (difficulty != settingsSelection) {
					difficulty = settingsSelection;
					settingsDirty = true;
				}
			} else if (settingsSelection == 3) {
				toggleSound();
				settingsDirty = true;
			} else if (settingsSelection == 4) {
				autoFire = !autoFire;
				settingsDirty = true;
			}
			gr = GameResources.getInstance();
			gr.musicMain.playClip();
			break;
		default:
			break;
		}
	}

	/**
	 * Marks settings dirty so the new sound state is saved when the settings scene is left, and
	 * asks for a full redraw so the sound checkbox changes.
	 */
	public void toggleSound() {
		SoundPlayer.toggleSound();
		settingsDirty = true;
		repaintNeeded = true;
		repaint();
	}

	public int getDifficulty() {
		return difficulty;
	}

	public boolean isAutoFire() {
		return autoFire;
	}

	/**
	 * Reads record 1 in the same order saveSettings writes it and applies the sound flag to
	 * SoundPlayer at once; if the store is missing or the read fails, settingsLoaded stays false
	 * and entering the settings scene tries again.
	 */
	public void loadSettings() {
		Util.log("load_settings");
		RecordStore s = null;

		try {
			if (Util.hasRecordStore(SETTINGS_STORE)) {
				s = RecordStore.openRecordStore(SETTINGS_STORE, false);
				ByteArrayInputStream byteInput = new ByteArrayInputStream(
						s.getRecord(1));
				DataInputStream dataInput = new DataInputStream(byteInput);
				boolean on = dataInput.readBoolean();
				SoundPlayer.setSoundEnabled(on);

				difficulty = dataInput.readInt();
				autoFire = dataInput.readBoolean();
				s.closeRecordStore();
				settingsLoaded = true;
			}
		} catch (Exception e) {
			try {
				if (s != null) {
					s.closeRecordStore();
				}
			} catch (RecordStoreException e1) {
			}
			e.printStackTrace();
		}
	}

	/**
	 * Deletes and recreates the whole store, so the new record is the only one and gets id 1,
	 * which is the id loadSettings reads; the record is 6 bytes (boolean, int, boolean), and the
	 * flags change only after the write succeeds.
	 */
	public void saveSettings() {
		try {
			try {
				if (Util.hasRecordStore(SETTINGS_STORE)) {
					RecordStore.deleteRecordStore(SETTINGS_STORE);
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			RecordStore s = RecordStore.openRecordStore(SETTINGS_STORE, true);
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(20);
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			dataOutput.writeBoolean(SoundPlayer.isSoundEnabled());
			dataOutput.writeInt(difficulty);
			dataOutput.writeBoolean(autoFire);

			s.addRecord(byteOutput.toByteArray(), 0, byteOutput.size());

			s.closeRecordStore();
			settingsDirty = false;
			settingsLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Menu or Done: player select and the info scenes go back to the main menu, name entry stores
	 * the score, and the splash and main menu ignore it.
	 */
	private void confirmAction() {
		switch (currentScene) {
		case SCENE_SELECT_PLAYER:
			setScene(SCENE_MAIN_MENU);
			break;
		case SCENE_NAME_ENTRY:
			GameResources gr = GameResources.getInstance();
			gr.sfxClick5.playClip();
			// The name is stored as typed, even if it is empty; a letter still pending under
			// multi-tap is not part of nameBuffer.
			addHighScore(nameBuffer.toString());
			// addHighScore has already switched to the high-score scene, which shows the new row
			// highlighted; the table is saved right away.
			saveHighScores();
			break;
		case SCENE_HIGH_SCORES:
		case SCENE_SETTINGS:
		case SCENE_HELP:
		case SCENE_ABOUT:
			setScene(SCENE_MAIN_MENU);
			break;
		}
	}

	/**
	 * Finds the first row whose score is strictly lower than pendingScore, so on a tie the older
	 * entry stays above; with [900, 700, 500, ...] and 700 pending, the new row is 2. Rows below
	 * it shift down by one and the last row is dropped. The method relies on checkHighScore having
	 * confirmed that the score beats the last row.
	 */
	public void addHighScore(String name) {
		int i;
		for (i = 0; i < HIGHSCORE_COUNT; i++) {
			if (pendingScore > highScoreValues[i]) {
				newHighScoreRank = i;
				break;
			}
		}
		for (i = HIGHSCORE_COUNT - 1; i > newHighScoreRank; i--) {
			highScoreNames[i] = highScoreNames[i - 1];
			highScoreValues[i] = highScoreValues[i - 1];
		}
		highScoreNames[newHighScoreRank] = name;
		highScoreValues[newHighScoreRank] = pendingScore;
		highScoresDirty = true;
		setScene(SCENE_HIGH_SCORES);
	}

	/**
	 * Loads the table if it is not loaded yet, and qualifies a score only if it is strictly above
	 * the last row; a qualifying score opens name entry and makes this canvas current, and the
	 * result tells the caller which happened.
	 */
	public boolean checkHighScore(int score) {
		boolean result = false;
		if (!highScoresLoaded) {
			loadHighScores();
		}
		newHighScoreRank = -1;
		if (score > highScoreValues[HIGHSCORE_COUNT-1]) {
			pendingScore = score;
			message = "your score is "+score;
			setScene(SCENE_NAME_ENTRY);
			Midlet.getDisplay().setCurrent(this);
			result = true;
		}
		return result;
	}

	/**
	 * Another screen may have covered the canvas, so being shown again forces a full redraw.
	 */
	protected void showNotify() {
		super.showNotify();
		hidden = false;
		repaintNeeded = true;
	}

	/**
	 * The Menu command in play may set this canvas current twice, and the host then sends a late
	 * hide for the canvas that is still shown; only a canvas that is really gone counts as hidden.
	 */
	protected void hideNotify() {
		super.hideNotify();
		hidden = !isShown();
	}

	/**
	 * A missing store leaves the default rows; a failed read closes the store and leaves
	 * highScoresLoaded false, though rows read before the failure have already been overwritten.
	 */
	private void loadHighScores() {
		Util.log("load_highscores()");
		if (!Util.hasRecordStore(HIGHSCORES_STORE)) {
			return;
		}
		RecordStore s = null;
		try {
			s = RecordStore.openRecordStore(HIGHSCORES_STORE, false);
			ByteArrayInputStream byteInput = new ByteArrayInputStream(
					s.getRecord(1));
			DataInputStream dataInput = new DataInputStream(byteInput);

			for (int i = 0; i < HIGHSCORE_COUNT; i++) {
				highScoreNames[i] = dataInput.readUTF();
				highScoreValues[i] = dataInput.readInt();
			}
			s.closeRecordStore();
			highScoresLoaded = true;
		} catch (Exception e) {
			try {
				if (s != null) {
					s.closeRecordStore();
				}
			} catch (RecordStoreException e1) {
			}
		}
	}

	/**
	 * Recreates the store with one record holding each name as writeUTF (a 2-byte length and the
	 * text) followed by a 4-byte score; an empty name takes 6 bytes in all, and dirty is cleared
	 * only after a successful write.
	 */
	private void saveHighScores() {
		Util.log("save_highscores()");
		Util.deleteRecordStore(HIGHSCORES_STORE);
		try {
			RecordStore s = RecordStore
					.openRecordStore(HIGHSCORES_STORE, true);
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(
					200);
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);

			for (int i = 0; i < HIGHSCORE_COUNT; i++) {
				dataOutput.writeUTF(highScoreNames[i]);
				dataOutput.writeInt(highScoreValues[i]);
			}
			s.addRecord(byteOutput.toByteArray(), 0, byteOutput.size());
			s.closeRecordStore();
			highScoresDirty = false;
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Draws the whole splash on a full redraw; otherwise it redraws only the dirty rects, and with
	 * no image it draws the plain background.
	 */
	private void paintSplash(Graphics g) {
		if (splash == null) {
			paintBackground(g);
		} else if (repaintNeeded) {
			Util.resetClip(g);
			splash.draw(g, 0, 0, 0, 0, GameResources.fullScreenRect);
		} else {
			Util.resetClip(g);
			for (int i = 0; i < dirtyCount; i++) {
				Util.clipTo(g, particles[i]);
				splash.draw(g, 0, 0, 0, 0, GameResources.fullScreenRect);
			}
			dirtyCount = 0;
		}
	}
	
	/**
	 * Rows are 28 px tall and the body is 128 - 2*40 = 48 px wide; a full redraw draws all three
	 * rows, and otherwise only the old row is redrawn plain and the current row highlighted.
	 */
	private void paintPlayerSelect(Graphics g) {
		int itemHeight = 28;
		int carouselX = 40;
		int carouselWidth = 128 - carouselX*2;
		
		if (repaintNeeded)
		{
			paintBackground(g);
			Util.drawShadowedText("Select Player", g, 64, 10, 1, 0xFFFFFF);
			
			int top = 20;
			
			for (int i = 0; i < 3; i++)
			{
				int fillColor;
				int sideColor;
				if (i == selectedPlayer)
				{
					fillColor = 0x404040;
					sideColor = 0xFFFFFF;
				}
				else
				{
					fillColor = 0x202020;
					sideColor = 0xB0B0B0;
				}
			
				// paint item background
				Util.resetClip(g);
				g.setColor(sideColor);
				// Caps 10 px wide start at x 36 and x 82, and the body from 40 to 88 is drawn
				// after them, so only their outer edges show as rounded ends.
				g.fillRoundRect(carouselX - 4, top, 10, itemHeight - 1, 10, 25);
				g.setColor(sideColor);
				g.fillRoundRect(127 - carouselX - 5, top, 10, itemHeight - 1, 10, 25);
				g.setColor(fillColor);
				g.fillRoundRect(carouselX, top, carouselWidth, itemHeight - 1, 10, 25);
			
				Animation item = playerAnimationSet[i];
				item.draw(g, 64, top + 12, 5, 0, GameResources.fullScreenRect);
				
				top += itemHeight;
			}
		}
		else
		{
			if (lastSelectedPlayer != selectedPlayer)
			{
				int i = lastSelectedPlayer;
				int top = 30 + i*itemHeight;
			
				// paint item background
				Util.resetClip(g);
				g.setColor(0xB0B0B0);
				g.fillRoundRect(carouselX - 4, top, 10, itemHeight - 1, 10, 25);
				g.setColor(0xB0B0B0);
				g.fillRoundRect(127 - carouselX - 5, top, 10, itemHeight - 1, 10, 25);
				g.setColor(0x202020);
				g.fillRoundRect(carouselX, top, carouselWidth, itemHeight - 1, 10, 25);
			
				Animation item = playerAnimationSet[i];
				item.draw(g, 64, top + 12, 5, 0, GameResources.fullScreenRect);
				
				lastSelectedPlayer = selectedPlayer;
			}
			int i = selectedPlayer;
			int top = 30 + i*itemHeight;
		
			// paint item background
			Util.resetClip(g);
			g.setColor(0xFFFFFF);
			g.fillRoundRect(carouselX - 4, top, 10, itemHeight - 1, 10, 25);
			g.setColor(0xFFFFFF);
			g.fillRoundRect(127 - carouselX - 5, top, 10, itemHeight - 1, 10, 25);
			g.setColor(0x707070);
			g.fillRoundRect(carouselX, top, carouselWidth, itemHeight - 1, 10, 25);
		
			Animation item = playerAnimationSet[i];
			item.draw(g, 64, top + 12, 5, 0, GameResources.fullScreenRect);
		}
	}

	/**
	 * Draws the background, the optional arrow, and the menu item frame; while a scroll animation
	 * runs it draws the old and the new frame and moves one step per call.
	 */
	protected void paintGame(Graphics g, Rect clip) {
		Rect.intersect(clip, cursorPosition, viewBounds);
		Rect.intersect(clip, scrollTarget, scrollBounds);
		Rect.intersect(clip, cursorTarget, clipBounds);
		
		
			backgroundFrame.draw(g, 0, 0, 0, 0, clip);
		
		if (showOverlay)
		{
			ItemSprites.arrowFrame.draw(g, cursorPosition.left, cursorPosition.top, 0, 0, clip);
		}
		
		System.out.println(animationLength);
		if (animationStep < animationLength)
		{
			ImageSprite f1 = ItemSprites.itemFrames[lastMenuSelection];
			ImageSprite f2 = ItemSprites.itemFrames[menuSelection];
			
			int width = f2.getWidth();
			// Offset grows with the step: for a frame 40 px wide, step 9 of 27 gives 40*9/27 = 13.
			int ofs = width*animationStep/animationLength;
			System.out.println("D"+scrollDirection);
			if (scrollDirection < 0)
			{
				System.out.println("0"+scrollDirection);
				f1.draw(g, 20, 120, 0, 0, clipBounds);
				f2.draw(g, 20, 120, 0, 0, clipBounds);
			}
			else if (scrollDirection > 0)
			{
				System.out.println("1"+scrollDirection);
				f1.draw(g, 20, 120, 0, 0, clipBounds);
				f2.draw(g, 20, 120, 0, 0, clipBounds);
			}
			animationStep++;
		}
		else
		{
			ItemSprites.itemFrames[menuSelection].draw(g, cursorTarget.left, cursorTarget.top, 0, 0, clipBounds);
		}
	}

	/**
	 * Each row is the small bold font height plus 5 px, so a 12 px font gives 17 px rows starting
	 * at y 14 + i*17; the grey gets lighter row by row (50 + 15i), and the newest row is darker at
	 * 5i.
	 */
	protected void paintHighScores(Graphics g) {
		paintBackground(g);
		
		g.setClip(0, 0, 128, 128);
		g.setColor(0xFFFFFF);
		g.drawString("HIGH SCORES", 64, 3, Graphics.HCENTER|Graphics.TOP);

		g.setFont(GameResources.fontSmallBold);
		int h = 5 + g.getFont().getHeight();
		for (int i = 0; i < HIGHSCORE_COUNT; i++) {
			int y = 14 + i * h;
			String scoreText = ""+highScoreValues[i];
			String nameText = highScoreNames[i];
			int scoreX = 127 - 6;

			int textColor;
			int shade;
			if (i == newHighScoreRank) {
				textColor = 0xFFFF00;
				shade = -i * 10;
			} else {
				textColor = 0xFFFFFF;
				shade = 50;
			}
			g.setColor(shade + i * 15, shade + i * 15, shade + i * 15);
			
			g.fillRoundRect(1, y, 128 - 5, h - 1, 10, 10);
				
			Util.drawShadowedText(""+(i+1), g, 20, y + 4, 2, textColor);
			Util.drawShadowedText(nameText, g, 25, y + 2, 0, textColor);
			Util.drawShadowedText(scoreText, g, scoreX - 5, y + 2, 2, textColor);
			// A dotted leader runs from 4 px after the name to 4 px before the score.
			int startX = 25 + GameResources.fontSmallBold.stringWidth(nameText) + 4;
			int endX = scoreX - GameResources.fontSmallBold.stringWidth(scoreText) - 4;
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(startX, y + h - 4, endX, y + h - 4);
		}
	}

	/**
	 * The bar shade is i*30, plus 0x80 when highlighted; difficulty rows use checkbox frame 1 if
	 * chosen and 2 if not, and toggle rows use 1 for on and 0 for off.
	 */
	protected void paintSettingsItem(Graphics g, int i, int y,
			boolean highlight) {
		int h = 4 + g.getFont().getHeight();
		int shade = (highlight ? 0x80 : 0x00);
		g.setColor(shade + i * 30, shade + i * 30, shade + i * 30);
		g.fillRoundRect(20, y, 128 - 40, h + 2, 4, 4);
		int textColor = (i == settingsSelection) ? 0xFFFF00
				: 0xFFFFFF;

		int checkboxType;
		if (i < 3) {
			checkboxType = (i == difficulty) ? 1 : 2;
		} else if (i == 3) {
			checkboxType = (SoundPlayer.isSoundEnabled() ? 1 : 0);
		} else {
			checkboxType = (autoFire ? 1 : 0);
		}
		GameResources.checkboxFrames[checkboxType].draw(g, 25, y, 0, 0, GameResources.fullScreenRect);
		Util.resetClip(g);
		
		// The label starts after the checkbox frame's width, so it follows whatever frame was
		// chosen.
		Util.drawShadowedText(SETTINGS_LABELS[i], g,
				30 + GameResources.checkboxFrames[checkboxType].bounds.getWidth() - 4, 
				y + 2, 0,
				textColor);
	}

	/**
	 * Rows 3 and 4 get 3 px and 6 px of extra gap to set the toggles apart from the difficulty
	 * rows; with a 12 px font the rows sit at y 15, 35, 55, 78 and 101.
	 */
	protected void paintSettings(Graphics g) {
		if (repaintNeeded) {
			paintBackground(g);
			g.setClip(0, 0, 128, 128);
			g.setColor(0xFFFFFF);
			g.drawString("SETTINGS", 64, 3, Graphics.HCENTER|Graphics.TOP);

			g.setFont(GameResources.fontSmallBold);
			int h = 8 + g.getFont().getHeight();
			for (int i = 0; i < settingsItemCount; i++) {
				int y = 15 + i * h + (i >= 3 ? (i - 2) * 3 : 0);
				paintSettingsItem(g, i, y, (i == settingsSelection));
			}
		} else {
			g.setFont(GameResources.fontSmallBold);
			int h = 8 + g.getFont().getHeight();
			for (int i = 0; i < settingsItemCount; i++) {
				int y = 15 + i * h + (i >= 3 ? (i - 2) * 3 : 0);
				paintSettingsItem(g, i, y, (i == settingsSelection));
			}
		}
	}

	/**
	 * Draws a filled grey panel with a black outline shifted by 1 px under a light outline, which
	 * gives a drop-shadow edge.
	 */
	protected void paintPanel(Graphics g)
	{
		Util.resetClip(g);
		g.setColor(0x404040);
		g.fillRoundRect(2, 16, 128 - 4 - 2, 85, 10, 10);
		g.setColor(0x000000);
		g.drawRoundRect(3, 17, 128 - 4 - 2, 85, 10, 10);
		g.setColor(0x808080);
		g.drawRoundRect(2, 16, 128 - 4 - 2, 85, 10, 10);
	}
	
	/**
	 * Draws only on a full redraw, which the page moves request; the prev and next hints appear
	 * only when such a page exists, and page content is clipped to helpPanelBounds.
	 */
	protected void paintHelp(Graphics g) {
		if (repaintNeeded) {
			paintBackground(g);

			paintPanel(g);
			
			g.setClip(0, 0, 128, 128);
			g.setColor(0xFFFFFF);
			g.drawString("HELP", 64, 3, Graphics.HCENTER|Graphics.TOP);
			
			if (helpPage > 0)
			{
				Util.resetClip(g);
				g.setFont(GameResources.fontSmallBold);
				Util.drawShadowedText("prev page", g, 64, 13, 1, 0xFFFF00);
			}
			if (helpPage < helpPageCount - 1)
			{
				Util.resetClip(g);
				g.setFont(GameResources.fontSmallBold);
				// Places the next-page hint above the panel bottom: with a 12 px font, 127 - 12 -
				// 27 = 88.
				int yofs = 127 - GameResources.fontSmallPlain.getHeight() - 27;
				Util.drawShadowedText("next page", g, 64, yofs, 1, 0xFFFF00);
			}
			
			Util.clipTo(g, helpPanelBounds);
			
			int x = helpPanelBounds.left;
			int y = helpPanelBounds.top + 3;
			switch (helpPage)
			{
				case 0:
					{
						// controls
						g.setFont(GameResources.fontSmallBold);
						Util.drawShadowedText("CONTROLS", g, 64, y, 1, 0xFFFFFF);
						y += g.getFont().getHeight() + 2;
						g.setFont(GameResources.fontSmallPlain);
						Util.drawShadowedText("LEFT", g, x + 30, y, 2, 0xFFFFFF);
						Util.drawShadowedText("key left, 4", g, x + 36, y, 0, 0xFFFFFF);
						y += g.getFont().getHeight() + 2;
						Util.drawShadowedText("RIGHT", g, x + 30, y, 2, 0xFFFFFF);
						Util.drawShadowedText("key right, 6", g, x + 36, y, 0, 0xFFFFFF);
						y += g.getFont().getHeight() + 2;
						Util.drawShadowedText("UP", g, x + 30, y, 2, 0xFFFFFF);
						Util.drawShadowedText("key up, 2", g, x + 36, y, 0, 0xFFFFFF);
						y += g.getFont().getHeight() + 2;
						Util.drawShadowedText("DOWN", g, x + 30, y, 2, 0xFFFFFF);
						Util.drawShadowedText("key down, 8", g, x + 36, y, 0, 0xFFFFFF);
						y += g.getFont().getHeight() + 2;
						Util.drawShadowedText("FIRE", g, x + 30, y, 2, 0xFFFFFF);
						Util.drawShadowedText("key fire, 5", g, x + 36, y, 0, 0xFFFFFF);
						y += g.getFont().getHeight() + 2;
					}
					break;
				case 1:
					{
						g.setFont(GameResources.fontSmallPlain);
						Util.drawShadowedText("ERASE SYMBOL - #", g, x, y, 0, 0xFFFFFF);
						y += g.getFont().getHeight() + 2;
						g.setFont(GameResources.fontSmallBold);
						Util.drawShadowedText("HOT KEYS", g, 64, y, 1, 0xFFFFFF);
						y += g.getFont().getHeight() + 2;
						g.setFont(GameResources.fontSmallPlain);
						Util.drawShadowedText("SOUND ON/OFF - *", g, x, y, 0, 0xFFFFFF);
						y += g.getFont().getHeight() + 2;
					}
					break;
				case 2:
					{
						// collect bonuses
						g.setFont(GameResources.fontSmallBold);
						Util.drawShadowedText("BONUSES", g, 64, y - 2, 1, 0xFFFFFF);
						y += g.getFont().getHeight() + 10;
						g.setFont(GameResources.fontSmallPlain);
						int i = 0;
						int s = 0;
						try {
						s = 1;
							// Page 2 lists bonuses 0 to 3 and page 3 lists the rest; s records the
							// last step reached, so the log shows where a failure happened.
							for (i = 0; i < 4; i++) {
								s = 2;
								bonusFrames[i].draw(g, x, y - 10, 0, 0, helpPanelBounds);
								s = 3;
								// The clip is set back to the panel after each frame so the bonus
								// name is clipped the same way.
								Util.clipTo(g, helpPanelBounds);
								s = 4;
								int xofs = x + bonusFrames[i].bounds.getWidth() + 5;
								s = 5;
								Util.drawShadowedText(bonusNames[i], g, xofs, y - 7, 0, 0xFFFFFF);
								s = 6;
								y += g.getFont().getHeight() + 9;
								s = 7;
							}
						}
						catch (Exception e)
						{
							Util.log(e.toString()+" s="+s);
							e.printStackTrace();
						}
					}
					break;
				case 3:
					{
						g.setFont(GameResources.fontSmallBold);
						Util.drawShadowedText("BONUSES", g, 64, y - 1, 1, 0xFFFFFF);
						y += g.getFont().getHeight() + 5;
						g.setFont(GameResources.fontSmallPlain);
						for (int i = 4; i < bonusFrames.length; i++) {
							bonusFrames[i].draw(g, x, y - 10, 0, 0, helpPanelBounds);
							Util.clipTo(g, helpPanelBounds);
							int xofs = x + bonusFrames[i].bounds.getWidth() + 5;
							Util.drawShadowedText(bonusNames[i], g, xofs, y - 7, 0, 0xFFFFFF);
							y += g.getFont().getHeight() + 9;
						}
					}
					break;
			}
		}
	}
	
	protected void paintBackground(Graphics g)
	{
		Util.resetClip(g);
		backFrame.draw(g, 0, 0, 0, 0, GameResources.fullScreenRect);
	}

	protected void paintAbout(Graphics g) {
		paintBackground(g);
		paintPanel(g);
		
		g.setClip(0, 0, 128, 128);
		g.setColor(0xFFFFFF);
		g.drawString("ABOUT", 64, 3, Graphics.HCENTER|Graphics.TOP);

		g.setFont(GameResources.fontSmallBold);
		// showPublisher picks between a two-part developer and publisher credit and a single
		// credit line.
		if (showPublisher)
		{
			Util.drawShadowedText("(c) Developer:", g, 64, 64 - 37, 1 | 4, 0xFFFFFF);
			Util.drawShadowedText("acmesoft.example", g, 64, 64 - 22, 1 | 4, 0xFFFFFF);
			Util.drawShadowedText("(c) Publisher:", g, 64, 64 - 2, 1 | 4, 0xFFFFFF);
			Util.drawShadowedText("gamepublisher.example", g, 64, 64 + 13, 1 | 4, 0xFFFFFF);
		}
		else
		{
			Util.drawShadowedText("(c) by Acmesoft (TM)", g, 64, 64, 1 | 4, 0xFFFFFF);		
		}
	}

	/**
	 * A full redraw paints the message, the panel, the name field, the 7 x 4 grid at a 14 px pitch
	 * and the cursor box; otherwise only the field is cleared and redrawn, and the cursor moves
	 * from its old cell to the new one.
	 */
	protected void paintNameEntry(Graphics g) {
		try {
			if (repaintNeeded) {
				paintBackground(g);
				Util.resetClip(g);

				if (message != null) {
					g.setFont(GameResources.fontSmallPlain);
					Util.drawShadowedText(message, g, 64, 12, 1, 0xFFFFFF);
				}

				g.setColor(0x404040);
				g.fillRect(nameFieldX - 13, nameFieldY + 13, 128 - 10, 128 - 50 - 16);

				g.setFont(GameResources.fontSmallBold);
				Util.drawShadowedText("Player name", g, 64, nameFieldY - 14, 1, 0xFFFFFF);
				g.setColor(0x000000);
				g.fillRect(nameFieldX - 3, nameFieldY, 128 - 30, 14);
				
				g.setFont(GameResources.fontSmallBold);
				try {
					// The render loop paints about every 100 ms plus drawing time, so a pending
					// letter is committed soon after half a second with no key press.
					if (pendingKeyIndex != -1
							&& System.currentTimeMillis() - lastKeyTime > 500) {
						commitPendingChar();
					}
				} catch (Exception e) {
					Util.log(e.toString()+"1");
					e.printStackTrace();
				}
				// The shown name is the committed text plus the pending letter, so the player sees
				// the letter cycling before it is committed.
				nameDisplay.setLength(0);
				nameDisplay.append(nameBuffer);
				try {
					if (pendingKeyIndex != -1) {
							nameDisplay.append(KEY_LETTERS[pendingKeyIndex].charAt(
									pendingLetterIndex));
					}
				} catch (Exception e) {
					Util.log(e.toString()+"2");
					e.printStackTrace();
				}
				Util.drawShadowedText(nameDisplay.toString(), g, nameFieldX,
						nameFieldY + 2 + 2, 0, 0xFFFFFF);
				String letters = KEYBOARD_LETTERS;
				int index = 0;
				for (int y = 0; y < 4; y++) {
					for (int x = 0; x < 7; x++) {
						String s = letters.substring(index, index + 1);
						index++;
						int xpos = keyboardX + x * 14;
						int ypos = keyboardY + y * 14;
						Util.drawShadowedText(s, g, xpos, ypos, 1 | 4, 0xFFFFFF);
					}
				}
				Util.drawShadowedText("-", g, 107, 102, 1 | 4, 0xFFFFFF);

				// The cursor cell sits at keyboardX + column*14; column 6 gives x 104, and the 13
				// px box starts 7 px to its left.
				int activeX = keyboardX + keyboardColumn * 14;
				int activeY = keyboardY + keyboardRow * 14 - 2;
				g.setColor(0x000000);
				g.drawRoundRect(activeX + 1 - 7,
						activeY + 1 - 5,
						13, 14, 4, 4);
				g.setColor(0xFFFFFF);
				g.drawRoundRect(activeX - 7,
						activeY - 5, 13,
						14, 4, 4);
				g.setClip(0, 0, 128, 128);
				g.setColor(0xFFFFFF);
				g.drawString("GAME OVER", 64, 3, Graphics.HCENTER|Graphics.TOP);
			} else {
				g.setColor(0x000000);
				g.fillRect(nameFieldX - 3, nameFieldY - 3, 128 - 30, 14);
				g.setFont(GameResources.fontSmallBold);

				try {
					if (pendingKeyIndex != -1
							&& System.currentTimeMillis() - lastKeyTime > 500) {
						commitPendingChar();
					}
				} catch (Exception e) {
					Util.log(e.toString()+"_1");
					e.printStackTrace();
				}
				nameDisplay.setLength(0);
				nameDisplay.append(nameBuffer);
				try {
					if (pendingKeyIndex != -1) {
							nameDisplay.append(KEY_LETTERS[pendingKeyIndex].charAt(
									pendingLetterIndex));
					}
				} catch (Exception e) {
					Util.log(e.toString()+"_2");
					e.printStackTrace();
				}
				Util.drawShadowedText(nameDisplay.toString(), g, nameFieldX,
						nameFieldY, 0, 0xFFFFFF);

				int lastActiveX = keyboardX + lastKeyboardColumn * 14;
				int lastActiveY = keyboardY + lastKeyboardRow * 14 - 2;
				// Redraws the old cursor box in the panel grey to erase it before the new box is
				// drawn.
				g.setColor(0x404040);
				g.drawRoundRect(lastActiveX + 1 - 7,
						lastActiveY - 10 + 1,
						13, 14, 4, 4);
				g.drawRoundRect(lastActiveX - 7,
						lastActiveY - 10, 13,
						14, 4, 4);

				int activeX = keyboardX + keyboardColumn * 14;
				int activeY = keyboardY + keyboardRow * 14 - 2;
				g.setColor(0x000000);
				g.drawRoundRect(activeX + 1 - 7,
						activeY - 10 + 1,
						13, 14, 4, 4);
				g.setColor(0xFFFFFF);
				g.drawRoundRect(activeX - 7,
						activeY - 10, 13,
						14, 4, 4);
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Draws the current scene into GameScreen's shared buffer on the render thread; nothing is
	 * drawn while hidden, and exceptions are logged so one bad frame does not end the loop.
	 */
	protected void renderFrame() {
		Graphics g = GameScreen.getInstance().buffer.getGraphics();
		if (hidden) {
			return;
		}
		try {
			switch (currentScene) {
				case SCENE_SELECT_PLAYER:
					paintPlayerSelect(g);
					break;
				case SCENE_SPLASH:
					paintSplash(g);
					break;
					
				case SCENE_MAIN_MENU:
					// The main menu flags GameScreen for a repaint and leaves all its drawing to
					// CarouselScreen.
					GameScreen.getInstance().needsRepaint = true;
					CarouselScreen.getInstance().paint(g, GameResources.fullScreenRect);
					break;
				case SCENE_NAME_ENTRY:
					paintNameEntry(g);
					break;
				case SCENE_HIGH_SCORES:
					paintHighScores(g);
					break;
				case SCENE_SETTINGS:
					paintSettings(g);
					break;
				case SCENE_HELP:
					paintHelp(g);
					break;
				case SCENE_ABOUT:
					paintAbout(g);
					break;
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Only copies the buffer that renderFrame filled; no scene drawing happens here.
	 */
	protected void paint(Graphics g) {
		g.drawImage(GameScreen.getInstance().buffer,0,0,Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Shows the splash frame, waits for the splash time, drops the splash image and opens the main
	 * menu, then renders until the MIDlet is destroyed.
	 */
	public void run() {
		try
		{
			renderFrame();
			repaint();
			serviceRepaints();
			Thread.yield();
			Thread.currentThread().sleep(100);
			long start = System.currentTimeMillis();
			int length = playerAnimationSet.length;
			long elapsed = System.currentTimeMillis() - start;
			// keep the splash screen up for at least three seconds
			if (elapsed < 3000)
			{
				Thread.sleep(3000 - elapsed);
			}
		}
		catch (Exception e)
		{
			Util.log(e.toString());
			e.printStackTrace();
		}
		// With the image gone, paintSplash would draw only the background.
		splash = null;
		setScene(SCENE_MAIN_MENU);
		Util.log("set scene main menu");

		while (!Midlet.destroyed)
		{
			// Renders only while the canvas is on screen and not marked hidden; in any other case
			// the thread sleeps 100 ms and checks again.
			if (isShown()) {
				if (hidden) {
					Thread.yield();
					try {
						Thread.currentThread().sleep(100);
					} catch (Exception e) {

					}
					continue;
				}
				renderFrame();
				repaint();
				serviceRepaints();
			}
			Thread.yield();
			try {
				Thread.currentThread().sleep(100);
			} catch (Exception e) {

			}
		}
	}
}
