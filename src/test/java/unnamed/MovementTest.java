/*
 * Checks the player's movement on stages 1, 2 and 4. The tests cover walking and its scroll,
 * diagonal walks, jumps, lying on a ledge and dropping from it, walls, and falls into water with
 * the respawn after them. Each test loads its stage and waits until the player stands, then reads
 * Player's static state and GameScreen's scroll.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class MovementTest extends GameTest {

    @Test
    public void walkingForwardScrollsTheViewAndStopsAfterTheLastStep() {
        load(1);
        press(-4);
        step(10);
        assertEquals(4, Player.playerMode);
        assertEquals(50, Player.posX);
        // The player stays at x 50 while the view scrolls, 6 pixels a step: 10 steps give -60.
        assertEquals(-60, GameScreen.scrollX);
        release();
        step(20);
        assertEquals(2, Player.playerMode);
        assertEquals(-60, GameScreen.scrollX);
        press('f');
        step(2);
        assertEquals(11, Player.playerMode);
        // Key 'f' moves the player himself, not the view: from x 50 to 38 in two steps.
        assertEquals(38, Player.posX);
    }

    @Test
    public void aDiagonalKeyWalksWithTheDiagonalStrip() {
        load(1);
        press('3');
        step(4);
        assertEquals(4, Player.playerMode);
        assertEquals(0, Player.pose);
        // Four steps at 6 pixels give -24; pose 0 is up-forward.
        assertEquals(-24, GameScreen.scrollX);
        Image image = Image.createImage(Constants.SCREEN_W, Constants.SCREEN_H);
        screen.player.render(image.getGraphics());
        int[] pixel = new int[1];
        // Reads a pixel just inside the player's top-left corner and compares it with a colour
        // from the diagonal strip.
        image.getRGB(pixel, 0, 1, Player.posX + 1, Player.posY + 1, 1, 1);
        assertEquals(0xf09628, pixel[0] & 0xffffff);
    }

    @Test
    public void aJumpRises100PixelsAimsDownInTheAirAndLands() {
        load(1);
        press(-1);
        release();
        assertEquals(1, Player.playerMode);
        step(10);
        // The floor is at y 128 (10 × 16 - 32), so after 10 steps the jump has risen 100 pixels.
        assertEquals(28, Player.posY);
        press(-2);
        assertEquals(6, Player.pose);
        for (int i = 0; i < 30 && Player.playerMode == 1; i++) {
            step(1);
        }
        assertEquals(2, Player.playerMode);
        assertEquals(128, Player.posY);
    }

    @Test
    public void lyingOnTheLedgeDownDropsToTheFloorBelow() {
        load(1);
        press('#');
        for (int i = 0; i < 40 && Player.playerMode == 6; i++) {
            step(1);
        }
        // The ledge's top row is 7 and the player is 32 tall, so he lies at 7 × 16 - 32 = 80.
        assertEquals(7 * 16 - 32, Player.posY);
        press(-2);
        assertEquals(7, Player.playerMode);
        press('g');
        assertEquals(2, Player.playerMode);
        press('b');
        press('b');
        // Two 'b' presses start the drop, which falls to row 10's floor at y 128.
        assertEquals(5, Player.playerMode);
        for (int i = 0; i < 40 && Player.playerMode == 5; i++) {
            step(1);
        }
        assertEquals(2, Player.playerMode);
        assertEquals(10 * 16 - 32, Player.posY);
    }

    @Test
    public void aimingUpStopsAWalk() {
        load(1);
        press(-4);
        step(2);
        press('t');
        assertEquals(2, Player.playerMode);
        assertEquals(4, Player.pose);
        // Aiming up clears the held-key flags, as keyReleased does.
        assertFalse(screen.forwardHeld);
    }

    @Test
    public void fallingIntoWaterLosesALifeAndTheRespawnComes70TicksLater() {
        load(4);
        press(-4);
        for (int i = 0; i < 200 && Player.playerMode != 10; i++) {
            step(1);
        }
        assertEquals(10, Player.playerMode);
        release();
        // endLevel sets tick to 0 and the respawn comes at tick 70, so mode 10 lasts exactly 70
        // steps.
        step(69);
        assertEquals(10, Player.playerMode);
        step(1);
        assertEquals(2, Player.playerMode);
        assertTrue(Player.introActive);
        // The respawn drops the player in from the top; the loop waits until he is standing below
        // y 0.
        for (int i = 0; i < 40 && (Player.playerMode != 2 || Player.posY == 0); i++) {
            step(1);
        }
        assertEquals(10 * 16 - 32, Player.posY);
    }

    @Test
    public void aWallStopsAWalk() {
        load(2);
        press(-4);
        // 200 steps bring the walk to the wall; ten more must not move the view.
        step(200);
        int scrollX = GameScreen.scrollX;
        step(10);
        assertEquals(scrollX, GameScreen.scrollX);
        // The world x is posX - scrollX. Adding 16 and dividing by 16 gives a column, and the wall
        // is expected at the column after it, column 12.
        assertEquals(12, (Player.posX - GameScreen.scrollX + 16) / 16 + 1);
    }

    @Test
    public void aSecondWalkPressDriftsTheFallUntilWater() {
        load(4);
        press(-4);
        release();
        press(-4);
        assertEquals(104, Player.subState);
        for (int i = 0; i < 100 && Player.playerMode != 5; i++) {
            step(1);
        }
        int scrollX = GameScreen.scrollX;
        step(1);
        // While drifting, the view scrolls 6 pixels a step, as in a walk.
        assertEquals(scrollX - 6, GameScreen.scrollX);
        step(3);
        assertEquals(2, Player.subState);
    }

    @Test
    public void inStageOneAStepOntoAWallInTheFloorJumps() {
        load(1);
        press(-4);
        for (int i = 0; i < 200 && Player.playerMode == 4; i++) {
            step(1);
        }
        step(1);
        // The step after the walk ends onto the wall tile in the floor puts the player in mode 6.
        assertEquals(6, Player.playerMode);
    }

    // Below the floor line there is nothing to land on: the straight jump from the wall tile
    // comes down on it again and the life is lost
    @Test
    public void aStraightJumpFromTheWallInTheFloorDoesNotLandInsideTheFloor() {
        load(1);
        press(-4);
        for (int i = 0; i < 200 && Player.playerMode == 4; i++) {
            step(1);
        }
        release();
        for (int i = 0; i < 40 && Player.playerMode != 2 && Player.playerMode != 10; i++) {
            step(1);
        }
        // The loop stops at standing or at mode 10, and the expected result is the lost life.
        assertEquals(10, Player.playerMode);
    }

    // A view scrolled down by two rows: the probes must still read the rows the player stands on
    @Test
    public void aViewScrolledDownKeepsDropsFallsAndDiagonalWalksOnTheWorldRows() {
        load(1);
        press('#');
        for (int i = 0; i < 40 && Player.playerMode == 6; i++) {
            step(1);
        }
        // No walk-off recorded, as in a new session: stage 1's rule would turn the drop into a jump
        screen.player.tileRow = 0;
        GameScreen.scrollY = -32;
        // The view and posY move up 32 together, so the player stays where he is in the world.
        Player.posY -= 32;
        press(-2);
        press(-2);
        for (int i = 0; i < 40 && Player.playerMode == 5; i++) {
            step(1);
        }
        // The drop lands on the same world row 10, which is 32 above the usual 128 here.
        assertEquals(10 * 16 - 32 - 32, Player.posY);
        press(-2);
        press(-2);
        assertEquals(2, Player.playerMode);
        press('3');
        step(4);
        assertEquals(4, Player.playerMode);
    }
}
