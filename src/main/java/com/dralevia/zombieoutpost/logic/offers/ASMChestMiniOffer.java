/*
 * Mini offer shown only in the ASM navigation state, once the manager with key "u1" has a level
 * above 0; claiming it grants one auto-opened "asm-quest-bronze" chest. The dialog info set up in
 * initDialogInfoData shows a count of 1. The reward built in executeRewardRunnable sets its chest
 * count directly, independent of ucCount.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.offer.CountOfferWidget;

public class ASMChestMiniOffer extends AbstractMiniOffer{

    private int ucCount;

    public ASMChestMiniOffer() {
        super("rv_asm_chest", OfferSystem.getShowDuration(101, 30), OfferSystem.getCooldown(101, 15 * 60), "ui/asm/ui-asm-chest-offer-icon");
        this.track = 3;
    }

    @Override
    protected OfferDialogInfoData initDialogInfoData() {
        ucCount = 1;
        return new OfferDialogInfoData(I18NKeys.OPEN_CHEST.getKey(), ColorLibrary.BLUE_GRAY.getColor(), I18NKeys.ASM_CHEST_MINI_OFFER_DESC.getKey(), "ui-asm-rw-offer-manager-dialog",
                CountOfferWidget.class, "ui/asm/ui-asm-chest-common", ucCount);
    }

    @Override
    public void executeRewardRunnable() {
        // The parent's reward handling runs before this offer builds its own chest grant.
        super.executeRewardRunnable();
        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.setOrigin("rv_asm_chest");

        ChestPayload chestPayload = new ChestPayload();
        chestPayload.setName("asm-quest-bronze");
        chestPayload.setCount(1);
        chestPayload.setAutoOpen(true);

        // The chest is the payload's only reward, tagged with the same "rv_asm_chest" id passed to
        // the super constructor. A null callback means nothing runs after the grant.
        rewardPayload.getRewards().add(chestPayload);
        API.get(TransactionManager.class).grantReward(rewardPayload, null);
    }

    @Override
    public int getScore() {
        return super.getScore();
    }

    @Override
    public boolean canShowForNavState(Navigation.NavigationState navigationState) {
        return navigationState == Navigation.NavigationState.ASM;
    }

    @Override
    public boolean isAllowed() {
        return ASMRushController.get().getManagerSystem().getManager("u1").getLevel() > 0;
    }

}
