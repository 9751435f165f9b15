public interface GameConstants extends GameSprites {
    /**
     * One entry per ship, indexed by the player's id 0..2: its full health and its speed in px a
     * frame.
     */
    static final int[] playerHealth = { 200, 300, 150 };
    static final int[] playerSpeeds = { 8, 6, 10 };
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
     * One entry per player shot type 0..3 (fire, rocket, fast rocket, mega fire), kept parallel
     * with shotSpeeds and the rows of shotDamage.
     */
    static final Animation[] shotAnimations = {
        GameSprites.fireAnimation,
        GameSprites.rocketUpAnimation,
        GameSprites.rocketDownAnimation,
        GameSprites.megaAnimation
    };
    static final int[] shotSpeeds = { 5, 1, 10, 10 };
    /**
     * One row per ship, one column per shot type; every row must keep the same length.
     */
    static final int[][] shotDamage = {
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
     * enemyShotSpeeds and enemyShotDamage are parallel to this array and must stay eight entries
     * long in the same order.
     */
    static final Animation[] enemyShotAnimations = {
        GameSprites.coreAnimation,
        GameSprites.fireballBlueAnimation,
        GameSprites.fireballAnimation,
        GameSprites.toxicAnimation,
        GameSprites.bombAnimation,
        GameSprites.bombAnimationAlt,
        GameSprites.bigRocketAnimation,
        GameSprites.bigRocketAnimationAlt
    };
    static final int[] enemyShotSpeeds = { 2, 2, 2, 2, 1, 2, 1, 2 };
    static final int[] enemyShotDamage = { 10, 10, 15, 20, 15, 25, 20, 30 };
    /**
     * tankHitPoints and tankShotTypes are parallel to this array, the flyer arrays to
     * flyerAnimations; all stay five entries long.
     */
    static final Animation[] tankAnimations = {
        GameSprites.tankAnimation0,
        GameSprites.tankAnimation1,
        GameSprites.tankAnimation2,
        GameSprites.tankAnimation3,
        GameSprites.tankAnimation4
    };
    static final int[] tankHitPoints = { 100, 150, 200, 250, 300 };
    static final int[] tankShotTypes = { 0, 0, 0, 5, 5 };
    static final int[] flyerShotTypes = { 1, 1, 2, 3, 4 };
    static final int[] flyerHitPoints = { 75, 100, 100, 150, 200 };
    static final int[] flyerSpeeds = { 1, 1, 1, 1, 1 };
    static final int[] tankBurst = { 2, 2, 2, 2, 2 };
    static final Animation[] flyerAnimations = {
        GameSprites.enemy0Animation,
        GameSprites.enemy1Animation,
        GameSprites.enemy2Animation,
        GameSprites.enemy3Animation,
        GameSprites.enemy4Animation
    };
    /**
     * bossHitPoints and bossShotTypes are parallel to this array, one entry per boss.
     */
    static final ImageSprite[] bossSprites = {
        GameSprites.boss1Frame,
        GameSprites.boss2Frame
    };
    static final int[] bossHitPoints = { 30000, 40000 };
    static final int[] bossShotTypes = { 6, 7 };
}
