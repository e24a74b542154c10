/*
 * Snapshots the piggy bank state for analytics when an action happens: the gem count and bank
 * number come from the save data, and the cap comes from the game data milestones. The action enum
 * supplies both the reported action name and the step value. The gem count and bank number go to
 * both trackers, while the cap and step go only to AppsFlier.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.PiggyBankGameData;

@AppsFlierEvent(eventName = "piggy_bank")
@TrackingEvent(eventName = "piggy_bank")
public class PiggyBankEvent extends Event {
    @TrackingField(fieldName = "action")
    private String action;

    @AppsflierTrackingField(fieldName = "piggybank_number")
    @TrackingField(fieldName = "piggybank_id")
    private int piggyBankNumber;

    @AppsflierTrackingField(fieldName = "piggybank_current")
    @TrackingField(fieldName = "piggybank_current")
    private int piggyBankCurrent;

    @AppsflierTrackingField(fieldName = "piggybank_max")
    private int piggyBankMax;

    @AppsflierTrackingField(fieldName = "step")
    private int step;

    public static void fire(Action action) {
        PiggyBankEvent event = API.get(EventModule.class).obtainFreeEvent(PiggyBankEvent.class);
        final PiggyBankGameData piggyBankGameData = GameData.get().getPiggyBankGameData();
        event.piggyBankCurrent = API.get(SaveData.class).get().getPiggyBankGems();
        event.piggyBankNumber = API.get(SaveData.class).get().getPiggyBankNumber();
        int[] milestones = piggyBankGameData.getMilestones();
        // The last milestone is taken as the maximum, so milestones {50, 150, 300} report 300; an
        // empty array would throw here.
        event.piggyBankMax = milestones[milestones.length - 1];
        event.action = action.toString();
        // Step is the enum position, not its number: Purchase reports 4 while getNumber gives 10.
        event.step = action.ordinal();

        API.get(EventModule.class).fireEvent(event);
    }

    public enum Action {
        Show(0),
        Progress1(1),
        Progress2(2),
        Progress3(3),
        Purchase(10);

        private final int number;

        Action(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }
}
