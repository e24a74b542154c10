/*
 * Keeps the zombie hunt fund's point total equal to the win count reported by ZombieHuntSystem.
 * The fund is always revealed and unlocked. initData seeds the total once with the last flag
 * false. After the constructor has registered the controller with the event module, each fight win
 * event sets the total again with both flags true.
 */
package com.dralevia.zombieoutpost.logic.funds;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.ZombieHuntFightWinEvent;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.ui.widgets.funds.AFundMilestoneWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.ZombieHuntFundContent;

public class ZombieHuntFundController extends AFundController<ZombieHuntFundContent> implements EventListener {


    //Should always be revealed and unlocked
    public static boolean isFundRevealed() {
        return true;
    }

    //Should always be revealed and unlocked
    public static boolean isFundUnlocked() {
        return true;
    }

    public ZombieHuntFundController() {
        super(FundsManager.FundType.ZOMBIE_HUNT_FUND);

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected ZombieHuntFundContent constructContent() {
        return new ZombieHuntFundContent();
    }

    @EventHandler
    public void onZombieHuntFightWin(ZombieHuntFightWinEvent event) {
        ZombieHuntSystem zombieHuntSystem = API.get(ZombieHuntSystem.class);

        // The count comes from a static getter, so on each win the total mirrors the stored count
        // instead of adding one per event.
        float winCount = ZombieHuntSystem.getWinCount();

        FundsManager.setTotalPoints(fundType, winCount, true, true);
    }

    @Override
    public void initData() {
        ZombieHuntSystem zombieHuntSystem = API.get(ZombieHuntSystem.class);

        float winCount = ZombieHuntSystem.getWinCount();

        FundsManager.setTotalPoints(fundType, winCount, true, false);
    }

    @Override
    public AFundMilestoneWidget makeMilestoneWidget() {
        return new AFundMilestoneWidget.ZombiePassMilestoneWidget();
    }
}
