/**
 * A record of /rdataj.bin (MapLoader): the kind and type codes it is for, its action group, its
 * drop table (tileTotal) and the actor's starting counters.
 */
public class RecordEntry {
    int id;
    int kindCode;
    int typeCode;
    int groupIndex;
    int tileTotal;
    int valueCount;
    int[] values;
}
