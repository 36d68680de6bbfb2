package unnamed;

public final class Flags {

    /**
     * The stage is won: set by the game loop once the view has reached the map's end, cleared by
     * Player's finishStage when it starts the next stage.
     */
    public static boolean stageWon = false;
}
