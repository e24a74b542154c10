/*
 * Runs a fund whose point total equals the player's global level from save data. The fund is
 * revealed and unlocked together at global level 8. initData sets the total at start, and each
 * LevelUpEvent sets it again from save data, so the fund needs no separate counter.
 */
package com.dralevia.zombieoutpost.logic.funds;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.ui.widgets.funds.AFundMilestoneWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.TravelFundContent;

public class TravelFundController extends AFundController<TravelFundContent> implements EventListener {

    /**
     * Global level 7 keeps the fund hidden, and 8 or higher reveals it.
     */
    private static final int REVEAL_GLOBAL_LEVEL = 8;

    public static boolean isFundRevealed() {
        SaveData saveData = API.get(SaveData.class);
        return saveData.get().globalLevel >= REVEAL_GLOBAL_LEVEL;
    }
    public static boolean isFundUnlocked() {
        return isFundRevealed();
    }

    public TravelFundController() {
        super(FundsManager.FundType.TRAVEL_FUND);
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected TravelFundContent constructContent() {
        return new TravelFundContent();
    }

    @EventHandler
    public void onLevelUp(LevelUpEvent evt) {
        SaveData saveData = API.get(SaveData.class);
        FundsManager.setTotalPoints(this.fundType, saveData.get().globalLevel, true, true);
    }

    @Override
    public void initData() {

        SaveData saveData = API.get(SaveData.class);

        // Unlike onLevelUp, this passes false as the last setTotalPoints argument.
        FundsManager.setTotalPoints(this.fundType, saveData.get().globalLevel, true, false);
    }

    @Override
    public AFundMilestoneWidget makeMilestoneWidget() {
        return new AFundMilestoneWidget.TravelFundMilestoneWidget();
    }
}
