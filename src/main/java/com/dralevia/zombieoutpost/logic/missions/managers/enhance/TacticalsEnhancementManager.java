/*
 * Connects the generic enhancement flow to tactical items. The inventory, milestones and costs
 * come from TacticalsManager, and the max level comes from TacticalsManager.getMaxLevel() rather
 * than from the config. Each level step fires a TacticalEnhancedEvent. A bulk enhancement that
 * changed something saves locally, updates tacticals remotely and opens the tacticals enhance
 * screen. A single enhancement uses the empty base hook, so no save or remote update happens here
 * for it.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.enhance;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.screen.TacticalsEnhanceScreenInfoProvider;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.enhance.tacticals.TacticalsEnhanceScreen;

public class TacticalsEnhancementManager extends AEnhancementManager<TacticalItem> {

    public TacticalsEnhancementManager() {
        // Stored for the results screen shown after a bulk enhancement.
        infoProvider = new TacticalsEnhanceScreenInfoProvider();
    }

    @Override
    protected void onEnhanceAllCompleted() {
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserTacticals();
        // Runs only after enhanceAll changed at least one item; the save and remote update happen
        // before the screen opens.
        CustomScreenManager.show(TacticalsEnhanceScreen.class).setData(infoProvider);
    }

    @Override
    public Array<TacticalItem> getInventory() {
        return TacticalsManager.getSaveData().getInventory();
    }

    @Override
    protected void setItemLevel(TacticalItem item, int newLevel) {
        item.setLevel(newLevel);
    }

    @Override
    protected void setQuantity(TacticalItem item, int newQuantity) {
        item.setQuantity(newQuantity);
    }

    @Override
    protected int getMaxLevel() {
        // Uses the manager's own max level, not a value read from the config object.
        return TacticalsManager.getMaxLevel();
    }

    @Override
    protected int[] getEnhanceLevelMilestones() {
        return TacticalsManager.getConfig().getEnhanceLevelMilestones();
    }

    @Override
    protected int[] getEnhanceCosts() {
        return TacticalsManager.getConfig().getEnhanceCosts();
    }

    @Override
    protected void onItemEnhanced(TacticalItem item) {
        // Fires once per level gained, before any completion hook runs.
        TacticalEnhancedEvent.fire(item);
    }
}
