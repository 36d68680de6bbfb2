/*
 * Checks stage 3's vehicle: riding, the status panel, the turret drawn under the player, wheel
 * frames while scrolling, and the turret firing single shots even after the weapon key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class VehicleTest extends GameTest {

    @Test
    public void inStageThreeThePlayerRidesTheVehicleAndFiresSingleShotsFromTheTurret() {
        load(3);
        assertTrue(screen.riding);
        step(120);
        Image image = Image.createImage(Constants.SCREEN_W, Constants.SCREEN_H);
        screen.player.render(image.getGraphics());
        assertTrue(screen.statusPanel.shown);
        int[] pixel = new int[1];
        // Samples a pixel 40 right and 31 below the player, inside the vehicle image.
        image.getRGB(pixel, 0, 1, Player.posX + 40, Player.posY + 31, 1, 1);
        assertEquals(0x5a6432, pixel[0] & 0xffffff);
        press(-4);
        step(4);
        assertEquals(-24, GameScreen.scrollX);
        // Four walking steps scroll the view 24 pixels and advance the wheel to frame 2.
        assertEquals(2, screen.player.wheelFrame);
        release();
        step(20);
        press(-1);
        step(1);
        assertEquals(2, Player.playerMode);
        press('(');
        press('5');
        int index = GameScreen.bulletIndex;
        for (int i = 0; i < 100 && GameScreen.bulletIndex == index; i++) {
            step(1);
        }
        // The weapon key leaves the attack mode at single shot, and the bullet leaves the turret
        // 15 pixels below the player's y.
        assertEquals(0, Player.attackMode);
        assertEquals(1, screen.sprites.size());
        assertEquals(Player.posY + 15, ((Bullet) screen.sprites.lastElement()).y);
    }
}
