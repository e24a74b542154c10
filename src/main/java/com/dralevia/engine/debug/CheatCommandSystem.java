/*
 * Connects console input to cheat execution. The constructor subscribes this object to the event
 * module, and each raw command event is handed to one shared executor, which reports any failure
 * back on that same event.
 */
package com.dralevia.engine.debug;

import com.dralevia.engine.api.API;
import com.dralevia.engine.debug.console.RawCommandEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;

public class CheatCommandSystem implements EventListener {

    private final CheatExecutor executor;

    public CheatCommandSystem(ACommandRegistry commandRegistry) {
        this.executor = new CheatExecutor(commandRegistry);
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onRawCommand(RawCommandEvent rawCommandEvent) {
        // The event has to be stored before executeCheat runs, because every failure message and
        // suggestion is written to it.
        executor.setRawCommandEvent(rawCommandEvent);
        executor.executeCheat(rawCommandEvent.getCommandText());
    }

    public <T> void registerCommandFieldParser(Class<T> clazz, CommandFieldParser parser) {
        this.executor.registerArgumentParser(clazz, parser);
    }


}
