/*
 * Defines a quest to raise the shovel blade to a target level. Current progress is never stored:
 * it is re-read from save data as the displayed level, and an upgrade event only triggers
 * `reportProgressChange`. The progress bar starts at the level recorded when the quest first
 * resolves it, kept in persisted runtime data under "start_level" so the baseline survives a
 * reload. `goToSource` opens the blade upgrade tab, or nudges the loot upgrade button while the
 * feature is locked. `generate` targets the next level, stopping at a configured cap.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.ShovelBladeUpgradedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGeneratedTemplate;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationContext;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationUtils;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;
import com.dralevia.zombieoutpost.logic.tutorial.features.ShovelUpgradeFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.missions.LootUpgradeButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.ShovelUpgradeDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class LFReachShovelLevelQuest implements ILFQuest {

    private static final String START_LEVEL_RUNTIME_KEY = "start_level";

    /**
     * Reused result buffers: each getter overwrites one with `set` and returns that same instance.
     */
    private final BigNumber progress = new BigNumber();
    private final BigNumber progressBarStart = new BigNumber();

    private BigNumber targetLevel;
    private int startLevel;
    /**
     * Lets the start level be worked out at most once per instance; later calls return the cached
     * `startLevel`.
     */
    private boolean startLevelResolved;

    public BigNumber getTargetLevel() {
        return targetLevel;
    }

    public BigNumber getProgress() {
        return progress;
    }

    public boolean isStartLevelResolved() {
        return startLevelResolved;
    }

    public int getStartLevel() {
        return startLevel;
    }

    @Override
    public LFQuestType getType() {
        return LFQuestType.SHOVEL_LEVEL;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // The target level falls back to 1 when "n" is absent.
        targetLevel = BigNumber.make(jsonData.getInt("n", 1));
    }

    @Override
    public BigNumber getCurrentProgress() {
        return progress.set(getCurrentDisplayedLevel());
    }

    @Override
    public BigNumber getProgressBarStart() {
        // The bar baseline comes from `resolveStartDisplayedLevel`, so it stays fixed once
        // resolved while current progress keeps tracking save data.
        return progressBarStart.set(resolveStartDisplayedLevel());
    }

    @Override
    public CharSequence getDescription() {
        Localization localization = API.get(Localization.class);
        return localization.format(I18NKeys.UPGRADE_SHOVEL_TO_LV_N.getKey(), getMaxProgress().getFriendlyString());
    }

    @Override
    public void goToSource() {
        if (isShovelUpgradeFeatureLocked()) {
            boinkAndShowLockedShovelUpgradeToast();
            return;
        }

        ShovelUpgradeDialog shovelUpgradeDialog = DialogManager.get(ShovelUpgradeDialog.class);
        shovelUpgradeDialog.selectBladeUpgradeTab();
        DialogManager.show(shovelUpgradeDialog);
    }

    @Override
    public BigNumber getMaxProgress() {
        return targetLevel;
    }

    @Override
    public void onQuestActivated(boolean firstActivation) {
        // Resolving on activation fixes and persists the baseline at the level the shovel has when
        // the quest becomes active.
        resolveStartDisplayedLevel();
    }

    @EventHandler
    public void onShovelUpgrade(ShovelBladeUpgradedEvent event) {
        // No counter is kept here; reporting makes readers call `getCurrentProgress`, which
        // re-reads the level from save data.
        reportProgressChange();
    }

    @Override
    public LFQuestGeneratedTemplate generate(LFQuestGenerationContext context) {
        int shovelLevel = context.getDisplayedShovelLevel();
        int maxGeneratedLevel = context.getConfigData().getShovelLevelQuest().getMaxGeneratedTargetLevel();
        // The target is always one above the displayed level, e.g. displayed 9 with a cap of 10
        // gives n=10, while displayed 10 returns null.
        if (shovelLevel >= maxGeneratedLevel) {
            return null;
        }

        int nextLevel = shovelLevel + 1;
        String[] fields = new String[1];
        fields[0] = "\"n\":" + nextLevel;
        return LFQuestGenerationUtils.buildGeneratedTemplate(
                "generated_" + getType().getId() + "_" + System.nanoTime(),
                getType(),
                context.getGeneratedRewardCurrency(),
                context.getGeneratedRewardCount(),
                fields
        );
    }

    /**
     * A missing manager, a missing feature or any exception counts as unlocked, so `goToSource`
     * falls through to opening the dialog.
     */
    private boolean isShovelUpgradeFeatureLocked() {
        try {
            TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
            if (tutorialFeatureManager == null) {
                return false;
            }

            AbstractFeature shovelUpgradeFeature = tutorialFeatureManager.getFeature(ShovelUpgradeFeature.class);
            if (shovelUpgradeFeature == null) {
                return false;
            }

            return shovelUpgradeFeature.getState() == TutorialFeatureManager.FeatureState.LOCKED;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns quietly if the page, its bottom panel or the button is missing; otherwise it
     * animates the button and runs the button's own click handler.
     */
    private void boinkAndShowLockedShovelUpgradeToast() {
        LootingPage lootingPage = PageManager.get(LootingPage.class);
        if (lootingPage == null || lootingPage.getBottomPanel() == null) {
            return;
        }

        LootUpgradeButton lootUpgradeButton = lootingPage.getBottomPanel().getLootUpgradeButton();
        if (lootUpgradeButton == null) {
            return;
        }

        MiscUtils.boinkActor(lootUpgradeButton, 0.3f, 0, false);

        Runnable onClick = lootUpgradeButton.getOnClick();
        if (onClick != null) {
            onClick.run();
        }
    }

    /**
     * Resolution order: the cached value, then a persisted value if it parses to a positive
     * integer, and otherwise the current displayed level, which is then persisted. For example, a
     * stored "0" or "x" falls back to the current level.
     */
    private int resolveStartDisplayedLevel() {
        if (startLevelResolved) {
            return startLevel;
        }

        // The flag is set before the lookup, so even a bad persisted value is resolved only once,
        // via the fallback below.
        startLevelResolved = true;

        String persistedValue = getPersistedRuntimeData(START_LEVEL_RUNTIME_KEY);
        if (persistedValue != null) {
            try {
                startLevel = Integer.parseInt(persistedValue);
                if (startLevel > 0) {
                    return startLevel;
                }
            } catch (Exception ignored) {
            }
        }

        startLevel = getCurrentDisplayedLevel();
        setPersistedRuntimeData(START_LEVEL_RUNTIME_KEY, Integer.toString(startLevel));
        return startLevel;
    }

    private int getCurrentDisplayedLevel() {
        // The displayed level is the saved shovel level plus one, e.g. a saved 0 shows as level 1.
        return API.get(SaveData.class).get().getMissionsData().getShovelLevel() + 1;
    }
}
