/*
 * Runs a fund whose point total is exactly the shovel level stored in missions save data. The fund
 * is revealed and unlocked at the same threshold of shovel level 4. initData copies the level into
 * FundsManager. After that, every blade upgrade event copies the new level again, so the fund
 * follows the shovel without keeping a separate counter.
 */
package com.dralevia.zombieoutpost.logic.funds;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.ShovelUpgradeEndEvent;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.widgets.funds.AFundMilestoneWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.ShovelFundContent;

public class ShovelFundController extends AFundController<ShovelFundContent> implements EventListener{

    /**
     * Shovel level 3 keeps the fund hidden, and level 4 or higher reveals it.
     */
    private static final int REVEAL_SHOVEL_LEVEL = 4;

    public static boolean isFundRevealed() {
        SaveData saveData = API.get(SaveData.class);
        return saveData.get().getMissionsData().getShovelLevel() >= REVEAL_SHOVEL_LEVEL;
    }
    public static boolean isFundUnlocked() {
        return isFundRevealed();
    }

    public ShovelFundController() {
        super(FundsManager.FundType.SHOVEL_FUND);
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected ShovelFundContent constructContent() {
        return new ShovelFundContent();
    }

    @Override
    public void initData() {

        SaveData saveData = API.get(SaveData.class);
        int shovelLevel = saveData.get().getMissionsData().getShovelLevel();

        // Unlike the event handler below, this passes false as the last argument to
        // setTotalPoints.
        FundsManager.setTotalPoints(fundType, shovelLevel, true, false);
    }

    @Override
    public AFundMilestoneWidget makeMilestoneWidget() {
        return new AFundMilestoneWidget.ShovelFundMilestoneWidget();
    }

    @EventHandler
    public void onShovelUpgradeEvent(ShovelUpgradeEndEvent event){
        // Only blade upgrades change this fund; handle upgrades go to ShovelHandleFundController.
        // The level is read again from save data rather than taken from the event.
        if(MissionsManager.ShovelType.BLADE.getName().equals(event.getType())){
            int shovelLevel = API.get(SaveData.class).get().getMissionsData().getShovelLevel();
            FundsManager.setTotalPoints(fundType, shovelLevel, true, true);
        }
    }
}
