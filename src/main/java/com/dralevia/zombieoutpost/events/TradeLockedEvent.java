/*
 * Reports why trading is locked as a trade_locked tracking event. fire sets the reason text from
 * the Reason enum, then configure reads the required and current added profit from
 * TradeLevelManager. It also builds the required idle fight progress id from the level metadata of
 * the current global level, and only then is the event dispatched.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.LevelMetaData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;

@TrackingEvent(eventName = "trade_locked")
public class TradeLockedEvent extends Event {

    @TrackingField(fieldName = "reason")
    private String reason;

    @TrackingField(fieldName = "required_profit")
    private float requiredProfit;

    @TrackingField(fieldName = "current_profit")
    private float currentProfit;

    @TrackingField(fieldName = "required_idle_fight_level")
    private String requiredIdleFightLevel;

    /**
     * Fills every tracked field except reason; fire calls it after setting the reason.
     */
    public void configure() {
        requiredProfit = TradeLevelManager.getRequiredAddedProfitForTravelRequirement();
        currentProfit = TradeLevelManager.getCurrentAddedProfitForTravelRequirement();

        int currentGlobalLevelIndex = TradeLevelManager.getCurrentGlobalLevelIndex();

        LevelMetaData levelMetaDatumFromGlobalLevel = GameData.get().getLevelMetaDatumFromGlobalLevel(currentGlobalLevelIndex);

        // With no metadata for the current global level, the id is formatted from location, level
        // and encounter all zero instead of failing.
        if (levelMetaDatumFromGlobalLevel == null) {
            requiredIdleFightLevel = LiveFightSystem.getFormattedProgressId(0, 0, 0);
        } else {
            int requiredFightLocation = levelMetaDatumFromGlobalLevel.getRequiredFightLocation();
            int requiredFightLevel = levelMetaDatumFromGlobalLevel.getRequiredFightLevel();
            int requiredFightEncounter = levelMetaDatumFromGlobalLevel.getRequiredFightEncounter();
            requiredIdleFightLevel = LiveFightSystem.getFormattedProgressId(requiredFightLocation, requiredFightLevel, requiredFightEncounter);
        }
    }

    public static void fire(Reason reason) {
        EventModule eventModule = API.get(EventModule.class);
        TradeLockedEvent event = eventModule.obtainFreeEvent(TradeLockedEvent.class);

        event.reason = reason.reasonText;

        event.configure();

        eventModule.fireEvent(event);
    }

    public enum Reason {
        /**
         * The text of each constant, not its name, is what gets tracked; PROFIT_AND_IDLE_FIGHT is
         * sent as profit_&_idle_fight.
         */
        PROFIT("profit"), IDLE_FIGHT("idle_fight"), PROFIT_AND_IDLE_FIGHT("profit_&_idle_fight");

        private final String reasonText;

        Reason(String reasonText) {
            this.reasonText = reasonText;
        }
    }
}
