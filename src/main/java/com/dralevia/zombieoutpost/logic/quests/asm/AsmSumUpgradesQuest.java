/*
 * Tracks the total of all slot levels in the rush against a target, counting each slot as its
 * stored level plus one. Nothing is persisted: the sum is recomputed from the save state whenever
 * a slot is upgraded or unlocked and whenever progress text is drawn. Navigation scrolls to the
 * first slot in map order that is below the maximum level and has a world position, then taps it
 * after a delay; otherwise it falls back to the base class.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class AsmSumUpgradesQuest extends ASMQuest {

    /**
     * Target sum of one-based slot levels, from the first parameter.
     */
    int count;

    public int getCount () {
        return count;
    }

    @Override
    protected void initParams (String[] params) {
        count = Integer.parseInt(params[0]);
    }

    /**
     * Each slot contributes its level plus one, so slots stored at 0, 2 and 4 sum to 1 + 3 + 5 =
     * 9; an empty map gives 0.
     */
    private int getCurrentSumLevels () {

        ObjectIntMap<String> slotLevels = ASMRushController.get().getSaveState().getPlayerLevelData().getSlotLevels().get();

        int sum = 0;

        for (ObjectIntMap.Entry<String> entry: slotLevels) {
            sum += entry.value + 1;
        }

        return sum;
    }

    @Override
    public Drawable getIcon () {
        return API.get(Resources.class).obtainDrawable("asm/ui-asm-sum-upgrade-quest-icon");
    }

    /**
     * Both slot upgrades and slot unlocks trigger a recomputation, because the sum is read fresh
     * from the save state each time.
     */
    @EventHandler
    public void onSlotUpgraded (SlotUpgraded event) {
        setQuestProgress(getFloatProgress());
    }

    @EventHandler
    public void onSlotUpgraded (SlotUnlocked event) {
        setQuestProgress(getFloatProgress());
    }

    @Override
    public CharSequence getProgressText () {
        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append(getCurrentSumLevels());
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(count);

        return MiscUtils.builder;
    }

    @Override
    protected float getFloatProgress () {
        // With a target of 12, the sum of 9 above gives 0.75.
        return getCurrentSumLevels() / (float)count;
    }

    @Override
    public CharSequence getDescription () {
        String trimESCValue = I18NKeys.UPGRADE_ALL_STATIONS.getKey();

        return trimESCValue;
    }

    @Override
    public boolean navigateToQuestSource () {
        //focus camera on first unlocked upgradeable station

        ObjectIntMap<String> slotLevels = ASMRushController.get().getSaveState().getPlayerLevelData().getSlotLevels().get();

        for (ObjectIntMap.Entry<String> entry: slotLevels) {
            // Compares the stored level with the level data's maximum, so slots already at the
            // maximum are skipped.
            if (entry.value < ASMRushController.get().getLevelData().getMaxLevel()) {
                // upgradeable
                String slotName = entry.key;

                World world = (API.get(World.class));

                Vector2 slotPosition = world.getSlotPosition(slotName);

                // Slots without a world position cannot be scrolled to and are passed over.
                if (slotPosition == null) continue;

                world.getCameraController().moveTo(slotPosition.y, 0.2f);

                // The tap fires 0.3 seconds later, after the 0.2 second camera move.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        world.onSlotTouchUp(slotName);
                    }
                }, 0.3f);

                return true;
            }
        }

        // Reached only when no slot is both below the maximum and positioned in the world.
        return super.navigateToQuestSource();
    }
}
