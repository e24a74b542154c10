/*
 * Builds and refreshes the tactical chest draw dialog: a chest-level progress row, a Spine art
 * layer behind the layout, and a bottom segment that switches between a simple three-button row
 * and a multi-draw layout with a multiplier picker. updateData pulls its state from
 * TacticalsManager and CustomCurrencyBank and runs on show start and on tactical-added and
 * draw-finished events. Draw buttons hand purchases to DrawTicketPurchaseFlow or to a SaveData
 * transaction, and ad rewards refresh the rewarded-draw progress in both layouts. When the drop
 * screen closes with a pending chest level range, the level widgets are boinked and the drop-rate
 * dialog opens after a short delay.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.tactical;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalAddedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalDrawFinishedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.DrawCostUtils;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.DrawTicketPurchaseFlow;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.TacticalsGetMoreNotifProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.DrawPurchaseCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.dialogs.drop.rate.UniversalDropRateDialog;
import com.dralevia.zombieoutpost.ui.dialogs.misc.WatchedAdsDialog;
import com.dralevia.zombieoutpost.ui.screens.drop.TacticalDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.DrawMultiplierWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

/**
 * Receives tactical, draw, screen-close and ad-reward events through the EventModule registration
 * done in the constructor; one instance keeps its widgets and refreshes them in place rather than
 * rebuilding them.
 */
public class TacticalDrawDialog extends AUniversalDialog implements EventListener {
    /**
     * Voucher count that must be exceeded before the default multiplier becomes a fraction of the
     * largest milestone instead of the largest milestone itself.
     */
    private static final int HIGH_TICKET_DEFAULT_THRESHOLD = 300;
    /**
     * Fraction of the largest milestone used as the target in that case; with a maximum of 50 the
     * target is round(50 * 0.30) = 15.
     */
    private static final float HIGH_TICKET_DEFAULT_RATIO = 0.30f;
    /**
     * Seconds between the level-up boink and opening the drop-rate dialog, passed to
     * Actions.delay.
     */
    private static final float LEVEL_UP_DROP_RATE_DIALOG_DELAY = 0.4f;
    private ILabel levelLabel;
    private UniversalProgressBar progressbar;
    private UniversalProgressBar rwProgressbar;
    private DrawPurchaseCostButton baseDrawButton;
    private JuicyCostButton rwDrawButton;
    private DrawPurchaseCostButton specialDrawButton;

    private TacticalSpine spine;
    /**
     * Kept so the spine's bottom padding can follow the active bottom layout: 0 for the simple
     * one, 130 for the multi-draw one.
     */
    private Cell<TacticalSpine> spineCell;
    /**
     * Height of the middle row is switched per layout: 740 with the simple segment, 700 with the
     * multi-draw one.
     */
    private Cell<Table> animationTableCell;
    /**
     * Holds either simpleBottomSegment or drawMultipleSegment; it stays empty until
     * updateBottomSegmentOptions first runs.
     */
    private Container<Table> bottomSegmentContainer;
    private Table simpleBottomSegment;
    private DrawMultipleSegment drawMultipleSegment;

    /**
     * Set while the level-up drop-rate dialog waits on its delay, so another close event cannot
     * queue it twice; cleared when the delayed action runs and in hide.
     */
    private boolean chestLevelUpPresentationQueued;

    public DrawPurchaseCostButton getSpecialDrawButton() {
        return specialDrawButton;
    }

    public DrawPurchaseCostButton getBaseDrawButton() {
        return baseDrawButton;
    }

    public TacticalDrawDialog() {
        super();
        makeTitleFancy();
        // Reset runs before updateData so the multi-draw widget receives the recomputed default
        // multiplier rather than the last pick.
        this.addOnShowStart(() -> {
            resetDrawMultiplierSelection();
            updateData();
        });
        // Registration is what lets the @EventHandler methods below receive events; it is done
        // once, here.
        API.get(EventModule.class).registerEventListener(this);

        dialog.setBorderDrawable(null);
    }

