import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.graphics.GraphicsUtil;

/**
 * The text box the about, help and copyright pages, the online screens and the scenes write in
 * (the canvas's textPager, textBox and textPainter). setText wraps the text to a width, "#r"
 * starts a new line, and the lines are cut into pages of the given height.
 */
public class TextPager {
    private Vector lines = new Vector();
    private int linesPerPage = 1;
    private int page;
    private boolean outlined;
    private int color;

    /**
     * Wraps text to width pixels in pages height - bottomMargin pixels high. With outlined the
     * text is drawn with a black outline.
     */
    public void setText(String text, int width, int height, boolean outlined, int bottomMargin, int color) {
        Font font = GameCanvas.font;
        lines.removeAllElements();
        page = 0;
        this.outlined = outlined;
        this.color = color;
        linesPerPage = Math.max(1, (height - bottomMargin) / font.getHeight());
        int start = 0;
        while (start < text.length()) {
            int end = start;
            while (end < text.length() && !text.startsWith("#r", end)
                    && font.substringWidth(text, start, end - start + 1) <= width) {
                end++;
            }
            if (end == start && !text.startsWith("#r", end)) {
                end++; // a character wider than the box still takes a line of its own
            }
            lines.addElement(text.substring(start, end));
            start = text.startsWith("#r", end) ? end + 2 : end;
        }
    }

    /** The scenes' name for setText. */
    public void show(String text, int width, int height, boolean outlined, int bottomMargin, int color) {
        setText(text, width, height, outlined, bottomMargin, color);
    }

    /** Draws the current page with its top left corner at (x, y). */
    public void draw(Graphics g, int x, int y) {
        int first = page * linesPerPage;
        for (int i = first; i < lines.size() && i < first + linesPerPage; i++) {
            GraphicsUtil.drawOutlinedString(g, (String) lines.elementAt(i), x, y + (i - first) * GameCanvas.font.getHeight(),
                    Graphics.TOP | Graphics.LEFT, outlined ? 0 : color, color);
        }
    }

    public void paint(Graphics g, int x, int y) {
        draw(g, x, y);
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    public boolean needsText() {
        return isEmpty();
    }

    public void reset() {
        lines.removeAllElements();
        page = 0;
    }

    public void clear() {
        reset();
    }

    public int getPageCount() {
        return (lines.size() + linesPerPage - 1) / linesPerPage;
    }

    /** Counted from 1. */
    public int getCurrentPage() {
        return page + 1;
    }

    public void nextPage() {
        if (page + 1 < getPageCount()) {
            page++;
        }
    }

    public void prevPage() {
        if (page > 0) {
            page--;
        }
    }
}
