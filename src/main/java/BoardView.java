/**
 * The play view's shared values.
 */
public class BoardView {
    /** What the camera follows: the category and index of an actor. */
    static int followedCategory = 3;
    static int followedIndex = 0;
    /** Where the HUD panel's centre and its height are (props fly there when claimed). */
    static int centerX;
    static int panelHeight;
    /** A play state a scene asked for; 0 is none. */
    static int nextState2;
}