    @Override
    protected void constructContent(Table dialogTable) {
        bottomSegmentContainer = new Container<>();
        bottomSegmentContainer.fill();

        Table progressSegment = constructProgressSegment();
        Table spineSegment = constructSpineSegment();
        // Empty table whose cell height is set per bottom layout, reserving vertical room for the
        // spine art between the progress row and the bottom segment.
        Table animationTable = new Table();

        dialogTable.padTop(33f);
        dialogTable.add(progressSegment);
        dialogTable.row();
        animationTableCell = dialogTable.add(animationTable).growX();
        dialogTable.row();
        dialogTable.add(bottomSegmentContainer).growX();
        // Added as a plain actor instead of a cell and sent to back, so its fill-parent table
        // covers the whole dialog table behind the rows.
        dialogTable.addActor(spineSegment);
        spineSegment.toBack();

        // Both bottom variants are built once and swapped later; drawMultipleSegment is created
        // after animationTableCell and spineCell exist because its updateData changes them.
        simpleBottomSegment = constructSimpleBottomSegment();
        drawMultipleSegment = new DrawMultipleSegment();
    }

    private Table constructSimpleBottomSegment() {
        Table rwProgressSegment = constructRwProgressSegment();
        Table buttonsSegment = constructSimpleButtonsSegment();

        Table container = new Table();
        container.add(rwProgressSegment).spaceTop(44f).height(76f);
        container.row();
        container.add(buttonsSegment).height(250f);

        return container;
    }

    private Table constructProgressSegment() {
        levelLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(),
                I18NKeys.LV_N.getKey());

