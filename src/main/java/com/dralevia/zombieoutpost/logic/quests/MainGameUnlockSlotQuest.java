/*
 * Tracks unlocking one slot, named by the XML slot attribute, with a required progress of 1. It
 * completes when a SlotUnlocked event names that slot, or at activation when the save already
 * holds a state entry for it. Navigation pans the camera to the slot and then fires a simulated
 * touch on it, so the slot's own interaction takes over.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotState;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.MainGameQuestSystem;

public class MainGameUnlockSlotQuest extends MainGameQuest {

    /**
     * Slot id, used for the icon lookup, event matching, the saved state lookup and the world
     * position.
     */
    private String slot;

    public String getSlot() {
        return slot;
    }

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        slot = element.getAttribute("slot");
    }

    @Override
    public Drawable getIcon() {
        String slotIcon = API.get(MainGameQuestSystem.class).getSlotIcon(slot);
        return Resources.getDrawable(slotIcon);
    }

    @Override
    public Drawable getDescriptorIcon() {
        return Resources.getDrawable("ui-quest-unlock-icon");
    }

    @Override
    public CharSequence getDescription() {
        return I18NKeys.COLOR_GRAY_UNLOCK.getKey();
    }

    @EventHandler
    public void onSlotUnlocked(SlotUnlocked event) {

        if (event.getSlotId().equals(slot)) {
            // Sets progress to exactly 1 rather than adding, so a repeated event for the same slot
            // leaves it at 1.
            setQuestProgress(1);
        }

    }

    @Override
    public boolean checkLevelAndActivate() {

        if (!isQuestCompleteImpl()) {
            // Any entry in the saved state map counts as unlocked; a null entry leaves the quest
            // running.
            final SlotState slotState = API.get(SaveData.class).get().getMainGameLevelData().getSlotStateMap().get(slot);
            if (slotState != null) {
                // This slot is already unlocked, lets fire unlock
                setQuestProgress(1f);
            }
        }

        // Called after the check, so the base sees the updated progress and enters the claim state
        // instead of starting the quest.
        return super.checkLevelAndActivate();
    }

    @Override
    public boolean navigateToQuestSource() {
        final boolean isVisible = super.navigateToQuestSource();
        if (isVisible) {
            World world = API.get(World.class);

            Vector2 slotPosition = world.getSlotPosition(slot);
            // With no known position, navigation reports false and neither the camera move nor the
            // touch happens.
            if (slotPosition == null) {
                return false;
            }

            // WE DO HIDDEN TOUCH ON THE SLOT
            API.get(World.class).getCameraController().moveTo(slotPosition.y, 0.2f);
            // The touch waits 0.3, longer than the 0.2 passed to moveTo.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    world.onSlotTouchUp(slot);
                }
            }, 0.3f);
        }
        return isVisible;
    }

    @Override
    public int getRequiredProgress() {
        // One unlock finishes the quest.
        return 1;
    }
}
