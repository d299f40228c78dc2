package engine.map;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.engine.util.ConfigStore;

/**
 * The camera and the tile map under it. Tiles are 16 pixels square; tile 1 blocks movement.
 * A map resource is text: a line "COLUMNS ROWS", then ROWS lines of COLUMNS digits (the tile
 * values), then the map's actors, one a line of numbers (kept in spawns for the canvas).
 * The view is the screen; it follows a point and stays inside the map.
 */
public class Camera {
    public static final int TILE = 16;
    /** tiles[row][column] */
    static byte[][] tiles = new byte[0][0];
    /** The map's actor lines, each an int[]. */
    public static Vector spawns = new Vector();
    static int x, y, viewWidth, viewHeight;
    private static Image tileImage;

    /** Loads the map resource at path; the view is viewWidth x viewHeight pixels. */
    public static void load(String path, int viewWidth, int viewHeight) throws Exception {
        Camera.viewWidth = viewWidth;
        Camera.viewHeight = viewHeight;
        Vector lines = ConfigStore.readLines(path);
        int[] size = numbers((String) lines.elementAt(0));
        tiles = new byte[size[1]][size[0]];
        for (int row = 0; row < size[1]; row++) {
            String line = (String) lines.elementAt(row + 1);
            for (int col = 0; col < size[0]; col++) {
                tiles[row][col] = (byte) (line.charAt(col) - '0');
            }
        }
        spawns = new Vector();
        for (int i = size[1] + 1; i < lines.size(); i++) {
            spawns.addElement(numbers((String) lines.elementAt(i)));
        }
        x = y = 0;
        if (tileImage == null) {
            tileImage = Image.createImage("/img/tiles.png");
        }
    }

    /** The whole numbers of a line, separated by spaces. */
    static int[] numbers(String line) {
        Vector words = ConfigStore.words(line);
        int[] result = new int[words.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt((String) words.elementAt(i));
        }
        return result;
    }

    /** The tile under pixel (x, y); outside the map counts as a wall (1). */
    public static byte tileAt(int x, int y) {
        if (x < 0 || y < 0 || y / TILE >= tiles.length || x / TILE >= tiles[y / TILE].length) {
            return 1;
        }
        return tiles[y / TILE][x / TILE];
    }

    /** Centres the view on (x, y), kept inside the map. */
    public static void follow(int x, int y) {
        int mapWidth = tiles.length == 0 ? 0 : tiles[0].length * TILE;
        Camera.x = Math.max(0, Math.min(x - viewWidth / 2, mapWidth - viewWidth));
        Camera.y = Math.max(0, Math.min(y - viewHeight / 2, tiles.length * TILE - viewHeight));
    }

    /** Moves the view toward centring (x, y), at most step pixels on each axis. */
    public static void pan(int x, int y, int step) {
        int fromX = Camera.x;
        int fromY = Camera.y;
        follow(x, y);
        Camera.x = fromX + Math.max(-step, Math.min(step, Camera.x - fromX));
        Camera.y = fromY + Math.max(-step, Math.min(step, Camera.y - fromY));
    }

    /** Centres the view on (x * scale, y * scale). */
    public static void focus(int x, int y, int scale) {
        follow(x * scale, y * scale);
    }

    /** The view's left edge in the map. */
    public static int getX() {
        return x;
    }

    public static int getOffsetX() {
        return x;
    }

    /** The view's top edge in the map. */
    public static int getY() {
        return y;
    }

    public static int getOffsetY() {
        return y;
    }

    /** The view's right edge. */
    public static int getRight() {
        return x + viewWidth;
    }

    /** The view's bottom edge. */
    public static int getBottom() {
        return y + viewHeight;
    }

    /** Draws the tiles in view; tile t is clip t (16 pixels wide) of /img/tiles.png. */
    public static void draw(Graphics g) {
        for (int row = y / TILE; row <= (y + viewHeight) / TILE && row < tiles.length; row++) {
            for (int col = x / TILE; col <= (x + viewWidth) / TILE && col < tiles[row].length; col++) {
                g.drawRegion(tileImage, tiles[row][col] * TILE, 0, TILE, TILE, 0,
                        col * TILE - x, row * TILE - y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
