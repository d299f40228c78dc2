/**
 * Holds a code, index, start/end range, count, text and value arrays.
 */
public class Slot {
    short code;
    int index;
    int start;
    int end;
    int count;
    String text = "";
    int[] values;
    int[] state = new int[4];
}
