/*
 * Claims an inbox item's reward payload. apply copies the item's metadata type and payload into
 * fields. claim then tags that payload with an origin, an origin type and the source button,
 * grants it through the TransactionManager, and reports the claim. apply must run before claim,
 * because claim dereferences the stored payload. The nested news variant keeps the same flow under
 * another type key.
 */
package com.dralevia.zombieoutpost.ui.utils.inbox;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.inbox.InboxClaimSource;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;

public class DefaultInboxClaimSource extends InboxClaimSource {

    private String metadataType;
    private RewardPayload payload;

    @Override
    public void apply(InboxItemDataModel item) {
        this.metadataType = item.getMetadataType();
        this.payload = item.getPayload();
    }

    @Override
    public void claim(Actor button, boolean uiless) {
        // With no metadata type the origin is "inbox_reward"; a type such as "promo" gives
        // "promo_inbox_reward".
        String origin = metadataType == null ? "inbox_reward" : metadataType + "_inbox_reward";
        payload.setOrigin(origin);
        payload.setOriginType("reward");
        payload.setSourceActor(button);

        API.get(TransactionManager.class).grantReward(payload, () -> {}, uiless);

        // The grant runs either way, but the claim event fires only when the payload holds at
        // least one reward.
        if (!payload.getRewards().isEmpty()) {
            RewardClaimEvent.fire(origin, "", null);
        }
    }

    @Override
    public String type() {
        return "default";
    }

    public static class NewsInboxClaimSource extends DefaultInboxClaimSource {
        @Override
        public String type() {
            return "news";
        }
    }
}
