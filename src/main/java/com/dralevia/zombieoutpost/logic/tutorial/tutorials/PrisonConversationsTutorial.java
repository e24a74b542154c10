/*
 * On global level 3, drives camera moves and conversations. The first navigation into trade at
 * step 0 pans the camera to 30, plays "gas_station_start" and sets step 1; when that conversation
 * ends, the camera pans back to 5. Upgrading the current level's first slot in trade to exactly 15
 * or 45 pans to 25, sends a zeroed touch-up to the camera controller, plays "gas_station_1" or
 * "gas_station_2" and sets step 2 or 3. getCompleteStep returns 4.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.math.Interpolation;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

public class PrisonConversationsTutorial extends AbstractTutorial {

    /**
     * The global level at which the navigation and slot-upgrade handlers act.
     */
    private final int GLOBAL_LEVEL = 3;

    @Override
    protected String getName() {
        return "prison_conversations_tutorial";
    }

    @Override
    protected void evaluate() {

    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        SaveData saveData = API.get(SaveData.class);
        if (saveData.get().globalLevel != GLOBAL_LEVEL) return;

        // Only the first trade navigation on this level starts the intro, because step 1 is set
        // right away.
        if (getStep() != 0) return;

        if (event.getState() == Navigation.NavigationState.TRADE) {
            World world = API.get(World.class);
            // Step 1 is set as soon as the move starts, while the conversation begins only in the
            // callback after the 0.3 second pow3 camera move.
            world.getCameraController().moveTo(30, 0.3f, Interpolation.pow3, new Runnable() {
                @Override
                public void run() {
                    ConversationScreen.play("gas_station_start");
                }
            });
            setStep(1);
        }
    }

    @EventHandler (priority = EventPriority.HIGHEST)
    public void onConversationEndEvent(ConversationEndEvent event) {
        // Not gated on level or step: every end of this conversation pans the camera back to 5,
        // with an empty completion callback.
        if(event.getId().equals("gas_station_start")) {
            World world = API.get(World.class);
            world.getCameraController().moveTo(5, 0.3f, Interpolation.pow3, new Runnable() {
                @Override
                public void run() {
                    // do nothing
                }
            });
        }
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() != Navigation.NavigationState.TRADE)return;

        SaveData saveData = API.get(SaveData.class);
        if (saveData.get().globalLevel == GLOBAL_LEVEL) {
            String petSlotId = GameData.get().getCurrentLevelData().getSlots().get(0);
            if(petSlotId.equals(event.getSlotId())) {
                // A slot missing from the save reads as 0; only the exact values 15 and 45
                // trigger, so an upgrade to 16 or 46 does nothing.
                int petSlotLevel = saveData.getSlotLevels().get(petSlotId, 0);
                if(petSlotLevel == 15) {
                    World world = API.get(World.class);
                    world.getCameraController().moveTo(25, 0.3f, Interpolation.pow3, new Runnable() {
                        @Override
                        public void run() {
                            World world = API.get(World.class);
                            world.getCameraController().touchUp(0, 0, 0, 0);

                            ConversationScreen.play("gas_station_1");
                            // Here the step changes only inside the callback, after the camera
                            // move completes, unlike step 1 above.
                            setStep(2);
                        }
                    });
                } else if(petSlotLevel == 45) {
                    World world = API.get(World.class);
                    world.getCameraController().moveTo(25, 0.3f, Interpolation.pow3, new Runnable() {
                        @Override
                        public void run() {
                            World world = API.get(World.class);
                            world.getCameraController().touchUp(0, 0, 0, 0);

                            ConversationScreen.play("gas_station_2");
                            // Level 45 plays the second conversation and sets step 3.
                            setStep(3);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected int getCompleteStep() {
        return 4;
    }
}
