/*
 * Quest that follows one slot's saved upgrade level toward a target level, with the slot resolved
 * from the index in the first parameter. The target from the second parameter is stored one lower
 * to match the zero-based saved levels, and progress is their ratio, read from save data on each
 * call. An upgrade event for the same slot passes the recomputed ratio to setQuestProgress, and
 * navigation moves the camera to the slot and then simulates touching it.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class AsmUpgradeQuest extends ASMQuest {

    int slotIndex;
    int level;
    public int getSlotIndex() {
        return slotIndex;
    }

    public int getLevel() {
        return level;
    }

    @Override
    protected void initParams(String[] params) {
        slotIndex = Integer.parseInt(params[0]);
        // Converts the one-based target to the zero-based scale of saved levels: params "3" and
        // "5" give slot index 3 and level 4.
        level = Integer.parseInt(params[1]) - 1;
    }
    private int getCurrentLevel() {
        String slotName = GameData.get().getLevelData().getSlotNameByIndex(slotIndex);

        // A slot with no saved level counts as level 0.
        return API.get(SaveData.class).getSlotLevels().get(slotName, 0);
    }

    @Override
    protected float getFloatProgress() {
        // With target 4 and saved level 2 this yields 0.5, and reaching the target gives 1.
        return (float) getCurrentLevel() / (float) level;
    }

    @Override
    public CharSequence getProgressText() {
        MiscUtils.builder.setLength(0);
        // Both numbers are shown one-based again, so saved level 2 of target 4 reads "3/5". The
        // returned builder is shared and is overwritten by its next use.
        MiscUtils.builder.append(getCurrentLevel() + 1);
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(level + 1);
        return MiscUtils.builder;
    }

    @Override
    public Drawable getIcon() {
        LevelData levelData = GameData.get().getLevelData();
        String slotIconByName = levelData.getSlotIconByName(levelData.getSlotNameByIndex(slotIndex));

        return Resources.getDrawable(slotIconByName);
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {

        // The event names the slot, so it is mapped to an index, and upgrades of other slots are
        // ignored.
        int slotIndexByName = GameData.get().getLevelData().getSlotIndexByName(event.getSlotId());
        if(slotIndexByName == slotIndex) {
            setQuestProgress(getFloatProgress());
        }

    }

    @Override
    public CharSequence getDescription() {
        LevelData levelData = GameData.get().getLevelData();
        SlotDataXML slotData = levelData.getSlotByName(levelData.getSlotNameByIndex(slotIndex));

        String upgradeI18N = I18NKeys.UPGRADE_X.getKey();

        MiscUtils.builder.setLength(0);
        MiscUtils.builder.append("[#49403d]");
        CharSequence translatedSlotName = API.get(Localization.class).getTranslatedKey(slotData.getTitle());
        CharSequence format = API.get(Localization.class).format(upgradeI18N, translatedSlotName);
        MiscUtils.builder.append(format);

        // Returns a copy of the colour-tagged text, so it stays valid after the shared builder is
        // reused.
        return MiscUtils.builder.toString();
    }

    @Override
    public boolean navigateToQuestSource() {
        boolean success = super.navigateToQuestSource();
        if (success) {
            String slotName = GameData.get().getLevelData().getSlotNameByIndex(slotIndex);
            World world = API.get(World.class);
            Vector2 slotPosition = world.getSlotPosition(slotName);
            // A slot the world cannot place makes navigation fail even after the parent step
            // succeeded.
            if (slotPosition == null) {
                return false;
            }
            API.get(World.class).getCameraController().moveTo(slotPosition.y, 0.2f);
            // The simulated touch runs 0.2 seconds later on the libGDX Timer, after the camera
            // move has been issued.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    world.onSlotTouchUp(slotName);
                }
            }, 0.2f);
        }
        return success;
    }
}
