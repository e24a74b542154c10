/*
 * Records sandwich offer actions for both trackers. Show events read the sandwich id and rotation
 * index from save data, while claim and unlock events also look up the step in the game data
 * rotation to fill the claim type and the reward name and count. All three fire methods obtain an
 * event, fill it, then hand it to the event module.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.SandwichOfferData;
import com.dralevia.zombieoutpost.data.SandwichOfferGameData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;

@AppsFlierEvent(eventName = "sandwich")
@TrackingEvent(eventName = "sandwich")
public class SandwichOfferEvent extends Event {

    @AppsflierTrackingField(fieldName = "action")
    @TrackingField(fieldName = "action")
    private String action;

    /**
     * Empty defaults mean these fields hold a string, not null, when nothing fills them.
     */
    @AppsflierTrackingField(fieldName = "claim_type")
    @TrackingField(fieldName = "claim_type")
    private String claimType = "";

    @AppsflierTrackingField(fieldName = "reward")
    @TrackingField(fieldName = "reward")
    private String reward = "";

    /**
     * The same value is sent as chain_number to AppsFlier and as rotation_number to the general
     * tracker.
     */
    @AppsflierTrackingField(fieldName = "chain_number")
    @TrackingField(fieldName = "rotation_number")
    private int chainNumber;

    @AppsflierTrackingField(fieldName = "sandwich_id")
    @TrackingField(fieldName = "sandwich_id")
    private int sandwichId;

    @AppsflierTrackingField(fieldName = "count")
    @TrackingField(fieldName = "count")
    private int count;

    @AppsflierTrackingField(fieldName = "step")
    @TrackingField(fieldName = "step")
    private int step;

    public static void fireRewardClaim(int step) {
        SandwichOfferEvent sandwichOfferEvent = API.get(EventModule.class).obtainFreeEvent(SandwichOfferEvent.class);
        sandwichOfferEvent.action = "claim";
        addParams(sandwichOfferEvent, step);
        API.get(EventModule.class).fireEvent(sandwichOfferEvent);
    }

    public static void fireUnlock(int step) {
        SandwichOfferEvent sandwichOfferEvent = API.get(EventModule.class).obtainFreeEvent(SandwichOfferEvent.class);
        sandwichOfferEvent.action = "unlock";
        addParams(sandwichOfferEvent, step);
        API.get(EventModule.class).fireEvent(sandwichOfferEvent);

    }

    public static void fireShow() {
        SandwichOfferEvent sandwichOfferEvent = API.get(EventModule.class).obtainFreeEvent(SandwichOfferEvent.class);

        // A show event is not tied to a step, so the claim type is blank, step is 0 and no reward
        // lookup is made.
        sandwichOfferEvent.claimType = "";
        sandwichOfferEvent.step = 0;
        sandwichOfferEvent.action = "show";
        SandwichOfferData sandwichOfferData = API.get(SaveData.class).get().getSandwichOfferData();
        sandwichOfferEvent.sandwichId = sandwichOfferData.getSandwichId();
        sandwichOfferEvent.chainNumber = sandwichOfferData.getRotationIndex();
        API.get(EventModule.class).fireEvent(sandwichOfferEvent);
    }

    private static void addParams(SandwichOfferEvent sandwichOfferEvent, int step) {
        sandwichOfferEvent.step = step;

        SandwichOfferData sandwichOfferData = API.get(SaveData.class).get().getSandwichOfferData();
        sandwichOfferEvent.chainNumber = sandwichOfferData.getRotationIndex();
        sandwichOfferEvent.sandwichId = sandwichOfferData.getSandwichId();

        SandwichOfferGameData sandwichOfferGameData = GameData.get().getSandwichOfferGameData();
        // The rotation index picks the step list and step indexes into it, so step must be a valid
        // index for the current rotation.
        SandwichOfferGameData.Step actualStep = sandwichOfferGameData.getRotationSteps().get(sandwichOfferData.getRotationIndex()).get(step);
        sandwichOfferEvent.claimType = actualStep.getType().toString();

        ARewardPayload reward = null;
        // A selectable step has a reward only after the player chose: the chosen payload index
        // picks from the selectable rewards, and with no choice reward stays null, leaving the
        // reward and count fields unset by this call.
        if(actualStep.isSelectable()) {
            if(sandwichOfferData.isChosen()) {
                reward = sandwichOfferGameData.getSelectableReward(sandwichOfferData.getChosenPayloadIndex());
            }
        } else {
            // Fixed steps report only the first reward of their payload.
            reward = actualStep.getRewardPayload().getRewards().first();
        }

        if(reward != null) {
            sandwichOfferEvent.reward = reward.getPayloadName();
            sandwichOfferEvent.count = reward.getCount();
        }
    }
}
