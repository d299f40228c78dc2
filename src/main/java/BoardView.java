/**
 * The play view's shared values.
 */
public class BoardView {
    /** What the camera follows: the category (cameraX) and index (cameraY) of an actor. */
    static int cameraX = 3;
    static int cameraY = 0;
    /** Where the HUD panel's centre and its height are (props fly there when claimed). */
    static int centerX;
    static int bottomY;
    /** A play state a scene asked for; 0 is none. */
    static int nextState2;
}
