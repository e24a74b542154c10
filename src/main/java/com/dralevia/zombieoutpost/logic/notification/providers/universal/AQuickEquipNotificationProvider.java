/*
 * Decides whether to suggest quick-equipping gear for a loadout, reporting at most 1. The final
 * update returns 0 above mission level 50. Otherwise it uses empty-slot mode while
 * SpecializationsFeature is active and suggestion mode when it is not. Subclasses supply the
 * loadout manager and the inventory that empty-slot mode scans.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.universal;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.ALoadoutManager;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasRarity;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.tutorial.features.SpecializationsFeature;

public abstract class AQuickEquipNotificationProvider<M extends ALoadoutManager<I, ?>, I extends HasRarity & HasLevel>
        extends ANotificationProvider {

    protected abstract M getLoadoutManager();
    protected abstract Array<I> getInventory();

    @Override
    public final void updateNotificationCount() {

        float level = API.get(SaveData.class).get().getMissionsData().getLevel();
        // The comparison is strictly greater, so level 50 still gets suggestions and 50.5 does
        // not.
        if (level > 50) {
            notificationCount = 0;
            return;
        }


        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        SpecializationsFeature feature = tutorialFeatureManager.getFeature(SpecializationsFeature.class);

        if (feature.getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
            updateBasedOnEmptySlot();
            return;
        } else {
            updateBasedOnTopNItems();
        }
    }

    /**
     * Gives 1 when any item in the manager's quick-equip suggestion is not yet equipped, stopping
     * at the first one. Suggestions of [equipped, unequipped] yield 1, and all equipped yield 0.
     */
    public void updateBasedOnTopNItems() {
        notificationCount = 0;

        M loadoutManager = getLoadoutManager();

        boolean locked = loadoutManager.getCurrentLoadout().isLocked();
        // A locked loadout yields 0 in both modes, because the zero is set before this check.
        if (locked) return;

        Array<I> items = loadoutManager.getQuickEquipSuggestion();

        for (int i = 0; i < items.size; i++) {
            I item = items.get(i);
            if (!loadoutManager.isEquipped(item)) {
                notificationCount++;
                break;
            }
        }
    }

    /**
     * Gives 1 only when the current loadout has an empty slot and the subclass inventory holds an
     * unequipped item; a result of -1 is treated as no empty slot. Both modes are public and reset
     * the count themselves, so calling one directly skips the level and feature checks.
     */
    public void updateBasedOnEmptySlot() {
        notificationCount = 0;
        M loadoutManager = getLoadoutManager();

        boolean locked = loadoutManager.getCurrentLoadout().isLocked();
        if (locked) return;

        int emptySlotIndex = loadoutManager.getEmptySlotIndexInCurrentLoadout();

        if (emptySlotIndex == -1) return;

        Array<I> inventory = getInventory();
        for (int i = 0; i < inventory.size; i++) {
            I item = inventory.get(i);
            if (!loadoutManager.isEquipped(item)) {
                notificationCount = 1;
                return;
            }
        }
    }


}
