/*
 * Drives Actor tables, sprite frames, the record loader and wall collision directly, without the
 * game loop. The class setup starts the emulated phone once and loads area 17's map at a 240 by
 * 320 view. Each test builds its own table through table(), whose onSelect adds to a static
 * counter that tests zero before reading. The record-file test swaps the loaded data and restores
 * it in finally, so later tests in this JVM see the usual file.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import engine.map.Camera;
import engine.sprite.Actor;

/** The actor engine's rules, on the hero's sprite set (kind 200) and area 17's map. */
public class EngineTest {
    /**
     * Static so the anonymous Actor below can add to it; it carries over between tests.
     */
    static int actionEnds;

    static Actor table() {
        Actor table = new Actor(true) {
            public void onSelect(int index) {
                actionEnds++;
            }
        };
        table.setLayer(2, (byte) 4);
        return table;
    }

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Camera.load("/map17.txt", 240, 320);
    }

    @Test
    public void spawnTakesTheFirstFreeSlotAndRemoveFreesIt() {
        Actor table = table();
        // Slots fill from 0; with the table from table() a third spawn finds no free slot and gets
        // -1.
        assertEquals(0, table.spawn(10, 20, (short) 200, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0));
        assertEquals(1, table.spawn(30, 40, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0));
        assertEquals(-1, table.spawn(0, 0, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0));
        assertEquals(1, table.indexOf((short) 203));
        // remove hides slot 0 at once, while setDead below only takes effect through update.
        table.remove(0, true);
        assertTrue(table.isHidden(0));
        assertEquals(-1, table.indexOf((short) 200));
        table.setDead(1, true);
        table.update();
        assertEquals(-1, table.indexOf((short) 203)); // the dead go at the end of the tick
    }

    @Test
    public void theLastFrameEndingRunsTheHookAndTheActionStartsOver() {
        Actor table = table();
        // Action 9 has three frames of two ticks, six ticks in all: after five updates the actor
        // is on phase 2, and the sixth ends it, calls onSelect once and restarts at phase 0 of the
        // same action.
        table.spawn(100, 100, (short) 200, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 9, (short) 0);
        actionEnds = 0;
        for (int tick = 0; tick < 5; tick++) {
            table.update();
        }
        assertEquals(0, actionEnds);
        assertEquals(2, table.getPhase(0));
        table.update(); // action 9: three frames of two ticks
        assertEquals(1, actionEnds);
        assertEquals(0, table.getPhase(0));
        assertEquals(9, table.getAction(0));
    }

    @Test
    public void aFlippedActorMirrorsItsVelocityAndBoxes() {
        Actor table = table();
        table.spawn(100, 100, (short) 200, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 5, (short) 0);
        assertEquals(4, table.velX(0));
        assertEquals(-8, table.getBoxLeft(0));
        table.setFrame(0, 11, 1); // the strike, its attack box to the right
        assertEquals(4, table.getAltLeft(0));
        table.setReverse(0, true);
        // Reversed, the attack box moves to the other side of x: its left goes from 4 to -32, not
        // just changing sign. A later setFrame keeps the flip, so velocity x becomes -4.
        assertEquals(-32, table.getAltLeft(0));
        table.setFrame(0, 5, 0);
        assertEquals(-4, table.velX(0));
    }

    @Test
    public void aRecordFileWithNoRecordsStillLoadsItsTablesAndGroups() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("SEROLE\n");
        out.writeByte(0); // no records
        out.writeByte(1); // one table of one entry
        out.writeByte(1);
        out.writeShort(59);
        out.writeShort(25);
        out.writeShort(0);
        out.writeByte(1); // one group of width 1
        out.writeByte(1);
        out.writeByte(6);
        out.writeByte(0);
        // Written into the test classes' directory so the resource path /norecords.bin finds it.
        File classes = new File(EngineTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileOutputStream file = new FileOutputStream(new File(classes, "norecords.bin"));
        file.write(bytes.toByteArray());
        file.close();
        try {
            MapLoader.loadFile("/norecords.bin");
            assertEquals(1, MapLoader.getTileCount(0));
            // The entry's shorts were 59, 25 and 0; index 1 reads the second.
            assertEquals(25, MapLoader.getTileValue(0, 0, 1));
        } finally {
            // Runs even after a failed assertion, because the loader's state outlives this test.
            MapLoader.loadFile("/rdataj.bin");
        }
    }

    @Test
    public void movementStopsAtWallTiles() {
        Actor table = table();
        table.spawn(24, 100, (short) 200, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        // Moving 4 left from x 24 would reach the wall column, so x stays; moving right is open
        // and lands on 28.
        GameMath.moveWithCollision(table, 0, 16, 76, 32, 100, -4, 0, 1, true);
        assertEquals(24, table.getX(0)); // x 12 is in the wall column
        GameMath.moveWithCollision(table, 0, 16, 76, 32, 100, 4, 0, 1, true);
        assertEquals(28, table.getX(0));
    }
}