        // Automatic label updates are off because updateChestLevelProgression writes either
        // current/max or the max-level text itself.
        progressbar = new UniversalProgressBar.Builder(
                Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#59cf50")
        )
                .background(Squircle.SQUIRCLE_25.getRegionName(), ColorLibrary.WHITE.getColor())
                .border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor()))
                .labelPad(0, 0, 13, 0)
                .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000026"))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
                .updateLabelAutomatically(false)
                .build();

        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        infoButton.setOnClick(() -> {
            // Data is set before show so the drop-rate dialog opens with the tactical provider.
            DialogManager.get(UniversalDropRateDialog.class)
                    .setData(TacticalsManager.getDropRateInfoProvider());
            DialogManager.show(UniversalDropRateDialog.class);
        });

        Table row = new Table();
        row.defaults().space(16f);
        row.add(levelLabel);
        row.add(progressbar).width(790);
        row.add(infoButton);

        return row;
    }

    private Table constructSpineSegment() {
        spine = new TacticalSpine();

        Table table = new Table();
        table.setFillParent(true);
        spineCell = table.add(spine);

        return table;
    }

    private Table constructRwProgressSegment() {

        // Segmented ad-progress bar; its segment count and maximum come from the ad draw
        // requirement in updateRwProgression.
        rwProgressbar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_20.getRegionName(), Color.valueOf("#22acfb"))
                .background(Squircle.SQUIRCLE_20.getRegionName(), ColorLibrary.WHITE.getColor())
                .border(Squircle.SQUIRCLE_20_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000026"))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
                .separator("ui-white-pixel", Color.valueOf("#4a3427"), 14)
                .speed(1000f)
                .build();

        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        infoButton.setOnClick(() -> {
            DialogManager.get(WatchedAdsDialog.class).setData(TacticalsManager.getAdDrawInfoProvider());
            DialogManager.show(WatchedAdsDialog.class);
        });

        Table row = new Table();
        row.setBackground(Squircle.SQUIRCLE_60_TOP.getDrawable(ColorLibrary.WHITE.getColor()));
        row.padLeft(72f).padRight(22f).padTop(22f);
        row.add(rwProgressbar).height(40).width(355);
        row.add(infoButton).size(40f).spaceLeft(8f);

        return row;
    }

    private Table constructSimpleButtonsSegment() {
        // Base draw button
        baseDrawButton = new DrawPurchaseCostButton.Builder()
                .style(OffsetButton.Style.GREEN_JUICY_50_20)
                .text(I18NKeys.DRAW.getKey())
                .font(GameFont.STROKED_24)
                .additionalFont(GameFont.STROKED_28)
                .build();

        // RW draw button
        rwDrawButton = new JuicyCostButton.Builder()
                .style(OffsetButton.Style.BLUE_JUICY_50_20)
                .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                .text(I18NKeys.DRAW.getKey())
                .font(GameFont.STROKED_24)
                .additionalFont(GameFont.STROKED_28)
                .build();

        rwDrawButton.setNotificationProvider(TacticalsGetMoreNotifProvider.RVDraw.class);

        // Special draw button
        specialDrawButton = new DrawPurchaseCostButton.Builder()
                .style(OffsetButton.Style.GREEN_JUICY_50_20)
                .text(I18NKeys.DRAW.getKey())
                .font(GameFont.STROKED_24)
                .additionalFont(GameFont.STROKED_28)
                .build();

        baseDrawButton.getAdditionalTextLabel()
                .format(TacticalsManager.getBaseDrawAmount());

        rwDrawButton.getAdditionalTextLabel()
                .format(TacticalsManager.getAdDrawAmount());
        rwDrawButton.setShowRwLimitLabel(true);

        specialDrawButton.getAdditionalTextLabel()
                .format(TacticalsManager.getSpecialDrawAmount());

        // notifications
        NotificationsManager.registerButton(TacticalsGetMoreNotifProvider.BaseDraw.class,
                baseDrawButton);
        // The RVDraw provider is registered here and again for the multi-draw segment's rewarded
        // button, so both rewarded buttons share one provider.
        NotificationsManager.registerButton(TacticalsGetMoreNotifProvider.RVDraw.class,
                rwDrawButton);
        NotificationsManager.registerButton(TacticalsGetMoreNotifProvider.SpecialDraw.class,
                specialDrawButton);

        // price tags
        baseDrawButton.setCost(TacticalsManager.getBaseDrawCost());
        rwDrawButton.setCost(TacticalsManager.getRwDrawCost());
        specialDrawButton.setCost(TacticalsManager.getSpecialDrawCost());

        // click listeners
        boolean drawTicketScreenTopUpConfirmationEnabled =
                GameData.get().getMiscConfigs().isDrawTicketScreenTopUpConfirmationEnabled();
        // The confirmation flag is read from config once while building; at click time
        // confirmation applies if the button supports it or that flag is on. The draw amount is
        // read from TacticalsManager only when the flow runs the draw callback.
        Runnable runnable = () -> DrawTicketPurchaseFlow.handleClick(baseDrawButton.getCost(), "tac_draw",
                "tac_draw_hc_top_up",
                baseDrawButton.isSupportsConfirm() || drawTicketScreenTopUpConfirmationEnabled,
                Runnable::run,
                () -> TacticalsManager.executePurchasedDraw(TacticalsManager.getBaseDrawAmount()));
        baseDrawButton.setOnClick(runnable);

        // The rewarded draw goes straight through a SaveData transaction on the button's cost,
        // tagged with the dialog name; DrawTicketPurchaseFlow is not involved.
        rwDrawButton.setOnClick(() -> {
            API.get(SaveData.class).performTransaction(rwDrawButton.getCost(), "tactical-draw-dialog");
        });

        // Same flow as the base draw, with the special cost and special draw amount.
        Runnable specialRunnable = () -> DrawTicketPurchaseFlow.handleClick(specialDrawButton.getCost(), "tac_draw",
                "tac_draw_hc_top_up",
                specialDrawButton.isSupportsConfirm() || drawTicketScreenTopUpConfirmationEnabled,
                Runnable::run,
                () -> TacticalsManager.executePurchasedDraw(TacticalsManager.getSpecialDrawAmount()));
        specialDrawButton.setOnClick(specialRunnable);

        Table buttonsRow = new Table();
        buttonsRow.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(ColorLibrary.WHITE.getColor()));
        buttonsRow.padLeft(51f).padRight(51f);
        buttonsRow.defaults().width(360f).height(198f).space(40f);
        buttonsRow.add(baseDrawButton);
        buttonsRow.add(rwDrawButton);
        buttonsRow.add(specialDrawButton);

        return buttonsRow;
    }

    private void updateBottomSegmentOptions() {
        // Strictly greater: at exactly the minimum the simple segment is shown. With a minimum of
        // 10, 11 vouchers shows the multi-draw layout and 10 shows the simple one.
        boolean showDrawMultiple = CustomCurrencyBank.getAmount(CustomCurrency.TACTICAL_VOUCHER)
                > TacticalsManager.getConfig().getMinDrawMultipleTicketCount();
        if (showDrawMultiple) {
            // Refreshed before being set as the actor; its updateData also sets the row height to
            // 700 and the spine bottom padding to 130.
            drawMultipleSegment.updateData();
            bottomSegmentContainer.setActor(drawMultipleSegment);
        } else {
            bottomSegmentContainer.setActor(simpleBottomSegment);
            animationTableCell.height(740f);
            spineCell.padBottom(0f);
        }
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.TACTICAL_CHEST.getKey();
    }

    @EventHandler
    public void onTacticalAdded(TacticalAddedEvent event) {
        updateData();
    }

    @EventHandler
    public void onTacticalDrawFinished(TacticalDrawFinishedEvent event) {
        resetDrawMultiplierSelection();
        updateData();
    }

    @EventHandler
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
        // Ignores closes while the dialog is hidden or while a presentation is already waiting.
        if (!isShown() || chestLevelUpPresentationQueued) {
            return;
        }
        if (!TacticalDropScreen.class.equals(event.getAClass())) {
            return;
        }
        if (!TacticalsManager.hasPendingChestLevelUpRange()) {
            return;
        }

        int startLevel = TacticalsManager.getPendingChestLevelUpStartLevel();
        int endLevel = TacticalsManager.getPendingChestLevelUpEndLevel();
        // The range is cleared before the level check, so a range whose end does not exceed its
        // start is discarded without any animation.
        TacticalsManager.clearPendingChestLevelUpRange();

        if (endLevel <= startLevel) {
            return;
        }

        chestLevelUpPresentationQueued = true;
        // Refreshing first means the label and bar already show the new level when they boink.
        updateData();
        MiscUtils.boinkActor(levelLabel, 0.30f, 0.0f, false);
        MiscUtils.boinkActor(progressbar, 0.18f, 0.05f, false);

        // The drop-rate dialog opens only after the delay, and the flag is cleared just before it,
        // so a later close event can queue another presentation.
        addAction(Actions.sequence(
                Actions.delay(LEVEL_UP_DROP_RATE_DIALOG_DELAY),
                Actions.run(() -> {
                    chestLevelUpPresentationQueued = false;
                    UniversalDropRateDialog dialog = DialogManager.get(UniversalDropRateDialog.class);
                    dialog.showWithLevelChangeAnimation(
                            TacticalsManager.getDropRateInfoProvider(),
                            startLevel,
                            endLevel
                    );
                })
        ));
    }

    /**
     * Only rewards whose placement equals the rewarded draw cost's SKU refresh the ad progress and
     * rewarded labels, in both bottom layouts.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        if (event.getPlacement().equals(rwDrawButton.getCost().getSku())) {
            updateRwProgression();
            updateRwButton();
            drawMultipleSegment.updateRwProgression();
        }
    }

    private void updateRwButton(){
        rwDrawButton.getAdditionalTextLabel()
            .format(TacticalsManager.getAdDrawAmount());
    }

    private void resetDrawMultiplierSelection() {
        // Skips the reset while the segment has not been created yet.
        if (drawMultipleSegment == null) {
            return;
        }
        drawMultipleSegment.resetSelection();
    }

    @Override
    public void hide() {
        // Clearing here lets a later showing queue a presentation again if the dialog was hidden
        // during the delay.
        chestLevelUpPresentationQueued = false;
        super.hide();
    }

    public void updateData() {
        // Runs first so the bottom layout and its row sizes are chosen before the other widgets
        // are refreshed.
        updateBottomSegmentOptions();

        // The chest level is shown plus one, so level 0 is formatted as 1.
        levelLabel.format(TacticalsManager.getChestLevel() + 1);

        updateChestLevelProgression();

        spine.setData();

        updateRwProgression();
        updateRwButton();
    }

    private void updateChestLevelProgression() {

        // At max level the bar is drawn full as 1 of 1 and the label shows the max-level text
        // instead of numbers.
        if (TacticalsManager.isChestMaxed()) {
            progressbar.setCurrentProgress(1f, true);
            progressbar.setMaxProgress(1f);
            progressbar.getLabel().setText(I18NKeys.MAX_LEVEL.getKey());
        } else {

            DropRateInfoProvider dropRateInfoProvider = TacticalsManager.getDropRateInfoProvider();
            float currentProgress = dropRateInfoProvider.getCurrentLevelProgress();
            float maxProgress = dropRateInfoProvider.getCurrentLevelRequiredProgress();

            progressbar.setCurrentProgress(currentProgress, true);
            progressbar.setMaxProgress(maxProgress);
            // Values are truncated to int for the label only; 12.7 of 50 reads 12/50 while the bar
            // uses the float values.
            progressbar.getLabel().setText(MiscUtils.append((int) currentProgress, "/", (int) maxProgress));
        }
    }

    private void updateRwProgression(){
        // Segment count follows the ad draw requirement, so with a requirement of 5 the bar is
        // split into 5 segments.
        rwProgressbar.enableSegmented(TacticalsManager.getAdDrawRequirement());
        rwProgressbar.setSegments(TacticalsManager.getAdDrawRequirement());
        // When the ad reward is maxed the bar is forced full to its maximum, regardless of the
        // stored progress.
        if (TacticalsManager.isAdRewardMaxed()) {
            rwProgressbar.setMaxProgress(TacticalsManager.getAdDrawRequirement());
            rwProgressbar.setCurrentProgress(rwProgressbar.getMaxProgress(), true);
        } else {
            rwProgressbar.setMaxProgress(TacticalsManager.getAdDrawRequirement());
            rwProgressbar.setCurrentProgress(TacticalsManager.getAdDrawProgress(), true);
        }
    }

    /**
     * Multi-draw bottom layout: a multiplier picker, a special draw button whose cost and amount
     * scale with the chosen multiplier, and its own rewarded button and progress bar.
     */
    private final class DrawMultipleSegment extends Table {
        /**
         * Reused buffer that TacticalsManager.getDrawMultiplierMilestones refills on every
         * updateData and every default computation.
         */
        private final IntArray drawMultiplierMilestones = new IntArray();

        private DrawMultiplierWidget drawMultiplierWidget;
        private DrawPurchaseCostButton drawMultipleSpecialDrawButton;
        private JuicyCostButton drawMultipleRwDrawButton;
        private UniversalProgressBar drawMultipleRwProgressbar;
        /**
         * Starts at 1; setSelectedDrawMultiplier clamps picks from the widget to at least 1.
         */
        private int selectedDrawMultiplier = 1;

        public DrawMultipleSegment() {
            add(constructDrawMultipleBottomSegment());
        }

        private Table constructDrawMultipleBottomSegment() {
            // The more-segment is built first, so the widget's selection listener exists before
            // the buttons do; setSelectedDrawMultiplier guards against that missing button.
            Table moreSegment = constructDrawMoreSegment();
            Table buttonsSegment = constructDrawMultipleButtonsSegment();
            Table decorationLayer = constructDrawMultipleDecorationLayer();

            Table bottomSegment = new Table();
            // The decoration layer is added as a fill-parent actor before the cells, so it is
            // drawn behind them.
            bottomSegment.addActor(decorationLayer);
            bottomSegment.add(moreSegment).height(235f).padTop(15f);
            bottomSegment.row();
            bottomSegment.add(buttonsSegment).growX().height(275f);
            return bottomSegment;
        }

        private Table constructDrawMoreSegment() {
            ILabel label = Labels.make(GameFont.BOLD_24, Color.valueOf("#7f7373"),
                    I18NKeys.DRAW_MORE_AT_ONCE.getKey());
            label.setAlignment(Align.center);

            drawMultiplierWidget = new DrawMultiplierWidget();
            drawMultiplierWidget.setSelectionListener(this::setSelectedDrawMultiplier);

            Table table = new Table();
            table.add(label).space(15f);
            table.row();
            table.add(drawMultiplierWidget).width(750f).padBottom(20f);

            return table;
        }

        private Table constructDrawMultipleDecorationLayer() {
            Image topDecoration = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(ColorLibrary.WHITE.getColor()));
            Image bottomDecoration = new Image(Squircle.SQUIRCLE_60_BOTTOM.getDrawable(ColorLibrary.WHITE.getColor()));

            Table table = new Table();
            table.setFillParent(true);
            table.add(topDecoration).width(950f).height(125f);
            table.row();
            table.add(bottomDecoration).height(350f).growX();
            return table;
        }

        private Table constructDrawMultipleButtonsSegment() {
            drawMultipleSpecialDrawButton = new DrawPurchaseCostButton.Builder()
                    .style(OffsetButton.Style.GREEN_JUICY_50_20)
                    .text(I18NKeys.DRAW.getKey())
                    .font(GameFont.STROKED_24)
                    .additionalFont(GameFont.STROKED_28)
                    .build();

            drawMultipleRwDrawButton = new JuicyCostButton.Builder()
                    .style(OffsetButton.Style.BLUE_JUICY_50_20)
                    .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                    .text(I18NKeys.DRAW.getKey())
                    .font(GameFont.STROKED_24)
                    .additionalFont(GameFont.STROKED_28)
                    .build();

            drawMultipleSpecialDrawButton.getAdditionalTextLabel()
                    .format(TacticalsManager.getSpecialDrawAmount());

            drawMultipleRwDrawButton.getAdditionalTextLabel()
                    .format(TacticalsManager.getAdDrawAmount());
            drawMultipleRwDrawButton.setShowRwLimitLabel(true);
            drawMultipleRwDrawButton.setNotificationProvider(TacticalsGetMoreNotifProvider.RVDraw.class);

            NotificationsManager.registerButton(TacticalsGetMoreNotifProvider.SpecialDraw.class,
                    drawMultipleSpecialDrawButton);
            NotificationsManager.registerButton(TacticalsGetMoreNotifProvider.RVDraw.class,
                    drawMultipleRwDrawButton);

            // Initial cost uses the current multiplier, which is 1 unless a selection was already
            // made.
            drawMultipleSpecialDrawButton.setCost(buildScaledSpecialDrawCost(selectedDrawMultiplier));
            drawMultipleRwDrawButton.setCost(TacticalsManager.getRwDrawCost());

            boolean drawTicketScreenTopUpConfirmationEnabled =
                    GameData.get().getMiscConfigs().isDrawTicketScreenTopUpConfirmationEnabled();
            // The scaled amount is read when the draw callback runs, so it follows the latest
            // selection.
            Runnable runnable = () -> DrawTicketPurchaseFlow.handleClick(drawMultipleSpecialDrawButton.getCost(),
                    "tac_draw", "tac_draw_hc_top_up",
                    drawMultipleSpecialDrawButton.isSupportsConfirm() || drawTicketScreenTopUpConfirmationEnabled,
                    Runnable::run,
                    () -> TacticalsManager.executePurchasedDraw(getScaledSpecialDrawAmount()));
            drawMultipleSpecialDrawButton.setOnClick(runnable);

            drawMultipleRwDrawButton.setOnClick(() -> {
                // Uses the simple segment's rewarded button cost, which was set from the same
                // getRwDrawCost as this button.
                API.get(SaveData.class).performTransaction(rwDrawButton.getCost(), "tactical-draw-dialog");
            });

            drawMultiplierWidget.setSelectionBoinkTarget(drawMultipleSpecialDrawButton);

            drawMultipleRwProgressbar = new UniversalProgressBar.Builder(
                    Squircle.SQUIRCLE_20.getRegionName(), Color.valueOf("#22acfb"))
                    .background(Squircle.SQUIRCLE_20.getRegionName(), ColorLibrary.WHITE.getColor())
                    .border(Squircle.SQUIRCLE_20_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                    .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000026"))
                    .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
                    .separator("ui-white-pixel", Color.valueOf("#4a3427"), 14f)
                    .speed(1000f)
                    .build();

            Table table = new Table();
            table.pad(0f, 110f, 30f, 110f);
            table.defaults().size(440f, 190f);
            table.add(drawMultipleRwDrawButton).spaceRight(163f);
            table.add(drawMultipleSpecialDrawButton);
            table.row();
            table.add(drawMultipleRwProgressbar).colspan(2).expandX().left()
                    .size(355f, 40f).spaceTop(20f).padLeft(35f);
            return table;
        }

        public void resetSelection() {
            // Changes only the field; the special button's label and cost are refreshed in
            // setSelectedDrawMultiplier, not here.
            selectedDrawMultiplier = getDefaultDrawMultiplier();
        }

        public void updateData() {
            // Milestones are refilled first, then handed to the widget together with the current
            // selection.
            TacticalsManager.getDrawMultiplierMilestones(drawMultiplierMilestones);
            drawMultiplierWidget.setData(drawMultiplierMilestones, selectedDrawMultiplier);

            updateRwProgression();

            // Multi-draw sizes: row height 700 and spine bottom padding 130, put back to 740 and 0
            // by the simple branch of updateBottomSegmentOptions.
            animationTableCell.height(700f);
            spineCell.padBottom(130f);
        }

        private void updateRwProgression() {
            drawMultipleRwProgressbar.enableSegmented(TacticalsManager.getAdDrawRequirement());
            drawMultipleRwProgressbar.setCurrentProgress(TacticalsManager.getAdDrawProgress(), true);
            drawMultipleRwProgressbar.setSegments(TacticalsManager.getAdDrawRequirement());
            drawMultipleRwProgressbar.setMaxProgress(TacticalsManager.getAdDrawRequirement());
            drawMultipleRwDrawButton.getAdditionalTextLabel()
                    .format(TacticalsManager.getAdDrawAmount());
        }

        private void setSelectedDrawMultiplier(int multiplier) {
            // Values below 1 are clamped to 1; the null check covers selections reported before
            // the buttons are built.
            selectedDrawMultiplier = Math.max(1, multiplier);
            if (drawMultipleSpecialDrawButton != null) {
                drawMultipleSpecialDrawButton.getAdditionalTextLabel()
                        .format(getScaledSpecialDrawAmount());
                drawMultipleSpecialDrawButton.setCost(buildScaledSpecialDrawCost(selectedDrawMultiplier));
            }
        }

        private int getScaledSpecialDrawAmount() {
            // A special amount of 10 with multiplier 5 gives 50; a product of 0 or less still
            // yields 1.
            return Math.max(1, TacticalsManager.getSpecialDrawAmount() * selectedDrawMultiplier);
        }

        private Cost<ICurrency> buildScaledSpecialDrawCost(int multiplier) {
            // Scaling of the special cost by the multiplier is done by DrawCostUtils.scaleCost on
            // a fresh call to getSpecialDrawCost.
            return DrawCostUtils.scaleCost(TacticalsManager.getSpecialDrawCost(), multiplier);
        }

        private int getDefaultDrawMultiplier() {
            // Milestones are refreshed here because this can run before updateData has filled the
            // buffer.
            TacticalsManager.getDrawMultiplierMilestones(drawMultiplierMilestones);

            int maxDrawMultiplier = getMaxDrawMultiplier();
            // with many vouchers, default to the milestone closest to a fraction of the maximum
            if (CustomCurrencyBank.getAmount(CustomCurrency.TACTICAL_VOUCHER) > HIGH_TICKET_DEFAULT_THRESHOLD) {
                // With milestones 1, 5, 10, 25, 50 and more than 300 vouchers: max 50, target
                // round(15.0) = 15, closest milestone 10 (differences 14, 10, 5, 10, 35). At 300
                // vouchers or fewer the default is 50.
                int targetDrawMultiplier = Math.max(1, MathUtils.round(maxDrawMultiplier * HIGH_TICKET_DEFAULT_RATIO));
                return findClosestDrawMultiplier(targetDrawMultiplier);
            }

            return maxDrawMultiplier;
        }

        private int getMaxDrawMultiplier() {
            // Starting at 1 keeps the result at least 1; with no milestones it returns 1.
            int maxDrawMultiplier = 1;
            for (int i = 0; i < drawMultiplierMilestones.size; i++) {
                maxDrawMultiplier = Math.max(maxDrawMultiplier, drawMultiplierMilestones.get(i));
            }
            return maxDrawMultiplier;
        }

        private int findClosestDrawMultiplier(int targetDrawMultiplier) {
            int closestDrawMultiplier = 1;
            int smallestDifference = Integer.MAX_VALUE;

            for (int i = 0; i < drawMultiplierMilestones.size; i++) {
                int candidate = drawMultiplierMilestones.get(i);
                int difference = Math.abs(candidate - targetDrawMultiplier);
                // Strict comparison keeps the earlier milestone on ties, so target 15 between 10
                // and 20 picks whichever comes first in the array; with no milestones the result
                // stays 1.
                if (difference < smallestDifference) {
                    closestDrawMultiplier = candidate;
                    smallestDifference = difference;
                }
            }
            return closestDrawMultiplier;
        }
    }

    /**
     * Chest art actor loaded from the ui-tactical-art asset, drawn with GameUI's shared skeleton
     * renderer, which starts its animation named animation as soon as it is constructed.
     */
    public static class TacticalSpine extends SpineActor {
        private final Skin combined = new Skin("combined");

        public TacticalSpine() {
            setFromAssetRepository("ui-tactical-art");
            setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            setSpineScale(1.0f, -2.0f, -420f);
            playAnimation("animation");
        }

        public void setData() {
        }
    }
}
