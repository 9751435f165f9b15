/*
 * Declares the game's sprites and animations as interface constants, so any class implementing
 * this interface, or GameConstants which extends it, reads them by simple name. Images are loaded
 * with Util.loadImage when the interface is initialized and cut into ImageSprite regions. Those
 * regions are wrapped in Animation objects built from a frame array, a per-step frame index array,
 * a per-step duration array and, for shield, toxic and blast, a frame order array. Fields
 * initialize top to bottom, so the two computed order arrays are declared above the animations
 * that read them. Several animations share the same index and duration arrays.
 */
import javax.microedition.lcdui.Image;

public interface GameSprites extends CanvasSize {
    /**
     * Shared by all three player animations: a single step on frame 0 with duration 100000.
     */
    static final int[] noOffset = { 0 };
    static final long[] defaultDuration = { 100000 };

    /**
     * Each ship has its own sheet with one frame cut from its top-left corner, 26x15, 23x23 and
     * 21x17 pixels.
     */
    static final Image playerSheet = Util.loadImage("/player.png");
    static final ImageSprite[] playerFrames = {
        new ImageSprite(playerSheet, 0, 0, 26, 15)
    };
    static final Image playerSheet2 = Util.loadImage("/player2.png");
    static final ImageSprite[] playerFrames2 = {
        new ImageSprite(playerSheet2, 0, 0, 23, 23)
    };
    static final Image playerSheet3 = Util.loadImage("/player3.png");
    static final ImageSprite[] playerFrames3 = {
        new ImageSprite(playerSheet3, 0, 0, 21, 17)
    };
    /**
     * Three entries in ship order, matching the player id 0..2 that indexes playerHealth and
     * playerSpeeds in GameConstants.
     */
    static final Animation[] playerAnimationSet = {
        new Animation(playerFrames, noOffset, defaultDuration),
        new Animation(playerFrames2, noOffset, defaultDuration),
        new Animation(playerFrames3, noOffset, defaultDuration)
    };

    static final ImageSprite menuButton = new ImageSprite(Util.loadImage("/menu.png"), 0, 0, 30, 11);
    static final ImageSprite pauseButton = new ImageSprite(Util.loadImage("/pause.png"), 0, 0, 34, 11);

    static final Image shieldSheet = Util.loadImage("/shield.png");
    /**
     * Eight steps of duration 10 alternating between shieldFrames 0 and 1; the step count must
     * match shieldDurations and shieldFrameOrder.
     */
    static final int[] shieldFrameIndex = { 0, 1, 0, 1, 0, 1, 0, 1 };
    static final long[] shieldDurations = { 10, 10, 10, 10, 10, 10, 10, 10 };
    /**
     * Must stay declared above shieldAnimation, because Java rejects an initializer that reads a
     * later field by simple name; the result is {0,0,1,1,2,2,3,3}.
     */
    static final int[] shieldFrameOrder = createShieldFrameOrder();
    static final ImageSprite[] shieldFrames = {
        new ImageSprite(shieldSheet, 0, 0, 29, 29, 4),
        new ImageSprite(shieldSheet, 29, 0, 29, 29, 4)
    };
    static final Animation[] shieldAnimation = {
        new Animation(shieldFrames, shieldFrameIndex, shieldDurations, shieldFrameOrder)
    };

    static final Image fireSheet = Util.loadImage("/fire1.png");
    static final int[] fireFrameIndex = { 0 };
    static final long[] fireDurations = { 100000 };
    static final ImageSprite[] fireFrames = {
        new ImageSprite(fireSheet, 0, 0, 6, 6)
    };
    static final Animation fireAnimation = new Animation(fireFrames, fireFrameIndex, fireDurations);

    static final Image rocketSheet = Util.loadImage("/rocket1.png");
    static final int[] rocketFrameIndex = { 0 };
    static final long[] rocketDurations = { 100000 };
    /**
     * rocketUp and rocketDown both start at the sheet's top-left corner and differ only in height,
     * 19 against 28 pixels; the left and right cuts start lower, at y 37 and 28.
     */
    static final ImageSprite[] rocketUpFrames = {
        new ImageSprite(rocketSheet, 0, 0, 7, 19)
    };
    static final ImageSprite[] rocketDownFrames = {
        new ImageSprite(rocketSheet, 0, 0, 7, 28)
    };
    static final ImageSprite[] rocketLeftFrames = {
        new ImageSprite(rocketSheet, 0, 37, 7, 19)
    };
    static final ImageSprite[] rocketRightFrames = {
        new ImageSprite(rocketSheet, 0, 28, 7, 28)
    };
    /**
     * All four rocket animations share rocketFrameIndex and rocketDurations; GameConstants lists
     * only rocketUp and rocketDown among the player shots.
     */
    static final Animation rocketUpAnimation = new Animation(rocketUpFrames, rocketFrameIndex, rocketDurations);
    static final Animation rocketDownAnimation = new Animation(rocketDownFrames, rocketFrameIndex, rocketDurations);
    static final Animation rocketLeftAnimation = new Animation(rocketLeftFrames, rocketFrameIndex, rocketDurations);
    static final Animation rocketRightAnimation = new Animation(rocketRightFrames, rocketFrameIndex, rocketDurations);

