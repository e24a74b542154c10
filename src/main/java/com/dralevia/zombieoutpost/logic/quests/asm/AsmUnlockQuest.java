/*
 * Quest that completes once one slot, chosen by its index in the level data, is unlocked. The
 * index comes from the first parameter and is turned into a slot name whenever progress, icon,
 * description or navigation needs it. Progress is all or nothing: it is read from the saved slot
 * states on demand, and an unlock event for the same slot sets it to 1. Navigation moves the
 * camera to the slot and then simulates a touch on it.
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
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class AsmUnlockQuest extends ASMQuest {
    int slotIndex;
    public int getSlotIndex(){
        return slotIndex;
    }

    @Override
    protected void initParams(String[] params) {
        slotIndex = Integer.parseInt(params[0]);
    }

    @Override
    protected float getFloatProgress() {

        String slotName = GameData.get().getLevelData().getSlotNameByIndex(slotIndex);

        // Any entry for the slot name in the saved state map counts as unlocked; the entry's value
        // is not inspected.
        if(API.get(SaveData.class).getSlotStateMap().get(slotName, null) != null){
            return 1f;
        }else{
            return 0f;
        }
    }

    @Override
    public CharSequence getProgressText() {
        return "";
    }

    @Override
    public Drawable getIcon() {

        LevelData levelData = GameData.get().getLevelData();
        String slotIconByName = levelData.getSlotIconByName(levelData.getSlotNameByIndex(slotIndex));

        return Resources.getDrawable(slotIconByName);
    }


    @EventHandler
    public void onSlotUnlocked(SlotUnlocked event){

        // The event carries a slot name, so it is mapped back to an index for comparison, and
        // unlocks of other slots are ignored.
        int slotIndexByName = GameData.get().getLevelData().getSlotIndexByName(event.getSlotId());

        if(slotIndexByName == slotIndex) {
            setQuestProgress(1F);
        }

    }

    @Override
    public CharSequence getDescription() {
        LevelData levelData = GameData.get().getLevelData();
        SlotDataXML slotData = levelData.getSlotByName(levelData.getSlotNameByIndex(slotIndex));

        String unlockI18N = I18NKeys.UNLOCK_SLOTNAME.getKey();

        MiscUtils.builder.setLength(0);
        MiscUtils.builder.append("[#49403d]");
        CharSequence translatedSlotName = API.get(Localization.class).getTranslatedKey(slotData.getTitle());
        CharSequence format = API.get(Localization.class).format(unlockI18N, translatedSlotName);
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
            // If the world has no position for the slot, navigation reports failure even though
            // the parent step succeeded.
            if (slotPosition == null) {
                return false;
            }
            world.getCameraController().moveTo(slotPosition.y, 0.2f);
            // The touch-up is deferred 0.3 seconds on the libGDX Timer, so it runs after the
            // camera move has been issued rather than in the same call.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    world.onSlotTouchUp(slotName);
                }
            }, 0.3f);
        }
        return success;
    }
}
