/*
 * Checks firing on stage 1. The tests count the bullet-ring slots each volley takes, follow a
 * bullet until it leaves the view, and follow the weapon cycle from single to spread to big shot
 * and back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FireTest extends GameTest {

    // Steps until the next volley and returns how many slots of the ring it took
    static int volley() {
        // The ring index and shot timer are read first, so a volley is seen as the step in which
        // the timer changes; the loop stops after 100 steps if no volley comes.
        int index = GameScreen.bulletIndex;
        int shotTimer = screen.player.shotTimer;
        for (int i = 0; i < 100 && screen.player.shotTimer == shotTimer; i++) {
            step(1);
        }
        // Adding 10 before the modulo keeps a wrapped index positive: from 8 to 1 gives (1 - 8 +
        // 10) % 10 = 3 slots.
        return (GameScreen.bulletIndex - index + 10) % 10;
    }

    @Test
    public void fireSendsBulletsFromTheMuzzleThatVanishOffTheView() {
        load(1);
        press('5');
        assertEquals(1, volley());
        Bullet bullet = (Bullet) screen.sprites.lastElement();
        // The muzzle is 32 right of the player's x of 50, plus one 10-pixel forward move, because
        // the bullet moves in the same step that launched it.
        assertEquals(50 + 32 + 10, bullet.x);
        assertEquals(128 + 16 - 6, bullet.y);
        press('m');
        // From x 92, twenty moves of 10 pixels reach 292, past the 240-pixel screen width.
        step(20);
        assertTrue(screen.sprites.isEmpty());
        assertFalse(bullet.active);
    }

    @Test
    public void weaponsCycleSpreadAndBigShotThenFallBackToSingle() {
        load(1);
        press('(');
        press('5');
        assertEquals(1, volley());
        assertEquals(2, volley());
        assertEquals(3, volley());
        // MicroEmulator hands a second '(' on as a repeat
        screen.keyRepeated('(');
        // The big shot takes no new slot and reuses the one at bulletIndex.
        assertEquals(0, volley());
        Bullet bigShot = screen.bullets[GameScreen.bulletIndex];
        assertEquals(5, bigShot.type);
        assertEquals(92, bigShot.x);
        volley();
        // One volley apart is 12 steps, so the big shot has moved 12 × 10 pixels.
        assertEquals(92 + 12 * 10, bigShot.x);
        volley();
        assertEquals(92, bigShot.x);
        int volleys = 6;
        while (Player.attackMode == 2 && volleys < 200) {
            volley();
            volleys++;
        }
        // The big-shot weapon ends after 151 volleys, counting the 6 made before the loop.
        assertEquals(151, volleys);
    }
}
