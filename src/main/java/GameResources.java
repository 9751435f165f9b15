/*
 * Holds game-wide static data: limits and flags, colours, keypad codes, MIDP fonts, bonus labels,
 * a checkbox sprite strip and the sound players. Every field is built once, when the class is
 * first initialized, so the checkbox image is loaded and every SoundPlayer created before any
 * caller can read them. getInstance hands out one shared object with no fields of its own; calling
 * it is also a way to force that initialization.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameResources {
    private static GameResources instance = null;
    
    // Public constants
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int LEVEL_START = 1;
    public static final int LEVEL_STEP = 1;
    public static final int TIMER_MAX = 5000;
    public static final int SCREEN_SIZE = 128;
    public static final int TILE_SIZE = 128;
    public static final int TILE_HALF = 64;
    public static final int TILE_HALF_ALT = 64;
    public static final int COLOR_MAX = 127;
    public static final int COLOR_MAX_ALT = 127;
    public static final Rect fullScreenRect = new Rect(0, 0, SCREEN_SIZE, SCREEN_SIZE);
    public static final int colorWhite = 0xFFFFFF;
    public static final int colorYellow = 0xFFFF00;
    public static final int colorDarkBlue = 0x40A0A0;
    public static final int colorDarkGray = 0x202020;
    public static final int colorGray = 0x404040;
    public static final int flagOne = 1;
    public static final int flagTwo = 2;
    public static final int flagFour = 4;
    public static final int flagEight = 8;
    public static final int levelCount = 5;
    /**
     * Character literals work as key codes because the MIDP keypad codes KEY_NUM0..KEY_NUM9 equal
     * the codes of '0'..'9', so keyLeft is 52.
     */
    public static final int keyLeft = '4';
    public static final int keyRight = '6';
    public static final int keyUp = '2';
    public static final int keyDown = '8';
    public static final int keyCenter = '5';
    
    // Fonts
    public static final Font fontSmallPlain = Font.getFont(0, 0, 8);
    public static final Font fontSmallBold = Font.getFont(0, 1, 8);
    public static final Font fontMediumPlain = Font.getFont(0, 0, 0);
    public static final Font fontMediumBold = Font.getFont(0, 1, 0);
    public static final Font fontLargePlain = Font.getFont(0, 0, 16);
    public static final Font fontLargeBold = Font.getFont(0, 1, 16);
    
    // Bonus names and checkbox sprites
    public static final String[] bonusNames = {"Life or Energy", "Shield", "Rocket", "Mega Fire",
            "Multi Fire (x2)", "Multi Fire (x3)", "Multi Fire (x4)", "Multi Fire (x5)"};
    public static final Image checkboxSheet = Util.loadImage("/checkboxes.png");
    /**
     * Three 15 by 14 cells cut side by side from the top of the sheet, at x 0, 15 and 30.
     */
    public static final ImageSprite[] checkboxFrames =
            {new ImageSprite(checkboxSheet, 0, 0, 15, 14),
             new ImageSprite(checkboxSheet, 15, 0, 15, 14),
             new ImageSprite(checkboxSheet, 30, 0, 15, 14)};
    
    /**
     * Synchronized so two threads cannot both see null and build two objects.
     */
    public static synchronized GameResources getInstance() {
        if (instance == null) {
            instance = new GameResources();
        }
        return instance;
    }
    
    public static final SoundPlayer musicMain = new SoundPlayer();
    public static final SoundPlayer soundBonus = new SoundPlayer("bonus.mmf");
    public static final SoundPlayer soundClick = new SoundPlayer("click.mmf");
    public static final SoundPlayer soundDieFish = new SoundPlayer("diefish.mmf");
    public static final SoundPlayer soundEndLevel = new SoundPlayer("endlevel.mmf");
    public static final SoundPlayer soundEv = new SoundPlayer("ev.mmf");
    public static final SoundPlayer soundJertva = new SoundPlayer("jertva.mmf");
    public static final SoundPlayer soundStart = new SoundPlayer("start.mmf");
    public static final SoundPlayer soundWinLevel = new SoundPlayer("winlevel.mmf");
    public static final SoundPlayer soundFire0 = new SoundPlayer("fire0.mmf");
    public static final SoundPlayer soundFire1 = new SoundPlayer("fire1.mmf");
    public static final SoundPlayer soundFire2 = new SoundPlayer("fire2.mmf");
    /**
     * These are aliases, not copies: each sfx field holds one of the players above. musicMain
     * alone backs five names and soundClick three, so anything done through one alias is seen
     * through the others.
     */
    public static final SoundPlayer sfxStart = soundStart;
    public static final SoundPlayer sfxClick = soundClick;
    public static final SoundPlayer sfxClick2 = soundClick;
    public static final SoundPlayer sfxMusic = musicMain;
    public static final SoundPlayer sfxWin = soundWinLevel;
    public static final SoundPlayer sfxMusic2 = musicMain;
    public static final SoundPlayer sfxMusic3 = musicMain;
    public static final SoundPlayer sfxDieFish = soundDieFish;
    public static final SoundPlayer sfxEndLevel = soundEndLevel;
    public static final SoundPlayer sfxMusic4 = musicMain;
    public static final SoundPlayer sfxBonus = soundBonus;
    public static final SoundPlayer sfxMusic5 = musicMain;
    public static final SoundPlayer sfxJertva = soundJertva;
    public static final SoundPlayer sfxClick5 = soundClick;
}
