/*
 * Keeps the veteran fund's point total equal to the player's mission level, which it reads from
 * save data. The constructor registers the controller for events. initData seeds the total with
 * the last flag false, and each mission XP event pushes the current level again with both flags
 * true. Reveal and unlock share one level threshold.
 */
package com.dralevia.zombieoutpost.logic.funds;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MissionXpGainedEvent;
import com.dralevia.zombieoutpost.ui.widgets.funds.AFundMilestoneWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.VeteranFundContent;

public class VeteranFundController extends AFundController<VeteranFundContent> implements EventListener {

    /**
     * Threshold for both reveal and unlock. The comparison is strictly greater-than, so a level of
     * exactly 18 still leaves the fund hidden.
     */
    private static final float REVEAL_MISSION_LEVEL = 18;

    public static boolean isFundRevealed() {
        return API.get(SaveData.class).get().getMissionsData().getLevel() > REVEAL_MISSION_LEVEL;
    }

    public static boolean isFundUnlocked() {
        return isFundRevealed();
    }

    public VeteranFundController() {
        super(FundsManager.FundType.VETERAN_FUND);

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected VeteranFundContent constructContent() {
        return new VeteranFundContent();
    }

    @EventHandler
    public void onMissionLevelChanged(MissionXpGainedEvent event) {
        // The level comes from save data, not from the event, so the total is reset to the current
        // level rather than increased by the amount gained.
        float level = API.get(SaveData.class).get().getMissionsData().getLevel();

        FundsManager.setTotalPoints(fundType, level, true, true);
    }

    @Override
    public void initData() {
        float level = API.get(SaveData.class).get().getMissionsData().getLevel();

        FundsManager.setTotalPoints(fundType, level, true, false);
    }

    @Override
    public AFundMilestoneWidget makeMilestoneWidget() {
        return new AFundMilestoneWidget.VeteranFundMilestoneWidget();
    }
}
