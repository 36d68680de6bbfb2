package unnamed;

import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas and the game loop. The map is read from /stageN.txt, 13 lines of one character a
 * tile: '.' empty, '=' floor, '~' water, '#' and '%' walls. A tile at world x is drawn at x +
 * scrollX, as Player draws itself.
 */
public final class GameScreen extends Canvas implements Runnable {

    // Tile kinds in tiles[row][col]. The walls carry the ids 16 and 19 that Player's drop-through
    // tests.
    static final int EMPTY = 0, FLOOR = 1, WATER = 2, WALL = 16, WALL_IN_FLOOR = 19;

    public static Image[] images = new Image[14];
    public static int tick = 0;
    public static int scrollX = 0, scrollY = 0;
    public static int tileWidth = 16, tileHeight = 16;
    public static int stage = 1;
    // 102 while playing, 106 while the next stage is shown until a key is pressed
    public static int gameState = 102;
    public static int bulletIndex = 0;
    public static GameMidlet session;

    public Player player = new Player(this);
    public StatusPanel statusPanel = new StatusPanel();
    // The bullet ring, and the bullets in flight
    public Bullet[] bullets = new Bullet[10];
    public Vector sprites = new Vector();
    // Keys 53/109 toggle fire
    public boolean firing;
    // Held-key flags, set by Player.handleKey and cleared by reset
    public boolean forwardHeld, backHeld, forwardUpHeld, forwardDownHeld, backDownHeld, backUpHeld;
    // riding: the player rides the vehicle (stage 3); ready: the stage is loaded
    public boolean riding, ready;
    public int[][] tiles;
    public int limitX, limitY;
    // The loop runs while this is its thread; set it to null to stop it
    public Thread loop;