    static final Image megaSheet = Util.loadImage("/megashoot.png");
    static final int[] megaFrameIndex = { 0 };
    static final long[] megaDurations = { 100000 };
    /**
     * The single mega frame is 60 by 10, far wider than the other shot frames.
     */
    static final ImageSprite[] megaFrames = {
        new ImageSprite(megaSheet, 0, 0, 60, 10)
    };
    static final Animation megaAnimation = new Animation(megaFrames, megaFrameIndex, megaDurations);

    static final ImageSprite lifeIcon = new ImageSprite(Util.loadImage("/heart.png"), 0, 0, 12, 11);
    /**
     * Bonus ids 0..7 index both bonusNames and bonusFrames, so the ids and both arrays must keep
     * the same order.
     */
    static final int bonusLife = 0;
    static final int bonusShield = 1;
    static final int bonusRocket = 2;
    static final int bonusMegaFire = 3;
    static final int bonusMulti2 = 4;
    static final int bonusMulti3 = 5;
    static final int bonusMulti4 = 6;
    static final int bonusMulti5 = 7;
    static final String[] bonusNames = {
        "Life or Energy",
        "Shield",
        "Rocket",
        "Mega Fire",
        "Multi Fire (x2)",
        "Multi Fire (x3)",
        "Multi Fire (x4)",
        "Multi Fire (x5)"
    };
    static final Image bonusSheet = Util.loadImage("/bonuses.png");
    /**
     * Entry 0 reuses the 12x11 heart icon; ids 1..7 are 15-pixel squares along the top of the
     * bonus sheet at x = 15 * (id - 1), so bonusMulti5 (7) starts at x 90.
     */
    static final ImageSprite[] bonusFrames = {
        lifeIcon,
        new ImageSprite(bonusSheet, 0, 0, 15, 15),
        new ImageSprite(bonusSheet, 15, 0, 15, 15),
        new ImageSprite(bonusSheet, 30, 0, 15, 15),
        new ImageSprite(bonusSheet, 45, 0, 15, 15),
        new ImageSprite(bonusSheet, 60, 0, 15, 15),
        new ImageSprite(bonusSheet, 75, 0, 15, 15),
        new ImageSprite(bonusSheet, 90, 0, 15, 15)
    };

    /**
     * These two arrays are the very objects reused by the fireball, blue fireball, bomb and big
     * rocket animations, so writing into either changes all of them.
     */
    static final int[] coreFrameIndex = { 0 };
    static final long[] coreDurations = { 100000 };
    static final Image coreSheet = Util.loadImage("/core.png");
    static final ImageSprite[] coreFrames = {
        new ImageSprite(coreSheet, 0, 0, 5, 5, 2)
    };
    static final Animation coreAnimation = new Animation(coreFrames, coreFrameIndex, coreDurations);

    /**
     * Four steps of duration 25, each showing frame 0 with order 0, since toxicFrames holds one
     * frame.
     */
    static final int[] toxicFrameIndex = { 0, 0, 0, 0 };
    static final long[] toxicDurations = { 25, 25, 25, 25 };
    static final int[] toxicFrameOrder = { 0, 0, 0, 0 };
    static final Image toxicSheet = Util.loadImage("/Toxic_fire.png");
    static final ImageSprite[] toxicFrames = {
        new ImageSprite(toxicSheet, 0, 0, 10, 10, 4)
    };
    static final Animation toxicAnimation = new Animation(toxicFrames, toxicFrameIndex, toxicDurations, toxicFrameOrder);

    static final Image fireballSheet = Util.loadImage("/Fireball.png");
    static final ImageSprite[] fireballFrames = {
        new ImageSprite(fireballSheet, 0, 0, 5, 10, 2)
    };
    static final Animation fireballAnimation = new Animation(fireballFrames, coreFrameIndex, coreDurations);

    static final Image fireballBlueSheet = Util.loadImage("/Fireball_blue.png");
    static final ImageSprite[] fireballBlueFrames = {
        new ImageSprite(fireballBlueSheet, 0, 0, 5, 10, 2)
    };
    static final Animation fireballBlueAnimation = new Animation(fireballBlueFrames, coreFrameIndex, coreDurations);

