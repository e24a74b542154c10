/*
 * Builds and drives a book draw dialog with a level progress row, a chest spine animation behind
 * the content, and a bottom area. That bottom area switches between a simple three-button row and
 * a multi-draw section with a multiplier picker. Each show resets the multiplier selection and
 * refreshes the data, and book-added, draw-finished and ad-reward events refresh it again. Draw
 * clicks either go through DrawTicketPurchaseFlow or run a SaveData transaction, and the chest's
 * opening animation plays first. The nested BooksSpine owns the chest skin and a one-second guard
 * against overlapping opens, while DrawMultipleSection keeps the selected multiplier and scales
 * the special draw cost and amount by it.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.books;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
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
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookAddedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookDrawFinishedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.DrawCostUtils;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.DrawTicketPurchaseFlow;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.books.BooksGetMoreNotifProvider;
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
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.screens.drop.BookDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.DrawMultiplierWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;
import lombok.Getter;

import java.util.Locale;

public class BookDrawDialog extends AUniversalDialog implements EventListener {

    /**
     * Cell of the empty middle table. Its height is switched between 830 and 700, together with
     * spineCell's bottom padding, to make room for whichever bottom section is shown.
     */
    private Cell<Table> animationTableCell;
    /**
     * Three-button row, shown when the ticket count does not exceed the configured minimum for
     * multi-draw.
     */
    private Table simpleBottomSegment;
    /**
     * Its actor is swapped between simpleBottomSegment and drawMultipleSection in
     * updateBottomSegmentOptions.
     */
    private Container<Table> bottomSegmentContainer;
    private Cell<BooksSpine> spineCell;
    private BooksSpine spine;
    private DrawMultipleSection drawMultipleSection;

    @Getter
    private DrawPurchaseCostButton baseDrawButton;
    private CostOffsetButton rwDrawButton;

    private UniversalProgressBar progressbar;

    private ILabel levelLabel;
    /**
     * Used by getDefaultDrawMultiplier: with more than 300 tickets, the default becomes the
     * milestone nearest to 30% of the largest milestone.
     */
    private static final int HIGH_TICKET_DEFAULT_THRESHOLD = 300;
    private static final float HIGH_TICKET_DEFAULT_RATIO = 0.3f;


    public BookDrawDialog() {
        super();
        titleSegment.toFront();

        // Resetting the selection before updateData means DrawMultipleSection.updateData hands the
        // fresh default to the widget.
        addOnShowStart(() -> {
            resetDrawMultiplierSelection();
            updateData();
        });

        // Registration is what routes the @EventHandler methods below to this dialog.
        API.get(EventModule.class).registerEventListener(this);
        dialog.setBackground(Squircle.SQUIRCLE_90.getDrawable());
        dialog.setBorderDrawable(null);
    }

    @Override
    protected void initTitleSegment() {
        titleSegment = new Table();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.SANCTUARY.getKey();
    }

    @Override
    protected void constructOverlay(Table overlaySegment) {
        overlaySegment.add(closeButton).expand().top().right().padRight(35).padTop(-78);
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        // The label is created with one key and then overwritten with getDialogTitle, so the shown
        // text is the sanctuary key; the negative top pad lifts it above the dialog body.
        titleLabel = Labels.make(GameFont.STROKED_50, Color.WHITE, I18NKeys.PET_DRAW.getKey());
        titleLabel.setText(getDialogTitle());
        titleLabelCell = titleSegment.add(titleLabel).padTop(-150);
    }

    @Override
    protected void constructContent(Table contentTable) {
        // Order matters here: the spine cell and animationTableCell must exist before
        // constructSimpleBottomSegment and drawMultipleSection.build run, because both adjust
        // those cells.
        bottomSegmentContainer = new Container<>();
        bottomSegmentContainer.fill();

        drawMultipleSection = new DrawMultipleSection();

        Table spineTable = constructSpineSegment();
        Table topSegment = constructProgressSegment();
        Table midSegment = new Table();

        contentTable.defaults().space(30);
        contentTable.add(topSegment).growX().padTop(80).row();
        animationTableCell = contentTable.add(midSegment).growX().height(830);
        contentTable.row();
        contentTable.add(bottomSegmentContainer).growX();
        // Added as a loose actor with fillParent rather than as a row, so the spine spans the
        // whole content table; toBack keeps it behind the rows.
        contentTable.addActor(spineTable);

        spineTable.toBack();
        simpleBottomSegment = constructSimpleBottomSegment();
        // build runs last, so its 700/255 layout stays in force until updateBottomSegmentOptions
        // applies one of the two layouts.
        drawMultipleSection.build();
    }

    private Table constructProgressSegment() {
        levelLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.LV_N.getKey());

        // Automatic label updates are off because updateChestLevelProgression writes either a MAX
        // text or a "current/required" text itself.
        progressbar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#59cf50"))
                .background(Squircle.SQUIRCLE_25.getRegionName(), ColorLibrary.WHITE.getColor())
                .border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor()))
                .labelPad(0, 0, 13, 0)
                .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000026"))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
                .updateLabelAutomatically(false)
                .build();

        PressableTable rateInfo = WidgetLibrary.BLUE_INFO_BUTTON();
        // Hands the manager's drop-rate provider to the shared drop-rate dialog before showing it.
        rateInfo.setOnClick(() -> {
            DialogManager.get(UniversalDropRateDialog.class).setData(BooksManager.getDropRateInfoProvider());
            DialogManager.show(UniversalDropRateDialog.class);
        });

        Table progressTable = new Table();
        progressTable.defaults().space(16);
        progressTable.add(levelLabel);
        progressTable.add(progressbar).width(790);
        progressTable.add(rateInfo);

        return progressTable;
    }

    private Table constructSpineSegment() {
        spine = new BooksSpine();

        Table table = new Table();
        table.setFillParent(true);
        spineCell = table.add(spine);

        return table;
    }

    /**
     * Besides building the buttons, this applies the simple layout (830 height, no spine padding).
     */
    private Table constructSimpleBottomSegment() {
        Table tableBottom = constructButtonsSegment();
        animationTableCell.height(830);
        spineCell.padBottom(0);

        return tableBottom;
    }

    private Table constructButtonsSegment() {
        baseDrawButton = new DrawPurchaseCostButton.Builder()
                .style(OffsetButton.Style.GREEN_JUICY_50_20)
                .text(I18NKeys.DRAW.getKey())
                .font(GameFont.STROKED_24)
                .additionalFont(GameFont.STROKED_28)
                .build();

        rwDrawButton = new JuicyCostButton.Builder()
                .style(OffsetButton.Style.BLUE_JUICY_50_20)
                .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                .text(I18NKeys.DRAW.getKey())
                .font(GameFont.STROKED_24)
                .additionalFont(GameFont.STROKED_28)
                .build();

        rwDrawButton.setNotificationProvider(BooksGetMoreNotifProvider.RVDraw.class);

        DrawPurchaseCostButton specialDrawButton = new DrawPurchaseCostButton.Builder()
                .style(OffsetButton.Style.GREEN_JUICY_50_20)
                .text(I18NKeys.DRAW.getKey())
                .font(GameFont.STROKED_24)
                .additionalFont(GameFont.STROKED_28)
                .build();

        // Each button's second label shows how many books that draw yields.
        baseDrawButton.getAdditionalTextLabel().format(BooksManager.getBaseDrawAmount());
        rwDrawButton.getAdditionalTextLabel().format(BooksManager.getAdDrawAmount());
        specialDrawButton.getAdditionalTextLabel().format(BooksManager.getSpecialDrawAmount());


        // Links each button to its notification provider type, so the notification system can
        // badge it.
        NotificationsManager.registerButton(BooksGetMoreNotifProvider.BaseDraw.class, baseDrawButton);
        NotificationsManager.registerButton(BooksGetMoreNotifProvider.RVDraw.class, rwDrawButton);
        NotificationsManager.registerButton(BooksGetMoreNotifProvider.SpecialDraw.class, specialDrawButton);

        baseDrawButton.setCost(BooksManager.getBaseDrawCost());
        rwDrawButton.setShowRwLimitLabel(true);
        rwDrawButton.setCost(BooksManager.getRwDrawCost());
        specialDrawButton.setCost(BooksManager.getSpecialDrawCost());

        // Read once when the buttons are built; the click lambdas capture this value.
        boolean isTopUpConfirmEnabled = GameData.get().getMiscConfigs().isDrawTicketScreenTopUpConfirmationEnabled();

        // DrawTicketPurchaseFlow receives the button's current cost, two tracking tags, and
        // whether to confirm (either the button supports it or the config enables it). It also
        // receives startSpineDrawFlow and a runnable that executes a draw of the base amount.
        Runnable baseDrawAction = () -> {
            DrawTicketPurchaseFlow.handleClick(
                    baseDrawButton.getCost(),
                    "book_draw",
                    "book_draw_hc_top_up",
                    baseDrawButton.isSupportsConfirm() || isTopUpConfirmEnabled,
                    this::startSpineDrawFlow,
                    () -> BooksManager.executePurchasedDraw(BooksManager.getBaseDrawAmount())
            );
        };
        baseDrawButton.setOnClick(baseDrawAction);
        // The rewarded draw blocks stage input, plays the chest opening, then re-enables input and
        // runs the button's cost as a SaveData transaction tagged "book-draw-dialog".
        rwDrawButton.setOnClick(() -> {
            GameUI.get().setStageInputEnabled(false);

            spine.open(new Runnable() {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);

                    API.get(SaveData.class).performTransaction(rwDrawButton.getCost(), "book-draw-dialog");
                }
            });
        });
        specialDrawButton.setOnClick(() -> {
            DrawTicketPurchaseFlow.handleClick(
                    specialDrawButton.getCost(),
                    "book_draw",
                    "book_draw_hc_top_up",
                    specialDrawButton.isSupportsConfirm() || isTopUpConfirmEnabled,
                    this::startSpineDrawFlow,
                    () -> BooksManager.executePurchasedDraw(BooksManager.getSpecialDrawAmount())
            );
        });

        Table buttonSegment = new Table();

        buttonSegment.padLeft(52).padRight(52).defaults().width(360).height(198).space(40);
        buttonSegment.add(baseDrawButton);
        buttonSegment.add(rwDrawButton);
        buttonSegment.add(specialDrawButton);

        return buttonSegment;
    }

    /**
     * Stage input is blocked so no further clicks land while the chest opens. It is re-enabled
     * before onOpen runs. If an earlier open is still pending, spine.open ignores this call and
     * onOpen is dropped.
     */
    private void startSpineDrawFlow(Runnable onOpen) {
        GameUI.get().setStageInputEnabled(false);
        spine.open(() -> {
            GameUI.get().setStageInputEnabled(true);
            onOpen.run();
        });
    }

    private void updateBottomSegmentOptions() {
        // The comparison is strict: with a configured minimum of 10, 10 tickets still shows the
        // simple row and 11 shows the multi-draw section.
        if (CustomCurrencyBank.getAmount(CustomCurrency.LIBRARY_TICKET) > BooksManager.getConfig().getMinDrawMultipleTicketCount()) {
            // The section's updateData applies its own 700/255 layout, so only the simple branch
            // resets the cells here.
            drawMultipleSection.updateData();
            bottomSegmentContainer.setActor(drawMultipleSection);
        } else {
            bottomSegmentContainer.setActor(simpleBottomSegment);
            animationTableCell.height(830);
            spineCell.padBottom(0);
        }
    }

    @EventHandler
    public void onBookAdded(BookAddedEvent book) {
        updateData();
    }

    /**
     * After a draw, the multiplier returns to its default for the new ticket count before the
     * refresh.
     */
    @EventHandler
    public void onBookDrawFinished(BookDrawFinishedEvent book) {
        resetDrawMultiplierSelection();
        updateData();
    }

    /**
     * Lowest priority lets other handlers react first. Only a placement equal to the rewarded
     * cost's SKU refreshes the label.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        if (event.getPlacement().equals(rwDrawButton.getCost().getSku())) {
            updateRwButton();
        }
    }

    private void updateRwButton() {
        rwDrawButton.getAdditionalTextLabel().format(BooksManager.getAdDrawAmount());
    }

    private void resetDrawMultiplierSelection() {
        // Guards calls made before constructContent has created the section.
        if (drawMultipleSection == null) {
            return;
        }

        drawMultipleSection.resetSelection();
    }

    public void updateData() {
        // The chest level is shown plus one, so a stored level 0 reads as level 1.
        levelLabel.format(BooksManager.getChestLevel() + 1);
        updateChestLevelProgression();
        // Order: level text, progress bar, chest skin, bottom section choice, then the rewarded
        // draw amount label.
        spine.updateData();
        updateBottomSegmentOptions();
        rwDrawButton.getAdditionalTextLabel().format(BooksManager.getAdDrawAmount());
    }

    private void updateChestLevelProgression() {
        // A maxed chest shows a full 1/1 bar with the max-level text instead of numbers.
        if (BooksManager.isChestMaxed()) {
            progressbar.setCurrentProgress(1, true);
            progressbar.setMaxProgress(1);
            progressbar.getLabel().setText(I18NKeys.MAX_LEVEL.getKey());
        } else {
            DropRateInfoProvider dropRateInfoProvider = BooksManager.getDropRateInfoProvider();
            float progress = dropRateInfoProvider.getCurrentLevelProgress();
            float maxProgress = dropRateInfoProvider.getCurrentLevelRequiredProgress();

            progressbar.setCurrentProgress(progress, true);
            progressbar.setMaxProgress(maxProgress);
            // Values are truncated by the int casts, e.g. 12.7 of 20.0 shows as "12/20".
            progressbar.getLabel().setText(MiscUtils.append((int) progress, "/", (int) maxProgress));
        }
    }

    /**
     * Chest animation actor that loops idle, plays "opens" on draw, and picks its skin from the
     * highest rarity reachable at the current level.
     */
    public static class BooksSpine extends SpineActor implements EventListener {

        /**
         * Seconds between starting the opening animation and running the draw callback.
         */
        private static final float DRAW_COOLDOWN = 1f;

        /**
         * Non-null while an open is pending; open refuses new calls until it is cleared.
         */
        private Timer.Task drawTask;

        /**
         * One reusable skin, cleared and refilled on each updateData.
         */
        private final Skin combined;

        public BooksSpine() {
            combined = new Skin("combined");

            API.get(EventModule.class).registerEventListener(this);

            setFromAssetRepository("ui-sanctuary-book-draw");
            setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

            setSpineScale(1, -50, -180);

            // Starts looping idle right away, so the chest animates before any draw.
            playAnimation("idle", true);
        }

        /**
         * Swaps the chest skin to match the rarity enum's lowercase name, e.g. a style named EPIC
         * selects skin "epic". Locale.ENGLISH keeps the lowercasing independent of the device
         * locale, such as Turkish dotted and dotless i.
         */
        public void updateData() {
            RarityStyle style = BooksManager.getHighestPossibleRarityWithCurrentLevel();

            combined.clear();

            Skeleton skeleton = getSkeleton();
            SkeletonData data = skeleton.getData();
            combined.addSkin(data.findSkin(style.name().toLowerCase(Locale.ENGLISH)));

            skeleton.setSkin(combined);
            // Resetting slots and reapplying the animation state makes the new skin's attachments
            // appear at once rather than on the next animation update.
            skeleton.setSlotsToSetupPose();
            getState().apply(skeleton);
        }


        public void open(Runnable onOpen) {
            // A second click during the cooldown is ignored, so one open yields one callback.
            if (drawTask != null) {
                return;
            }

            playAnimation("opens", false);
            AudioManager.controller().postGlobalEvent(2112846863L);

            // After DRAW_COOLDOWN the callback runs. Clearing drawTask is posted via postRunnable,
            // so a new open stays blocked until that runnable has run on the application thread.
            Timer.schedule(drawTask = new Timer.Task() {
                @Override
                public void run() {
                    onOpen.run();
                    Gdx.app.postRunnable(() -> drawTask = null);
                }
            }, DRAW_COOLDOWN);
        }

        @EventHandler
        public void onCustomScreenClosed(CustomScreenClosedEvent screenClosedEvent) {
            // Only closing BookDropScreen returns the chest to idle; otherwise it stays on the
            // non-looping opens animation.
            if (screenClosedEvent.getAClass().equals(BookDropScreen.class)) {
                playAnimation("idle", true);
            }
        }
    }

    /**
     * Inner section with a multiplier picker plus rewarded and special draw buttons. The special
     * button's cost and amount follow selectedDrawMultiplier.
     */
    private final class DrawMultipleSection extends Table {
        private DrawPurchaseCostButton drawMultipleSpecialDrawButton;
        private DrawMultiplierWidget drawMultiplierWidget;
        /**
         * Reused buffer that BooksManager fills with the available multiplier values.
         */
        private final IntArray drawMultiplierMilestones = new IntArray();
        private int selectedDrawMultiplier = 1;

        public void build() {
            add(constructDrawMultipleBottomSegment()).padRight(-8);
        }

        /**
         * Also applies the multi-draw layout: a shorter middle row (700) and the spine raised by
         * 255.
         */
        private Table constructDrawMultipleBottomSegment() {
            Table drawMoreSection = constructDrawMoreSegment();
            Table buttonSection = constructDrawMultipleButtonsSegment();

            Table bottomSection = new Table();
            bottomSection.add(drawMoreSection).height(265).padTop(35).row();
            bottomSection.add(buttonSection).growX().height(275).padTop(-25);

            animationTableCell.height(700);
            spineCell.padBottom(255);

            return bottomSection;
        }

        private Table constructDrawMoreSegment() {
            ILabel title = Labels.make(GameFont.BOLD_24, Color.valueOf("#7f7373"), I18NKeys.DRAW_MORE_AT_ONCE.getKey());
            title.setAlignment(1);

            drawMultiplierWidget = new DrawMultiplierWidget();
            // Widget selections go through setSelectedDrawMultiplier, which clamps them and
            // rescales the special button.
            drawMultiplierWidget.setSelectionListener(this::setSelectedDrawMultiplier);

            Table drawMoreTable = new Table();
            drawMoreTable.add(title).space(15).row();
            drawMoreTable.add(drawMultiplierWidget).width(750);

            return drawMoreTable;
        }

        private Table constructDrawMultipleButtonsSegment() {
            drawMultipleSpecialDrawButton = new DrawPurchaseCostButton.Builder()
                    .style(OffsetButton.Style.GREEN_JUICY_50_20)
                    .text(I18NKeys.DRAW.getKey())
                    .font(GameFont.STROKED_24)
                    .additionalFont(GameFont.STROKED_28)
                    .build();

            JuicyCostButton rewardedVideoDrawButton = new JuicyCostButton.Builder()
                    .style(OffsetButton.Style.BLUE_JUICY_50_20)
                    .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                    .text(I18NKeys.DRAW.getKey())
                    .font(GameFont.STROKED_24)
                    .additionalFont(GameFont.STROKED_28)
                    .build();

            drawMultipleSpecialDrawButton.getAdditionalTextLabel().format(BooksManager.getSpecialDrawAmount());
            rewardedVideoDrawButton.getAdditionalTextLabel().format(BooksManager.getAdDrawAmount());
            rewardedVideoDrawButton.setShowRwLimitLabel(true);
            rewardedVideoDrawButton.setNotificationProvider(BooksGetMoreNotifProvider.RVDraw.class);

            NotificationsManager.registerButton(BooksGetMoreNotifProvider.SpecialDraw.class, drawMultipleSpecialDrawButton);
            NotificationsManager.registerButton(BooksGetMoreNotifProvider.RVDraw.class, rewardedVideoDrawButton);

            // At build time selectedDrawMultiplier is still its initial 1, so this starts as the
            // unscaled special cost.
            drawMultipleSpecialDrawButton.setCost(buildScaledSpecialDrawCost(selectedDrawMultiplier));
            rewardedVideoDrawButton.setCost(BooksManager.getRwDrawCost());

            boolean isTopUpConfirmEnabled = GameData.get().getMiscConfigs().isDrawTicketScreenTopUpConfirmationEnabled();

            // The cost is read from the button at click time. The drawn amount is computed when
            // the draw executes, both from the current selection.
            Runnable specialDrawAction = () ->
                    DrawTicketPurchaseFlow.handleClick(
                            drawMultipleSpecialDrawButton.getCost(),
                            "book_draw",
                            "book_draw_hc_top_up",
                            drawMultipleSpecialDrawButton.isSupportsConfirm() || isTopUpConfirmEnabled,
                            confirmed -> BookDrawDialog.this.startSpineDrawFlow(confirmed),
                            () -> BooksManager.executePurchasedDraw(getScaledSpecialDrawAmount())
                    );

            drawMultipleSpecialDrawButton.setOnClick(specialDrawAction);
            // Unlike the simple row, this click neither blocks input nor re-enables it. The
            // transaction uses the cost held by rwDrawButton, which was set from the same
            // getRwDrawCost.
            rewardedVideoDrawButton.setOnClick(() -> {
                spine.open(() -> {
                    API.get(SaveData.class).performTransaction(rwDrawButton.getCost(), "book-draw-dialog");
                });
            });

            drawMultiplierWidget.setSelectionBoinkTarget(drawMultipleSpecialDrawButton);

            Table buttonSection = new Table();
            buttonSection.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#f9e2d3")));
            buttonSection.pad(0, 110, 30, 110).defaults().size(440, 190);
            buttonSection.add(rewardedVideoDrawButton).spaceRight(163f);
            buttonSection.add(drawMultipleSpecialDrawButton);

            return buttonSection;
        }

        /**
         * Only stores the value; the widget shows it on the next updateData.
         */
        public void resetSelection() {
            selectedDrawMultiplier = getDefaultDrawMultiplier();
        }

        public void updateData() {
            // Refills the milestones each time, so the widget gets the manager's current list with
            // the current selection.
            BooksManager.getDrawMultiplierMilestones(drawMultiplierMilestones);
            drawMultiplierWidget.setData(drawMultiplierMilestones, selectedDrawMultiplier);
            animationTableCell.height(700);
            spineCell.padBottom(255);
        }

        private void setSelectedDrawMultiplier(int amount) {
            // Clamped to at least 1, so a zero or negative pick cannot zero out the scaled cost or
            // amount.
            selectedDrawMultiplier = Math.max(1, amount);

            // The widget listener is installed in constructDrawMoreSegment before this button
            // exists, so a selection during construction must skip the button update.
            if (drawMultipleSpecialDrawButton != null) {
                drawMultipleSpecialDrawButton.getAdditionalTextLabel().format(getScaledSpecialDrawAmount());
                drawMultipleSpecialDrawButton.setCost(buildScaledSpecialDrawCost(selectedDrawMultiplier));
            }
        }

        /**
         * E.g. a special amount of 5 with multiplier 10 yields 50; a product of zero or less is
         * raised to 1.
         */
        private int getScaledSpecialDrawAmount() {
            return Math.max(1, BooksManager.getSpecialDrawAmount() * selectedDrawMultiplier);
        }

        /**
         * E.g. multiplier 10 asks DrawCostUtils to scale the base special draw cost by 10.
         */
        private Cost<ICurrency> buildScaledSpecialDrawCost(int multiplier) {
            return DrawCostUtils.scaleCost(BooksManager.getSpecialDrawCost(), multiplier);
        }

        /**
         * Example: milestones {1,5,10,25,50} give a max of 50. With 301 tickets, round(50*0.3)=15,
         * and the closest milestone is 10 (diff 5, vs 10 for 25). With 300 tickets or fewer, 50 is
         * returned.
         */
        private int getDefaultDrawMultiplier() {
            BooksManager.getDrawMultiplierMilestones(drawMultiplierMilestones);

            int maxDrawMultiplier = getMaxDrawMultiplier();
            // With many tickets, default to the milestone closest to a fraction of the maximum
            if (CustomCurrencyBank.getAmount(CustomCurrency.LIBRARY_TICKET) > HIGH_TICKET_DEFAULT_THRESHOLD) {
                int suggested = MathUtils.round(maxDrawMultiplier * HIGH_TICKET_DEFAULT_RATIO);
                return findClosestDrawMultiplier(Math.max(1, suggested));
            }

            return maxDrawMultiplier;
        }

        /**
         * Starting at 1 means an empty milestone list yields 1.
         */
        private int getMaxDrawMultiplier() {
            int max = 1;

            for (int i = 0; i < drawMultiplierMilestones.size; i++) {
                max = Math.max(max, drawMultiplierMilestones.get(i));
            }

            return max;
        }

        /**
         * Strict less-than keeps the earlier milestone on a tie, e.g. target 15 with 10 listed
         * before 20 gives 10. An empty list gives 1.
         */
        private int findClosestDrawMultiplier(int target) {
            int closest = 1;
            int smallestDiff = Integer.MAX_VALUE;

            for (int i = 0; i < drawMultiplierMilestones.size; i++) {
                int multiplier = drawMultiplierMilestones.get(i);
                int diff = Math.abs(multiplier - target);

                if (diff < smallestDiff) {
                    closest = multiplier;
                    smallestDiff = diff;
                }
            }

            return closest;
        }
    }
}
