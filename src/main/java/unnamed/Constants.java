/*
 * Indices into GameScreen.images and the screen size everything is laid out for. GameScreen loads
 * slots 10 to 13 itself; the rest of the 14 slots hold the player's frames.
 */
package unnamed;

/**
 * Indices into GameScreen.images and the screen size the game is laid out for.
 */
public final class Constants {

    public static final int IMG_RAMBO_F = 0;
    public static final int IMG_RAMBO_FUP = 1;
    public static final int IMG_RAMBO_FDOWN = 2;
    public static final int IMG_RAMBO_UP = 3;
    public static final int IMG_RAMBO_JUMP = 4;
    public static final int IMG_LYING = 5;
    public static final int IMG_LYING_BACK = 6;
    public static final int IMG_RAMBO_F_BACK = 7;
    public static final int IMG_RAMBO_FDOWN_BACK = 8;
    public static final int IMG_RAMBO_FUP_BACK = 9;
    public static final int IMG_BIG_SHOT = 10;
    public static final int IMG_TURRET = 11;
    public static final int IMG_VEHICLE = 12;
    public static final int IMG_WHEEL = 13;

    /**
     * GameScreen clears and clips to this size, and Bullet.move drops a bullet once its screen
     * position leaves it by more than 12 pixels.
     */
    public static final int SCREEN_W = 240;
    public static final int SCREEN_H = 320;
}
