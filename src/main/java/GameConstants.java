public interface GameConstants extends GameSprites {
    /**
     * Three entries each, the same count as difficultyEasy..difficultyHard (0..2); an index
     * outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    static final int[] spawnIntervals = { 200, 300, 150 };
    static final int[] shotCooldowns = { 8, 6, 10 };
    static final int difficultyEasy = 0;
    static final int difficultyMedium = 1;
    static final int difficultyHard = 2;
    static final Animation[] blastAnimations = {
        GameSprites.blast1Animation,
        GameSprites.blast2Animation,
        GameSprites.blast3Animation
    };
    static final int weaponSingle = 0;
    static final int weaponDouble = 1;
    static final int weaponTriple = 2;
    static final int weaponQuad = 3;
    /**
     * Four entries, one for each weapon value 0..3 above, kept parallel with playerLives.
     */
    static final Animation[] playerAnimations = {
        GameSprites.fireAnimation,
        GameSprites.rocketUpAnimation,
        GameSprites.rocketDownAnimation,
        GameSprites.megaAnimation
    };
    static final int[] playerLives = { 5, 1, 10, 10 };
    /**
     * Three rows of four scores each; every row must keep the same length.
     */
    static final int[][] enemyScores = {
        { 20, 40, 100, 400 },
        { 30, 60, 150, 600 },
        { 15, 30, 75, 300 }
    };
    /**
     * -1 lies outside every array index, so it cannot collide with a real slot.
     */
    static final int noTarget = -1;
    static final int stateIdle = 0;
    static final int stateRunning = 1;
    static final int stateJumping = 2;
    static final int stateFalling = 3;
    static final int stateHit = 4;
    static final int stateDying = 5;
    static final int stateDead = 6;
    static final int stateFinished = 7;
    /**
     * enemyHitPoints and enemyMoveSpeeds are parallel to this array and must stay eight entries
     * long in the same order.
     */
    static final Animation[] enemyAnimations = {
        GameSprites.coreAnimation,
        GameSprites.fireballBlueAnimation,
        GameSprites.fireballAnimation,
        GameSprites.toxicAnimation,
        GameSprites.bombAnimation,
        GameSprites.bombAnimationAlt,
        GameSprites.bigRocketAnimation,
        GameSprites.bigRocketAnimationAlt
    };
    static final int[] enemyHitPoints = { 2, 2, 2, 2, 1, 2, 1, 2 };
    static final int[] enemyMoveSpeeds = { 10, 10, 15, 20, 15, 25, 20, 30 };
    /**
     * The tank arrays below are parallel to this one and must all stay five entries long.
     */
    static final Animation[] tankAnimations = {
        GameSprites.tankAnimation0,
        GameSprites.tankAnimation1,
        GameSprites.tankAnimation2,
        GameSprites.tankAnimation3,
        GameSprites.tankAnimation4
    };
    static final int[] tankHitPoints = { 100, 150, 200, 250, 300 };
    static final int[] tankMinLevel = { 0, 0, 0, 5, 5 };
    static final int[] tankTier = { 1, 1, 2, 3, 4 };
    static final int[] tankScores = { 75, 100, 100, 150, 200 };
    static final int[] tankFireRates = { 1, 1, 1, 1, 1 };
    static final int[] tankBurst = { 2, 2, 2, 2, 2 };
    static final Animation[] enemyTypeAnimations = {
        GameSprites.enemy0Animation,
        GameSprites.enemy1Animation,
        GameSprites.enemy2Animation,
        GameSprites.enemy3Animation,
        GameSprites.enemy4Animation
    };
    /**
     * bossScores and bossLevels are parallel to this array, one entry per boss.
     */
    static final ImageSprite[] bossSprites = {
        GameSprites.boss1Frame,
        GameSprites.boss2Frame
    };
    static final int[] bossScores = { 30000, 40000 };
    static final int[] bossLevels = { 6, 7 };
}
