package app.engine.util;

/**
 * Pixel helpers for app.graphics.GraphicsUtil.
 */
public class PieceMoves {
    /** The alpha GraphicsUtil.setColorRgb gives its colours: opaque. */
    public static int alpha = 0xFF;

    /** Sets the first size entries of pixels to value and returns the same array. */
    public static int[] fill(int[] pixels, int size, int value) {
        for (int i = 0; i < size; i++) {
            pixels[i] = value;
        }
        return pixels;
    }
}
