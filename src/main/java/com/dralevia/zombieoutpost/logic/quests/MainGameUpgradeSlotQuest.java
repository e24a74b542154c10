/*
 * Tracks a main-game quest that asks for one slot to reach a set level, read from XML as a slot id
 * and a one-based target level. Progress is the slot's one-based level: unlocking sets it to 1,
 * and each upgrade re-reads the saved zero-based level and adds one. checkLevelAndActivate resyncs
 * progress from save data before the parent's check runs. Navigation moves the camera to the
 * slot's position and then triggers the slot's touch-up handler.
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
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.MainGameQuestSystem;

public class MainGameUpgradeSlotQuest extends MainGameQuest {

    private String slot;
    private int slotLevel;


    public String getSlot() {
        return slot;
    }

    @Override
    public void setFromXML(XmlReader.Element root) {
        super.setFromXML(root);
        slot = root.getAttribute("slot");
        // The target defaults to 1, so without the attribute, merely unlocking the slot reaches
        // the required progress.
        slotLevel = root.getIntAttribute("slotLevel", 1);
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable(API.get(MainGameQuestSystem.class).getSlotIcon(slot));
    }

    @Override
    public Drawable getDescriptorIcon() {
        return Resources.getDrawable("ui-quest-upgrade-icon");
    }

    @Override
    public int getRequiredProgress() {
        return slotLevel;
    }

    @Override
    public CharSequence getDescription() {
        return I18NKeys.COLOR_GRAY_UPGRADE.getKey();
    }

    @EventHandler
    public void onSlotUnlocked(SlotUnlocked event) {
        if (event.getSlotId().equals(slot)) {
            // An unlocked slot counts as level 1, matching a saved level of 0 plus one.
            setQuestProgress(1);
        }
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        if (event.getSlotId().equals(slot)) {
            SaveData saveData = API.get(SaveData.class);
            // Saved levels are zero-based and read as 0 when the slot has none stored. For
            // example, a saved level of 2 gives progress 3, which meets a slotLevel of 3.
            int level = saveData.getSlotLevels().get(slot, 0);
            setQuestProgress(level + 1);
        }
    }

    @Override
    public boolean checkLevelAndActivate() {
        // Progress is resynced only while the quest is incomplete, so finished quests keep their
        // progress. A locked slot resets progress to 0 even if an earlier event set it higher.
        if (!isQuestCompleteImpl()) {
            SaveData saveData = API.get(SaveData.class);

            boolean unlocked = saveData.slotUnlocked(slot);
            if (unlocked) {
                int level = saveData.getSlotLevels().get(slot, 0);
                setQuestProgress(level + 1);
            } else {
                setQuestProgress(0);
            }
        }
        return super.checkLevelAndActivate();
    }

    @Override
    public boolean navigateToQuestSource() {
        boolean ret = super.navigateToQuestSource();
        if (ret) {
            World world = API.get(World.class);
            Vector2 position = world.getSlotPosition(slot);
            // If the slot has no world position, navigation is reported as failed even though the
            // parent call already returned true.
            if (position == null) return false;
            API.get(World.class).getCameraController().moveTo(
                    position.y,
                    0.2f
            );
            // The touch-up is delayed by the same 0.2 used for the camera move, so it runs after
            // that delay rather than immediately.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    world.onSlotTouchUp(slot);
                }
            }, 0.2f);
        }
        return ret;
    }
}
