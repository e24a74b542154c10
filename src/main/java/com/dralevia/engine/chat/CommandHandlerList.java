/*
 * Keeps command handlers by uid and in a list sorted by timestamp, oldest first. Every register
 * call first drops handlers older than 30 seconds from both, then adds the new handler under its
 * uid.
 */
package com.dralevia.engine.chat;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Comparator;

public class CommandHandlerList {
    ObjectMap<Long, CommandHandler> handlerMap;
    Array<CommandHandler> sortedList;
    Comparator<CommandHandler> comparator;

    private final long ageThreshold;

    public CommandHandlerList() {
        this.handlerMap = new ObjectMap<>();
        this.sortedList = new Array<>();
        this.comparator = (o1, o2) -> Long.compare(o1.getTimestamp(), o2.getTimestamp());

        this.ageThreshold = 30000;
    }

    public ObjectMap<Long, CommandHandler> getHandlerMap() {
        return handlerMap;
    }

    public void register(CommandHandler commandHandler, long uid) {
        prune();

        commandHandler.setUid(uid);
        handlerMap.put(uid, commandHandler);
        sortedList.add(commandHandler);
        // Re-sorting after each add keeps the oldest handler at the front, which lets prune stop
        // at the first handler that is young enough.
        sortedList.sort(comparator);
    }

    public void prune() {
        long now = System.currentTimeMillis();

        Array.ArrayIterator<CommandHandler> iterator = sortedList.iterator();

        while(iterator.hasNext()) {

            CommandHandler next = iterator.next();

            long age = now - next.getTimestamp();
            // With the 30000 ms threshold, a handler stamped 30001 ms ago is dropped, while one
            // stamped exactly 30000 ms ago stays.
            if(age > ageThreshold) {
                iterator.remove();
                handlerMap.remove(next.getUid());
            } else {
                break;
            }
        }
    }

    /**
     * Removes only the map entry; the list entry stays until prune drops it by age.
     */
    public void clearHandler(long uid) {
        handlerMap.remove(uid);
    }
}
