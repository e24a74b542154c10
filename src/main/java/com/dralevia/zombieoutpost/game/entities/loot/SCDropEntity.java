/*
 * Counted drop of Currency.SC whose amount scales with the balance formulas; collecting credits
 * the amount through SaveData.addSC and launches a fly-out toward the SC destination in the UI.
 */
package com.dralevia.zombieoutpost.game.entities.loot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class SCDropEntity extends CountedItemDropEntity {
    static {
        Pooling.ENTITY_POOL.addPool(SCDropEntity::new, SCDropEntity.class);
    }

    @Override
    protected Actor buildActor() {
        actor = super.buildActor();
        image.setDrawable(Currency.SC.getDrawable());
        return actor;
    }

    @Override
    protected BigNumber generateCount() {
        BalanceFormulas formulas = API.get(BalanceFormulas.class);
        // count is handed to getScalableSC and then scaled in place; if that yields 100, the
        // result is 1500 times a random factor, so 750 to 1500.
        formulas.getScalableSC(count);

        count.multiply(15f);

        // random percent 50%-100%
        count.multiply(MathUtils.random(0.5f, 1));
        return count;
    }

    @Override
    protected void startCollect() {
        super.startCollect();

        API.get(SaveData.class).addSC(count);

        FlyOutCurrency.execute(Currency.SC, position.x, position.y, GameUI.getCurrencyFlyoutDestination(Currency.SC), 1);
    }
}
