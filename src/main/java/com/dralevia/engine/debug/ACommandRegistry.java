/*
 * Builds the table from command key to cheat command class that the executor looks up. In debug
 * mode the constructor fills it with the engine's keys first and then the subclass's game keys;
 * outside debug mode it stays empty, so every lookup misses.
 */
package com.dralevia.engine.debug;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;

public abstract class ACommandRegistry {

    protected final ObjectMap<String, Class<? extends ACheatCommand>> commands;

    public ACommandRegistry() {
        this.commands = new ObjectMap<>();
        if(!EngineGlobal.isDebugMode()) return;

        // registerGameCheats runs from this constructor, before the subclass's own field
        // initializers and constructor body, so an override sees those fields still unset.
        registerEngineCheats();
        registerGameCheats();
    }

    public ObjectMap<String, Class<? extends ACheatCommand>> getCommands() {
        return commands;
    }

    protected void registerCommand(String key, Class<? extends ACheatCommand> commandClass) {
        // Keys must be unique across engine and game cheats. Game keys are registered second, so
        // reusing "time" or "clear" there throws.
        if (commands.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate key: " + key);
        }
        commands.put(key, commandClass);
    }

    protected void registerEngineCheats() {
        registerCommand("lang", EngineCheatCommands.PickLanguageCheatCommand.class);
        registerCommand("time", EngineCheatCommands.TimeTempCheatCommand.class);
        registerCommand("offlinetime", EngineCheatCommands.TimeCheatCommand.class);
        registerCommand("clear", EngineCheatCommands.ClearCommand.class);
    }

    protected abstract void registerGameCheats();
}
