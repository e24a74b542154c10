/*
 * Free-chest offer card for the ASM event, built on FreeChestOfferWidget. Its cost carries a
 * cooldown taken from ShopManager. The info button and every reward tap open a chest info dialog
 * whose action starts the same transaction, falling back to the superclass dialog when no chest
 * can be resolved. After a transaction finishes, the event's free-chest-ready push notification is
 * updated. Two decoration layers are adjusted after the superclass builds them.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.PushNotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMFreeChestNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerChestInfoDialog;

public final class ASMLteFreeChestOfferWidget extends FreeChestOfferWidget {

    @Override
    protected Class<? extends LimitedRwNotificationProvider> getNotificationProvider() {
        return ASMFreeChestNotificationProvider.class;
    }

    @Override
    protected void onInfoButtonClicked() {
        ChestData chestData = resolveChestData();
        if (chestData == null) {
            // Used when the first reward is not a resolvable chest.
            super.onInfoButtonClicked();
            return;
        }

        // startTransaction is passed as the dialog's action, so buying from the dialog runs the
        // same purchase flow as the card.
        DialogManager.show(ASMManagerChestInfoDialog.class)
                .setData(chestData, this::startTransaction, null);
    }

    @Override
    public Cost<ICurrency> getCost() {
        // The cast assumes the description data is a SimpleOfferDescriptionData; any other type
        // throws ClassCastException. The cooldown is set on the returned cost on every call, using
        // ShopManager's current value.
        Cost<ICurrency> currencyCost = ((SimpleOfferDescriptionData)this.descriptionData).getCost();
        currencyCost.setCostCooldownTime(API.get(ShopManager.class).getAsmLteFreeChestCoolDown());
        return currencyCost;
    }

    @Override
    protected Runnable getRewardOnClick(Actor component, ARewardPayload payload) {
        // The tapped component and payload are ignored; every reward tap goes to the same info
        // dialog.
        return this::onInfoButtonClicked;
    }

    @Override
    protected Table constructImageDecorationLayer() {
        Table imageDecoration = super.constructImageDecorationLayer();
        // The padding is applied only when the superclass created that cell.
        if (this.decorationImageCell != null) {
            this.decorationImageCell.padLeft(30f);
        }
        return imageDecoration;
    }

    @Override
    protected Table constructBackgroundDecorationLayer() {
        Table backgroundDecoration = super.constructBackgroundDecorationLayer();
        if (this.titleBackgroundDecorationBottomAddon != null) {
            this.titleBackgroundDecorationBottomAddon.setVisible(false);
        }
        return backgroundDecoration;
    }

    @Override
    protected void transactionFinished() {
        super.transactionFinished();
        // Runs after the superclass handling so the ready notification is refreshed once the claim
        // has been processed.
        PushNotificationsManager.PushNotificationType.LTE_FREE_CHEST_READY.update();
    }

    /**
     * Looks up the chest by the name in the first reward. Returns null when there is no payload,
     * the reward list is empty or the first reward is not a ChestPayload.
     */
    private ChestData resolveChestData() {
        if (this.payload == null || this.payload.getRewards().size == 0) {
            return null;
        }
        ARewardPayload rewardPayload = this.payload.getRewards().first();
        if (!(rewardPayload instanceof ChestPayload)) {
            return null;
        }
        String chestName = ((ChestPayload)rewardPayload).getName();
        return GameData.get().getChestMap().get(chestName);
    }
}
