/**
 * xs and ys start null; nothing here keeps their lengths equal.
 */
public class PointData {
    int[] xs;
    int[] ys;
}
