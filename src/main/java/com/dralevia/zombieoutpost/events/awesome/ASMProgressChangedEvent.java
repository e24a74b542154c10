/*
 * Carries a snapshot of LTE progress to listeners: current and maximum progress as BigNumber, plus
 * tier, stage, maximum stage and a reverse-progress flag. fire sets all six fields from its
 * arguments before calling fireEvent.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMProgressChangedEvent extends Event {

    private BigNumber progress;
    private BigNumber maxProgress;
    private int tier;
    private int stage;
    private int maxStage;
    private boolean isReverseProgress;


    public BigNumber getProgress() {
        return progress;
    }

    public BigNumber getMaxProgress() {
        return maxProgress;
    }


    public int getTier() {
        return tier;
    }

    public int getStage() {
        return stage;
    }

    public int getMaxStage() {
        return maxStage;
    }

    public boolean isReverseProgress() {
        return isReverseProgress;
    }

    public static void fire(BigNumber progress, BigNumber maxProgress, int tier, int stage, int maxStage, boolean isReverseProgress) {
        EventModule eventModule = API.get(EventModule.class);
        ASMProgressChangedEvent event = eventModule.obtainFreeEvent(ASMProgressChangedEvent.class);
        // The BigNumber references are stored as given, unlike ASMTCAddedEvent, which writes into
        // its own field with set. If the caller later changes these objects, a listener that reads
        // them sees the change.
        event.progress = progress;
        event.maxProgress = maxProgress;
        event.tier = tier;
        event.stage = stage;
        event.maxStage = maxStage;
        event.isReverseProgress = isReverseProgress;

        eventModule.fireEvent(event);
    }

}
