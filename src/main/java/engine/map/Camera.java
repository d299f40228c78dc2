package engine.map;

/**
 * The camera and the tile map under it. Tiles are 16 pixels square; tile 1 blocks movement.
 */
public class Camera {
    public static final int TILE = 16;
    /** tiles[row][column] */
    static byte[][] tiles = new byte[0][0];

    /** The tile under pixel (x, y); outside the map counts as a wall (1). */
    public static int tileAt(int x, int y) {
        if (x < 0 || y < 0 || y / TILE >= tiles.length || x / TILE >= tiles[y / TILE].length) {
            return 1;
        }
        return tiles[y / TILE][x / TILE];
    }
}
