/*
 * Counts rescues by reading the current rescue index from the rescue player data on each update(),
 * and shows it as a plain number. The tracker registers itself with the EventModule as soon as it
 * is constructed.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.trade;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.IWalkieTalkieTracker;

public class WalkieTalkieRescuesTracker implements IWalkieTalkieTracker, EventListener {

    private int rescueCount;

    public int getRescueCount() {
        return rescueCount;
    }

    /**
     * Registration happens in the constructor, so the EventModule must already be available
     * through API when a tracker is created.
     */
    public WalkieTalkieRescuesTracker() {
        final EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-rescue-icon";
    }

    @Override
    public CharSequence getDisplayValue() {
        return String.valueOf(rescueCount);
    }

    @Override
    public void update() {
        SaveData saveData = API.get(SaveData.class);
        rescueCount = saveData.get().getRescuePlayerData().getCurrentRescueIndex();
    }

}
