package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for a phone maker's device API that no registry serves: hands out a DirectGraphics
 * that does its drawing with MIDP Graphics.drawRegion transforms.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                int transform = Sprite.TRANS_NONE;
                if (manipulation == FLIP_HORIZONTAL) {
                    transform = Sprite.TRANS_MIRROR;
                } else if (manipulation == ROTATE_180) {
                    transform = Sprite.TRANS_ROT180;
                } else if (manipulation == FLIP_HORIZONTAL + ROTATE_180) {
                    // a mirror turned half round is a flip top to bottom
                    transform = Sprite.TRANS_MIRROR_ROT180;
                }
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
