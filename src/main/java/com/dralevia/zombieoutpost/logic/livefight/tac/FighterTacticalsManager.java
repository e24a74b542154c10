/*
 * Keeps the set of tactical boosts that are active for one fighter and drives them over time.
 * Boosts are built from a tactical save loadout, or added and removed one at a time. Each boost is
 * stored in two places: a map keyed by name, used to reject duplicates and to find the boost to
 * remove, and an ordered array that the tick, prime and deactivate loops walk. initFromLoadout
 * clears both collections first, so calling it again replaces the set instead of adding to it.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.data.missions.save.TacticalSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.tac.data.TacticalLFBoostData;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.TacticalBoostItem;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.realtimefight.RealTimeFightSimulator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FighterTacticalsManager {

    private static final Logger log = LoggerFactory.getLogger(FighterTacticalsManager.class);

    /**
     * Keyed by TacticalItem name as set in addTacticalBoost; it must hold the same items as
     * activeTacticalBoosts, which is why add and remove always update both.
     */
    private final ObjectMap<String, TacticalBoostItem> activeTacticalMap = new ObjectMap<>();
    /**
     * Insertion order matters, because primeBoostsWithOffset uses each item's index to spread
     * cooldowns.
     */
    private final Array<TacticalBoostItem> activeTacticalBoosts = new Array<>();

    private final ILFTacticalEffectListener tacticalEffectListener;

    private final RealTimeFightSimulator simulator;
    private final Supplier<LiveFighter> ownerSupplier;

    /**
     * Returns the live field rather than a copy, so a caller that changes it changes this
     * manager's state.
     */
    public Array<TacticalBoostItem> getActiveTacticalBoosts() {
        return activeTacticalBoosts;
    }

    public FighterTacticalsManager(RealTimeFightSimulator simulator, Supplier<LiveFighter> ownerSupplier, ILFTacticalEffectListener tacticalEffectListener) {
        this.tacticalEffectListener = tacticalEffectListener;
        this.simulator = simulator;
        this.ownerSupplier = ownerSupplier;
    }

    /**
     * Scans the array and compares the tactical name held in each item's boost context. A null or
     * empty name returns null without scanning, and a name with no match also returns null.
     */
    public TacticalBoostItem getActiveBoost(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (TacticalBoostItem item : activeTacticalBoosts) {
            if (name.equals(item.getBoostContext().getTacticalName())) {
                return item;
            }
        }
        return null;
    }

    public void tick(float dt) {
        for (TacticalBoostItem boostItem : activeTacticalBoosts) {
            boostItem.tick(dt);
        }
    }

    public void tickOnlyCooldowns(float dt) {
        for (TacticalBoostItem boostItem : activeTacticalBoosts) {
            boostItem.tickCooldown(dt);
        }
    }

    public void initFromCurrentLoadout() {
        this.initFromLoadout(TacticalsManager.getSaveData());
    }

    /**
     * A null saveData still leaves the manager empty, because both collections are cleared before
     * the check.
     */
    public void initFromLoadout(TacticalSaveData saveData) {
        activeTacticalBoosts.clear();
        activeTacticalMap.clear();

        if (saveData == null) {
            return;
        }

        // Null slots are empty and skipped. A name already in the map is also skipped, so a
        // tactical placed in two slots gets only one boost.
        for (String tacName : saveData.getCurrentLoadout().getSlots()) {
            if (tacName == null) {
                continue;
            }
            if (activeTacticalMap.containsKey(tacName)) {
                continue;
            }
            // The item may be null; addTacticalBoost then does nothing.
            TacticalItem tacticalItem = TacticalsManager.getItem(tacName, saveData);
            addTacticalBoost(tacticalItem);
        }
    }

    /**
     * Switches off every layer but keeps the items in both collections, unlike remove, which
     * reverts layer effects and drops the item.
     */
    public void deActivateAll() {
        for (TacticalBoostItem item : activeTacticalBoosts) {
            Array<LFBoostLayer> boostLayers = item.getBoostLayers();
            for (LFBoostLayer layer : boostLayers) {
                layer.deActivate();
            }
        }
    }

    /**
     * A tactical whose name is already present is ignored, so repeated equip events never create a
     * second boost.
     */
    protected void equipTactical(TacticalItem tacticalItem) {
        if (tacticalItem == null) {
            return;
        }
        String name = tacticalItem.getName();
        if (activeTacticalMap.containsKey(name)) {
            log.debug("Tactical {} already equipped, ignoring equip event", name);
            return;
        }
        addTacticalBoost(tacticalItem);
    }

    protected void unequipTactical(TacticalItem tacticalItem) {
        if (tacticalItem == null) {
            return;
        }
        String name = tacticalItem.getName();
        remove(name);
    }

    public void primeBoosts() {
        for (TacticalBoostItem item : activeTacticalBoosts) {
            float cooldownDuration = item.getCooldownDuration();
            item.setCooldownTimer(cooldownDuration);
        }
    }

    /**
     * Sets each timer to the cooldown duration minus 0.45 times the item's index. With a cooldown
     * of 10, the first three items get 10, 9.55 and 9.1.
     */
    public void primeBoostsWithOffset() {
        for (int i = 0; i < activeTacticalBoosts.size; i++) {
            TacticalBoostItem item = activeTacticalBoosts.get(i);
            float cooldownDuration = item.getCooldownDuration();
            item.setCooldownTimer(cooldownDuration - 0.45f * i);
        }
    }

    /**
     * Items with no static data, or whose boost data has no layers, are skipped and never reach
     * either collection.
     */
    private void addTacticalBoost(TacticalItem tacticalItem) {
        if (tacticalItem == null) {
            return;
        }
        TacticalItemData itemData = TacticalsManager.getItemData(tacticalItem.getName());
        if (itemData == null) {
            return;
        }

        TacticalLFBoostData lfBoostData = itemData.getLfBoostData();

        if (lfBoostData.getLayers().isEmpty()) {
            log.debug("Tactical {} has no layers, skipping", tacticalItem.getName());
            return;
        }

        TacticalBoostItem tBoostItem = new TacticalBoostItem();
        tBoostItem.configure(this.simulator, this.tacticalEffectListener, tacticalItem, this.ownerSupplier, lfBoostData);

        activeTacticalMap.put(tacticalItem.getName(), tBoostItem);
        activeTacticalBoosts.add(tBoostItem);
    }

    /**
     * Names not in the map are ignored. For a known name, every layer's effect is reverted before
     * the item leaves the array.
     */
    private void remove(String tacticalName) {
        TacticalBoostItem removed = activeTacticalMap.remove(tacticalName);
        if (removed == null) {
            return;
        }

        for (LFBoostLayer layer : removed.getBoostLayers()) {
            layer.getExecutor().revertEffect();
        }

        // The identity comparison removes exactly this instance.
        activeTacticalBoosts.removeValue(removed, true);
    }

}
