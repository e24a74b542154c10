/*
 * Pooled "coin-plosion" particle effect that play starts at a point and pairs with a global audio
 * event.
 */
package com.dralevia.zombieoutpost.game.entities;

import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.pooling.Pooling;

public class CoinEffect extends GenericVFXEntity{

    static {
        Pooling.ENTITY_POOL.addPool(CoinEffect::new, CoinEffect.class);
    }

    public CoinEffect() {
        super("coin-plosion");
    }

    public static CoinEffect play (float x, float y) {
        EntitySystem entitySystem = API.get(EntitySystem.class);
        CoinEffect coinEffect = entitySystem.createEntity(CoinEffect.class);
        coinEffect.start(x, y);

        // Posts the sound event by numeric id through the AudioController.
        API.get(AudioController.class).postGlobalEvent(2684490036L);

        return coinEffect;
    }
}
