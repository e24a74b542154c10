package com.dralevia.engine.debug;

// holder class for cheating commands
public abstract class ACheatCommand {
    /**
     * Runs only after the executor has filled the command's declared fields from the typed
     * arguments.
     */
    public abstract void execute();
}
