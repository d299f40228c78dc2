package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for a phone maker's device drawing API that no registry serves: only the member
 * app.graphics.GraphicsUtil calls. Made by DirectUtils.getDirectGraphics.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int ROTATE_180 = 180;

    /** Draws the image with a manipulation: FLIP_HORIZONTAL, ROTATE_180, their sum, or 0. */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
