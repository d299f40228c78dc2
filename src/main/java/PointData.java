/**
 * actions and rules start null; nothing here keeps their lengths equal.
 */
public class PointData {
    int[] actions;
    int[] rules;
}
