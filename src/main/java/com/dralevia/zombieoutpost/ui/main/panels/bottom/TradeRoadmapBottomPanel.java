/*
 * Bottom bar of the trade roadmap that shows one action at a time, either a travel button or a
 * complete-level button, in a single fixed-size container. Buttons shown as disabled stay
 * clickable and route the click to the optional onDisabled callbacks instead of acting. A travel
 * click is guarded against repeats and checked against profit and adventure level, then passed
 * through TradeAfkManager when one is registered, before travelNow re-enables the button and hands
 * over to TradeLevelManager.
 */
package com.dralevia.zombieoutpost.ui.main.panels.bottom;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.LevelMetaData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.LandfillShovelTutorial;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import lombok.Getter;
import lombok.Setter;

public class TradeRoadmapBottomPanel extends HierarchicBottomPanel {

    @Setter
    private Runnable onDisabledCompleteClick;

    @Setter
    private Runnable onDisabledTravelClick;

    @Getter
    private final JuicyTextButton travelButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_36, I18NKeys.TRAVEL_TO_LOCATION_NUMBER.getKey());
    @Getter
    private final JuicyTextButton completeButton;
    private final Container<JuicyTextButton> buttonContainer;
    /**
     * These flags hold the logical enabled state; the buttons themselves are always left clickable
     * so a disabled click can still be handled.
     */
    private boolean travelButtonEnabled;
    private boolean completeButtonEnabled;
    /**
     * Blocks repeat travel clicks while a run is being resolved; cleared by travelNow or by
     * showing the travel button again.
     */
    private boolean travelActionInProgress;

    public TradeRoadmapBottomPanel() {
        travelButton.setOnClick(this::onTravelClicked);
        completeButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36, I18NKeys.COMPLETE.getKey());
        completeButton.setOnClick(this::completeCurrentLevelFromRoadmap);

        buttonContainer = new Container<>();
        buttonContainer.fill();

        Table contentTable = new Table();
        contentTable.add(buttonContainer).size(494f, 230f).expandY().top().padTop(10f);

        setContent(contentTable);
    }

    public void showTravelButton(boolean enabled) {
        updateTravelButtonLabel();
        travelActionInProgress = false;
        travelButtonEnabled = enabled;
        // enable() is called even when enabled is false so clicks still arrive; only the look and
        // the notification follow the flag.
        travelButton.enable();
        travelButton.setVisuallyEnabled(enabled);
        travelButton.showNotification(enabled);
        setActionButton(travelButton);
    }

    public void showCompleteButton(boolean enabled) {
        completeButtonEnabled = enabled;
        completeButton.enable();
        completeButton.setVisuallyEnabled(enabled);
        setActionButton(completeButton);
    }

    private void setActionButton(JuicyTextButton button) {
        buttonContainer.setActor(button);
    }

    private void updateTravelButtonLabel() {
        LevelMetaData currentLevel = GameData.get().getLevelMetaDatumFromGlobalLevel(TradeLevelManager.getCurrentGlobalLevelIndex());
        // With no metadata for the current level the label keeps its previous text.
        if (currentLevel == null) return;

        // Both indices are zero-based, so location index 0 and local level 2 format as location 1,
        // level 3.
        int locationNumber = currentLevel.getLocationData().getIndex() + 1;
        int levelNumberInLocation = currentLevel.getLocalLevel() + 1;
        travelButton.getLabel().format(locationNumber, levelNumberInLocation);
    }

    private void completeCurrentLevelFromRoadmap() {
        if (!completeButtonEnabled) {
            if (onDisabledCompleteClick != null) {
                onDisabledCompleteClick.run();
            }
            return;
        }

        PageManager.close();
        int currentGlobalLevel = API.get(SaveData.class).get().globalLevel;
        LandfillShovelTutorial tutorial = API.get(TutorialFeatureManager.class).getTutorial(LandfillShovelTutorial.class);
        // The page is closed either way, but the level is completed only unless the save is at
        // global level 1 while LandfillShovelTutorial is still incomplete.
        if (currentGlobalLevel != 1 || tutorial.isCompleted()) {
            TradeLevelManager.completeCurrentLevel();
        }
    }

    private void onTravelClicked() {
        if (!travelButtonEnabled) {
            if (onDisabledTravelClick != null) {
                onDisabledTravelClick.run();
            }
            return;
        }

        if (travelActionInProgress) return;

        if (!canTravel()) return;

        // The button is disabled before resolution, which may finish later through the travelNow
        // callback, so a second tap cannot start another travel.
        travelActionInProgress = true;
        travelButton.disable();
        resolveRoadmapRunBeforeTravelAndTravel();
    }

    private boolean canTravel() {
        boolean hasEnoughProfitForLevel = TradeLevelManager.hasEnoughProfitForLevel();
        boolean hasEnoughAdventureLevelToTravel = TradeLevelManager.hasEnoughAdventureLevelToTravel();
        LevelMetaData nextLevelMetaDatum = TradeLevelManager.getNextLevelMetaDatum();
        // Travel is allowed when both requirements hold, or when there is no next level at all.
        return (hasEnoughProfitForLevel && hasEnoughAdventureLevelToTravel) || nextLevelMetaDatum == null;
    }

    private void resolveRoadmapRunBeforeTravelAndTravel() {
        TradeAfkManager tradeAfkManager = API.get(TradeAfkManager.class);
        // Without a registered TradeAfkManager there is no run to resolve, so travel happens
        // immediately.
        if (tradeAfkManager == null) {
            travelNow();
            return;
        }

        tradeAfkManager.resolveRoadmapRunBeforeTravel(travelButton, this::travelNow);
    }

    private void travelNow() {
        // Clears the guard and restores the button's look to the flag from showTravelButton before
        // travelling.
        travelActionInProgress = false;
        travelButton.enable();
        travelButton.setVisuallyEnabled(travelButtonEnabled);
        TradeLevelManager.onTravelClicked();
    }
}
