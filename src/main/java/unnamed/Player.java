/*
 * Runs the player character as a state machine held mostly in static fields. handleKey turns key
 * codes into mode, pose and the walk flags on screen. update advances the current mode once per
 * tick, and render draws the strip column that matches mode and pose. Movement reads tiles through
 * screen and either shifts posX/posY or scrolls the shared GameScreen.scrollX/scrollY, so screen
 * and world positions differ by the scroll offset. loadImages must run before render or update,
 * because every frame size and clip comes from the loaded images. While screen.firing is set,
 * update computes a muzzle offset and fireShot launches bullets through a ten-index screen.bullets
 * ring.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mode, pose, position and attack type are static, so they outlive any one Player instance and are
 * shared with everything that reads them; animation counters, the take-off height and the shot
 * counters are per instance.
 */
public final class Player {

    /**
     * Supplies the tile queries (isFloor, isBlocked, isWater), the level limits, the walk and fire
     * flags and the bullet pool that every movement and shooting step goes through.
     */
    public GameScreen screen;

    /**
     * Read only by the diagonal walks in updateWalking: at 1 they move and animate, at any other
     * value they hold spriteFrame at 2 and do not move.
     */
    private int canMove = 1;

    /*
     * Player mode:
     *   1, 6, 9 = jumping (straight, forward, backward)
     *   2       = standing
     *   4, 11   = walking forward / backward
     *   5       = falling
     *   7       = lying
     *   10      = waiting to respawn
     */
    public static int playerMode = 2;
    /**
     * Set to the old mode just before most mode changes in handleKey; the forward and back keys
     * compare it with the new mode to detect a second press while already walking that way.
     */
    public static int prevPlayerMode = 2;

    /*
     * Movement sub-state; 102 while a jump rises, 103 while it descends,
     * 104 while drifting sideways during a fall.
     */
    public static int subState = 0;
    /*
     * Direction/pose index:
     *   0 = up-forward
     *   1 = down-forward
     *   2 = down-back
     *   3 = up-back
     *   4 = straight up
     *   5 = forward
     *   6 = straight down
     *   7 = back
     */
    public static int pose = 5;
    /**
     * Facing restored when a fall or jump lands, and when lying down from straight up or down.
     * Every assignment in this class sets it to 5 or 7, so diagonal aims collapse to a plain
     * facing on landing.
     */
    public static int savedPose = 5;

    /**
     * Counts updates; update uses it to time the end of a walk and updateJumping uses it to pace
     * animFrame, and both restart it when the shown column changes.
     */
    public int frameCounter = 0;

    /**
     * Set again on respawn together with tick 0, so the player blinks until update clears it.
     */
    public static boolean introActive = true;
    /**
     * Flipped every fourth tick by update while introActive is set; render draws the player only
     * while it is true.
     */
    public static boolean blinkVisible = false;

    // World Y at which the current jump started
    public int takeoffY;
    /**
     * Column 0 to 3 of the jump strip; drawJumping shifts the strip left by animFrame frame
     * widths.
     */
    public int animFrame;

    // Tile coordinates
    public int tileRow = 0;
    /**
     * Tile where updateWalking last found no floor under the feet; in stage 1 update tests it with
     * isBlocked before it lets the fall continue.
     */
    public int tileCol = 0;
    /**
     * Counts bullets launched by single and spread shots since resetLevel; updateFirePoint uses it
     * to allow a faster rate for the first three.
     */
    public int shotCount;

    // Screen position
    public static int posX = 100;
    /**
     * Top edge of the sprite on screen; the landing and jump-height checks use the world height
     * posY + |scrollY|.
     */
    public static int posY;

    // Sprite frame index
    public int spriteFrame = 2;
    /**
     * Column 0 to 3 of the wheel strip drawn by drawVehicle; it steps with each walking step.
     */
    public int wheelFrame = 0;
    /**
     * Previous animation column. update compares it with spriteFrame while walking and with
     * animFrame while jumping, and restarts frameCounter whenever the column changes.
     */
    public int lastSpriteFrame;
    // Player sprite dimensions
    public static int frameWidth, frameHeight, frameCount = 3, jumpFrameWidth, jumpFrameHeight, upFrameWidth, upFrameHeight, bodyHeight, lyingWidth, lyingHeight;

    /**
     * Only keeps the screen; sprites are loaded separately by the static loadImages.
     */
    public Player(GameScreen screen) {
        this.screen = screen;
    }

    // Resets the player so that it falls in from the top of the screen
    public final void resetLevel() {
        posX = 50;
        posY = 0;
        // Clearing shotCount gives the next three shots the faster rate in updateFirePoint, and
        // clearing shotTimer restarts the special-weapon countdown in fireShot.
        shotCount = 0;
        this.shotTimer = 0;
        // Dropping firing and the held walk flags keeps movement and firing from carrying over
        // into the new level.
        screen.firing = false;
        screen.forwardHeld = false;
        screen.forwardUpHeld = false;
        screen.forwardDownHeld = false;
        screen.backHeld = false;
        pose = 5;
        savedPose = 5;
        // Mode 5 makes update call updateFalling, and subState 101 is not the 104 drift value, so
        // the player falls straight down without sideways movement.
        subState = 101;
        playerMode = 5;
    }

    // Loads the player sprites and derives the frame dimensions from them
    public static void loadImages() {
        try {
            // Each image is created only when its slot is empty, so repeated calls reuse what is
            // loaded and reload only the slots cleared by releaseImages.
            if (GameScreen.images[Constants.IMG_RAMBO_F] == null) {
                GameScreen.images[Constants.IMG_RAMBO_F] = Image.createImage("/rambo_f.png");
            }
            if (GameScreen.images[Constants.IMG_RAMBO_FUP] == null) {
                GameScreen.images[Constants.IMG_RAMBO_FUP] = Image.createImage("/rambo_fup.png");
            }
            if (GameScreen.images[Constants.IMG_RAMBO_FDOWN] == null) {
                GameScreen.images[Constants.IMG_RAMBO_FDOWN] = Image.createImage("/rambo_fdown.png");
            }
            if (GameScreen.images[Constants.IMG_RAMBO_UP] == null) {
                GameScreen.images[Constants.IMG_RAMBO_UP] = Image.createImage("/rambo_up.png");
            }
            if (GameScreen.images[Constants.IMG_RAMBO_JUMP] == null) {
                GameScreen.images[Constants.IMG_RAMBO_JUMP] = Image.createImage("/rambo_jump.png");
            }
            if (GameScreen.images[Constants.IMG_LYING] == null) {
                GameScreen.images[Constants.IMG_LYING] = Image.createImage("/lying.png");
            }
            if (GameScreen.images[Constants.IMG_LYING_BACK] == null) {
                GameScreen.images[Constants.IMG_LYING_BACK] = Image.createImage("/lying_back.png");
            }
            if (GameScreen.images[Constants.IMG_RAMBO_F_BACK] == null) {
                GameScreen.images[Constants.IMG_RAMBO_F_BACK] = Image.createImage("/rambo_f_back.png");
            }
            if (GameScreen.images[Constants.IMG_RAMBO_FDOWN_BACK] == null) {
                GameScreen.images[Constants.IMG_RAMBO_FDOWN_BACK] = Image.createImage("/rambo_fdown_back.png");
            }
            if (GameScreen.images[Constants.IMG_RAMBO_FUP_BACK] == null) {
                GameScreen.images[Constants.IMG_RAMBO_FUP_BACK] = Image.createImage("/rambo_fup_back.png");
            }

            // Sizes come from the strip layouts: the forward strip holds 3 frames, the jump strip
            // 4 and the up-forward strip 3, so a 96 px forward strip gives frameWidth 32. If any
            // createImage above throws, the catch skips the remaining loads and these assignments,
            // and the sizes keep their earlier values.
            frameCount = 3;
            frameWidth = GameScreen.images[Constants.IMG_RAMBO_F].getWidth() / frameCount;
            frameHeight = GameScreen.images[Constants.IMG_RAMBO_F].getHeight();
            jumpFrameWidth = GameScreen.images[Constants.IMG_RAMBO_JUMP].getWidth() / 4;
            jumpFrameHeight = GameScreen.images[Constants.IMG_RAMBO_JUMP].getHeight();
            upFrameWidth = GameScreen.images[Constants.IMG_RAMBO_FUP].getWidth() / 3;
            upFrameHeight = GameScreen.images[Constants.IMG_RAMBO_FUP].getHeight();
            // bodyHeight equals frameHeight; updateWalking adds it to posY to find the row under
            // the feet.
            bodyHeight = GameScreen.images[Constants.IMG_RAMBO_F].getHeight();
            lyingWidth = GameScreen.images[Constants.IMG_LYING].getWidth();
            lyingHeight = GameScreen.images[Constants.IMG_LYING].getHeight();
        } catch (Exception e) {
        }
    }

