package app.engine.script;

/**
 * What a ScriptVm calls on the object that runs it (ScriptRunner in the game).
 */
public interface ScriptHost {
    /**
     * Runs script command cmd; its arguments are read with ScriptVm.getArg and getArgString.
     * Returns true once the command is complete. False means it is still in progress (a wait, an
     * open choice): the VM stops for this tick and calls it again, with the same arguments, on
     * the next one.
     */
    boolean runCommand(int cmd);

    /**
     * The value a script reads with getKey(type).
     */
    int queryState(int type);
}