    static final Image bombSheet = Util.loadImage("/bomb.png");
    static final ImageSprite[] bombFrames = {
        new ImageSprite(bombSheet, 0, 0, 9, 17, 2)
    };
    static final Animation bombAnimation = new Animation(bombFrames, coreFrameIndex, coreDurations);
    static final ImageSprite[] bombFramesAlt = {
        new ImageSprite(bombSheet, 9, 0, 9, 17, 2)
    };
    static final Animation bombAnimationAlt = new Animation(bombFramesAlt, coreFrameIndex, coreDurations);

    static final Image bigRocketSheet = Util.loadImage("/big_rocket.png");
    /**
     * The plain cut is 11x18 starting at y 9; the alt cut is 11x27 from the top of the column just
     * right of it.
     */
    static final ImageSprite[] bigRocketFrames = {
        new ImageSprite(bigRocketSheet, 0, 9, 11, 18, 2)
    };
    static final Animation bigRocketAnimation = new Animation(bigRocketFrames, coreFrameIndex, coreDurations);
    static final ImageSprite[] bigRocketFramesAlt = {
        new ImageSprite(bigRocketSheet, 11, 0, 11, 27, 2)
    };
    static final Animation bigRocketAnimationAlt = new Animation(bigRocketFramesAlt, coreFrameIndex, coreDurations);

    /**
     * Shared by all five flyer and all five tank animations.
     */
    static final int[] enemyFrameIndex = { 0 };
    static final long[] enemyDurations = { 100000 };
    static final Image enemy0Sheet = Util.loadImage("/enemy0.png");
    static final ImageSprite[] enemy0Frames = {
        new ImageSprite(enemy0Sheet, 0, 0, 10, 14, 2)
    };
    static final Animation enemy0Animation = new Animation(enemy0Frames, enemyFrameIndex, enemyDurations);
    static final Image enemy1Sheet = Util.loadImage("/enemy1.png");
    static final ImageSprite[] enemy1Frames = {
        new ImageSprite(enemy1Sheet, 0, 0, 14, 13, 2)
    };
    static final Animation enemy1Animation = new Animation(enemy1Frames, enemyFrameIndex, enemyDurations);
    static final Image enemy2Sheet = Util.loadImage("/enemy2.png");
    static final ImageSprite[] enemy2Frames = {
        new ImageSprite(enemy2Sheet, 0, 0, 17, 16, 2)
    };
    static final Animation enemy2Animation = new Animation(enemy2Frames, enemyFrameIndex, enemyDurations);
    static final Image enemy3Sheet = Util.loadImage("/enemy3.png");
    static final ImageSprite[] enemy3Frames = {
        new ImageSprite(enemy3Sheet, 0, 0, 16, 14, 2)
    };
    static final Animation enemy3Animation = new Animation(enemy3Frames, enemyFrameIndex, enemyDurations);
    static final Image enemy4Sheet = Util.loadImage("/enemy4.png");
    static final ImageSprite[] enemy4Frames = {
        new ImageSprite(enemy4Sheet, 0, 0, 16, 19, 2)
    };
    static final Animation enemy4Animation = new Animation(enemy4Frames, enemyFrameIndex, enemyDurations);

    static final Image tanksSheet = Util.loadImage("/tanks.png");
    /**
     * Tank cells are 18x17 laid side by side at x = 18 * n, so tankAnimation4 starts at x 72;
     * tankAnimations in GameConstants lists them in this order.
     */
    static final ImageSprite[] tankFrames0 = {
        new ImageSprite(tanksSheet, 0, 0, 18, 17, 2)
    };
    static final Animation tankAnimation0 = new Animation(tankFrames0, enemyFrameIndex, enemyDurations);
    static final ImageSprite[] tankFrames1 = {
        new ImageSprite(tanksSheet, 18, 0, 18, 17, 2)
    };
    static final Animation tankAnimation1 = new Animation(tankFrames1, enemyFrameIndex, enemyDurations);
    static final ImageSprite[] tankFrames2 = {
        new ImageSprite(tanksSheet, 36, 0, 18, 17, 2)
    };
    static final Animation tankAnimation2 = new Animation(tankFrames2, enemyFrameIndex, enemyDurations);
    static final ImageSprite[] tankFrames3 = {
        new ImageSprite(tanksSheet, 54, 0, 18, 17, 2)
    };
    static final Animation tankAnimation3 = new Animation(tankFrames3, enemyFrameIndex, enemyDurations);
    static final ImageSprite[] tankFrames4 = {
        new ImageSprite(tanksSheet, 72, 0, 18, 17, 2)
    };
    static final Animation tankAnimation4 = new Animation(tankFrames4, enemyFrameIndex, enemyDurations);

