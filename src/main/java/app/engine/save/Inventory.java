package app.engine.save;

/**
 * The player's inventory: a count for each item id 0..255, the money, the page the item menu
 * shows and a table of flags. GameData holds one under the names inventory, board and flags.
 */
public class Inventory {
    public static final int ITEMS = 256;

    private final int[] counts = new int[ITEMS];
    private final int[] flags = new int[64];
    private int gold;
    private int page;

    /** Adds count of item; ids outside 0..255 are ignored. */
    public void add(int item, int count) {
        if (item >= 0 && item < ITEMS) {
            counts[item] += count;
            if (counts[item] < 0) {
                counts[item] = 0;
            }
        }
    }

    public void addItem(int item, int count) {
        add(item, count);
    }

    /** A drop reached the hero: the item id comes as a byte (0..255). */
    public void addDrop(byte item, int count) {
        add(item & 0xFF, count);
    }

    public int countOf(int item) {
        return item >= 0 && item < ITEMS ? counts[item] : 0;
    }

    /** Takes count of item away; the count never goes below 0. */
    public void remove(int item, int count) {
        add(item, -count);
    }

    public void removeItem(int item, int count) {
        remove(item, count);
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getFlag(int i) {
        return i >= 0 && i < flags.length ? flags[i] : 0;
    }

}
