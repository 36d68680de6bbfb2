/*
 * Checks the first start: the player falls into stage 1, blinks while falling, and keeps the intro
 * until tick 120.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void thePlayerFallsIntoStageOneLandsAndBlinksUntilTick120() {
        assertEquals(1, GameScreen.stage);
        assertEquals(5, Player.playerMode);
        boolean blinked = false;
        while (Player.playerMode == 5) {
            step(1);
            blinked |= Player.blinkVisible;
        }
        assertTrue(blinked);
        assertEquals(2, Player.playerMode);
        assertEquals(10 * 16 - 32, Player.posY);
        // Steps until tick 119, the last tick on which the intro is still active.
        step(119 - GameScreen.tick);
        assertTrue(Player.introActive);
        step(1);
        assertFalse(Player.introActive);
    }
}
