/*
 * Counted drop worth one unit of Currency.HC: it reuses the parent's icon-and-label actor with the
 * HC drawable, and when collection begins it credits the amount to SaveData and launches a fly-out
 * toward the HC destination in the UI.
 */
package com.dralevia.zombieoutpost.game.entities.loot;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class GemDropEntity extends CountedItemDropEntity {
    static {
        Pooling.ENTITY_POOL.addPool(GemDropEntity::new, GemDropEntity.class);
    }

    @Override
    protected Actor buildActor() {
        actor = super.buildActor();
        image.setDrawable(Currency.HC.getDrawable());
        return actor;
    }

    @Override
    protected BigNumber generateCount() {
        // Set in place on the shared count object, so every gem drop is worth exactly one.
        count.set(1);
        return count;
    }

    @Override
    protected void startCollect() {
        super.startCollect();

        API.get(SaveData.class).addHC("loot_drop", "mission", count.toNativeInt());

        FlyOutCurrency.execute(Currency.HC, position.x, position.y, GameUI.getCurrencyFlyoutDestination(Currency.HC), 1);
    }
}
