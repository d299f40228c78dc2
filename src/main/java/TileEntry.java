/**
 * A table of /rdataj.bin (MapLoader): count entries of three values each.
 */
public class TileEntry {
    int count;
    int[] values;
}
