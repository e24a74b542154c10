/*
 * Rolls a scavenger reward of soft currency and occasional gems and pushes it to the views that
 * show it. init() rolls the gem amount, fills the soft amount into scAmount with the formula
 * chosen by balanceType, fires tracking events and hands both values to the scavenger screen, the
 * scavenger's bubble and both scavenger buttons. reEvaluateSC() recomputes only the soft amount
 * and calls updateUI(), which refreshes the same views and leaves the gem amount unchanged.
 */
package com.dralevia.zombieoutpost.game.gamelogic.misc;

import com.badlogic.gdx.math.MathUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.zombieoutpost.events.TimedOfferOfferedRewardEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Scavenger;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionsPage;

public class DynamicScavengerReward {

    /**
     * Created once and filled in place by the formulas, so the reference returned by getScAmount
     * reflects later recomputations.
     */
    private final BigNumber scAmount;
    private int hcAmount;

    private final BalanceType balanceType;
    public DynamicScavengerReward(BalanceType balanceType) {
        this.balanceType = balanceType;
        this.scAmount = BigNumber.make();
    }

    public int getHcAmount() {
        return hcAmount;
    }

    public BigNumber getScAmount() {
        return scAmount;
    }

    public void init() {
        // The booster-adjusted percent is divided by 100 to get a probability, so 25 becomes a
        // 0.25 chance; a hit gives 1 to 3 gems inclusive and fires its own tracking event.
        if(MathUtils.randomBoolean(API.get(BoosterManager.class).getPercentValue(GameParams.INVESTOR_GEM_CHANCE.get()) / 100f)) {
            hcAmount = MathUtils.random(1, 3);

            TimedOfferOfferedRewardEvent.fire(hcAmount, "scavenger");
        } else {
            hcAmount = 0;
        }

        switch (balanceType) {
            case MAIN_GAME -> BalanceFormulas.getScavengerOffer(scAmount);
            case ASM -> BalanceFormulas.getASMScavengerFinalOffer(scAmount);
        }

        TimedOfferOfferedRewardEvent.fire(scAmount, "scavenger");

        API.get(GameLogic.class).getScavengerScreen().init(scAmount, hcAmount);

        API.get(World.class).getPeopleSystem().getScavenger().getBubble().initReward(scAmount, hcAmount);

        GameUI.get().getMainLayout().getScavengerButton().init(this);
        GameUI.createOrGetPage(MissionsPage.class).getScavengerButton().init(this);
    }

    public void reEvaluateSC() {
        // Reset before recomputing into the same object.
        scAmount.setZero();
        switch (balanceType) {
            case MAIN_GAME -> BalanceFormulas.getScavengerOffer(scAmount);
            case ASM -> BalanceFormulas.getASMScavengerFinalOffer(scAmount);
        }
        updateUI();
    }

    public void updateUI() {
        API.get(GameLogic.class).getScavengerScreen().refresh(scAmount);

        GameUI.get().getMainLayout().getScavengerButton().refreshSC(scAmount);
        GameUI.createOrGetPage(MissionsPage.class).getScavengerButton().refreshSC(scAmount);

        Scavenger scavenger = API.get(World.class).getPeopleSystem().getScavenger();
        // The scavenger can be absent from the people system; then only the screen and the two
        // buttons are refreshed.
        if (scavenger != null) {
            scavenger.getBubble().refresh(scAmount);
        }
    }

    public enum BalanceType {
        MAIN_GAME, ASM
    }
}
