package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Starts the game, and is its session: it moves on to the next stage and keeps the stage being
 * played in a record store between runs.
 */
public final class GameMidlet extends MIDlet {

    private static final String SAVE = "save";

    public GameScreen screen;

    // Starts at the saved stage when there is one, else at stage 1
    protected void startApp() {
        if (screen != null) {
            return;
        }
        GameScreen.session = this;
        screen = new GameScreen();
        screen.setFullScreenMode(true);
        int stage = 1;
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE, false);
            stage = store.getRecord(1)[0];
            store.closeRecordStore();
        } catch (Exception e) {
        }
        screen.loadStage(stage);
        Display.getDisplay(this).setCurrent(screen);
        screen.loop = new Thread(screen);
        screen.loop.start();
    }

    protected void pauseApp() {
    }

    // Saves the stage being played as the store's one record
    protected void destroyApp(boolean unconditional) {
        screen.loop = null;
        clearSave();
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE, true);
            store.addRecord(new byte[] {(byte) GameScreen.stage}, 0, 1);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("exception in destroyApp = " + e);
        }
        Player.releaseImages();
    }

    // Starts the next stage: 1, 2, 3, 4, then 1 again
    public void restart() {
        screen.loadStage(GameScreen.stage % 4 + 1);
    }

    // Deletes the record store that holds the save
    public void clearSave() {
        try {
            RecordStore.deleteRecordStore(SAVE);
        } catch (Exception e) {
        }
    }
}
