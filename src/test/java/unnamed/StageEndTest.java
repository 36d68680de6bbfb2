/*
 * Checks the end of a stage, a new start of the game, and the back scroll on stage 4. At the map's
 * end, a walk on leads to the next-stage screen, which freezes the game until a key is pressed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class StageEndTest extends GameTest {

    @Test
    public void walkingOnAtTheMapsEndShowsTheNextStageAndClearsTheSave() throws Exception {
        // An empty save store is made first, so that its deletion can be seen.
        RecordStore.openRecordStore("save", true).closeRecordStore();
        load(1);
        // This scroll meets the view half of step's win test: |scrollX| + 240 + 12 equals limitX.
        GameScreen.scrollX = -(screen.limitX - Constants.SCREEN_W - 12);
        press(-4);
        for (int i = 0; i < 100 && GameScreen.gameState == 102; i++) {
            step(1);
        }
        assertEquals(106, GameScreen.gameState);
        assertEquals(2, GameScreen.stage);
        assertFalse(Flags.stageWon);
        // No record stores remain, so the save was deleted.
        assertNull(RecordStore.listRecordStores());
        int tick = GameScreen.tick;
        step(5);
        // While state 106 is shown, step neither advances tick nor moves anything.
        assertEquals(tick, GameScreen.tick);
        press(-3);
        assertEquals(102, GameScreen.gameState);
        // The left key only returns to play, so the pose stays forward.
        assertEquals(5, Player.pose);
    }

    @Test
    public void aNewStartContinuesAtTheStageBeingPlayed() throws Exception {
        load(4);
        GameMidlet left = GameScreen.session;
        start();
        assertTrue(GameScreen.session != left);
        assertEquals(4, GameScreen.stage);
    }

    @Test
    public void inStageFourWalkingBackScrollsTheViewBack() {
        load(4);
        press(-4);
        step(20);
        int scrollX = GameScreen.scrollX;
        release();
        press(-3);
        step(2);
        // Walking back on stage 4 scrolls the view 6 pixels a step, the reverse of a walk forward.
        assertEquals(scrollX + 12, GameScreen.scrollX);
    }
}
