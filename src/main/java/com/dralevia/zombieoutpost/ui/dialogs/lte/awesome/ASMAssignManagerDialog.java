/*
 * Lets the player assign the trading-pass worker to one of the ASM rush stations. Each show and
 * each relevant event rebuilds one pooled row per station from the balance data. Each row is then
 * given its station's manager and a state derived from slot unlocks and manager flags. A row's
 * assign button calls TradingPassAsmController.assignToAutomateSlot with that row's index and then
 * closes the dialog. Below the rows, a container swaps between an upgrade button and a disabled
 * maxed button, and a label shows the worker's automation duration. The dialog listens for events
 * so that subscription expiry closes it, while worker upgrades and worker state changes refresh it
 * when it is shown.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.subs.TradingSubscriptionData;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMTradingPassWorkerStateChangeEvent;
import com.dralevia.zombieoutpost.events.sub.TradingPassWorkerUpgradedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassAsmController;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMManagerSystem;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.asmrush.AssignManagerRow;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.ShineWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class ASMAssignManagerDialog extends ADialog implements EventListener {

    private WidgetsContainer<AssignManagerRow> stationWidgetsContainer;
    private TextOffsetButton upgradeButton;
    private Container<TextOffsetButton> buttonContainer;


    private TextOffsetButton maxedButton;

    private Table titleDecorationLayer;
    private ILabel currentAutomationDurationLabel;

    public ASMAssignManagerDialog() {
        // Uses a dark border colour in place of the black default returned by the no-arg
        // initDialogBorder.
        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#1e1918")));

        // titleDecorationLayer is created in constructTitleSegment, so that method must already
        // have run by this point. toFront raises the layer above the other actors of the title
        // segment.
        titleDecorationLayer.toFront();

        // Registration lets the @EventHandler methods below receive events from the module.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onSubExpired(SubscriptionExpiredEvent e) {
        // Events that arrive while the dialog is hidden are ignored. Only an expiry of the trading
        // pass closes the dialog.
        if(!isShown()) return;
        if(e.getSubscription() == Subscription.TRADING_PASS) {
            hide();
        }
    }

    @EventHandler
    public void onWorkerUpgraded(TradingPassWorkerUpgradedEvent e) {
        if(!isShown()) return;
        setData();
    }

    @Override
    protected void initTitleSegment() {
        BorderedTable titleContainer = new BorderedTable();
        // A scale of 1 keeps the title bar from shrinking when it is pressed.
        titleContainer.setPressedScale(1f);
        titleContainer.pad(0);
        titleContainer.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#cd3922")));
        titleContainer.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER_TOP.getDrawable(Color.valueOf("#440f07")));

        this.titleSegment = titleContainer;
    }

    @Override
    protected void constructContent(Table content) {
        ILabel infoLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("483e3b"),I18NKeys.ASSIGN_STATION_DIALOG_INFO.getKey());
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center);

        stationWidgetsContainer = constructStationsAutomationWidgetsContainer();

        upgradeButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_32, I18NKeys.UPGRADE_TO_LV_X.getKey());
        upgradeButton.setOnClick(() -> {
            DialogManager.show(TradingPassWorkerUpgradeDialog.class);
        });
        upgradeButton.getLabel().setColor(Color.valueOf("5e8b4a"));

        maxedButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_28, I18NKeys.MAXED.getKey());

        buttonContainer = new Container<>();
        buttonContainer.fill();

        // Builds the caption by translating the key and appending a colon, which gives text such
        // as "Automation duration:".
        CharSequence durationString = API.get(Localization.class).getTranslatedKey(I18NKeys.AUTOMATION_DURATION.getKey());
        durationString = MiscUtils.append(durationString, ":");
        ILabel durationCaptionLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("49403d"), durationString);
        // This label starts with the automated key as placeholder text, and
        // updateAutomationDurationLabel replaces it with the formatted time.
        currentAutomationDurationLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("49403d"), I18NKeys.AUTOMATED.getKey());

        Table durationContainer = new Table();

        durationContainer.add(durationCaptionLabel);
        durationContainer.add(currentAutomationDurationLabel).spaceLeft(22f);

        content.pad(39, 80, 80, 69);
        content.defaults().space(40);

        content.add(infoLabel).width(625);
        content.row();
        content.add(stationWidgetsContainer).growX();
        content.row();
        content.add(buttonContainer).height(192f).growX();
        content.row();

        content.add(durationContainer).growX().spaceTop(30f);

        // Uses black at 0x40 alpha to draw a translucent shadow along the bottom edge of the
        // content.
        var bottomShadow = Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000040"));

        Image bottomShadowImage = new Image(bottomShadow);
        Table layer = new Table();
        layer.setFillParent(true);
        // The layer fills the content, so the shadow is pinned to the bottom edge and stretched
        // across its full width.
        layer.add(bottomShadowImage).pad(1).expand().fillX().bottom();

        // Added as a plain actor rather than a cell, so the shadow overlays the laid-out rows
        // instead of taking up layout space.
        content.addActor(layer);
    }

    private WidgetsContainer<AssignManagerRow> constructStationsAutomationWidgetsContainer() {
        WidgetsContainer<AssignManagerRow> container = new WidgetsContainer<>(1);
        container.defaults().space(40).growX().height(141f);
        return container;
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {

        Image titleShadowImage = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000040")));
        Table titleShadowLayer = new Table();
        titleShadowLayer.setFillParent(true);
        // The negative bottom padding equals the strip's 17-unit height, so the shadow hangs just
        // below the title bar.
        titleShadowLayer.add(titleShadowImage).height(17).expand().fillX().bottom().padBottom(-17);

        ShineWidget shineWidget = new ShineWidget();
        shineWidget.getLeftImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#ff614a")));
        shineWidget.getRightImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#b3301c")));
        shineWidget.getLeftShineCell().width(140).padLeft(101).padTop(20);
        shineWidget.getRightShineCell().width(240).padRight(69).padBottom(22);

        titleDecorationLayer = new Table();
        titleDecorationLayer.setFillParent(true);
        titleDecorationLayer.padBottom(18).defaults().expand().bottom().padTop(-95);
        titleDecorationLayer.addActor(shineWidget);


        // The superclass builds the title contents first. The shadow and decoration layers are
        // added afterwards, so they draw over those contents.
        super.constructTitleSegment(titleSegment);
        titleSegment.addActor(titleShadowLayer);
        titleSegment.addActor(titleDecorationLayer);
    }


    @Override
    public void show() {
        super.show();
        // Data is rebuilt on every show, so rows reflect any station or worker changes made since
        // the last opening.
        setData();
    }

    private void setData() {
        ASMRushController controller = ASMRushController.get();

        // Without an active rush controller nothing is updated, and the widgets keep their
        // previous contents.
        if(controller == null) {
            return;
        }

        // The rows must be rebuilt before updateWidgets, which iterates over whatever rows the
        // container currently holds.
        repopulateWidgets(controller);
        updateWidgets(controller);

        updateUpgradeButton();
        updateAutomationDurationLabel();
    }

    private void updateAutomationDurationLabel() {
        TradingSubscriptionData.TradingPassWorkerStats workerStats = API.get(SubscriptionSystem.class).getTradingPassWorkerStats();
        // Converts minutes to whole seconds, with any fractional second truncated by the cast. For
        // example, 2.5 minutes becomes 150 seconds.
        int durationSeconds = (int) (workerStats.getAutomationDurationMins() * 60f);

        CharSequence durationString = MiscUtils.formatSeconds(durationSeconds);

        currentAutomationDurationLabel.setText(durationString);
    }

    @EventHandler
    public void onWorkerStateChanged(ASMTradingPassWorkerStateChangeEvent e) {
        if(isShown()) {
            setData();
        }
    }

    private void repopulateWidgets(ASMRushController controller) {
        // Returns the previous rows to their pool before a fresh set is obtained.
        stationWidgetsContainer.freeChildren();
        Array<?> stationsData = controller.getBalance().getStationsData();
        for(int i = 0; i < stationsData.size; i++) {
            AssignManagerRow widget = Pooling.WIDGET_POOL.obtain(AssignManagerRow.class);

            // Copies the loop index into an effectively final local so each click handler captures
            // its own slot index.
            int finalI = i;
            widget.getAssignButton().setOnClick(() -> {
                TradingPassAsmController.assignToAutomateSlot(finalI);
                // The dialog closes right after the assignment.
                hide();
            });

            stationWidgetsContainer.add(widget);
        }
    }

    private void updateWidgets(ASMRushController controller) {
        ASMManagerSystem asmManagerSystem = controller.getManagerSystem();
        Array<AssignManagerRow> widgets = stationWidgetsContainer.getWidgets();
        for(int i = 0; i < widgets.size; i++) {
            AssignManagerRow widget = widgets.get(i);
            // The row index is used as the slot index. Rows whose slot has no manager get no
            // manager; every row gets its state.
            StationManager stationManager = asmManagerSystem.getStationManagerBySlotIndex(i);
            if(stationManager != null) {
                widget.getDescriptorWidget().setManager(stationManager);
            }
            widget.setState(getStationStateForIndex(i));
        }
    }

    /**
     * Derives a row state from the slot's unlock status and its station manager. A locked slot
     * gives LOCKED, and a missing manager gives UNASSIGNED. An externally automated manager gives
     * ASSIGNED, and this is checked before purchased automation. If only automation is purchased,
     * the state is AUTOMATED, and otherwise it is UNASSIGNED. For example, an unlocked slot whose
     * manager is both externally automated and purchased shows ASSIGNED.
     */
    private static StationState getStationStateForIndex(int i) {
        ASMRushController controller = ASMRushController.get();

        if(controller == null) {
            return StationState.UNASSIGNED;
        }

        ASMManagerSystem asmManagerSystem = controller.getManagerSystem();
        // The slot name comes from GameData's current level data, which is a different source from
        // the controller's level data.
        LevelData levelData = GameData.get().getCurrentLevelData();
        String slotName = levelData.getSlotNameByIndex(i);

        if(!API.get(SaveData.class).slotUnlocked(slotName)) {
            return StationState.LOCKED;
        } else {
            StationManager stationManager = asmManagerSystem.getStationManagerBySlotIndex(i);

            if(stationManager == null) {
                return StationState.UNASSIGNED;
            }

            if(stationManager.isExternalAutomated()) {
                return StationState.ASSIGNED;
            }

            if(stationManager.isAutomationPurchased()) {
                return StationState.AUTOMATED;
            } else {
                return StationState.UNASSIGNED;
            }
        }
    }

    private void updateUpgradeButton() {
        int startingLevel = API.get(SubscriptionSystem.class).getSaveData().getTradingPassLevel();

        // For example, a saved trading pass level of 1 labels the button "upgrade to level 3".
        upgradeButton.getLabel().format(startingLevel + 2); // levels start from 0. + 1 for current and +1 for next

        // When the worker is maxed, the container shows the disabled maxed button in place of the
        // upgrade button, so only one of the two buttons is visible at a time.
        if(SubscriptionSystem.isTradingPassWorkerMaxed()) {
            buttonContainer.setActor(maxedButton);
            maxedButton.visuallyDisable();
        } else {
            buttonContainer.setActor(upgradeButton);
        }
    }

    /**
     * Each value is passed to AssignManagerRow.setState to set how a station row is displayed.
     */
    public enum StationState {
        AUTOMATED,
        UNASSIGNED,
        ASSIGNED,
        LOCKED
    }

    // DIALOG IMPLEMENTATIONS *************************************

    @Override
    protected String getDialogTitle() {
        // The title uses the assign-worker key converted to upper case.
        return MiscUtils.keyToUpperCase(I18NKeys.ASSIGN_WORKER.getKey());
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_50;
    }

    @Override
    protected Color getTitleFontColor() {
        return Color.valueOf("f4e7de");
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(ColorLibrary.WHITE.getColor());
    }

    @Override
    protected Table initDialogBorder() {
        // This default uses a black border, but the constructor calls the one-argument overload
        // directly with its own colour.
        return initDialogBorder(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.BLACK));
    }
}
