package engine.map;

import javax.microedition.lcdui.Graphics;

import engine.sprite.Actor;

/**
 * The actor layer over the tile map: draws the live actors of every table in the order of their
 * y, and after each one calls the overlay hooks with its place in that order (getCellType gives
 * its category, getCellId its index).
 */
public class TileLayer {
    protected int left, top, width, height;
    private Actor[] drawnTables = new Actor[0];
    private int[] drawnIndex = new int[0];
    private int count;

    public TileLayer(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /** Called after actor number cell of this frame's order is drawn. */
    public void drawTileOverlay(Graphics g, int cell, int mode) {
    }

    public void drawTileHover(Graphics g, int cell, int mode) {
    }

    /** The category of actor number cell of this frame's order. */
    public byte getCellType(int cell, int mode) {
        return drawnTables[cell].category;
    }

    /** The index in its table of actor number cell of this frame's order. */
    public short getCellId(int cell, int mode) {
        return (short) drawnIndex[cell];
    }

    /** Draws the shown actors of the tables by their y, each followed by its overlay. */
    public void paint(Graphics g, Actor[] tables) {
        int total = 0;
        for (int t = 0; t < tables.length; t++) {
            total += tables[t].capacity;
        }
        if (drawnTables.length < total) {
            drawnTables = new Actor[total];
            drawnIndex = new int[total];
        }
        count = 0;
        for (int t = 0; t < tables.length; t++) {
            for (int i = 0; i < tables[t].capacity; i++) {
                if (tables[t].drawn && !tables[t].isHidden(i)) {
                    // insertion by y keeps the order stable
                    int at = count++;
                    while (at > 0 && drawnTables[at - 1].getY(drawnIndex[at - 1]) > tables[t].getY(i)) {
                        drawnTables[at] = drawnTables[at - 1];
                        drawnIndex[at] = drawnIndex[at - 1];
                        at--;
                    }
                    drawnTables[at] = tables[t];
                    drawnIndex[at] = i;
                }
            }
        }
        g.setClip(left, top, width, height);
        for (int n = 0; n < count; n++) {
            drawnTables[n].draw(g, drawnIndex[n], Camera.getX() - left, Camera.getY() - top);
            drawTileOverlay(g, n, 0);
            drawTileHover(g, n, 0);
        }
        g.setClip(0, 0, left + width, top + height);
    }

    public void destroy() {
        drawnTables = new Actor[0];
        drawnIndex = new int[0];
        count = 0;
    }
}