    // Releases the player sprites
    public static void releaseImages() {
        try {
            // Only clears the shared slots. The drawing and muzzle code read these slots directly,
            // so loadImages has to run again before they are used.
            GameScreen.images[Constants.IMG_RAMBO_F] = null;
            GameScreen.images[Constants.IMG_RAMBO_FUP] = null;
            GameScreen.images[Constants.IMG_RAMBO_FDOWN] = null;
            GameScreen.images[Constants.IMG_RAMBO_UP] = null;
            GameScreen.images[Constants.IMG_RAMBO_JUMP] = null;
            GameScreen.images[Constants.IMG_LYING] = null;
            GameScreen.images[Constants.IMG_LYING_BACK] = null;
            GameScreen.images[Constants.IMG_RAMBO_F_BACK] = null;
            GameScreen.images[Constants.IMG_RAMBO_FDOWN_BACK] = null;
            GameScreen.images[Constants.IMG_RAMBO_FUP_BACK] = null;
        } catch (Exception e) {
        }
    }

    public final void render(Graphics gfx) {
        try {
            // Riding with screen.ready pins the frame column to 1 before any drawing.
            if (screen.riding && screen.ready) {
                spriteFrame = 1;
            }
            // While the intro is active the player blinks
            if (introActive && blinkVisible || !introActive) {
                // Jump modes use the jump strip whatever the pose, mode 5 the fall frame and mode
                // 7 the lying image; every other mode goes to the default branch.
                switch (playerMode) {
                    case 1:
                    case 6:
                    case 9: {
                        drawJumping(gfx);
                        break;
                    }
                    case 5: {
                        drawFalling(gfx);
                        break;
                    }
                    case 7: {
                        drawLying(gfx);
                        break;
                    }
                    default: {
                        // While screen.riding, ground modes draw the vehicle instead of the walking
                        // sprite. Mode 10 also ends up here, and drawOnGround has no case for it,
                        // so the player is not drawn while waiting to respawn unless riding.
                        if (screen.riding) {
                            drawVehicle(gfx);
                            // The first vehicle draw marks screen.statusPanel as shown.
                            if (!screen.statusPanel.shown && screen.statusPanel != null) {
                                screen.statusPanel.shown = true;
                            }
                            break;
                        }
                        drawOnGround(gfx);
                        break;
                    }
                }
            }
            // Asks the VM for a garbage collection on every render call, even when nothing was
            // drawn.
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Always draws column 1 of the forward or back strip, chosen by pose and clipped to one frame,
     * so the falling sprite does not animate.
     */
    private static void drawFalling(Graphics gfx) {
        gfx.setClip(posX, posY, frameWidth, frameHeight);
        switch (pose) {
            case 2:
            case 3:
            case 7: {
                gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_F_BACK], posX - 1 * frameWidth, posY, Graphics.TOP | Graphics.LEFT);
                break;
            }
            default: {
                gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_F], posX - 1 * frameWidth, posY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * The lying images are single frames drawn whole; poses 0, 1 and 5 face forward and every
     * other pose uses the back image.
     */
    private static void drawLying(Graphics gfx) {
        gfx.setClip(posX, posY, lyingWidth, lyingHeight);
        switch (pose) {
            case 0:
            case 1:
            case 5: {
                gfx.drawImage(GameScreen.images[Constants.IMG_LYING], posX, posY, Graphics.TOP | Graphics.LEFT);
                break;
            }
            default: {
                gfx.drawImage(GameScreen.images[Constants.IMG_LYING_BACK], posX, posY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Example: animFrame 3 with jumpFrameWidth 24 draws the strip at posX - 72, so the clip shows
     * its last column.
     */
    private void drawJumping(Graphics gfx) {
        gfx.setClip(posX, posY, jumpFrameWidth, jumpFrameHeight);
        gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_JUMP], posX - animFrame * jumpFrameWidth, posY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Only modes 2, 4 and 11 draw here; any other mode that reaches this method, such as 10, draws
     * nothing.
     */
    private void drawOnGround(Graphics gfx) {
        switch (playerMode) {
            case 2: {
                switch (pose) {
                    case 4: {
                        // The straight-up image is anchored by its bottom at posY + frameHeight,
                        // so its feet line up with the forward sprite. The clip starts 20 px above
                        // posY to leave room for the taller image.
                        gfx.setClip(posX, posY - 20, GameScreen.images[Constants.IMG_RAMBO_UP].getWidth(), GameScreen.images[Constants.IMG_RAMBO_UP].getHeight() + 20);
                        gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_UP], posX, posY + frameHeight, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    }
                    case 7: {
                        gfx.setClip(posX, posY, frameWidth, frameHeight);
                        // The standing back pose draws the back strip at posX with no column
                        // offset, so it always shows column 0.
                        gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_F_BACK], posX, posY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    default: {
                        gfx.setClip(posX, posY, frameWidth, frameHeight);
                        // Each strip is drawn shifted left by column × frame width inside a
                        // one-frame clip, so only that column shows. Example: spriteFrame 2 and
                        // frameWidth 32 draw the image at posX - 64.
                        gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_F], posX - spriteFrame * frameWidth, posY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Drawing the standing player writes subState 101, so any 104 drift marker is gone
                // before the next fall starts.
                subState = 101;
                break;
            }
            case 4:
            case 11: {
                // Diagonal poses use the up-frame width and plain forward or back use the forward
                // frame width; poses 4 and 6 have no case, so a walking player in those poses is
                // not drawn.
                switch (pose) {
                    case 0: {
                        // Poses 0, 1 and 2 clip one pixel short of upFrameHeight; pose 3 uses the
                        // full height.
                        gfx.setClip(posX, posY, upFrameWidth, upFrameHeight - 1);
                        gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_FUP], posX - spriteFrame * upFrameWidth, posY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 1: {
                        gfx.setClip(posX, posY, upFrameWidth, upFrameHeight - 1);
                        gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_FDOWN], posX - spriteFrame * upFrameWidth, posY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 2: {
                        gfx.setClip(posX, posY, upFrameWidth, upFrameHeight - 1);
                        gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_FDOWN_BACK], posX - spriteFrame * upFrameWidth, posY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 3: {
                        gfx.setClip(posX, posY, upFrameWidth, upFrameHeight);
                        gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_FUP_BACK], posX - spriteFrame * upFrameWidth, posY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 5: {
                        gfx.setClip(posX, posY, frameWidth, frameHeight);
                        gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_F], posX - spriteFrame * frameWidth, posY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 7: {
                        gfx.setClip(posX, posY, frameWidth, frameHeight);
                        gfx.drawImage(GameScreen.images[Constants.IMG_RAMBO_F_BACK], posX - spriteFrame * frameWidth, posY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs once per tick. It advances frameCounter, handles the intro blink, runs the movement
     * step for the current mode and fires shots. Then it times out walks, paces the jump animation
     * or waits out the respawn delay in mode 10.
     */
    public final void update() {
        frameCounter++;
        try {
            try {
                // Whatever introActive holds, the intro ends as soon as tick reaches 120.
                if (introActive && GameScreen.tick >= 480 || GameScreen.tick >= 120) {
                    introActive = false;
                }
                // Toggling on every fourth tick shows the player for 4 ticks and hides it for 4.
                if (introActive && GameScreen.tick % 4 == 0) {
                    blinkVisible = !blinkVisible;
                }
                // Modes 7 and 10 have no movement step here; a lying player stays put, and mode 10
                // is handled at the end of update.
                if (playerMode == 1 || playerMode == 6 || playerMode == 9) {
                    updateJumping();
                } else if (playerMode == 4 || playerMode == 2 || playerMode == 11) {
                    updateWalking();
                } else if (playerMode == 5) {
                    // In stage 1, a fall whose recorded tile is blocked becomes a stand followed
                    // by handleKey(-1). When gameState is 102, that call starts a jump at once,
                    // choosing forward, backward or straight from the held walk flags.
                    if (GameScreen.stage == 1) {
                        if (screen.isBlocked(tileCol, tileRow)) {
                            playerMode = 2;
                            subState = 2;
                            spriteFrame = 2;
                            handleKey(-1);
                        } else {
                            updateFalling();
                        }
                    } else {
                        updateFalling();
                    }
                }
                // Shots are produced only while screen.firing is set. Keys 53/109 toggle it and
                // resetLevel clears it.
                if (screen.firing) {
                    updateFirePoint();
                }
            } catch (Exception exception) {
                System.out.println("***********Exception ffffffffffffbo=" + exception + "\n************");
            }
            // In walking modes frameCounter goes up twice per update (once at the top of update,
            // once here) and is zeroed whenever spriteFrame changes. It therefore runs 1, 3, 5 …
            // 39, and the walk drops back to standing 19 updates after the last step. While
            // backHeld is set, updateWalking zeroes it every update, so that walk never times
            // out.
            if (playerMode == 4 || playerMode == 11) {
                if (lastSpriteFrame != spriteFrame) {
                    frameCounter = 0;
                }
                lastSpriteFrame = spriteFrame;
                frameCounter++;
                frameCounter %= 40;
                // At 39 the walk ends in mode 2 with spriteFrame 2. Poses 5, 0 and 1 become 5,
                // poses 7, 3 and 2 become 7, and poses 4 and 6 are kept.
                if (frameCounter != 39) {
                    return;
                }
                spriteFrame = 2;
                playerMode = 2;
                if (pose == 5 || pose == 0 || pose == 1) {
                    pose = 5;
                    return;
                } else {
                    if (pose != 7 && pose != 3 && pose != 2) {
                        return;
                    }
                }
                pose = 7;
                return;
            } else {
                // In jump modes frameCounter restarts whenever animFrame changes and wraps at 9.
                // After each change it counts 1 to 4, so updateJumping moves to the next column
                // every fourth update.
                if (playerMode != 10) {
                    if (playerMode == 1 || playerMode == 6 || playerMode == 9) {
                        if (lastSpriteFrame != animFrame) {
                            frameCounter = 0;
                        }
                        lastSpriteFrame = animFrame;
                        frameCounter %= 9;
                    }
                    return;
                }
                // Mode 10 waits until tick reaches 70. It then respawns the player standing,
                // facing forward, with single shots and with the blinking intro restarted from
                // tick 0.
                if (GameScreen.tick >= 70) {
                    try {
                        playerMode = 2;
                        pose = 5;
                        savedPose = 5;
                        attackMode = 0;
                        GameScreen.tick = 0;
                        introActive = true;
                        // Respawn on the first floor tile to the right of the screen edge
                        int startCol = Math.abs(GameScreen.scrollX) / GameScreen.tileWidth + 1;
                        // Scans up to four columns, rows 1 to 12 in each; if none holds floor, the
                        // player stays standing where it was.
                        for (int i = 0; i < 4; i++) {
                            for (int row = 1; row < 13; row++) {
                                if (screen.isFloor(startCol, row)) {
                                    // Example: scrollX -100 and tileWidth 16 give startCol 7, and
                                    // a floor tile there sets posX to 7 × 16 - 100 = 12.
                                    posX = startCol * GameScreen.tileWidth - Math.abs(GameScreen.scrollX);
                                    // posY 0 puts the player at the top; if the tile under its
                                    // feet is not floor, the next updateWalking switches it to
                                    // mode 5 and it falls.
                                    posY = 0;
                                    return;
                                }
                            }
                            startCol++;
                        }
                    } catch (Exception e) {
                        System.out.println("***********ExdddddddddddddddRambo=" + e + "\n************");
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("***********ExceptiddddgfggggggggggggateRambo=" + e + "\n************");
        }
    }
    /**
     * Selects which of three spread patterns the next spread volley uses; fireShot advances it
     * after each one.
     */
    public int shotPhase = 0;
    /**
     * Counts volleys fired on even ticks; fireShot drops attackMode back to 0 once it passes 150.
     */
    public int shotTimer = 0;

    /**
     * Muzzle offset from the player's top-left in screen pixels, chosen by pose. There are three
     * layers, each overriding the last: the base table, the centred big shot for attackMode 2, and
     * the vehicle offsets while riding. A lying player only covers poses 5 and 7; other poses keep
     * 0,0.
     */
    private void updateFirePoint() {
        // The first three shots after resetLevel fire on any tick divisible by 4. After that a
        // tick must also be divisible by 6, so the rate drops to one volley every 12 ticks.
        // shotCount is only cleared by resetLevel.
        if (shotCount < 3 || GameScreen.tick % 6 == 0) {
            // Both offsets start at 0 on every call, so a pose with no case in the tables below
            // fires from the sprite's top-left corner.
            spawnY = 0;
            spawnX = 0;
            if (playerMode == 7) {
                switch (pose) {
                    case 5: {
                        spawnY = GameScreen.images[Constants.IMG_LYING].getHeight() / 2;
                        spawnX = GameScreen.images[Constants.IMG_LYING].getWidth();
                        break;
                    }
                    case 7: {
                        spawnY = GameScreen.images[Constants.IMG_LYING].getHeight() / 2;
                        spawnX = 0;
                    }
                }
            } else {
                switch (pose) {
                    case 0: {
                        // Up-diagonal poses fire 2 px below the top and down-diagonal poses at two
                        // thirds of the height; forward ones start one up-frame width in, which is
                        // the right edge of a frame, and backward ones start at x 0.
                        spawnY = 2;
                        spawnX = GameScreen.images[Constants.IMG_RAMBO_FUP].getWidth() / 3;
                        break;
                    }
                    case 1: {
                        spawnY = GameScreen.images[Constants.IMG_RAMBO_FUP].getHeight() * 2 / 3;
                        spawnX = GameScreen.images[Constants.IMG_RAMBO_FUP].getWidth() / 3;
                        break;
                    }
                    case 2: {
                        spawnY = GameScreen.images[Constants.IMG_RAMBO_FUP].getHeight() * 2 / 3;
                        spawnX = 0;
                        break;
                    }
                    case 3: {
                        spawnY = 2;
                        spawnX = 0;
                        break;
                    }
                    case 4: {
                        // Straight up fires 11 px above posY, halfway across the up image.
                        spawnY = -11;
                        spawnX = GameScreen.images[Constants.IMG_RAMBO_UP].getWidth() / 2;
                        break;
                    }
                    case 5: {
                        // Example: a 96 by 48 forward strip gives spawnY 48 / 2 - 6 = 18 and
                        // spawnX 96 / 3 = 32, the right edge of one frame.
                        spawnY = GameScreen.images[Constants.IMG_RAMBO_F].getHeight() / 2 - 6;
                        spawnX = GameScreen.images[Constants.IMG_RAMBO_F].getWidth() / 3;
                        break;
                    }
                    case 6: {
                        spawnY = GameScreen.images[Constants.IMG_RAMBO_JUMP].getHeight() / 2;
                        // The jump strip has 4 frames, so width / 8 is the middle of one frame;
                        // pose 6 is set only by the down key during a jump.
                        spawnX = GameScreen.images[Constants.IMG_RAMBO_JUMP].getWidth() / 8;
                        break;
                    }
                    case 7: {
                        spawnY = GameScreen.images[Constants.IMG_RAMBO_F].getHeight() / 2 - 6;
                        spawnX = 0;
                    }
                }
            }
            // Big shots move the muzzle by half the big-shot height so the larger bullet is
            // centred on the same line. Example for pose 5 with a 48 px frame and a 16 px shot: 24
            // - 6 - 8 = 10.
            if (attackMode == 2) {
                if (playerMode == 7) {
                    switch (pose) {
                        case 5: {
                            // If either image is missing, the lying offsets from the base table
                            // are kept.
                            if (GameScreen.images[Constants.IMG_LYING] == null || GameScreen.images[Constants.IMG_BIG_SHOT] == null) {
                                break;
                            }
                            spawnY = GameScreen.images[Constants.IMG_LYING].getHeight() / 2 - GameScreen.images[Constants.IMG_BIG_SHOT].getHeight() / 2;
                            spawnX = GameScreen.images[Constants.IMG_LYING].getWidth();
                            break;
                        }
                        case 7: {
                            if (GameScreen.images[Constants.IMG_LYING] == null || GameScreen.images[Constants.IMG_BIG_SHOT] == null) {
                                break;
                            }
                            spawnY = GameScreen.images[Constants.IMG_LYING].getHeight() / 2 - GameScreen.images[Constants.IMG_BIG_SHOT].getHeight() / 2;
                            spawnX = 0;
                        }
                    }
                } else {
                    switch (pose) {
                        case 0: {
                            spawnY = -5;
                            spawnX = GameScreen.images[Constants.IMG_RAMBO_FUP].getWidth() / 2 - GameScreen.images[Constants.IMG_BIG_SHOT].getHeight() - 5;
                            break;
                        }
                        case 1: {
                            spawnY = GameScreen.images[Constants.IMG_RAMBO_FUP].getHeight() - GameScreen.images[Constants.IMG_BIG_SHOT].getHeight() / 2;
                            spawnX = GameScreen.images[Constants.IMG_RAMBO_FUP].getWidth() / 2 - GameScreen.images[Constants.IMG_BIG_SHOT].getHeight() / 2;
                            break;
                        }
                        case 2: {
                            spawnY = GameScreen.images[Constants.IMG_RAMBO_FUP].getHeight() * 2 / 3;
                            spawnX = GameScreen.images[Constants.IMG_RAMBO_JUMP].getWidth() / 9 - GameScreen.images[Constants.IMG_BIG_SHOT].getHeight();
                            break;
                        }
                        case 3: {
                            spawnY = 1;
                            spawnX = GameScreen.images[Constants.IMG_RAMBO_UP].getWidth() / 5;
                            break;
                        }
                        case 4: {
                            spawnY = -5;
                            spawnX = 3 * GameScreen.images[Constants.IMG_RAMBO_UP].getWidth() / 6 + 2 - GameScreen.images[Constants.IMG_BIG_SHOT].getHeight() / 2;
                            break;
                        }
                        case 5: {
                            spawnY = GameScreen.images[Constants.IMG_RAMBO_F].getHeight() / 2 - 6 - GameScreen.images[Constants.IMG_BIG_SHOT].getHeight() / 2;
                            spawnX = GameScreen.images[Constants.IMG_RAMBO_F].getWidth() / 3;
                            break;
                        }
                        case 6: {
                            spawnY = GameScreen.images[Constants.IMG_RAMBO_JUMP].getHeight() / 2;
                            spawnX = GameScreen.images[Constants.IMG_BIG_SHOT].getHeight() / 2;
                            break;
                        }
                        case 7: {
                            spawnY = GameScreen.images[Constants.IMG_RAMBO_F].getHeight() / 2 - 6 - GameScreen.images[Constants.IMG_BIG_SHOT].getHeight() / 2;
                            spawnX = 0;
                        }
                    }
                }
            }
            // The vehicle only fires single shots, so attackMode is forced back to 0 while riding.
            if (screen.riding) {
                attackMode = 0;
                // While riding, this table replaces both earlier ones for every pose from 0 to 7.
                switch (pose) {
                    case 0: {
                        spawnY = -5;
                        spawnX = GameScreen.images[Constants.IMG_RAMBO_FUP].getWidth() / 2;
                        break;
                    }
                    case 1: {
                        spawnY = GameScreen.images[Constants.IMG_RAMBO_FUP].getHeight();
                        spawnX = GameScreen.images[Constants.IMG_RAMBO_FUP].getWidth() / 2;
                        break;
                    }
                    case 2: {
                        spawnY = GameScreen.images[Constants.IMG_RAMBO_FUP].getHeight() * 2 / 3;
                        spawnX = GameScreen.images[Constants.IMG_RAMBO_JUMP].getWidth() / 9;
                        break;
                    }
                    case 3: {
                        spawnY = 1;
                        spawnX = GameScreen.images[Constants.IMG_RAMBO_UP].getWidth() / 5;
                        break;
                    }
                    case 4: {
                        spawnY = -5;
                        spawnX = 3 * GameScreen.images[Constants.IMG_RAMBO_UP].getWidth() / 6 + 2;
                        break;
                    }
                    case 5: {
                        spawnY = GameScreen.images[Constants.IMG_RAMBO_F].getHeight() / 2 - 6;
                        spawnX = GameScreen.images[Constants.IMG_RAMBO_F].getWidth() / 3;
                        break;
                    }
                    case 6: {
                        spawnY = GameScreen.images[Constants.IMG_RAMBO_JUMP].getHeight() / 2;
                        spawnX = 0;
                        break;
                    }
                    case 7: {
                        spawnY = GameScreen.images[Constants.IMG_RAMBO_F].getHeight() / 2 - 6;
                        spawnX = 0;
                    }
                }
                // With the turret image loaded, poses 0, 1, 2, 4 and 5 get turret offsets. Pose 5
                // changes only spawnY, and poses 3, 6 and 7 keep the riding-table values.
                if (GameScreen.images[Constants.IMG_TURRET] != null) {
                    switch (pose) {
                        case 0: {
                            spawnY = -10;
                            spawnX = GameScreen.images[Constants.IMG_RAMBO_FUP].getWidth() / 2 - 10;
                            break;
                        }
                        case 1: {
                            spawnY = GameScreen.images[Constants.IMG_RAMBO_FUP].getHeight();
                            spawnX = GameScreen.images[Constants.IMG_RAMBO_FUP].getWidth() / 2;
                            break;
                        }
                        case 2: {
                            spawnY = GameScreen.images[Constants.IMG_RAMBO_FUP].getHeight() * 2 / 3;
                            spawnX = GameScreen.images[Constants.IMG_RAMBO_JUMP].getWidth() / 9;
                            break;
                        }
                        case 4: {
                            spawnY = -15;
                            spawnX = 3 * GameScreen.images[Constants.IMG_RAMBO_UP].getWidth() / 6 + 12;
                            break;
                        }
                        case 5: {
                            spawnY = 15;
                        }
                    }
                }
            }
            // One volley every 4th tick at most, further limited by the shotCount gate above.
            if (GameScreen.tick % 4 == 0) {
                fireShot();
            }
        }
    }

    /**
     * Moves a jump 10 px per update, up while subState is 102 and down otherwise. It then adds the
     * sideways part for the jump mode, advances animFrame, and checks for landing or for the end
     * of the rise.
     */
    private void updateJumping() {
        if (subState == 102) {
            if (posY < 50) {
                // Near the top of the screen the rise changes scrollY by 10 instead of moving the
                // player, as long as |scrollY| is above 10.
                if (Math.abs(GameScreen.scrollY) > 10) {
                    GameScreen.scrollY += 10;
                } else {
                    posY -= 10;
                }
            } else {
                posY -= 10;
            }
        } else if (posY > 200) {
            if (Math.abs(GameScreen.scrollY) + Constants.SCREEN_H < screen.limitY) {
                GameScreen.scrollY -= 10;
            } else {
                posY += 10;
            }
        } else {
            posY += 10;
        }
        // A forward jump covers 8 px per update: by scrolling while the level reaches more than 12
        // px past the right screen edge, then by moving the player up to half the screen. Beyond
        // that, finishStage is called.
        if (playerMode == 6) {
            if (Math.abs(GameScreen.scrollX) + Constants.SCREEN_W + 12 < screen.limitX) {
                GameScreen.scrollX -= 8;
            } else if (posX < Constants.SCREEN_W / 2 && !Flags.stageWon) {
                posX += 8;
            } else {
                finishStage();
            }
        } else if (playerMode == 9) {
            // A backward jump moves 8 px left per update while posX is above 4, only in stages 1
            // and 2; in other stages it goes straight up and down.
            switch (GameScreen.stage) {
                case 1: {
                    if (posX > 4) {
                        posX -= 8;
                    }
                    break;
                }
                case 2: {
                    if (posX > 4) {
                        posX -= 8;
                    }
                }
            }
        }
        if (frameCounter == 4) {
            animFrame++;
            animFrame %= 4;
        }
        if (subState == 103) {
            // Example: posY 100, jumpFrameHeight 40, scrollY 0 and tileHeight 16 give row (100 +
            // 20) / 16 + 1 = 8; posX 50, scrollX -30 and frameWidth 32 give column (50 + 30 + 16)
            // / 16 = 6.
            int startY = (posY + jumpFrameHeight / 2 + Math.abs(GameScreen.scrollY)) / GameScreen.tileHeight + 1;
            int startX = (posX - GameScreen.scrollX + frameWidth / 2) / GameScreen.tileWidth;
            if (startY < 13) {
                if (screen.isFloor(startX, startY)) {
                    playerMode = 2;
                    spriteFrame = 2;
                    if (savedPose == 4) {
                        pose = 5;
                    } else {
                        pose = savedPose;
                    }
                    // Snaps the feet onto the floor tile. Example: row 8, tileHeight 16,
                    // frameHeight 48 and no scroll give posY 128 - 48 = 80.
                    posY = startY * GameScreen.tileHeight - frameHeight - Math.abs(GameScreen.scrollY);
                }
            } else {
                // Row 13 or more means the jump came down past the last tile row checked, which
                // ends the level and restarts tick.
                screen.endLevel();
                GameScreen.tick = 0;
            }
        } else if (Math.abs(GameScreen.scrollY) + posY <= takeoffY - 100) {
            // The rise ends once the world Y (posY + |scrollY|) is 100 px above the take-off
            // height in takeoffY. With no scrolling and 10 px per update, that takes 10 updates.
            subState = 103;
        }
    }

    /**
     * Drift applies only with subState 104, set by pressing the same walk key twice. Forward drift
     * moves 6 px by scrolling, or by moving the player up to two thirds of the screen; back drift
     * moves 6 px left while posX is above 6.
     */
    private void updateFalling() {
        if (subState == 104 && (pose == 5 || pose == 0 || pose == 1)) {
            if (Math.abs(GameScreen.scrollX) + Constants.SCREEN_W + 12 < screen.limitX) {
                GameScreen.scrollX -= 6;
            } else if (posX < 2 * Constants.SCREEN_W / 3) {
                posX += 6;
            }
        } else if (subState == 104 && (pose == 7 || pose == 3 || pose == 2)) {
            if (posX > 6) {
                posX -= 6;
            }
        }
        // Below y 100, while more level lies underneath, the view scrolls 3 px and the player does
        // not move down. Below y 140 it scrolls 15 px more and the player moves up 15. Example:
        // posY 150 gives scrollY - 18 and posY 135.
        if (posY > 100) {
            if (Math.abs(GameScreen.scrollY) + Constants.SCREEN_H < screen.limitY) {
                GameScreen.scrollY -= 3;
                if (posY > 140) {
                    GameScreen.scrollY -= 15;
                    posY -= 15;
                }
            } else {
                posY += 12;
            }
        } else {
            posY += 12;
        }
        // The probe uses half the standing frame height and ends the level from row 11, earlier
        // than the row 13 used while walking or jumping.
        int startY = (posY + frameHeight / 2 + Math.abs(GameScreen.scrollY)) / GameScreen.tileHeight + 1;
        int startX = (posX - GameScreen.scrollX + frameWidth / 2) / GameScreen.tileWidth;
        if (startY >= 11) {
            screen.endLevel();
            return;
        }
        // Water neither stops the fall nor ends the level; it only clears the 104 drift, so the
        // rest of the drop is straight.
        if (screen.isWater(startX, startY)) {
            if (subState == 104) {
                subState = 2;
            }
        } else if (screen.isFloor(startX, startY)) {
            playerMode = 2;
            subState = 2;
            spriteFrame = 2;
            // Landing restores savedPose and snaps the feet with the same formula as a jump
            // landing.
            pose = savedPose;
            posY = startY * GameScreen.tileHeight - frameHeight - Math.abs(GameScreen.scrollY);
        }
    }

    /**
     * Key codes come in pairs that act alike; nothing happens in mode 10, or when gameState is not
     * 102.
     */
    public final void handleKey(int keyCode) {
        if (playerMode == 10) {
            return;
        }
        if (GameScreen.gameState != 102) {
            return;
        }
        switch (keyCode) {
            case -4:
            case 104: {
                pose = 5;
                savedPose = 5;
                // In the air (modes 1, 5, 6, 9) the key only turns the player forward, which
                // changes where shots go; on the ground it starts or repeats a forward walk.
                if (playerMode != 1 && playerMode != 5 && playerMode != 6 && playerMode != 9) {
                    if (playerMode == 7) {
                        // Standing up moves posY up by the height difference to keep the feet on
                        // the same line. Example: frameHeight 48 and lyingHeight 20 move the
                        // player up 28 px.
                        posY -= frameHeight - lyingHeight;
                        prevPlayerMode = playerMode;
                        playerMode = 2;
                        return;
                    }
                    // forwardHeld is the flag updateWalking uses for forward movement. Pressing again
                    // while already in mode 4 sets subState 104, the sideways drift used when
                    // falling.
                    screen.forwardHeld = true;
                    screen.backHeld = false;
                    frameCounter = 0;
                    prevPlayerMode = playerMode;
                    playerMode = 4;
                    if (prevPlayerMode == 4) {
                        subState = 104;
                        return;
                    }
                }
                break;
            }
            case -3:
            case 102: {
                // The back key turns the player even when lying, before standing it up.
                pose = 7;
                savedPose = 7;
                if (playerMode == 7) {
                    posY -= frameHeight - lyingHeight;
                    prevPlayerMode = playerMode;
                    playerMode = 2;
                    return;
                }
                if (playerMode != 1 && playerMode != 5 && playerMode != 6 && playerMode != 9) {
                    screen.backHeld = true;
                    screen.forwardHeld = false;
                    frameCounter = 0;
                    prevPlayerMode = playerMode;
                    playerMode = 11;
                    if (prevPlayerMode == 11) {
                        subState = 104;
                        return;
                    }
                }
                break;
            }
            case -2:
            case 98: {
                if (screen.riding) {
                    break;
                }
                if (playerMode == 7) {
                    // Drop through the floor to the next solid tile below, if any
                    int startY = (posY + lyingHeight / 2 + Math.abs(GameScreen.scrollY)) / GameScreen.tileHeight + 1;
                    int startX = (posX - GameScreen.scrollX + frameWidth / 2) / GameScreen.tileWidth;
                    switch (GameScreen.stage) {
                        case 1: {
                            for (int i = startY + 1; i < screen.tiles.length; i++) {
                                try {
                                    if (!screen.isFloor(startX, i) || screen.tiles[i - 1][startX] == GameScreen.WALL || screen.tiles[i - 2][startX] == GameScreen.WALL || screen.tiles[i - 2][startX] == GameScreen.WALL_IN_FLOOR || screen.tiles[i - 1][startX] == GameScreen.WALL_IN_FLOOR) {
                                        continue;
                                    }
                                    posY += GameScreen.tileHeight;
                                    prevPlayerMode = playerMode;
                                    playerMode = 5;
                                    subState = 101;
                                    posY -= frameHeight - lyingHeight;
                                    return;
                                } catch (Exception exception) {
                                    System.out.println("exception in KeyPressed KEY_JUMP = " + exception);
                                }
                            }
                            break;
                        }
                        case 2: {
                            for (int i = startY + 1; i < screen.tiles.length; i++) {
                                try {
                                    if (!screen.isFloor(startX, i) || screen.tiles[i - 1][startX] == GameScreen.WALL || screen.tiles[i - 2][startX] == GameScreen.WALL) {
                                        continue;
                                    }
                                    posY += GameScreen.tileHeight;
                                    prevPlayerMode = playerMode;
                                    playerMode = 5;
                                    subState = 101;
                                    posY -= frameHeight - lyingHeight;
                                    return;
                                } catch (Exception exception) {
                                    System.out.println("exception in KeyPressed KEY_JUMP = " + exception);
                                }
                            }
                            break;
                        }
                        case 3: {
                            for (int i = startY + 1; i < screen.tiles.length; i++) {
                                try {
                                    if (!screen.isFloor(startX, i) || screen.tiles[i - 1][startX] == GameScreen.WALL || screen.tiles[i - 2][startX] == GameScreen.WALL) {
                                        continue;
                                    }
                                    posY += GameScreen.tileHeight;
                                    prevPlayerMode = playerMode;
                                    playerMode = 5;
                                    subState = 101;
                                    posY -= frameHeight - lyingHeight;
                                    return;
                                } catch (Exception exception) {
                                    System.out.println("exception in KeyPressed KEY_JUMP = " + exception);
                                }
                            }
                        }
                    }
                    // When no row qualifies, or the stage has no case, the player just stands up.
                    posY -= frameHeight - lyingHeight;
                    prevPlayerMode = playerMode;
                    playerMode = 2;
                    return;
                }
                if (screen.riding) {
                    break;
                }
                // Lying down from standing or walking turns diagonal poses into the plain facing
                // on their side and straight up or down into savedPose. posY drops by the height
                // difference so the feet stay put.
                if (playerMode == 2 || playerMode == 4) {
                    frameCounter = 0;
                    prevPlayerMode = playerMode;
                    if (pose == 3 || pose == 2) {
                        pose = 7;
                    } else if (pose == 0 || pose == 1) {
                        pose = 5;
                    } else if (pose == 4 || pose == 6) {
                        pose = savedPose;
                    }
                    playerMode = 7;
                    posY += frameHeight - lyingHeight;
                    return;
                }
                if (playerMode != 1 && playerMode != 6 && playerMode != 9) {
                    break;
                }
                // During a jump the down key aims straight down; in modes 5 and 11 it does
                // nothing.
                pose = 6;
                break;
            }
            // The jump type follows the held walk flags: forwardHeld, forwardUpHeld or
            // forwardDownHeld give a forward jump (6); backHeld, backDownHeld or backUpHeld give a
            // backward jump (9); otherwise a straight jump (1). takeoffY stores the world Y at
            // take-off.
            case -1:
            case 103: {
                if (!screen.riding) {
                    if (playerMode == 7) {
                        posY -= frameHeight - lyingHeight;
                        prevPlayerMode = playerMode;
                        playerMode = 2;
                        return;
                    }
                    if (playerMode == 1 || playerMode == 5 || playerMode == 6 || playerMode == 9) {
                        break;
                    }
                    if (!screen.forwardHeld && !screen.forwardUpHeld && !screen.forwardDownHeld) {
                        if (screen.backHeld || screen.backDownHeld || screen.backUpHeld) {
                            savedPose = 7;
                            takeoffY = posY + Math.abs(GameScreen.scrollY);
                            prevPlayerMode = playerMode;
                            playerMode = 9;
                            subState = 102;
                            break;
                        }
                        takeoffY = posY + Math.abs(GameScreen.scrollY);
                        prevPlayerMode = playerMode;
                        playerMode = 1;
                        subState = 102;
                        break;
                    }
                    takeoffY = posY + Math.abs(GameScreen.scrollY);
                    prevPlayerMode = playerMode;
                    playerMode = 6;
                    subState = 102;
                    savedPose = 5;
                    break;
                }
                break;
            }
            case 22:
            case 116: {
                // The up key aims straight up, and from a walk it also returns to mode 2; a lying
                // player only stands up.
                if (playerMode == 2 || playerMode == 1 || playerMode == 5 || playerMode == 6 || playerMode == 9) {
                    screen.reset();
                    pose = 4;
                    return;
                }
                if (playerMode == 7) {
                    posY -= frameHeight - lyingHeight;
                    prevPlayerMode = playerMode;
                    playerMode = 2;
                    return;
                }
                if (playerMode != 4 && playerMode != 11) {
                    break;
                }
                prevPlayerMode = 2;
                screen.reset();
                playerMode = 2;
                pose = 4;
                break;
            }
            case 35:
            // Starts a forward jump whatever walk flags are held; it is refused only while riding
            // or already in the air.
            case 106: {
                try {
                    if (!screen.riding && playerMode != 1 && playerMode != 5 && playerMode != 6 && playerMode != 9) {
                        pose = 5;
                        takeoffY = posY + Math.abs(GameScreen.scrollY);
                        prevPlayerMode = playerMode;
                        playerMode = 6;
                        subState = 102;
                        savedPose = 5;
                    }
                    break;
                } catch (Exception e) {
                    break;
                }
            }
            case 40: {
                // Cycles 0, 1, 2 and back to 0 without touching shotTimer, so the special weapon's
                // remaining time carries over.
                attackMode++;
                attackMode %= 3;
                break;
            }
            case 42:
            case 117: {
                try {
                    // A backward jump is refused while riding, in the air, or while any forward
                    // walk flag is held.
                    if (screen.riding || playerMode == 1 || playerMode == 5 || playerMode == 6 || playerMode == 9 || screen.forwardHeld || screen.forwardUpHeld || screen.forwardDownHeld) {
                        break;
                    }
                    pose = 7;
                    savedPose = 7;
                    takeoffY = posY + Math.abs(GameScreen.scrollY);
                    prevPlayerMode = playerMode;
                    playerMode = 9;
                    subState = 102;
                    break;
                } catch (Exception e) {
                    break;
                }
            }
            // Back-up diagonal walk, driven by backUpHeld. The player steps back 4 px at once
            // when posX is 6 or more.
            case 49:
            case 114: {
                if (playerMode == 7) {
                    break;
                }
                pose = 3;
                savedPose = 7;
                if (playerMode == 1 || playerMode == 5 || playerMode == 6 || playerMode == 9 || playerMode == 10) {
                    break;
                }
                screen.backUpHeld = true;
                if (posX >= 6) {
                    posX -= 4;
                }
                prevPlayerMode = playerMode;
                playerMode = 11;
                subState = 105;
                pose = 3;
                break;
            }
            // Forward-up diagonal walk, driven by forwardUpHeld.
            case 51:
            case 121: {
                if (playerMode == 7) {
                    posY -= frameHeight - lyingHeight;
                    prevPlayerMode = playerMode;
                    playerMode = 2;
                    return;
                }
                pose = 0;
                savedPose = 5;
                // In the air the key only changes the aim to up-forward; the walk starts only from
                // modes 2 and 4.
                if (playerMode != 4 && playerMode != 2) {
                    break;
                }
                screen.forwardUpHeld = true;
                prevPlayerMode = playerMode;
                playerMode = 4;
                subState = 105;
                break;
            }
            case 53:
            case 109: {
                // Each press flips firing, so the fire key works as an on/off switch.
                screen.firing = !screen.firing;
                break;
            }
            // Back-down diagonal walk, driven by backDownHeld.
            case 55:
            case 118: {
                if (!screen.riding) {
                    if (playerMode == 7) {
                        break;
                    }
                    pose = 2;
                    savedPose = 7;
                    if (playerMode == 1 || playerMode == 5 || playerMode == 6 || playerMode == 9 || playerMode == 10) {
                        break;
                    }
                    screen.backDownHeld = true;
                    prevPlayerMode = playerMode;
                    playerMode = 11;
                    subState = 106;
                    pose = 2;
                    break;
                }
                break;
            }
            // Forward-down diagonal walk, driven by forwardDownHeld.
            case 57:
            case 110: {
                if (!screen.riding) {
                    if (playerMode == 7) {
                        posY -= frameHeight - lyingHeight;
                        prevPlayerMode = playerMode;
                        playerMode = 2;
                        return;
                    }
                    // The flag is set before the mode check, so it is held even when the key
                    // arrives mid-air; a later jump key then picks a forward jump.
                    screen.forwardDownHeld = true;
                    pose = 1;
                    savedPose = 5;
                    if (playerMode != 4 && playerMode != 2) {
                        break;
                    }
                    prevPlayerMode = playerMode;
                    playerMode = 4;
                    subState = 106;
                }
                break;
            }
        }
    }

    /**
     * Finds the row under the feet and the column under the frame centre. It moves by the first
     * held flag in the order forward, forward diagonals, back diagonals, back, and then checks the
     * floor under the feet. Each step is blocked by the tile one row up in the next column.
     */
    private void updateWalking() {
        int startY = (posY + Math.abs(GameScreen.scrollY) + bodyHeight) / GameScreen.tileHeight;
        // Example: posY 80, bodyHeight 48, scrollY 0 and tileHeight 16 give row 128 / 16 = 8, the
        // same floor row that a landing on row 8 snaps onto.
        int startX = (posX - GameScreen.scrollX + frameWidth / 2) / GameScreen.tileWidth;
        if (screen.forwardHeld) {
            startY = (posY + bodyHeight + Math.abs(GameScreen.scrollY)) / GameScreen.tileHeight;
            startX = (posX - GameScreen.scrollX + frameWidth / 2) / GameScreen.tileWidth;
            if (GameScreen.tick % 2 == 0) {
                // Forward walking moves 12 px on even ticks. The player moves itself until x 50,
                // then the view scrolls while the level reaches more than 12 px past the right
                // screen edge. After that the player moves up to 2/3 of the screen (half in stage
                // 3), and beyond that finishStage is called.
                if (posX < 50 && !screen.isBlocked(startX + 1, startY - 1)) {
                    posX += 12;
                    spriteFrame++;
                    // spriteFrame wraps at frameCount, so the forward strip cycles through columns
                    // 0, 1 and 2.
                    spriteFrame %= frameCount;
                    wheelFrame++;
                    wheelFrame %= 4;
                } else if (!screen.isBlocked(startX + 1, startY - 1) && Math.abs(GameScreen.scrollX) + Constants.SCREEN_W + 12 < screen.limitX) {
                    GameScreen.scrollX -= 12;
                    spriteFrame++;
                    spriteFrame %= frameCount;
                    wheelFrame++;
                    wheelFrame %= 4;
                } else if (posX < 2 * Constants.SCREEN_W / 3 && !screen.isBlocked(startX + 1, startY - 1) && !Flags.stageWon) {
                    if (GameScreen.stage == 3) {
                        if (posX < Constants.SCREEN_W / 2) {
                            posX += 12;
                            spriteFrame++;
                            spriteFrame %= frameCount;
                            wheelFrame++;
                            wheelFrame %= 4;
                        }
                    } else {
                        posX += 12;
                        spriteFrame++;
                        spriteFrame %= frameCount;
                        wheelFrame++;
                        wheelFrame %= 4;
                    }
                } else {
                    finishStage();
                    return;
                }
            }
        } else if (screen.forwardUpHeld || screen.forwardDownHeld) {
            startY = (posY + upFrameHeight + Math.abs(GameScreen.scrollY)) / GameScreen.tileHeight;
            startX = (posX - GameScreen.scrollX + frameWidth / 2) / GameScreen.tileWidth;
            if (GameScreen.tick % 2 == 0) {
                // While canMove is 1, the frame advances on every even tick even when a wall
                // blocks the step, so the player walks in place.
                if (canMove == 1) {
                    if (posX < 50 && !screen.isBlocked(startX + 1, startY - 1)) {
                        posX += 12;
                    } else if (!screen.isBlocked(startX + 1, startY - 1)) {
                        if (Math.abs(GameScreen.scrollX) + Constants.SCREEN_W + 12 < screen.limitX) {
                            GameScreen.scrollX -= 12;
                        } else if (posX < 2 * Constants.SCREEN_W / 3 && (GameScreen.stage != 3 || posX < Constants.SCREEN_W / 2)) {
                            posX += 12;
                        }
                    }
                    spriteFrame++;
                    spriteFrame %= frameCount;
                    wheelFrame++;
                    wheelFrame %= 4;
                } else {
                    spriteFrame = 2;
                }
            }
        } else if (screen.backDownHeld || screen.backUpHeld) {
            startY = (posY + upFrameHeight + Math.abs(GameScreen.scrollY)) / GameScreen.tileHeight;
            startX = (posX - GameScreen.scrollX + frameWidth / 2) / GameScreen.tileWidth;
            // Back diagonals move 12 px left on even ticks while posX is above 4 and the tile
            // beside the body is free, in stages 1 to 3; any other stage leaves the player still.
            if (canMove == 1) {
                if (GameScreen.tick % 2 == 0) {
                    switch (GameScreen.stage) {
                        case 1:
                        case 2:
                        case 3: {
                            if (posX > 4 && !screen.isBlocked(startX - 1, startY - 1)) {
                                posX -= 12;
                                spriteFrame++;
                                spriteFrame %= frameCount;
                                wheelFrame++;
                                wheelFrame %= 4;
                            }
                        }
                    }
                }
            } else {
                spriteFrame = 2;
            }
        } else if (screen.backHeld) {
            startY = (posY + bodyHeight + Math.abs(GameScreen.scrollY)) / GameScreen.tileHeight;
            startX = (posX - GameScreen.scrollX + frameWidth / 2) / GameScreen.tileWidth;
            if (GameScreen.tick % 2 == 0) {
                // Stages 1 to 3 move the player left. Any other stage scrolls back toward the
                // start while |scrollX| exceeds posX, and then moves the player.
                if (GameScreen.stage == 1 || GameScreen.stage == 3 || GameScreen.stage == 2) {
                    if (posX > 4 && !screen.isBlocked(startX - 1, startY - 1)) {
                        posX -= 12;
                    }
                    spriteFrame++;
                    spriteFrame %= frameCount;
                    wheelFrame++;
                    wheelFrame %= 4;
                } else {
                    if (Math.abs(GameScreen.scrollX) - posX > 0 && !screen.isBlocked(startX - 1, startY - 1)) {
                        GameScreen.scrollX += 12;
                    } else if (posX > 4 && !screen.isBlocked(startX - 1, startY - 1)) {
                        posX -= 12;
                    }
                    spriteFrame++;
                    spriteFrame %= frameCount;
                    wheelFrame++;
                    wheelFrame %= 4;
                }
            }
            frameCounter = 0;
        } else {
            spriteFrame = 2;
        }
        // Row 13 or more under the feet ends the level and restarts tick.
        if (screen.tiles != null && startY >= 13) {
            GameScreen.tick = 0;
            screen.endLevel();
            return;
        }
        // No floor under the feet records the tile for update and switches to mode 5, so the fall
        // starts on the next tick.
        if (!screen.isFloor(startX, startY)) {
            tileCol = startX;
            tileRow = startY;
            playerMode = 5;
        }
    }

    /**
     * Does nothing unless Flags.stageWon is set. Otherwise it sets gameState 106, restarts the
     * session, clears its save and clears the flag, so it acts once.
     */
    private void finishStage() {
        if (Flags.stageWon) {
            try {
                GameScreen.gameState = 106;
                // gameState is set before the calls, so if restart or clearSave throws, the catch
                // leaves gameState 106 with stageWon still set, and a later call tries again.
                GameScreen.session.restart();
                GameScreen.session.clearSave();
                Flags.stageWon = false;
                GameScreen.gameState = 106;
            } catch (Exception e) {
            }
        }
    }
    /**
     * Muzzle offset from posX/posY, written by updateFirePoint and read by fireShot and
     * spawnBullet to place each launch.
     */
    public int spawnX = 0;
    public int spawnY = 0;

    /**
     * Launches the volley for attackMode at the world point posX - scrollX + spawnX, posY -
     * scrollY + spawnY. Example: posX 60, spawnX 32 and scrollX -200 give world x 292.
     */
    private void fireShot() {
        switch (attackMode) {
            case 0: {
                // Single shot: bullet type 1 goes in the current ring slot and the index moves on,
                // so the eleventh bullet launched reuses the first slot.
                screen.bullets[GameScreen.bulletIndex].launch(1, -GameScreen.scrollX + posX + spawnX, -GameScreen.scrollY + posY + spawnY, pose);
                screen.sprites.addElement(screen.bullets[GameScreen.bulletIndex]);
                GameScreen.bulletIndex++;
                GameScreen.bulletIndex %= 10;
                shotCount++;
                break;
            }
            case 1: {
                // Spread shot: the number of bullets cycles through 1, 2 and 3
                switch (pose) {
                    // Every phase 0 launches one bullet from the muzzle itself; each spawnBullet
                    // call shifts the launch point from the muzzle and gives that bullet its own
                    // velocity.
                    case 0: {
                        switch (shotPhase) {
                            case 0: {
                                spawnBullet(0, 0, 124, 9);
                                break;
                            }
                            case 1: {
                                spawnBullet(10, -20, 124, 9);
                                spawnBullet(20, 5, 124, 9);
                                break;
                            }
                            case 2: {
                                spawnBullet(35, 10, 124, 9);
                                spawnBullet(15, -30, 124, 9);
                                spawnBullet(10, 0, 124, 9);
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (shotPhase) {
                            case 0: {
                                spawnBullet(0, 0, 12, 9);
                                break;
                            }
                            case 1: {
                                spawnBullet(10, 20, 12, 9);
                                spawnBullet(20, 5, 12, 9);
                                break;
                            }
                            case 2: {
                                spawnBullet(35, 10, 12, 9);
                                spawnBullet(15, 30, 12, 9);
                                spawnBullet(10, 0, 12, 9);
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (shotPhase) {
                            case 0: {
                                spawnBullet(0, 0, -12, 9);
                                break;
                            }
                            case 1: {
                                spawnBullet(-10, 5, -12, 9);
                                spawnBullet(5, 10, -12, 9);
                                break;
                            }
                            case 2: {
                                spawnBullet(-20, 3, -12, 9);
                                spawnBullet(-15, 20, -12, 9);
                                spawnBullet(0, 0, -12, 9);
                            }
                        }
                        break;
                    }
                    case 3: {
                        switch (shotPhase) {
                            case 0: {
                                spawnBullet(0, 0, -12, -9);
                                break;
                            }
                            case 1: {
                                spawnBullet(-10, -20, -12, -9);
                                spawnBullet(-25, 3, -12, -9);
                                break;
                            }
                            case 2: {
                                spawnBullet(-40, 5, -12, -9);
                                spawnBullet(-10, -10, -12, -9);
                            }
                        }
                        break;
                    }
                    case 4: {
                        switch (shotPhase) {
                            case 0: {
                                spawnBullet(0, 0, 0, -10);
                                break;
                            }
                            case 1: {
                                spawnBullet(10, -10, 4, -10);
                                spawnBullet(-10, -10, -4, -10);
                                break;
                            }
                            case 2: {
                                spawnBullet(20, -20, 4, -10);
                                spawnBullet(-20, -20, 0, -10);
                                spawnBullet(0, 0, -4, -10);
                            }
                        }
                        break;
                    }
                    case 5: {
                        switch (shotPhase) {
                            case 0: {
                                // Forward spread: phase 1 adds two bullets 10 px ahead, 10 px
                                // above and below, with vertical velocity 4 and -4; phase 2 moves
                                // them out to 20 px and adds one bullet at the muzzle.
                                spawnBullet(0, 0, 10, 0);
                                break;
                            }
                            case 1: {
                                spawnBullet(10, 10, 10, 4);
                                spawnBullet(10, -10, 10, -4);
                                break;
                            }
                            case 2: {
                                spawnBullet(20, 20, 10, 4);
                                spawnBullet(20, -20, 10, -4);
                                spawnBullet(0, 0, 10, 0);
                            }
                        }
                        break;
                    }
                    case 6: {
                        switch (shotPhase) {
                            case 0: {
                                spawnBullet(0, 0, 0, 10);
                                break;
                            }
                            case 1: {
                                spawnBullet(10, 10, 4, 10);
                                spawnBullet(-10, 10, -4, 10);
                                break;
                            }
                            case 2: {
                                spawnBullet(20, 20, 4, 10);
                                spawnBullet(-20, 20, -4, 10);
                                spawnBullet(0, 0, 0, 10);
                            }
                        }
                        break;
                    }
                    case 7: {
                        switch (shotPhase) {
                            case 0: {
                                spawnBullet(0, 0, -10, 0);
                                break;
                            }
                            case 1: {
                                spawnBullet(-10, 10, -10, 4);
                                spawnBullet(-10, -10, -10, -4);
                                break;
                            }
                            case 2: {
                                spawnBullet(-20, 20, -10, 4);
                                spawnBullet(-20, -20, -10, -4);
                                spawnBullet(0, 0, -10, 0);
                            }
                        }
                    }
                }
                // The phase advances once per spread volley, whatever the pose.
                shotPhase++;
                shotPhase %= 3;
                break;
            }
            // The big shot uses type 5 and launches only when the current slot is inactive. It
            // does not advance bulletIndex or shotCount, so while attackMode stays 2 a new big
            // shot waits until that bullet is no longer active.
            case 2: {
                if (!screen.bullets[GameScreen.bulletIndex].active) {
                    screen.bullets[GameScreen.bulletIndex].launch(5, -GameScreen.scrollX + posX + spawnX, -GameScreen.scrollY + posY + spawnY, pose);
                    screen.sprites.addElement(screen.bullets[GameScreen.bulletIndex]);
                }
            }
        }
        // Volleys happen only on ticks divisible by 4, so every volley counts. At the slow rate of
        // one volley per 12 ticks, a special weapon lasts about 151 × 12 = 1812 ticks of firing.
        if (GameScreen.tick % 2 == 0) {
            shotTimer++;
        }
        // Special weapons run out after a while and fall back to the normal shot
        attackMode = ((shotTimer > 150) ? 0 : attackMode);
        shotTimer = ((shotTimer > 150) ? 0 : shotTimer);
    }
    /**
     * Launches one type 1 bullet offset from the muzzle with its own velocity, then moves the ring
     * index and shotCount on as a single shot does.
     */
    private void spawnBullet(int offsetX, int offsetY, int velX, int velY) {
        screen.bullets[GameScreen.bulletIndex].launch(1, -GameScreen.scrollX + posX + spawnX + offsetX, -GameScreen.scrollY + posY + spawnY + offsetY, pose, velX, velY);
        screen.sprites.addElement(screen.bullets[GameScreen.bulletIndex]);
        GameScreen.bulletIndex++;
        GameScreen.bulletIndex %= 10;
        shotCount++;
    }

    /**
     * Shot type: 0 single, 1 spread, 2 big shot. Key 40 cycles it. It returns to 0 on respawn,
     * while riding, and when shotTimer passes 150.
     */
    public static int attackMode = 0;

    // Draws the player riding the vehicle: the top frame follows the pose, the wheels animate with wheelFrame
    private void drawVehicle(Graphics graphics) {
        // The turret strip holds 7 columns picked by pose. It is drawn 8 px right of posX with its
        // bottom 30 px below posY, where the vehicle body starts. Example: a 140 px strip gives w
        // 20, and pose 5 shows source x 100.
        int turretX = posX + 8;
        int w = GameScreen.images[Constants.IMG_TURRET].getWidth() / 7;
        int h = GameScreen.images[Constants.IMG_TURRET].getHeight();

        int turretY = posY - h + 30;
        switch (pose) {
            case 0: {
                GameScreen.drawRegion(graphics, turretX, turretY, GameScreen.images[Constants.IMG_TURRET], 4 * w, 0, w, h);
                break;
            }
            case 1: {
                GameScreen.drawRegion(graphics, turretX, turretY, GameScreen.images[Constants.IMG_TURRET], 6 * w, 0, w, h);
                break;
            }
            case 2: {
                GameScreen.drawRegion(graphics, turretX, turretY, GameScreen.images[Constants.IMG_TURRET], 0 * w, 0, w, h);
                break;
            }
            case 3: {
                GameScreen.drawRegion(graphics, turretX, turretY, GameScreen.images[Constants.IMG_TURRET], 2 * w, 0, w, h);
                break;
            }
            case 4: {
                GameScreen.drawRegion(graphics, turretX, turretY, GameScreen.images[Constants.IMG_TURRET], 3 * w, 0, w, h);
                break;
            }
            case 5: {
                GameScreen.drawRegion(graphics, turretX, turretY, GameScreen.images[Constants.IMG_TURRET], 5 * w, 0, w, h);
                break;
            }
            case 6:
            case 7: {
                GameScreen.drawRegion(graphics, turretX, turretY, GameScreen.images[Constants.IMG_TURRET], 1 * w, 0, w, h);
                break;
            }
        }
        // The vehicle body is drawn whole at posY + 30.
        GameScreen.drawImageClipped(graphics, GameScreen.images[Constants.IMG_VEHICLE], posX, posY + 30, GameScreen.images[Constants.IMG_VEHICLE].getWidth(), GameScreen.images[Constants.IMG_VEHICLE].getHeight(), posX, posY + 30);
        // Wheels are one column (wheelFrame) of a 4-frame strip, centred vertically on the vehicle's
        // bottom edge. Example: a 64 px strip gives 16 px frames, with wheels at posX + 10 and
        // posX + 69.
        GameScreen.drawRegion(graphics, posX + 2 * (GameScreen.images[Constants.IMG_WHEEL].getWidth() / 4) / 3, posY + 30 + (GameScreen.images[Constants.IMG_VEHICLE].getHeight() - GameScreen.images[Constants.IMG_WHEEL].getHeight() / 2), GameScreen.images[Constants.IMG_WHEEL], wheelFrame * (GameScreen.images[Constants.IMG_WHEEL].getWidth() / 4), 0, GameScreen.images[Constants.IMG_WHEEL].getWidth() / 4, GameScreen.images[Constants.IMG_WHEEL].getHeight());
        GameScreen.drawRegion(graphics, posX + GameScreen.images[Constants.IMG_WHEEL].getWidth() + 5, posY + 30 + (GameScreen.images[Constants.IMG_VEHICLE].getHeight() - GameScreen.images[Constants.IMG_WHEEL].getHeight() / 2), GameScreen.images[Constants.IMG_WHEEL], wheelFrame * (GameScreen.images[Constants.IMG_WHEEL].getWidth() / 4), 0, GameScreen.images[Constants.IMG_WHEEL].getWidth() / 4, GameScreen.images[Constants.IMG_WHEEL].getHeight());
    }
}
