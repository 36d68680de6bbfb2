package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One slot of GameScreen's bullet ring. Positions are world pixels, drawn at position plus scroll.
 */
public final class Bullet {

    // Velocity by pose: 0 up-forward, 1 down-forward, 2 down-back, 3 up-back, 4 up, 5 forward,
    // 6 down, 7 back
    private static final int[] VEL_X = {10, 10, -10, -10, 0, 10, 0, -10};
    private static final int[] VEL_Y = {-10, 10, 10, -10, -10, 0, 10, 0};

    // True while the bullet flies; it goes false once the bullet has left the view
    public boolean active = false;
    // Type 5 is the big shot
    public int type;
    public int x, y, velX, velY;

    public final void launch(int type, int x, int y, int pose) {
        launch(type, x, y, pose, VEL_X[pose], VEL_Y[pose]);
    }

    public final void launch(int type, int x, int y, int pose, int velX, int velY) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.velX = velX;
        this.velY = velY;
        active = true;
    }

    public final void move() {
        x += velX;
        y += velY;
        int screenX = x + GameScreen.scrollX;
        int screenY = y + GameScreen.scrollY;
        if (screenX < -12 || screenX > Constants.SCREEN_W || screenY < -12 || screenY > Constants.SCREEN_H) {
            active = false;
        }
    }

    public final void paint(Graphics gfx) {
        if (type == 5) {
            gfx.drawImage(GameScreen.images[Constants.IMG_BIG_SHOT], x + GameScreen.scrollX, y + GameScreen.scrollY, Graphics.TOP | Graphics.LEFT);
        } else {
            gfx.setColor(0xffff00);
            gfx.fillRect(x + GameScreen.scrollX, y + GameScreen.scrollY, 3, 3);
        }
    }
}
