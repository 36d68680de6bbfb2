package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The strip below the map, shown while the player rides the vehicle.
 */
public final class StatusPanel {

    public boolean shown = false;

    public final void paint(Graphics gfx) {
        int top = 13 * GameScreen.tileHeight;
        gfx.setColor(0x303030);
        gfx.fillRect(0, top, Constants.SCREEN_W, Constants.SCREEN_H - top);
        gfx.setColor(0xffffff);
        gfx.drawString("STAGE " + GameScreen.stage, 4, top + 4, Graphics.TOP | Graphics.LEFT);
    }
}
