/**
 * The name MenuScreen and MapView give GameMath, the static helpers.
 */
public class Util extends GameMath {
    /** value out of total, scaled to range. */
    public static int scale(int value, int total, int range) {
        return scaleValue(value, total, range);
    }
}
