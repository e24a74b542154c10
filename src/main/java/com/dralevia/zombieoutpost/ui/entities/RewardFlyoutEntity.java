/*
 * Wraps a reward widget in a filling Container so that a pooled entity can show any reward
 * payload. make obtains the widget for the payload and places it in the container. reset returns
 * that widget to the libGDX pools and empties the container, so each make is matched by one free.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class RewardFlyoutEntity extends SimpleActorEntity<Container<ARewardWidget>> {
    static {
        Pooling.ENTITY_POOL.addPool(RewardFlyoutEntity::new, RewardFlyoutEntity.class);
    }

    public RewardFlyoutEntity() {
        this.actor = new Container<>();
        this.actor.fill();
    }

    @Override
    public void reset() {
        super.reset();
        // The null check covers a reset that comes before any make has filled the container.
        if (actor.getActor() != null) {
            Pools.free(actor.getActor());
        }
        // Clearing the slot keeps the next reset from freeing the same widget a second time.
        actor.setActor(null);
    }

    public static RewardFlyoutEntity make (ARewardPayload rewardPayload) {
        final EntitySystem entitySystem = API.get(EntitySystem.class);
        RewardFlyoutEntity entity = entitySystem.createEntity(RewardFlyoutEntity.class);

        ARewardWidget rewardWidget = ARewardWidget.obtain(rewardPayload);
        entity.actor.setActor(rewardWidget);

        return entity;
    }
}
