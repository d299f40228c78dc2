package engine.sprite;

/**
 * A table of actors of one category; methods take the actor's index.
 */
public class Actor {
    protected int[] posX = new int[0];
    protected int[] posY = new int[0];

    /** Moves actor index by (dx, dy). */
    public void setOffset(int index, byte dx, byte dy) {
        posX[index] += dx;
        posY[index] += dy;
    }
}
