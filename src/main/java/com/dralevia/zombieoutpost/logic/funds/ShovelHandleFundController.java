/*
 * Runs a fund whose point total mirrors the shovel level used for skins in missions save data. The
 * fund is revealed and unlocked together once that level passes 8. initData sets the starting
 * total, and each handle upgrade event sets the total again from save data, so the fund has no
 * counter of its own.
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
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.ShovelHandleFundContent;

public class ShovelHandleFundController extends AFundController<ShovelHandleFundContent> implements EventListener {
    /**
     * The check below is strictly greater, so level 8 stays hidden and level 9 is the first that
     * reveals the fund.
     */
    private static final int REVEAL_HANDLE_LEVEL = 8;

    public static boolean isFundRevealed() {
        SaveData saveData = API.get(SaveData.class);
        return saveData.get().getMissionsData().getShovelLevelForSkin() > REVEAL_HANDLE_LEVEL;
    }

    public static boolean isFundUnlocked() {
        return isFundRevealed();
    }

    public ShovelHandleFundController() {
        super(FundsManager.FundType.SHOVEL_HANDLE_FUND);
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected ShovelHandleFundContent constructContent() {
        return new ShovelHandleFundContent();
    }

    @EventHandler
    public void onShovelUpgradeEvent(ShovelUpgradeEndEvent event) {
        // Only HANDLE upgrades are handled here; blade upgrades update ShovelFundController
        // instead.
        if (MissionsManager.ShovelType.HANDLE.getName().equals(event.getType())) {
            SaveData saveData = API.get(SaveData.class);
            int shovelLevelForSkin = saveData.get().getMissionsData().getShovelLevelForSkin();
            FundsManager.setTotalPoints(fundType, shovelLevelForSkin, true, true);
        }
    }

    @Override
    public void initData() {
        SaveData saveData = API.get(SaveData.class);
        int shovelLevelForSkin = saveData.get().getMissionsData().getShovelLevelForSkin();
        // Same source value as the event handler, but false is passed as the last setTotalPoints
        // argument during initialisation.
        FundsManager.setTotalPoints(fundType, shovelLevelForSkin, true, false);
    }

    @Override
    public AFundMilestoneWidget makeMilestoneWidget() {
        return new AFundMilestoneWidget.ShovelHandleFundMilestoneWidget();
    }
}
