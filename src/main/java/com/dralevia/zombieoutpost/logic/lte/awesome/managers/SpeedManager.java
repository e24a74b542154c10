package com.dralevia.zombieoutpost.logic.lte.awesome.managers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.SpeedManagerData;

public class SpeedManager extends Manager<SpeedManagerData> {
    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner target) {
        // A locked manager, or any navigation state other than ASM, contributes no boost. It
        // reports the speed multiplier at the current level.
        if(isLocked()) return;
        if(API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) return;

        float speedMul = data.getSpeedMulByLevel(getLevel());
        reporter.boost(GameParams.SLOT_SPEED_MUL.get(), speedMul);
    }
}
