/*
 * Shows a button that starts or stops automatic looting and reflects the looting state by swapping
 * between a blue idle style and a red stop style with a spinning gear. Clicks, loot start/finish
 * events and loot queue changes all funnel into reEvaluateView, which reads the LootingSystem and
 * picks the mode. Locking replaces the click handler with one that shows an unlock toast, while
 * the real handler is kept aside so unlock can restore it.
 */
package com.dralevia.zombieoutpost.ui.buttons.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.MissionItemLootFinishedEvent;
import com.dralevia.zombieoutpost.events.MissionItemLootStartedEvent;
import com.dralevia.zombieoutpost.events.missions.loot.AutoLootQueueFilledEvent;
import com.dralevia.zombieoutpost.events.missions.loot.RemovedFromLootQueueEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.tutorial.features.AutoLootFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.AutoLootDialog;
import com.dralevia.zombieoutpost.ui.widgets.JuicyOffsetButton;

public class AutoLootButton extends JuicyOffsetButton implements EventListener {

    /**
     * The real click action, kept even while locked so unlock can reinstall it.
     */
    private Runnable onUnlockedTouchUp;
    /**
     * Created in buildInner, so it is set once build has run in the constructor, before any mode
     * method touches it.
     */
    private Image lootingGearIcon;

    public AutoLootButton() {
        // Must run before setOnClick and any event, because the mode methods use the gear icon
        // that building creates.
        build(OffsetButton.Style.BLUE_JUICY_55_30);

        API.get(EventModule.class).registerEventListener(this);

        setOnClick(() -> {
            final LootingSystem lootingSystem = API.get(LootingSystem.class);
            // A running auto-loot is stopped; otherwise a non-empty queue opens the loot popup,
            // and an empty one may open the auto-loot dialog.
            if (lootingSystem.isAutoLooting()) {
                lootingSystem.stopLoot();
                reEvaluateView();
            } else {
                if (lootingSystem.getLootQueue().notEmpty()) {
                    lootingSystem.showPopupDialog();
                    reEvaluateView();
                } else {
                    // if feature is introduced show the tutorial dialog
                    boolean tutorialCompleted = API.get(TutorialFeatureManager.class).getFeature(AutoLootFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
                    if (tutorialCompleted) {
                        DialogManager.show(AutoLootDialog.class);
                    }
                    reEvaluateView();
                }
            }
        });
    }

    @EventHandler
    public void onLootStart(MissionItemLootStartedEvent event) {
        reEvaluateView();
    }

    @EventHandler
    public void onLootEnd(MissionItemLootFinishedEvent event) {
        reEvaluateView();
    }

    @EventHandler
    public void onLootQueueFilledUp(AutoLootQueueFilledEvent event) {
        reEvaluateView();
    }

    @EventHandler
    public void onRemovedFromQueue(RemovedFromLootQueueEvent event) {
        reEvaluateView();
    }

    /**
     * More than one queued item forces the stop mode even when auto-looting is not running;
     * otherwise the auto-looting flag decides.
     */
    public void reEvaluateView() {
        final LootingSystem lootingSystem = API.get(LootingSystem.class);

        if (lootingSystem.getLootQueue().size > 1) {
            setStopMode();
            return;
        }

        if (lootingSystem.isAutoLooting()) {
            setStopMode();
        } else {
            setNormalMode();
        }

    }

    private void setStopMode() {
        // Re-applies the disabled look for a locked button after the style is swapped.
        setStyle(OffsetButton.Style.RED_JUICY_55_30);
        if (!isVisuallyEnabled()) {
            visuallyDisable();
        }

        // Clearing first keeps repeated events from stacking several forever actions, which would
        // spin the gear faster each time.
        lootingGearIcon.clearActions();
        lootingGearIcon.setOrigin(Align.center);
        lootingGearIcon.setRotation(0);
        // Each step turns the gear 30 degrees anticlockwise in 0.12 s and then pauses 0.22 s, so
        // one full turn takes 12 steps, about 4.08 s.
        lootingGearIcon.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-30f, 0.12f), Actions.delay(0.22f))));
    }

    private void setNormalMode() {
        setStyle(OffsetButton.Style.BLUE_JUICY_55_30);
        if (!isVisuallyEnabled()) {
            visuallyDisable();
        }
        lootingGearIcon.clearActions();
        // Resets the gear to upright so a stopped animation does not leave it tilted.
        lootingGearIcon.setRotation(0);

        // try to show Queued skins
        API.get(LootingSystem.class).tryToShowQueuedSkins();
    }

    @Override
    public void setOnClick(Runnable onUnlockedTouchUp) {
        this.onUnlockedTouchUp = onUnlockedTouchUp;
        if (isVisuallyEnabled()) super.setOnClick(onUnlockedTouchUp);
    }

    public void lockByGlobalEncounterIndex(int globalEncounterIndex) {
        final String key = I18NKeys.AUTO_LOOT.getKey();
        final CharSequence translatedKey = API.get(Localization.class).getTranslatedKey(key);

        // The toast text combines the translated feature name with the encounter unlock text in
        // the FEATURE_UNLOCK_TOAST format.
        final String encounterUnlockText = LiveFightSystem.buildEncounterUnlockText(globalEncounterIndex);
        final String toastText = API.get(Localization.class).format(I18NKeys.FEATURE_UNLOCK_TOAST.getKey(), translatedKey, encounterUnlockText).toString();

        lock(() -> ToastSystem.getInstance().showButtonUnlockToast(this, toastText, Color.GRAY));
    }

    public void lockByGlobalLevel(int globalLevel) {
        final String key = I18NKeys.AUTO_LOOT.getKey();
        final CharSequence translatedKey = API.get(Localization.class).getTranslatedKey(key);

        final GameData gameData = GameData.get();
        // The unlock message shows the local level derived from the global level, not the global
        // level itself.
        final int localLevelFromGlobalLevel = gameData.getLocalLevelFromGlobalLevel(globalLevel);
        final String unlockText = API.get(Localization.class).format(I18NKeys.AUTO_LOOT_UNLOCKS_BY_PASSING_TRADE_LEVEL.getKey(), localLevelFromGlobalLevel).toString();

        final String toastText = API.get(Localization.class).format(I18NKeys.FEATURE_UNLOCK_TOAST.getKey(), translatedKey, unlockText).toString();

        lock(() -> ToastSystem.getInstance().showButtonUnlockToast(this, toastText, Color.GRAY));
    }

    public void unlock() {
        visuallyEnable();
        super.setOnClick(onUnlockedTouchUp);
    }

    private void lock(Runnable runnable) {
        visuallyDisable();
        // Replaces the click on the parent only, leaving onUnlockedTouchUp intact for unlock.
        super.setOnClick(runnable);
    }

    @Override
    protected void buildInner(Table innerTable) {
        super.buildInner(innerTable);

        final Image shovelIcon = new Image(CustomCurrency.LOOT_SHOVEL.getDrawable(), Scaling.fit);
        this.lootingGearIcon = new Image(Resources.getDrawable("ui-looting-icon-shovel-autoloot-gear"), Scaling.fit);

        // An overlay table filling the inner table, so the gear can sit at a fixed top-left offset
        // over the shovel without affecting its layout.
        final Table gearTable = new Table();
        gearTable.setFillParent(true);

        gearTable.add(lootingGearIcon).expand().top().left().padLeft(19f).padTop(35f);

        innerTable.add(shovelIcon).grow().pad(11, 23, 13f, 10f);
        innerTable.addActor(gearTable);
    }
}