    public GameScreen() {
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Bullet();
        }
        try {
            images[Constants.IMG_BIG_SHOT] = Image.createImage("/big_shot.png");
            images[Constants.IMG_TURRET] = Image.createImage("/turret.png");
            images[Constants.IMG_VEHICLE] = Image.createImage("/vehicle.png");
            images[Constants.IMG_WHEEL] = Image.createImage("/wheel.png");
        } catch (Exception e) {
            System.out.println("exception in GameScreen images = " + e);
        }
    }

    // Reads the stage's map and puts the player at its start, falling in from the top
    public final synchronized void loadStage(int number) {
        ready = false;
        try {
            InputStream in = getClass().getResourceAsStream("/stage" + number + ".txt");
            StringBuffer text = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                text.append((char) c);
            }
            in.close();
            String map = text.toString();
            tiles = new int[13][];
            int start = 0;
            for (int row = 0; row < tiles.length; row++) {
                String line = map.substring(start, map.indexOf('\n', start));
                start += line.length() + 1;
                tiles[row] = new int[line.length()];
                for (int col = 0; col < line.length(); col++) {
                    switch (line.charAt(col)) {
                        case '=': {
                            tiles[row][col] = FLOOR;
                            break;
                        }
                        case '~': {
                            tiles[row][col] = WATER;
                            break;
                        }
                        case '#': {
                            tiles[row][col] = WALL;
                            break;
                        }
                        case '%': {
                            tiles[row][col] = WALL_IN_FLOOR;
                        }
                    }
                }
            }
            stage = number;
            limitX = tiles[0].length * tileWidth;
            limitY = tiles.length * tileHeight;
            scrollX = 0;
            scrollY = 0;
            tick = 0;
            riding = stage == 3;
            statusPanel.shown = false;
            Player.loadImages();
            player.resetLevel();
            ready = true;
        } catch (Exception e) {
            System.out.println("exception in loadStage = " + e);
        }
    }

    private int tileAt(int col, int row) {
        if (row < 0 || row >= tiles.length || col < 0 || col >= tiles[row].length) {
            return EMPTY;
        }
        return tiles[row][col];
    }

    public final boolean isFloor(int col, int row) {
        return tileAt(col, row) == FLOOR;
    }

    public final boolean isBlocked(int col, int row) {
        return tileAt(col, row) == WALL || tileAt(col, row) == WALL_IN_FLOOR;
    }

    public final boolean isWater(int col, int row) {
        return tileAt(col, row) == WATER;
    }

    // The player has left the map: Player's respawn runs once tick reaches 70 again
    public final void endLevel() {
        Player.playerMode = 10;
        tick = 0;
    }

    // Clears the held-key flags, which ends a walk
    public final void reset() {
        forwardHeld = false;
        backHeld = false;
        forwardUpHeld = false;
        forwardDownHeld = false;
        backDownHeld = false;
        backUpHeld = false;
    }

    public final void run() {
        while (loop == Thread.currentThread()) {
            step();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    // One step of the loop, every 50 ms. The game stands still while the next stage is shown.
    public final void step() {
        synchronized (this) {
            if (gameState == 102) {
                tick++;
                player.update();
                for (int i = sprites.size() - 1; i >= 0; i--) {
                    Bullet bullet = (Bullet) sprites.elementAt(i);
                    bullet.move();
                    if (!bullet.active) {
                        sprites.removeElementAt(i);
                    }
                }
                // The stage is won once the view has reached the map's end and the player half
                // the screen. Walking or jumping on then runs Player's finishStage.
                if (Math.abs(scrollX) + Constants.SCREEN_W + 12 >= limitX && Player.posX >= Constants.SCREEN_W / 2) {
                    Flags.stageWon = true;
                }
            }
        }
        repaint();
    }

    protected final synchronized void paint(Graphics gfx) {
        gfx.setClip(0, 0, Constants.SCREEN_W, Constants.SCREEN_H);
        gfx.setColor(0x000000);
        gfx.fillRect(0, 0, Constants.SCREEN_W, Constants.SCREEN_H);
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                switch (tiles[row][col]) {
                    case FLOOR: {
                        gfx.setColor(0x8b5a2b);
                        break;
                    }
                    case WATER: {
                        gfx.setColor(0x2060c0);
                        break;
                    }
                    case WALL: {
                        gfx.setColor(0x808080);
                        break;
                    }
                    case WALL_IN_FLOOR: {
                        gfx.setColor(0xb0b0b0);
                        break;
                    }
                    default: {
                        continue;
                    }
                }
                gfx.fillRect(col * tileWidth + scrollX, row * tileHeight + scrollY, tileWidth, tileHeight);
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            ((Bullet) sprites.elementAt(i)).paint(gfx);
        }
        player.render(gfx);
        gfx.setClip(0, 0, Constants.SCREEN_W, Constants.SCREEN_H);
        if (statusPanel.shown) {
            statusPanel.paint(gfx);
        }
        if (gameState == 106) {
            gfx.setColor(0xffffff);
            gfx.drawString("STAGE " + stage, Constants.SCREEN_W / 2, Constants.SCREEN_H / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        // The first key after a stage end only returns to play
        if (gameState == 106) {
            gameState = 102;
            return;
        }
        player.handleKey(keyCode);
    }

    // MicroEmulator releases a shifted key under its unshifted code, so the next press of '#', '('
    // or '*' arrives as a repeat: it is handed on as a press
    protected final void keyRepeated(int keyCode) {
        if (keyCode == 35 || keyCode == 40 || keyCode == 42) {
            keyPressed(keyCode);
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        reset();
    }

    // Draws the region srcX, srcY, w, h of the image at x, y
    public static void drawRegion(Graphics gfx, int x, int y, Image image, int srcX, int srcY, int w, int h) {
        gfx.setClip(x, y, w, h);
        gfx.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImageClipped(Graphics gfx, Image image, int clipX, int clipY, int clipW, int clipH, int x, int y) {
        gfx.setClip(clipX, clipY, clipW, clipH);
        gfx.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
