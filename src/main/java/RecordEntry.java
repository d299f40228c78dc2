/**
 * A record of /rdataj.bin (MapLoader): the kind and type codes it is for, its action group, its
 * drop table and the actor's starting counters.
 */
public class RecordEntry {
    int id;
    int kindCode;
    int typeCode;
    int groupIndex;
    int dropTable;
    int valueCount;
    int[] values;
}
