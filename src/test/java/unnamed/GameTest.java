package unnamed;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator's headless host and steps the game as its loop does. Keys go
 * in as MIDP key codes: -1 up, -2 down, -3 left, -4 right, letters and digits as characters.
 */
public abstract class GameTest {

    static GameScreen screen;

    // A new start of the game; the one before it, if any, is left as a player leaves it
    @BeforeClass
    public static void start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "unnamed.GameMidlet"});
        screen = GameScreen.session.screen;
        Thread loop = screen.loop;
        screen.loop = null;
        loop.join();
    }

    static void step(int count) {
        for (int i = 0; i < count; i++) {
            screen.step();
        }
    }

    // Loads the stage and steps until the player stands on its floor
    static void load(int stage) {
        screen.loadStage(stage);
        for (int i = 0; i < 100 && Player.playerMode != 2; i++) {
            screen.step();
        }
    }

    static void press(int keyCode) {
        screen.keyPressed(keyCode);
    }

    static void release() {
        screen.keyReleased(0);
    }
}
