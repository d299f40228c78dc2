/*
 * Runs ScriptVm against a recording Host that implements ScriptHost. The VM calls runCommand for
 * each command and queryState for each condition, and the Host appends " cmd(args)" to calls, so
 * each test can compare the exact command trail. setUp links host.vm back to the VM before loading
 * vm_scene.txt, because runCommand reads the current command's arguments from it.
 */
package app.engine.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

public class ScriptVmTest {
    /**
     * Records each command with its arguments; answers false to command 4 while waits > 0 and
     * finishes the script on command finishOn.
     */
    static class Host implements ScriptHost {
        ScriptVm vm;
        StringBuffer calls = new StringBuffer();
        /**
         * queryState answers key12 for type 12, key30 for type 30 and 0 for any other type. The
         * defaults take the if branch, and key30 = 1 takes the else branch.
         */
        int key12 = 1, key30 = 3, waits, finishOn = -1;

        public boolean runCommand(int cmd) {
            calls.append(" ").append(cmd);
            for (int i = 0; i < vm.argCount; i++) {
                calls.append(i == 0 ? "(" : ",").append(vm.getArgString(i));
            }
            calls.append(vm.argCount > 0 ? ")" : "");
            if (cmd == finishOn) {
                vm.finish();
            }
            // Post-decrement means that with waits 2, command 4 returns false, false and then
            // true. The VM therefore calls it three times over three ticks before moving on to
            // command 8.
            return cmd != 4 || waits-- <= 0;
        }

        public int queryState(int type) {
            return type == 12 ? key12 : type == 30 ? key30 : 0;
        }
    }

    Host host;
    ScriptVm vm;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        vm = new ScriptVm(host, false, 3, 5, 5);
        host.vm = vm;
        vm.setEnabled(false);
        vm.load("/scripts/vm_scene.txt");
    }

    @Test
    public void runsCommandsInOrderThroughIfAndReturn() {
        assertFalse(vm.tick());
        assertEquals(" 1(7,你好) 3(3,-1) 6", host.calls.toString());
        assertFalse(vm.isRunning());
    }

    @Test
    public void elseBranchTakesGoto() {
        host.key30 = 1;
        vm.tick();
        assertEquals(" 1(7,你好) 7(other)", host.calls.toString());
    }

    @Test
    public void acceptJumpsToLabelAndFalseCommandRepeatsNextTick() {
        host.waits = 2;
        // accept jumps the script to the label "wait". A command that returns false keeps the VM
        // on that command, and tick returns true while it is still running.
        vm.accept("wait");
        assertTrue(vm.tick());
        assertTrue(vm.tick());
        assertEquals(" 4(2) 4(2)", host.calls.toString());
        assertFalse(vm.tick());
        assertEquals(" 4(2) 4(2) 4(2) 8", host.calls.toString());
    }

    @Test
    public void finishFromHostStopsScript() {
        host.finishOn = 1;
        assertFalse(vm.tick());
        assertEquals(" 1(7,你好)", host.calls.toString());
    }

    @Test
    public void syntaxErrorNamesTheLine() {
        try {
            vm.load("/scripts/vm_error.txt");
            fail("no syntax error");
        } catch (Exception e) {
            // After the failed load, tick runs no command and returns false, leaving the trail
            // empty.
            assertTrue(e.getMessage(), e.getMessage().indexOf("line 3") >= 0);
        }
        assertFalse(vm.tick());
        assertEquals("", host.calls.toString());
    }
}
