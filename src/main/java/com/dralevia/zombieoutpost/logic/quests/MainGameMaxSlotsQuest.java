/*
 * Tracks raising every slot of the current level to its top upgrade. Progress is not counted per
 * event. It is recomputed as the sum of all saved slot levels, on each SlotUpgraded event and at
 * activation, and compared with the slot count times (max level − 1). The recount is skipped
 * outside the trade navigation state. Navigation picks the first slot below the cap, pans to it
 * and simulates a touch on it after a short delay.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class MainGameMaxSlotsQuest extends MainGameQuest {

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui-prestige-icon");
    }

    @Override
    public Drawable getDescriptorIcon() {
        return Resources.getDrawable("ui-prestige-icon");
    }

    @Override
    public int getRequiredProgress() {
        // With 5 slots and a max level of 11, each slot needs 10 levels, so the target is 5 × 10 =
        // 50.
        int max = GameData.get().getCurrentLevelData().getMaxLevel() - 1;
        return GameData.get().getCurrentLevelData().getSlots().size * max;
    }

    @Override
    public CharSequence getDescription() {
        return I18NKeys.MAX_YOUR_SLOTS_QUEST.getKey();
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded slotUpgraded) {
        checkMaxSlots();
    }

    private void checkMaxSlots() {

        // Outside the trade state the recount is skipped; setQuestComplete would refuse to act
        // there anyway.
        if (API.get(Navigation.class).getState() != Navigation.NavigationState.TRADE) {
            return;
        }

        ObjectIntMap<String> slotLevels = API.get(SaveData.class).getSlotLevels().get();

        int progress = 0;

        // Levels 10, 10 and 4 sum to 24, against a target of 30 for three slots capped at 10.
        for (ObjectIntMap.Entry<String> slotLevel : slotLevels) {
            progress += slotLevel.value;
        }

        // Sets an absolute total, so repeated upgrade events never count twice.
        setQuestProgress(progress);
    }

    @Override
    public boolean checkLevelAndActivate() {

        if (!isQuestCompleteImpl()) {
            // Recounts before the base decides between starting the quest and entering the claim
            // state.
            checkMaxSlots();
        }

        return super.checkLevelAndActivate();
    }

    @Override
    public boolean navigateToQuestSource() {
        final boolean isVisible = super.navigateToQuestSource();

        if (isVisible) {
            World world = API.get(World.class);
            SaveData saveData = API.get(SaveData.class);

            // Same cap as in getRequiredProgress; a slot at this value counts as done.
            int maxLevel = GameData.get().getCurrentLevelData().getMaxLevel() - 1;
            ObjectIntMap<String> slotLevels = saveData.getSlotLevels().get();

            for (ObjectIntMap.Entry<String> slotLevel : slotLevels) {
                final String key = slotLevel.key;
                // The map's iteration order decides which unfinished slot is picked.
                if (slotLevel.value < maxLevel) {
                    // This one is not complete! let's move to it

                    Vector2 slotPosition = world.getSlotPosition(key);
                    if (slotPosition == null) {
                        // A slot with no world position makes navigation report false, and nothing
                        // moves.
                        return false;
                    }
                    API.get(World.class).getCameraController().moveTo(slotPosition.y, 0.2f);

                    // The simulated touch fires 0.2 later, the same figure passed to moveTo.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            world.onSlotTouchUp(key);
                        }
                    }, 0.2f);
                    // Stops at the first unfinished slot.
                    return isVisible;
                }
            }
            // if it reaches here, there were no slots that are not at max level :)
        }

        // Reached when every slot is at the cap or the base check failed; the camera does not
        // move.
        return isVisible;
    }
}
