/*
 * Static integer helpers built on MathBase for the game loop. They provide key-code and direction
 * constants, alignment bit flags, absolute value, centre-based box overlap, half-open range and
 * rectangle tests, fixed-point scaling, random numbers drawn from the shared GameCanvas.random,
 * resource image loading, tile-aware movement and digit drawing. None of the methods writes a
 * field. The ALIGN_* bytes are not final, though, so a write to them changes how every later
 * drawDigits call reads its anchor. moveWithCollision reads tiles through Layout.tileAt and writes
 * its result as an Actor offset rather than moving anything itself.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.core.image.ImageLoader;
import engine.sprite.Actor;
import engine.game.Layout;
import engine.game.MathBase;

public class GameMath extends MathBase {
    /**
     * Each KEY_* value is the character code of its key label: KEY_0 to KEY_9 are '0' to '9' (48
     * to 57), KEY_STAR is '*' (42) and KEY_POUND is '#' (35). These match the key codes MIDP
     * reports for the standard keypad.
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    /**
     * DIR_UP, DIR_DOWN, DIR_LEFT, DIR_RIGHT and DIR_FIRE hold the same numbers as the Canvas game
     * actions UP, DOWN, LEFT, RIGHT and FIRE (1, 6, 2, 5, 8), so their values are not in screen
     * order.
     */
    public static final byte DIR_UP = 1;
    public static final byte DIR_DOWN = 6;
    public static final byte DIR_LEFT = 2;
    public static final byte DIR_RIGHT = 5;
    public static final byte DIR_FIRE = 8;
    public static final byte DIR_SPECIAL = 3;
    public static final byte DIR_ALT = 4;
    static final boolean DEBUG_ENABLED = true;
    /**
     * Each soft key and its ALT copy hold the same value, -6 for left and -7 for right.
     */
    public static final byte LEFT_SOFT_KEY = -6;
    public static final byte RIGHT_SOFT_KEY = -7;
    public static final byte LEFT_SOFT_KEY_ALT = -6;
    public static final byte RIGHT_SOFT_KEY_ALT = -7;
    /**
     * ALIGN_* are bit flags: CENTER (3) is START|END and MIDDLE (12) is TOP|BOTTOM. That is why
     * drawDigits tests the combined value with an equality mask before testing the single END or
     * BOTTOM bit. END alone (2) masked with 3 gives 2, not 3, so it falls to the END branch.
     */
    static byte ALIGN_START = 1;
    static byte ALIGN_END = 2;
    static byte ALIGN_TOP = 4;
    static byte ALIGN_BOTTOM = 8;
    static byte ALIGN_CENTER = 3;
    static byte ALIGN_MIDDLE = 12;

    /**
     * Negating Integer.MIN_VALUE overflows back to itself, so that single input comes back
     * negative.
     */
    public static int absValue(final int value) {
        return (value >= 0) ? value : (-value);
    }

    public static boolean overlaps(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2,
                                  final int w2, final int h2) {
        // Compares centres, not corners: each centre is origin plus half the size, rounded down by
        // the shift.
        final int dx = absValue(x1 + (w1 >> 1) - (x2 + (w2 >> 1)));
        final int dy = absValue(y1 + (h1 >> 1) - (y2 + (h2 >> 1)));
        // Since + binds tighter than >>, the limit is (w1 + w2) / 2. Boxes at x 0 width 10 and x 8
        // width 4 have centres 5 and 10, a distance of 5 < 7, so they overlap. Moving the second
        // box to x 10 gives a distance of 7, which is not < 7, so touching edges do not count.
        return dx < absValue(w1 + w2 >> 1) && dy < absValue(h1 + h2 >> 1);
    }

    public static int scaleValue(final int value, final int total, final int range) {
        // A zero total returns 0 instead of dividing by zero; a zero value short-cuts to the same
        // answer.
        if (total != 0 && value != 0) {
            // Works in thousandths and truncates at each division. 3 of 4 over range 200 gives
            // 3000/4 = 750, then 750*200/1000 = 150. 1 of 3 over 90 gives 333*90/1000 = 29 rather
            // than 30. value*1000 overflows int once value passes about 2.1 million.
            return value * 1000 / total * range / 1000;
        }
        return 0;
    }

    public static int randomBetween(final int from, final int to) {
        if (from == to) {
            return from;
        }
        // The result lies from `from` toward `to`, short of it: from 5 to 9 gives 5 to 8, from 5
        // to 1 gives 5 down to 2.
        return from + (to < from ? -1 : 1) * absValue(randomInt(Math.abs(to - from)));
    }

    public static int randomInt(final int bound) {
        // Bound 0 returns 0 instead of throwing ArithmeticException from the % below.
        if (bound == 0) {
            return 0;
        }
        // Java's % keeps the sign of the dividend, so a negative draw gives a negative result:
        // bound 5 yields -4 to 4. Callers needing a non-negative value must fold it, as
        // randomBetween does.
        return GameCanvas.random.nextInt() % bound;
    }

    public static Image loadImage(final String name) {
        try {
            // Resources are read from the classpath root with a .dat suffix, so name "title" loads
            // "/title.dat". An IOException yields null, which callers must check before drawing.
            return ImageLoader.load("/" + name + ".dat");
        } catch (IOException ex) {
            return null;
        }
    }

    // Moves by (dx, dy) unless the edge would enter blockTile; with slide it nudges past a single blocking corner.
    public static void moveWithCollision(final Actor actor, final int index, final int left, final int top, final int right, final int bottom, final int dx, final int dy, final int blockTile, final boolean slide) {
        // The vertical probe runs first and may set a sideways slide in moveX. A non-zero dx then
        // overwrites moveX, and the horizontal probe can likewise overwrite moveY with its own
        // slide, so the later axis wins.
        int moveX = 0;
        int moveY = 0;
        if (dy > 0) {
            // Probes the two bottom corners one step ahead. Both blocked stops vertical motion.
            // One blocked also stops it and, with slide, shifts 2 pixels away from the blocked
            // corner; for example, a blocked left corner gives moveX 2.
            if (Layout.tileAt(left, bottom + dy) == blockTile && Layout.tileAt(right, bottom + dy) == blockTile) {
                moveY = 0;
            } else if (Layout.tileAt(left, bottom + dy) == blockTile) {
                moveY = 0;
                if (slide) {
                    moveX = 2;
                }
            } else if (Layout.tileAt(right, bottom + dy) == blockTile) {
                moveY = 0;
                if (slide) {
                    moveX = -2;
                }
            } else {
                moveY = dy;
            }
        } else if (dy < 0) {
            if (Layout.tileAt(left, top + dy) == blockTile && Layout.tileAt(right, top + dy) == blockTile) {
                moveY = 0;
            } else if (Layout.tileAt(left, top + dy) == blockTile) {
                moveY = 0;
                if (slide) {
                    moveX = 2;
                }
            } else if (Layout.tileAt(right, top + dy) == blockTile) {
                moveY = 0;
                if (slide) {
                    moveX = -2;
                }
            } else {
                moveY = dy;
            }
        }
        if (dx > 0) {
            // Horizontal probes use the current top and bottom, not edges shifted by moveY, and
            // only test the tile exactly dx away.
            if (Layout.tileAt(right + dx, top) == blockTile && Layout.tileAt(right + dx, bottom) == blockTile) {
                moveX = 0;
            } else if (Layout.tileAt(right + dx, top) == blockTile) {
                moveX = 0;
                if (slide) {
                    moveY = 2;
                }
            } else if (Layout.tileAt(right + dx, bottom) == blockTile) {
                moveX = 0;
                if (slide) {
                    moveY = -2;
                }
            } else {
                moveX = dx;
            }
        } else if (dx < 0) {
            if (Layout.tileAt(left + dx, top) == blockTile && Layout.tileAt(left + dx, bottom) == blockTile) {
                moveX = 0;
            } else if (Layout.tileAt(left + dx, top) == blockTile) {
                moveX = 0;
                if (slide) {
                    moveY = 2;
                }
            } else if (Layout.tileAt(left + dx, bottom) == blockTile) {
                moveX = 0;
                if (slide) {
                    moveY = -2;
                }
            } else {
                moveX = dx;
            }
        }
        // Offsets are cast to byte, so any dx or dy outside -128 to 127 wraps.
        actor.setOffset(index, (byte)moveX, (byte)moveY);
    }

    static boolean inRange(final int value, final int min, final int max) {
        // Half-open range: max itself is excluded.
        return value >= min && value < max;
    }

    static boolean inRect(final int x, final int y, final int left, final int top, final int width, final int height) {
        // A rectangle at left 0 with width 10 contains x 0 to 9, not 10.
        return inRange(x, left, left + width) && inRange(y, top, top + height);
    }

    // Draws a digit string from a glyph strip; '/' uses the glyph at offset 13.
    static void drawDigits(final Graphics graphics, final Image[] images, final String text, final int x, final int y, final int anchor, final int base) {
        int i = 0;
        final int length = text.length();
        // Every glyph is assumed to share the width and height of images[base]; a narrower glyph
        // leaves a gap and a wider one overlaps its neighbour.
        final int width = images[base].getWidth();
        final int totalWidth = width * length;
        final int height = images[base].getHeight();
        int drawX = x;
        int drawY = y;
        // For "120" with 8-pixel glyphs the run is 24 wide, so a centre anchor starts at x - 12
        // and an END anchor at x - 24. With neither flag, x stays the left edge.
        if ((anchor & GameMath.ALIGN_CENTER) == GameMath.ALIGN_CENTER) {
            drawX -= totalWidth / 2;
        } else if ((anchor & GameMath.ALIGN_END) == GameMath.ALIGN_END) {
            drawX -= totalWidth;
        }
        if ((anchor & GameMath.ALIGN_MIDDLE) == GameMath.ALIGN_MIDDLE) {
            drawY -= height / 2;
        } else if ((anchor & GameMath.ALIGN_BOTTOM) == GameMath.ALIGN_BOTTOM) {
            drawY -= height;
        }
        while (i < length) {
            int digit;
            // Any character other than '/' and 0 to 9 makes Integer.parseInt throw
            // NumberFormatException. A '/' needs images to hold at least base + 14 entries.
            if (text.substring(i, i + 1).equals("/")) {
                digit = 13;
            } else {
                digit = Integer.parseInt(text.substring(i, i + 1));
            }
            // MIDP Graphics treats anchor 0 as TOP|LEFT, so the alignment computed above is the
            // only adjustment.
            graphics.drawImage(images[base + digit], drawX, drawY, 0);
            drawX += width;
            ++i;
        }
    }

    public static void drawImageRegion(final Image image, final Graphics graphics, final int x, final int y, final int transform) {
        // Copies the whole image with the given Sprite transform; anchor 0 puts the top-left of
        // the transformed region at (x, y).
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), x, y, transform, 0);
    }
}
