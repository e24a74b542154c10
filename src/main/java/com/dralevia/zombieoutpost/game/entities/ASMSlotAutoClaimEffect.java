/*
 * Pooled one-shot particle effect, started at a point through play and removed by GenericVFXEntity
 * once it completes.
 */
package com.dralevia.zombieoutpost.game.entities;

import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class ASMSlotAutoClaimEffect extends GenericVFXEntity{

    static {
        // Registers a factory with the entity pool when the class loads, so createEntity can build
        // instances.
        Pooling.ENTITY_POOL.addPool(ASMSlotAutoClaimEffect::new, ASMSlotAutoClaimEffect.class);
    }

    public ASMSlotAutoClaimEffect() {
        // The asset is loaded for the current ASM rush map, so the controller's model must exist
        // whenever the pool creates a new instance.
        super("asm-station-autoclaim", ASMRushController.get().getModel().getMapName());
    }

    public static ASMSlotAutoClaimEffect play (float x, float y) {
        EntitySystem entitySystem = API.get(EntitySystem.class);
        ASMSlotAutoClaimEffect coinEffect = entitySystem.createEntity(ASMSlotAutoClaimEffect.class);
        coinEffect.start(x, y);

        return coinEffect;
    }
}
