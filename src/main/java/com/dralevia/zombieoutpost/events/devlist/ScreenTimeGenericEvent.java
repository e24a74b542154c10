/*
 * Holds play-time totals read from the save data, each field tagged with the same name for both
 * tracking annotations. Subclasses such as ScreenTime call configure before firing, so the values
 * reflect the save at that moment.
 */
package com.dralevia.zombieoutpost.events.devlist;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.SaveData;

public class ScreenTimeGenericEvent extends Event {

    @TrackingField(fieldName = "gameplay_time")
    @AppsflierTrackingField(fieldName = "gameplay_time")
    public int gameplayTime;

    @TrackingField(fieldName = "trade_time")
    @AppsflierTrackingField(fieldName = "trade_time")
    public int tradeTime;

    @TrackingField(fieldName = "lte_time")
    @AppsflierTrackingField(fieldName = "lte_time")
    public int lteTime;

    @TrackingField(fieldName = "mission_gameplay")
    @AppsflierTrackingField(fieldName = "mission_gameplay")
    public int missionModesGameplayTime;

    @TrackingField(fieldName = "profit_gameplay")
    @AppsflierTrackingField(fieldName = "profit_gameplay")
    public float profitGameplayTime;

    /**
     * Copies each total from the save data. The trade, LTE and mission times go through int casts,
     * so any fractional part is dropped (12.9 is sent as 12), while profit time stays a float.
     */
    protected void configure() {
        this.gameplayTime = API.get(SaveData.class).get().gameplayTime;
        this.tradeTime = (int) API.get(SaveData.class).get().coreGameplayTime;
        this.lteTime = (int) API.get(SaveData.class).get().lteGameplayTime;
        this.missionModesGameplayTime = (int) API.get(SaveData.class).get().missionModesGameplayTime;
        this.profitGameplayTime = API.get(SaveData.class).get().profitGameplay;
    }

}