    /**
     * Twelve steps of 25 each, 300 in all: frame 0 for steps 0..3, frame 1 for 4..7, then frame 0
     * again for 8..11. The three blast animations share these arrays.
     */
    static final int[] blastFrameIndex = { 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0 };
    static final long[] blastDurations = { 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25 };
    /**
     * Declared above the blast animations for the same reason as shieldFrameOrder; the result is
     * 0,1,2,3 repeated three times.
     */
    static final int[] blastFrameOrder = createBlastFrameOrder();

    static final Image blast1Sheet = Util.loadImage("/blast1.png");
    /**
     * Frame 0 is 13x13 at the sheet's left edge and frame 1 a 15x15 cell right after it; blast2
     * and blast3 cut their sheets the same way.
     */
    static final ImageSprite[] blast1Frames = {
        new ImageSprite(blast1Sheet, 0, 0, 13, 13, 4),
        new ImageSprite(blast1Sheet, 13, 0, 15, 15, 4)
    };
    static final Animation blast1Animation = new Animation(blast1Frames, blastFrameIndex, blastDurations, blastFrameOrder);

    static final Image blast2Sheet = Util.loadImage("/blast2.png");
    static final ImageSprite[] blast2Frames = {
        new ImageSprite(blast2Sheet, 0, 0, 13, 13, 4),
        new ImageSprite(blast2Sheet, 13, 0, 15, 15, 4)
    };
    static final Animation blast2Animation = new Animation(blast2Frames, blastFrameIndex, blastDurations, blastFrameOrder);

    static final Image blast3Sheet = Util.loadImage("/blast3.png");
    static final ImageSprite[] blast3Frames = {
        new ImageSprite(blast3Sheet, 0, 0, 13, 13, 4),
        new ImageSprite(blast3Sheet, 13, 0, 15, 15, 4)
    };
    static final Animation blast3Animation = new Animation(blast3Frames, blastFrameIndex, blastDurations, blastFrameOrder);

    static final Image backgroundSheet = Util.loadImage("/background.png");
    /**
     * Background and back frames are 128 by 128, the value of GameResources.SCREEN_SIZE.
     */
    static final ImageSprite backgroundFrame = new ImageSprite(backgroundSheet, 0, 0, 128, 128, 1);

    static final Image boss1Sheet = Util.loadImage("/boss1.png");
    /**
     * Both bosses use 78x17 frames from their own sheets, in the order bossSprites in
     * GameConstants lists them.
     */
    static final ImageSprite boss1Frame = new ImageSprite(boss1Sheet, 0, 0, 78, 17, 2);
    static final Image boss2Sheet = Util.loadImage("/boss2.png");
    static final ImageSprite boss2Frame = new ImageSprite(boss2Sheet, 0, 0, 78, 17, 2);

    static final Image ground0Sheet = Util.loadImage("/ground0.png");
    static final Image ground1Sheet = Util.loadImage("/ground1.png");
    /**
     * Ground frames are 171 by 62, wider than the 128-pixel screen.
     */
    static final ImageSprite[] groundFrames = {
        new ImageSprite(ground0Sheet, 0, 0, 171, 62, 1),
        new ImageSprite(ground1Sheet, 0, 0, 171, 62, 1)
    };

    static final Image backSheet = Util.loadImage("/back.png");
    static final ImageSprite backFrame = new ImageSprite(backSheet, 0, 0, 128, 128, 1);

    /**
     * Stores each value 0..3 twice in a row. Each GameResources.getInstance() call returns the
     * shared object and its result is dropped; the first such call in a run also triggers
     * GameResources' static initialization, loading the checkbox image and creating the sound
     * players.
     */
    static int[] createShieldFrameOrder() {
        int[] order = new int[8];
        order[0] = 0;
        order[1] = 0;
        GameResources.getInstance();
        order[2] = 1;
        GameResources.getInstance();
        order[3] = 1;
        GameResources.getInstance();
        order[4] = 2;
        GameResources.getInstance();
        order[5] = 2;
        GameResources.getInstance();
        order[6] = 3;
        GameResources.getInstance();
        order[7] = 3;
        return order;
    }

    /**
     * Stores 0,1,2,3 three times over; the getInstance calls have the same effect as in
     * createShieldFrameOrder.
     */
    static int[] createBlastFrameOrder() {
        int[] order = new int[12];
        order[0] = 0;
        GameResources.getInstance();
        order[1] = 1;
        GameResources.getInstance();
        order[2] = 2;
        GameResources.getInstance();
        order[3] = 3;
        order[4] = 0;
        GameResources.getInstance();
        order[5] = 1;
        GameResources.getInstance();
        order[6] = 2;
        GameResources.getInstance();
        order[7] = 3;
        order[8] = 0;
        GameResources.getInstance();
        order[9] = 1;
        GameResources.getInstance();
        order[10] = 2;
        GameResources.getInstance();
        order[11] = 3;
        return order;
    }
}
