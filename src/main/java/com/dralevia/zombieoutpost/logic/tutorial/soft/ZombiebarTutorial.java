/*
 * Once the global level equals EVENT_UNLOCK_LEVEL, this one-shot step schedules the "zombiebar"
 * limited event, sets lteTracksEnabled to false and reports the step complete. The same check runs
 * on start and after every level-up.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.lte.LTEManager;
import com.dralevia.engine.logic.tutorial.OneShotStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.LevelUpEvent;

public class ZombiebarTutorial extends OneShotStep {

    public static final int EVENT_UNLOCK_LEVEL = 3;


    public ZombiebarTutorial() {
        super("zombiebar-tut");
    }

    @Override
    protected void onStart() {
        checkAndUnlockZombieBar();
    }

    private void checkAndUnlockZombieBar() {
        SaveData saveData = API.get(SaveData.class);
        // This is an equality check: a save already at level 4 when the step starts never
        // schedules the event.
        if(saveData.get().globalLevel == EVENT_UNLOCK_LEVEL) {
            API.get(LTEManager.class).scheduleEvent(GameData.get().getLteMap().get("zombiebar"));
            saveData.get().lteTracksEnabled = false;

            reportStepComplete();
        }
    }

    @EventHandler
    public void onLevelUpEvent (LevelUpEvent levelUpEvent) {
        checkAndUnlockZombieBar();
    }
}
