/*
 * A shop widget for limited offers. It keeps the offer's item data and asks the player's save data
 * whether the offer is still active before it starts a purchase. When a purchase finishes, it
 * records the use time and collapses its own table cell once the offer is no longer active.
 * startRestore grants back only the restorable rewards of the widget's payload.
 */
package com.dralevia.engine.ui.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.data.shop.ShopData;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.logic.TransactionManager;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;

public abstract class AShopOfferWidget extends AShopWidget {

    /**
     * Set by buildFromItemData; startTransaction and transactionFinished both pass it to
     * isOfferActive, so it must be set before either runs.
     */
    private ShopData.OfferItemData offerItemData;

    /**
     * Subclasses can set this to false to keep an inactive offer on screen instead of collapsing
     * it.
     */
    protected boolean removeOnTransaction = true;

    @Override
    public void buildFromItemData(ShopOffersData.ShopItemData shopItemData) {
        super.buildFromItemData(shopItemData);
        // The cast selects the OfferItemData overload rather than calling this method again; item
        // data of any other type throws ClassCastException.
        buildFromItemData((ShopData.OfferItemData) shopItemData);
    }

    public void buildFromItemData(ShopData.OfferItemData offerItemData) {
        this.offerItemData = offerItemData;
    }

    @Override
    public void startTransaction() {
        // An inactive offer never starts a transaction; it is only removed from view, and only
        // when removeOnTransaction allows it.
        boolean offerActive = ((ASaveData) API.get(ASaveData.class)).get().isOfferActive(offerItemData);
        if(offerActive) {
            super.startTransaction();
        } else if(removeOnTransaction) {
            removeThisOffer();
        }
    }

    public void startRestore() {
        // Builds a separate payload marked as a restore, with its origin copied from this widget's
        // payload.
        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.setOrigin(payload.getOrigin());
        rewardPayload.setOriginType("restore");
        rewardPayload.setRestore(true);

        for(ARewardPayload rewardPayload1: payload.getRewards()) {
            // Only rewards flagged as restorable are carried over; if none are, an empty reward
            // list is granted.
            if(rewardPayload1.isRestorable()) {
                rewardPayload.getRewards().add(rewardPayload1);
            }
        }

        ((TransactionManager) API.get(TransactionManager.class)).grantReward(rewardPayload, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    protected void removeThisOffer() {
        try {
            // The cast expects the parent to be a Table; any other parent type or failure is
            // caught below and its stack trace printed.
            Table table = (Table) getParent();
            if(table == null) {
                return;
            }
            Cell cell = table.getCell(this);
            // The cell is emptied and shrunk to zero size, spacing and padding, so the table keeps
            // the cell but shows no gap where the offer was.
            cell.setActor(null);
            cell.size(0f).space(0f).pad(0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void transactionFinished() {
        APlayerData aPlayerData = ((ASaveData) API.get(ASaveData.class)).get();
        long currentTimeMillis = ((PlatformUtils)API.get(PlatformUtils.class)).Misc().currentTimeMillis();
        // The use time is stored under the widget's name before the activity check, so
        // isOfferActive already sees this purchase.
        aPlayerData.offerUseTimes.put(getName(), currentTimeMillis);

        boolean offerActive = aPlayerData.isOfferActive(offerItemData);
        if(!offerActive && removeOnTransaction) {
            removeThisOffer();
        }

        // The parent's handling runs last, after the offer may already have been collapsed.
        super.transactionFinished();
    }
}
