/*
 * Builds the looting page's bottom bar: one row with a home-base button, auto-loot, the main loot
 * button and a shovel-upgrade button, plus a chat preview strip that sits just above the bar. A
 * loot-button click goes through lootButtonClicked, which shows pending results, reacts to missing
 * shovels, or starts a manual loot and shows a skin-progress toast made from the nested
 * LootingToastWidget. highlightLootButton dims the screen around the loot button, and the event
 * handlers drop that highlight when a dialog or custom screen appears. The lock and unlock methods
 * switch the home-base button between two prebuilt click actions.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.lootpage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.CustomScreenOpenedEvent;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.LootingHomeBaseNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LootingPageNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.ShovelUpgradeInfoNotificationProvider;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChatFeature;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.ChatPreviewWidget;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.missions.AutoLootButton;
import com.dralevia.zombieoutpost.ui.buttons.missions.LootButton;
import com.dralevia.zombieoutpost.ui.buttons.missions.LootUpgradeButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.ShovelUpgradeDialog;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.widgets.ToastWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieSystem;

public class LootingPageBottomPanel extends ABottomPanel implements EventListener {
    private final JuicyIconButton homeBaseButton;
    /**
     * Both click actions are built once in the constructor, and lockHomeBaseButtonUntilFirstTrade
     * and unlockHomeBaseButton swap which one the button runs.
     */
    private final Runnable homeBaseUnlockedClick;
    private final Runnable homeBaseLockedClick;
    private final AutoLootButton autoLootButton;
    private final LootUpgradeButton lootUpgradeButton;
    private final LootButton lootButton;
    private final LootingToastWidget toastWidget = new LootingToastWidget();
    /**
     * Attached when the highlight finishes fading in and removed again after it fades out.
     */
    private ClickListener lootButtonHighlightListener;
    /**
     * Set by highlightLootButton; disableLootButtonHighlight and the event handlers do nothing
     * until it is true.
     */
    private boolean lootButtonHighlightArrowShown;
    private ChatPreviewWidget chatPreview;
    /**
     * Starts false, so setChatVisible only acts when it is asked for a different value.
     */
    private boolean chatVisible;

    public JuicyIconButton getHomeBaseButton() {
        return homeBaseButton;
    }

    public LootUpgradeButton getLootUpgradeButton() {
        return lootUpgradeButton;
    }

    public AutoLootButton getAutoLootButton() {
        return autoLootButton;
    }

    public LootButton getLootButton() {
        return lootButton;
    }

    /**
     * Assigned in constructContent, not at declaration; the constructor later puts the button row
     * into it.
     */
    private Container<Actor> buttonsContainer;

    public LootingPageBottomPanel() {
        // Registration makes the @EventHandler methods below receive dialog and custom-screen
        // events.
        API.get(EventModule.class).registerEventListener(this);

        setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#453e3a")));

        homeBaseButton = new JuicyIconButton(OffsetButton.Style.YELLOW_JUICY_55_30, "main-screen-home");
        homeBaseUnlockedClick = () -> {
            PageManager.closeAll();
            AudioManager.controller().postGlobalEvent(1678542278L);
        };
        Localization localization = API.get(Localization.class);
        CharSequence buttonName = localization.getTranslatedKey(I18NKeys.HOME_BASE_UNLOCK.getKey());
        CharSequence unlockTriggerMsg = localization.getTranslatedKey(I18NKeys.HOME_BASE_UNLOCKS_AFTER_FINISHING_FIRST_TRADE.getKey());
        // The tooltip is formatted once here, so it uses the translations that are loaded when the
        // panel is built.
        String tooltipText = localization.format(I18NKeys.FEATURE_UNLOCK_TOAST.getKey(), buttonName, unlockTriggerMsg).toString();
        homeBaseLockedClick = () -> {
            ToastSystem.getInstance().showButtonUnlockToast(homeBaseButton, tooltipText, Color.GRAY);
        };

        homeBaseButton.setOnClick(homeBaseUnlockedClick);
        homeBaseButton.getIconCell().pad(16f);
        NotificationsManager.registerButton(LootingHomeBaseNotificationProvider.class, homeBaseButton);


        autoLootButton = new AutoLootButton();

        lootUpgradeButton = new LootUpgradeButton();
        lootUpgradeButton.setOnClick(() -> DialogManager.show(ShovelUpgradeDialog.class));
        NotificationsManager.registerButton(ShovelUpgradeInfoNotificationProvider.class, lootUpgradeButton);

        lootButton = new LootButton();
        lootButton.setOnClick(this::lootButtonClicked);
        NotificationsManager.registerButton(LootingPageNotificationProvider.LootingNotificationProvider.class, lootButton);

        chatPreview = new ChatPreviewWidget();
        NotificationsManager.registerButton(ChatNotificationProvider.class, chatPreview);


        Table buttonsTable = new Table();
        // Every cell defaults to 176×200 and sits at the bottom, so buttons of different heights
        // line up along their lower edge.
        buttonsTable.defaults().expandY().bottom().space(23f).size(176f, 200f);
        buttonsTable.add(homeBaseButton);
        buttonsTable.add(autoLootButton);
        // The loot button overrides the defaults with a larger 494×230 cell and 50 units of
        // spacing on both sides.
        buttonsTable.add(lootButton).size(494f, 230f).space(50f);
        buttonsTable.add(lootUpgradeButton);
        // This empty cell still takes the 176×200 default size, so it reserves an empty slot after
        // the upgrade button.
        buttonsTable.add();

        Table wrapper = new Table();
        wrapper.add(buttonsTable).expand().top().padTop(15f);

        // buttonsContainer is only assigned in constructContent, so that method has to run before
        // this line or the call fails with a null reference.
        buttonsContainer.setActor(wrapper);

        buttonsContainer.padLeft(0f);

        // Chat preview overlay, placed just above the panel's top edge (negative top pad).
        Table chatOverlay = new Table();
        chatOverlay.setFillParent(true);
        float chatHeight = 130f;
        // A top pad of minus the height moves the 130-unit strip up by its full height, so it sits
        // directly on the panel's top edge. growX stretches it across the width.
        chatOverlay.add(chatPreview)
                .growX()
                .height(chatHeight)
                .padTop(-chatHeight)
                .padLeft(0f).padRight(0f)
                .expand().top();
        addActor(chatOverlay);
        // Keep the chat overlay behind the panel's other children.
        chatOverlay.toBack();
        // Because chatVisible starts false, this call does nothing when the feature is inactive
        // and leaves the preview in its initial state.
        setChatVisible(ChatFeature.isActive());
    }

    @Override
    protected void constructContent(Table table) {
        // Filling the parent and the container lets the wrapper table stretch over the whole
        // content area.
        buttonsContainer = new Container<>();
        buttonsContainer.setFillParent(true);

        buttonsContainer.fill();

        table.add(buttonsContainer).grow();
    }

    @Override
    public float getPrefHeight() {
        // The bar is 340 units tall plus the inherited bottom safe inset; an inset of 40 gives a
        // preferred height of 380.
        return bottomSafeInset + 340;
    }

    public void lockHomeBaseButtonUntilFirstTrade() {
        homeBaseButton.visuallyDisable();
        // The button stays clickable but shows the unlock toast instead of closing pages.
        homeBaseButton.setOnClick(homeBaseLockedClick);
    }

    public void unlockHomeBaseButton() {
        homeBaseButton.visuallyEnable();
        homeBaseButton.setOnClick(homeBaseUnlockedClick);
    }

    /**
     * Show or hide the bottom-panel chat preview. No-op if the state has not changed.
     */
    public void setChatVisible(boolean chatVisible) {
        // The flag is stored before the null check, so the requested state is kept even if there
        // is no preview to animate.
        if (this.chatVisible == chatVisible) return;
        this.chatVisible = chatVisible;
        if (chatPreview == null) return;
        if (chatVisible) {
            chatPreview.showFromBottomPanel();
        } else {
            chatPreview.hideToBottomPanel(null);
        }
    }

    public void showNextSkinProgress() {
        // Adds one to the saved counter. lootButtonClicked calls this just before startManualLoot,
        // so the bar shows the count including the loot being started: a counter of 4 with a
        // threshold of 10 displays 5 of 10.
        float currentCounter = API.get(SaveData.class).get().getMissionsData().getNewMilitaryGearSkinDropCounter() + 1;
        float maxProgress = SkinManager.getMilitaryGearSkinDropThreshold();


        toastWidget.progressBar.setCurrentProgress(currentCounter, true);
        toastWidget.progressBar.setMaxProgress(maxProgress);

        // The widget has to be registered as the current toast before showToast displays its
        // content table under the loot button.
        ToastSystem.getInstance().setCurrentToastWidget(toastWidget);
        ToastSystem.getInstance().showToast(lootButton, lootButton, toastWidget.getContentTable(), 0, -40, ToastSystem.Axis.VERTICAL);
    }

    private void lootButtonClicked() {
        LootingSystem system = API.get(LootingSystem.class);

        // Pending loot results are shown before a new loot can start.
        if (system.getLootQueue().notEmpty()) {
            system.showPopupDialog();
            return;
        }

        // The checks run in this order: pending results, then shovels, then an active loot.
        // Without shovels the player still gets the notice and the early return even while a loot
        // is running.
        if (!LootingSystem.hasEnoughForLoot()) {
            API.get(WalkieTalkieSystem.class).queueShovelNotificationIfRelevant();

            // From a global encounter index of 10 onward, the shovel source-target dialog opens;
            // before that a toast tells the player to keep fighting.
            if (LiveFightSystem.getGlobalEncounterIndex() >= 10) {
                DialogManager.showSourceTarget(SourceType.LOOT_SHOVEL);
            } else {
                ToastSystem.getInstance().showToast(lootButton, I18NKeys.LOOT_NO_SHOVELS_KEEP_FIGHTING.getKey(), 600f, GameFont.BOLD_24, Color.valueOf("#49403d"));
            }

            API.get(OfferSystem.class).reportRelevancy(2, 2, 2f);
            return;
        }

        // A click during an ongoing loot is ignored, which prevents a second manual loot from
        // starting.
        if (system.isLooting()) {
            return;
        }

        // These three values are read only for the console line below.
        int lootsUsed = API.get(SaveData.class).get().getMissionsData().getLootsUsed();
        int lootDurationLootsUsedSpan = GameData.get().getFightBalance().getLootDurationLootsUsedSpan();
        float actualLootDurationSeconds = system.getLootDurationSeconds();

        System.out.println("manual loot click: lootsUsed=" + lootsUsed + ", lootDurationLootsUsedSpan=" + lootDurationLootsUsedSpan + ", actualLootDurationSeconds=" + actualLootDurationSeconds);

        // The skin-progress toast only appears once skins are unlocked.
        if (SkinManager.areSkinsUnlocked()) {
            showNextSkinProgress();
        }

        system.startManualLoot();
        AudioManager.controller().postGlobalEvent(1669418692L);
    }

    public void highlightLootButton() {
        // No highlight starts while a dialog or custom screen is open, because those would cover
        // the dimmed area.
        if (DialogManager.isAnyOpen()) return;
        if (CustomScreenManager.isAnyOpen()) return;

        LootButton lootButton = getLootButton();
        HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();
        uiHighlightSystem.setFadeInTime(0.05f);

        // After fade in
        uiHighlightSystem.setAfterEnableRunnable(() -> {
            // Adding listener for the button click to turn off the highlight
            lootButton.addListener(lootButtonHighlightListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    disableLootButtonHighlight();
                }
            });

            // Create new timer task
            Timer.Task runnable = new Timer.Task() {
                @Override
                public void run() {
                    disableLootButtonHighlight();
                }
            };
            Timer.schedule(runnable, 2f);
        });

        // After fade out
        uiHighlightSystem.setAfterDisableRunnable(() -> {
            // Removing the listener here stops later clicks from calling disableHighlight again
            // after the highlight is gone.
            lootButton.removeListener(lootButtonHighlightListener);
        });

        // Tapping the dark overlay outside the button also ends the highlight.
        uiHighlightSystem.setOnBlackLayerClicked(uiHighlightSystem::disableHighlight);

        // The button's table cell is passed on, so the highlight and the arrow can be placed from
        // the cell's layout.
        Cell cell = UIUtils.findCell(lootButton);

        uiHighlightSystem.highlight(lootButton, cell);
        uiHighlightSystem.showArrow(lootButton, cell, 90, 100f);

        lootButtonHighlightArrowShown = true;
    }

    public void disableLootButtonHighlight() {
        // Returns unless highlightLootButton has set the flag; otherwise the shared highlight
        // system is told to switch off.
        if (!lootButtonHighlightArrowShown) return;
        GameUI.getUIHighlightSystem().disableHighlight();
    }


    public void update() {
        // Refreshes the shovel levels shown on the upgrade button from outside the panel.
        lootUpgradeButton.updateShovelLevels();
    }

    //region Event handling
    @EventHandler
    public void onDialogShowStarted(DialogShowStarted event) {
        // The highlight is only dropped while the looting page is open and after one has been
        // shown, so other pages' highlights are left alone.
        if (!PageManager.isOpen(LootingPage.class)) return;
        if (!lootButtonHighlightArrowShown) return;
        disableLootButtonHighlight();
    }

    @EventHandler
    public void onDialogShowComplete(DialogShowComplete event) {
        // Same guard as when a dialog starts; it also covers dialogs that finish opening after the
        // highlight began.
        if (!PageManager.isOpen(LootingPage.class)) return;
        if (!lootButtonHighlightArrowShown) return;
        disableLootButtonHighlight();
    }

    @EventHandler
    public void onCustomPageOpenedEvent(CustomScreenOpenedEvent event) {
        // A custom screen opening over the looting page also ends the loot-button highlight.
        if (!PageManager.isOpen(LootingPage.class)) return;
        if (!lootButtonHighlightArrowShown) return;
        disableLootButtonHighlight();
    }
    //endregion

    public static class LootingToastWidget extends ToastWidget {
        private final UniversalProgressBar progressBar;

        public UniversalProgressBar getProgressBar() {
            return progressBar;
        }

        private final Table contentTable;

        public Table getContentTable() {
            return contentTable;
        }

        public LootingToastWidget() {
            ILabel nextSkinLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), I18NKeys.NEXT_SKIN.getKey());
            nextSkinLabel.setAlignment(Align.center);

            Table labelTable = new Table();
            labelTable.defaults().height(25f);
            labelTable.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#c0ab9c")));
            labelTable.add(nextSkinLabel).pad(8f, 10f, 10f, 10f).growX();

            UniversalProgressBar.Builder builder = new UniversalProgressBar.Builder(
                    Squircle.SQUIRCLE_25.getRegionName(),
                    ColorLibrary.PICTON_BLUE.getColor()
            );
            builder.background(Squircle.SQUIRCLE_25.getRegionName(), ColorLibrary.WHITE.getColor());
            builder.border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"));
            builder.label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor()));
            builder.labelPad(4, 0, 15, 0);
            builder.labelAlignment(Align.center);
            builder.shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000028"));
            builder.shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"), 0.25f, 0f);
            // The maximum set here is the threshold at construction; showNextSkinProgress sets it
            // again before each display.
            builder.maxProgress(SkinManager.getMilitaryGearSkinDropThreshold());
            this.progressBar = builder.build();

            Table progressBarTable = new Table();
            progressBarTable.add(progressBar).growX().height(48f).pad(5f, 29f, 9f, 29f);

            this.contentTable = new Table();
            // All rows share a 497-unit width, so the header and the bar line up in the toast.
            contentTable.defaults().width(497f);
            contentTable.add(labelTable).growX().padTop(8f).padLeft(10f).padRight(10f).row();
            contentTable.add(progressBarTable).growX().padTop(8f).padBottom(15f);
        }
    }
}
