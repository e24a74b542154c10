/*
 * Gates the open-chests button on the trade gear page behind either owning a chest or passing a
 * slot milestone. initState picks ACTIVE when save data already holds a chest or checkSlotLevel
 * passes, and LOCKED otherwise. onLock greys the button and turns a click into an unlock toast,
 * while onActivate enables it and points it at ChestPage. At run time, a granted chest or an
 * upgrade of the watched slot calls activate. Save data and the current level data are read fresh
 * on every check, with nothing cached in fields.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ChestGrantedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.pages.ChestPage;
import com.dralevia.zombieoutpost.ui.pages.TradeGearPage;

public class ChestsFeature extends AbstractFeature {

    /**
     * Global level at which the slot milestone is tested: players above it pass outright and
     * players below it never pass.
     */
    public static final int UNLOCK_LEVEL = 4;
    /**
     * Position handed to getSlotNameByIndex to find which slot of the current level is watched.
     */
    public static final int UNLOCK_SLOT_INDEX = 2;
    /**
     * Minimum saved level of the watched slot, inclusive, needed only when the global level equals
     * UNLOCK_LEVEL.
     */
    public static final int UNLOCK_SLOT_LEVEL = 17;

    @Override
    protected String getName() {
        return "chests_feature";
    }

    @Override
    protected void initState() {
        // Either condition alone is enough, so a player below level 4 who already owns a chest
        // still starts ACTIVE.
        if (hasChest() || checkSlotLevel()) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    @Override
    protected void onUnlock() {

    }

    @Override
    protected void onLock() {
        JuicyTextButton openChestsButton = PageManager.get(TradeGearPage.class).getOpenChestsButton();

        openChestsButton.visuallyDisable();
        // The greyed button still takes clicks, but they show a toast with the unlock text instead
        // of opening the chest page.
        openChestsButton.setOnClick(() -> ToastSystem.getInstance().showButtonUnlockToast(openChestsButton, getUnlockDescription()));
    }

    @Override
    protected void onActivate() {
        JuicyTextButton openChestsButton = PageManager.get(TradeGearPage.class).getOpenChestsButton();

        openChestsButton.enable();
        openChestsButton.setOnClick(() -> PageManager.show(ChestPage.class));
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChestGranted(ChestGrantedEvent event) {
        // Any granted chest activates the feature with no further check, since owning a chest is
        // enough by itself.
        activate();
    }

    public static boolean hasChest() {
        // Any stored chest counts, so one chest is enough.
        return API.get(SaveData.class).get().getChests().size > 0;
    }

    public static boolean checkSlotLevel() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;

        // Worked example with UNLOCK_LEVEL 4: global level 5 returns true regardless of slots,
        // level 3 returns false, and at level 4 the watched slot must be at level 17 or higher.
        if (globalLevel > UNLOCK_LEVEL) {
            return true;
        } else if (globalLevel < UNLOCK_LEVEL) {
            return false;
        } else {
            // globalLevel == UNLOCK_LEVEL
            String unlockSlotName = getUnlockSlotName();

            // With no current level data there is no slot name, and the milestone counts as unmet.
            if (unlockSlotName == null) {
                return false;
            }

            SaveData save = API.get(SaveData.class);
            // A slot with no saved level reads as 0, so it stays below the threshold of 17.
            int slotLevel = save.getSlotLevels().get(unlockSlotName, 0);

            return slotLevel >= UNLOCK_SLOT_LEVEL;
        }
    }

    public static String getUnlockSlotName() {
        LevelData levelData = GameData.get().getCurrentLevelData();

        // Returns null when there is no current level data, so every caller must handle a null
        // slot name.
        if (levelData == null) {
            return null;
        }

        return levelData.getSlotNameByIndex(UNLOCK_SLOT_INDEX);
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        String unlockSlotName = getUnlockSlotName();

        if (unlockSlotName == null) {
            return;
        }

        // Only upgrades of the watched slot trigger a recheck. Calling equals on the non-null name
        // tolerates any event id.
        if (unlockSlotName.equals(event.getSlotId())) {
            if (checkSlotLevel()) {
                activate();
            }
        }
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildChestsUnlockText();
    }
}
