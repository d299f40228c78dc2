/*
 * Loads a binary resource with three sections, and keeps per-mode slot tables that bind an actor's
 * entries to the loaded data. setup sizes the slot tables and reads the resource. The records
 * section holds records keyed by kind and type, each with byte values, a group index and a
 * tile-table index. The tiles section holds tables of short triples, and the groups section holds
 * one action and one rule per flag. setSlotCount then creates a mode's slots, and refreshAll or
 * refreshSlot binds each slot to a record and copies that record's values. applyState and its
 * wrappers use the bound record's group to set the actor's animation action and mirroring, and the
 * remaining methods are lookups and rectangle overlap tests.
 */
import java.io.IOException;

import engine.core.io.DataReader;
import engine.sprite.Actor;

public class MapLoader {
  /**
   * Number of slots in each mode, set by setSlotCount; refreshAll iterates up to it.
   */
  private static int[] counts;
  /**
   * slots[mode] stays null until setSlotCount runs for that mode. In each slot's state array,
   * index 0 holds the current flag, 1 the direction and 3 the bound record index, which is -1 when
   * no record matched.
   */
  private static Slot[][] slots;
  /**
   * Number of modes, set by setup and used as the length of counts and slots.
   */
  private static int size;
  private static int recordCount;
  private static RecordEntry[] records;
  private static int tileCount;
  private static TileEntry[] tiles;
  /**
   * Number of action/rule pairs in each group; every flag passed to applyState must be below it.
   */
  private static int groupWidth;
  private static int groupCount;
  private static PointData[] groups;
  /**
   * Seventh and last byte of the header that loadFile checks.
   */
  private static final byte terminator = 10;
  private static final String resourcePath = "/rdataj.bin";
  public static final byte MODE_NONE = 0;
  public static final byte MODE_ONE = 1;
  public static final byte MODE_TWO = 2;
  public static final byte MODE_THREE = 3;
  public static final byte FLAG_A = 1;
  public static final byte FLAG_B = 2;
  public static final byte FLAG_C = 4;
  public static final byte FLAG_D = 8;
  public static final byte KIND_NONE = 0;
  public static final byte KIND_ONE = 1;
  public static final byte KIND_TWO = 2;
  public static final byte TYPE_NONE = 0;
  public static final byte TYPE_ONE = 1;
  public static final byte TYPE_TWO = 2;
  public static final byte TYPE_THREE = 3;
  public static final byte SIDE_NONE = 0;
  public static final byte SIDE_ONE = 1;
  public static final byte SIDE_TWO = 2;
  public static final byte SIDE_THREE = 3;
  /**
   * Must run before any slot method. Every mode starts with zero slots and a null slot array. An
   * IOException from loading is caught here, so setup returns normally even when the resource
   * cannot be read.
   */
  public static void setup(int tableCount) {
    size = tableCount;
    counts = new int[MapLoader.size];
    slots = new Slot[MapLoader.size][];
    for (int i2 = 0; i2 < MapLoader.size; i2++) {
      MapLoader.counts[i2] = 0;
      MapLoader.slots[i2] = null;
    }
    try {
      MapLoader.loadFile(resourcePath);
    } catch (IOException e) {
    }
  }
  public static int getTileCount(int table) {
    return MapLoader.tiles[table].count;
  }
  /**
   * Tile values are stored flat in rows of three, so entry 2, value 1 reads index 7. value must be
   * 0 to 2, and the table needs a positive count, because a zero-count table has no values array.
   */
  public static int getTileValue(int table, int entry, int value) {
    return MapLoader.tiles[table].values[(entry * 3) + value];
  }
  /**
   * Reads the header and then the sections. On a header mismatch no table is read, and the reader
   * is still closed.
   */
  public static void loadFile(String path) throws IOException {
    byte[] buffer = new byte[7];
    DataReader f = new DataReader(path);
    f.getStream().read(buffer, 0, 7);
    // the sections are only read when the 7-byte file header matches
    if ((buffer[0] == 83) && (buffer[1] == 69) && (buffer[2] == 82) && (buffer[3] == 79) && (buffer[4] == 76) && (buffer[5] == 69) && (buffer[6] == terminator)) {
      // The order matters because each reader consumes its section's bytes from the same stream.
      MapLoader.readRecords(f);
      MapLoader.readTiles(f);
      MapLoader.readGroups(f);
    }
    f.close();
  }
  /**
   * Each record is an int id, a short kind, four unsigned fields and then valueCount single bytes;
   * findRecord later matches records on kind and type.
   */
  private static void readRecords(DataReader f) throws IOException {
    MapLoader.recordCount = f.readUnsigned();
    // With no records the tile and group sections follow at once.
    if (MapLoader.recordCount <= 0) {
      return;
    }
    MapLoader.records = new RecordEntry[MapLoader.recordCount];
    for (int i = 0; i < MapLoader.recordCount; i++) {
      MapLoader.records[i] = new RecordEntry();
      MapLoader.records[i].id = f.readInt();
      MapLoader.records[i].kindCode = f.readShort();
      MapLoader.records[i].typeCode = f.readUnsigned();
      MapLoader.records[i].groupIndex = f.readUnsigned();
      MapLoader.records[i].dropTable = f.readUnsigned();
      MapLoader.records[i].valueCount = f.readUnsigned();
      // A zero valueCount gives an empty array, so a loaded record's values are never null.
      MapLoader.records[i].values = new int[MapLoader.records[i].valueCount];
      for (int i2 = 0; i2 < MapLoader.records[i].valueCount; i2++) {
        MapLoader.records[i].values[i2] = f.readByte();
      }
    }
  }
  private static void readTiles(DataReader f) throws IOException {
    MapLoader.tileCount = f.readUnsigned();
    if (MapLoader.tileCount > 0) {
      MapLoader.tiles = new TileEntry[MapLoader.tileCount];
      for (int i = 0; i < MapLoader.tileCount; i++) {
        MapLoader.tiles[i] = new TileEntry();
        // Each tile table is a count followed by count times three shorts. A zero count reads
        // nothing more and leaves values null.
        MapLoader.tiles[i].count = f.readUnsigned();
        if (MapLoader.tiles[i].count > 0) {
          int tileUnits = MapLoader.tiles[i].count * 3;
          MapLoader.tiles[i].values = new int[tileUnits];
          for (int i3 = 0; i3 < tileUnits; i3++) {
            MapLoader.tiles[i].values[i3] = f.readShort();
          }
        }
      }
    }
  }
  /**
   * Width is read before count, and both must be positive for any group entries to be read.
   */
  private static void readGroups(DataReader f) throws IOException {
    MapLoader.groupWidth = f.readUnsigned();
    MapLoader.groupCount = f.readUnsigned();
    if (MapLoader.groupWidth > 0 && MapLoader.groupCount > 0) {
      MapLoader.groups = new PointData[MapLoader.groupCount];
      for (int i = 0; i < MapLoader.groupCount; i++) {
        MapLoader.groups[i] = new PointData();
        MapLoader.groups[i].actions = new int[MapLoader.groupWidth];
        MapLoader.groups[i].rules = new int[MapLoader.groupWidth];
        // Actions and rules are interleaved in the file, one action then one rule per entry.
        for (int i2 = 0; i2 < MapLoader.groupWidth; i2++) {
          MapLoader.groups[i].actions[i2] = f.readUnsigned();
          MapLoader.groups[i].rules[i2] = f.readUnsigned();
        }
      }
    }
  }
  /**
   * Only the arrays are dropped, while recordCount, tileCount and the group sizes keep their
   * values. setup must therefore run again before any slot or lookup method is used.
   */
  public static void reset() {
    MapLoader.counts = null;
    MapLoader.slots = null;
    MapLoader.records = null;
    MapLoader.tiles = null;
    MapLoader.groups = null;
  }
  /**
   * Replaces the mode's slot array with count fresh slots that have no values. Earlier slots for
   * that mode are dropped, so refreshAll must run before their state is used.
   */
  public static void setSlotCount(int mode, int count) {
    MapLoader.counts[mode] = count;
    MapLoader.slots[mode] = new Slot[count];
    for (int i = 0; i < MapLoader.counts[mode]; i++) {
      MapLoader.slots[mode][i] = new Slot();
      MapLoader.slots[mode][i].count = 0;
      MapLoader.slots[mode][i].values = null;
    }
  }
  /**
   * Linear scan that returns the first record matching both kind and type, or -1; a duplicate pair
   * after the first is never found.
   */
  private static int findRecord(int kind, int type) {
    for (int i = 0; i < MapLoader.recordCount; i++) {
      if ((MapLoader.records[i].kindCode == kind) && (MapLoader.records[i].typeCode == type)) {
        return i;
      }
    }
    return -1;
  }
  /**
   * Reads the rule and the base action at column flag of the group belonging to the slot's bound
   * record. state[3] must not be -1, and flag must be below groupWidth. Nothing happens unless
   * flag or dir differs from the stored pair, even when force is set.
   */
  private static void applyState(Actor actor, int mode, int id, int flag, int dir, boolean force) {
    int rule = MapLoader.groups[MapLoader.records[MapLoader.slots[mode][id].state[3]].groupIndex].rules[flag];
    int action = MapLoader.groups[MapLoader.records[MapLoader.slots[mode][id].state[3]].groupIndex].actions[flag];
    boolean flip = false;
    if ((MapLoader.slots[mode][id].state[0] != flag) || (MapLoader.slots[mode][id].state[1] != dir)) {
      MapLoader.slots[mode][id].state[0] = flag;
      MapLoader.slots[mode][id].state[1] = dir;
      // For rule 0, direction 1 adds one to the base action, directions 2 and 3 add two, and
      // direction 2 is also mirrored.
      if (rule == 0) {
        if (dir == 1) {
          action += 1;
        } else if (dir == 2) {
          action += 2;
          flip = true;
        } else if (dir == 3) {
          action += 2;
        }
      } else if (rule == 2) {
        if (dir == 2) {
          flip = true;
        }
      } else if (rule == 1) {
        if (dir == 2) {
          flip = true;
        } else if ((dir == 0) || (dir == 1)) {
          // For rule 1, directions 0 and 1 keep the actor's current mirroring.
          flip = actor.isReversed(id);
        }
      }
      // Without force the action is only started when it differs, so a running animation is not
      // restarted.
      if (force || action != actor.getAction(id)) {
        actor.setFrame(id, action, 0);
      }
      // Mirroring is set on every change, even when the action itself is kept.
      actor.setReverse(id, flip);
    }
  }
  /**
   * Changes only the flag and reuses the stored direction; with force set, the action restarts
   * whenever the flag differs.
   */
  public static void applyAt(Actor a, int mode, int id, int flag) {
    applyState(a, mode, id, flag, MapLoader.slots[mode][id].state[1], true);
  }
  public static void applyWith(Actor a, int mode, int id, int flag, int dir) {
    applyState(a, mode, id, flag, dir, true);
  }
  /**
   * Changes only the direction and keeps the stored flag. Without force, a running action
   * continues if the new direction maps to the same action.
   */
  public static void applyByte(Actor a, byte mode, int id, byte dir) {
    applyState(a, mode, id, MapLoader.slots[mode][id].state[0], dir, false);
  }
  public static int getSlotValue(int mode, int id, int index) {
    return MapLoader.slots[mode][id].state[index];
  }
  /**
   * Rebinds every slot of the mode to its actor's record by kind and type. Values are cleared for
   * all slots, but hidden actors keep their previous flag, direction and record index.
   */
  public static void refreshAll(Actor a, int mode) {
    int kind;
    int type;
    int valueCount;
    for (int i = 0; i < MapLoader.counts[mode]; i++) {
      MapLoader.slots[mode][i].values = null;
      MapLoader.slots[mode][i].count = 0;
      if (!a.isHidden(i)) {
        // Zeroing the direction lets the later applyWith call with direction 1 pass the change
        // test in applyState, so the starting action and mirroring are always set.
        MapLoader.slots[mode][i].state[0] = 0;
        MapLoader.slots[mode][i].state[1] = 0;
        kind = a.getKindCode(i);
        type = a.getTypeCode(i);
        MapLoader.slots[mode][i].state[3] = findRecord(kind, type);
        if (MapLoader.slots[mode][i].state[3] == -1) {
          MapLoader.slots[mode][i].count = 0;
        } else {
          // Values are copied into the slot, so setSlotData changes the slot's copy and not the
          // loaded record.
          MapLoader.slots[mode][i].count = MapLoader.records[MapLoader.slots[mode][i].state[3]].valueCount;
          if (MapLoader.slots[mode][i].count > 0) {
            valueCount = MapLoader.slots[mode][i].count;
            MapLoader.slots[mode][i].values = new int[valueCount];
            for (int i2 = 0; i2 < valueCount; i2++) {
              MapLoader.slots[mode][i].values[i2] = MapLoader.records[MapLoader.slots[mode][i].state[3]].values[i2];
            }
          }
          applyWith(a, mode, i, 0, 1);
        }
      }
    }
  }
  /**
   * Does the same binding as one pass of refreshAll, but for a single slot and without the hidden
   * check, so it also rebinds hidden actors.
   */
  public static void refreshSlot(Actor a, int mode, int id) {
    int kind = a.getKindCode(id);
    int type = a.getTypeCode(id);
    int valueCount;
    MapLoader.slots[mode][id].values = null;
    MapLoader.slots[mode][id].count = 0;
    MapLoader.slots[mode][id].state[0] = 0;
    MapLoader.slots[mode][id].state[1] = 0;
    MapLoader.slots[mode][id].state[3] = findRecord(kind, type);
    if (MapLoader.slots[mode][id].state[3] == -1) {
      if (MapLoader.slots[mode][id].count > 0) {
        MapLoader.slots[mode][id].values = null;
      }
      MapLoader.slots[mode][id].count = 0;
    } else {
      MapLoader.slots[mode][id].count = MapLoader.records[MapLoader.slots[mode][id].state[3]].valueCount;
      if (MapLoader.slots[mode][id].count > 0) {
        valueCount = MapLoader.slots[mode][id].count;
        if (MapLoader.slots[mode][id].values == null) {
          MapLoader.slots[mode][id].values = new int[valueCount];
        }
        for (int i2 = 0; i2 < valueCount; i2++) {
          MapLoader.slots[mode][id].values[i2] = MapLoader.records[MapLoader.slots[mode][id].state[3]].values[i2];
        }
      }
      applyWith(a, mode, id, 0, 1);
    }
  }
  /**
   * Compares doubled centres to avoid halving: 2*x1+w1 and 2*x2+w2 are twice each span's centre,
   * and the spans overlap when those differ by at most w1+w2. With x1=0, w1=10 and w2=5, x2=10
   * gives 15<=15, so touching counts, while x2=11 gives 17 and no overlap.
   */
  public static boolean spansOverlap(int x1, int width1, int x2, int width2) {
    return GameMath.absValue(x1 + x1 - x2 - x2 + width1 - width2) <= width1 + width2;
  }
  public static boolean overlaps(int cx1, int cy1, int cw1, int ch1, int cx2, int cy2, int cw2, int ch2) {
    return spansOverlap(cx1, cw1, cx2, cw2) && spansOverlap(cy1, ch1, cy2, ch2);
  }
  /**
   * Half-open: start lies inside the span, end does not.
   */
  public static boolean inSpan(int value, int start, int end) {
    return (value >= start) && (value < end);
  }
  /**
   * Tests whether the point (ax, ay) lies in the rectangle using half-open spans, unlike the
   * closed edge test in overlaps.
   */
  public static boolean overlapsRect(int ax, int ay, int bx, int by, int bw, int bh) {
    return inSpan(ax, bx, bx + bw) && inSpan(ay, by, by + bh);
  }
  /**
   * Each flag picks the actor's main box (true) or alternate box (false), and the box offsets are
   * added to the actor's position before the test.
   */
  public static boolean overlapsBoxes(Actor a1, int id1, boolean useA, Actor a2, int id2, boolean useB) {
    int boxX1 = 0;
    int boxY1 = 0;
    int boxW1 = 0;
    int boxH1 = 0;
    int boxX2 = 0;
    int boxY2 = 0;
    int boxW2 = 0;
    int boxH2 = 0;
    if (useA) {
      boxX1 = a1.getX(id1) + a1.getBoxLeft(id1);
      boxY1 = a1.getY(id1) + a1.getBoxTop(id1);
      boxW1 = a1.getBoxWidth(id1);
      boxH1 = a1.getBoxHeight(id1);
    } else {
      boxX1 = a1.getX(id1) + a1.getAltLeft(id1);
      boxY1 = a1.getY(id1) + a1.getAltTop(id1);
      boxW1 = a1.getAltWidth(id1);
      boxH1 = a1.getAltHeight(id1);
    }
    if (useB) {
      boxX2 = a2.getX(id2) + a2.getBoxLeft(id2);
      boxY2 = a2.getY(id2) + a2.getBoxTop(id2);
      boxW2 = a2.getBoxWidth(id2);
      boxH2 = a2.getBoxHeight(id2);
    } else {
      boxX2 = a2.getX(id2) + a2.getAltLeft(id2);
      boxY2 = a2.getY(id2) + a2.getAltTop(id2);
      boxW2 = a2.getAltWidth(id2);
      boxH2 = a2.getAltHeight(id2);
    }
    return overlaps(boxX1, boxY1, boxW1, boxH1, boxX2, boxY2, boxW2, boxH2);
  }
  public static int getSlotData(int mode, int id, int index) {
    return MapLoader.slots[mode][id].values[index];
  }
  public static void setSlotData(int mode, int id, int index, int value) {
    MapLoader.slots[mode][id].values[index] = value;
  }
  /**
   * The slot must be bound to a record (state[3] not -1), and that record's dropTable must be a
   * valid tile-table index.
   */
  public static int getSlotTileCount(int mode, int id) {
    // dropTable is the index into tiles.
    return MapLoader.tiles[MapLoader.records[MapLoader.slots[mode][id].state[3]].dropTable].count;
  }
  public static int getSlotTileValue(int mode, int id, int tileIndex, int valueIndex) {
    // Uses the same flat stride of three as getTileValue, reached through the slot's bound record.
    return MapLoader.tiles[MapLoader.records[MapLoader.slots[mode][id].state[3]].dropTable].values[(tileIndex * 3) + valueIndex];
  }
  /**
   * Reads the loaded record rather than the slot's copy, so changes made by setSlotData do not
   * show here.
   */
  public static int getSlotRecordValue(int mode, int id, int valueIndex) {
    return MapLoader.records[MapLoader.slots[mode][id].state[3]].values[valueIndex];
  }
}
