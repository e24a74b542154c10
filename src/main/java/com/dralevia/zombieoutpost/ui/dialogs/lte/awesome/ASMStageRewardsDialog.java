/*
 * Shows the stage rewards of the ASM rush event one tier at a time. Tier tabs switch tiers, a
 * scroll list holds the stage reward widgets, the final stage's widget is pinned below the list,
 * and a footer swaps between a claim-all and an okay button. show() fills and schedules the
 * special-reward toast, opens the controller's current tier, collapses the second tab when only
 * one tier exists, and defers scrolling to the current stage. setTier rebuilds the widgets from
 * the controller's progression rewards, and configureRewardWidget gives each one a claim or info
 * action based on its stage state. After any claim, every displayed widget and the footer are
 * refreshed.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.TableWithPointer;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.IClaimableContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.AASMStageRewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.ASMStageMainChestRewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.ASMStageSimpleRewardWidget;

public class ASMStageRewardsDialog extends ADialog {

    /**
     * Widgets of the displayed tier keyed by stage number, including the one placed in
     * lastRewardWidgetContainer; scrollToWidget and refreshDisplayedRewardWidgets look widgets up
     * here.
     */
    private IntMap<AASMStageRewardWidget<?>> rewardWidgets;
    /**
     * Index into the progression rewards list; both tab widgets compare their own tier against it
     * to pick their selected or deselected look.
     */
    private int displayedTier;

    private BorderedTable rewardsSegment;

    private WidgetsContainer<AASMStageRewardWidget<?>> rewardsContainer;
    private CustomScrollPane scrollPane;
    /**
     * Holds the widget of the tier's final stage outside the scroll pane, so it stays in view
     * while the list scrolls.
     */
    private Container<AASMStageRewardWidget<?>> lastRewardWidgetContainer;

    private ASMTierWidget silverTierWidget;
    /**
     * The cells are kept so setTier can swap widths and side padding between the selected and
     * unselected tab.
     */
    private Cell<ASMTierWidget> silverTierWidgetCell;

    private ASMTierWidget goldenTierWidget;
    /**
     * Added with no sizing in constructContent; show() either gives it its full layout or
     * collapses it to zero.
     */
    private Cell<ASMTierWidget> goldenTierWidgetCell;

    private Container<JuicyTextButton> footerButtonContainer;

    private JuicyTextButton okayButton;
    private JuicyTextButton claimAllButton;

    private SpecialRewardToast specialRewardToast;

    /**
     * Reveals and animates the toast 0.3 seconds after updateSpecialItemDropData hides it; setTier
     * checks whether it is still pending, so it does not bump a toast that is about to animate in.
     */
    private final Timer.Task specialRewardPopTask = new Timer.Task() {
        @Override
        public void run() {
            specialRewardToast.setVisible(true);

            ToastSystem.animateToast(specialRewardToast, ToastSystem.Axis.VERTICAL, specialRewardToast.getPointerAlignment());
        }
    };

    public ASMStageRewardsDialog() {
        initDialogBorder(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#807065")));
        showCloseButton();

        initSpecialItemDropToast();
    }

    @Override
    protected void constructContent(Table table) {
        // Tabs are fixed to tiers 0 and 1, which matches the two ASMTierStyle constants their
        // setTier indexes into.
        silverTierWidget = new ASMTierWidget();
        silverTierWidget.setTier(0);
        goldenTierWidget = new ASMTierWidget();
        goldenTierWidget.setTier(1);

        var descriptionLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.ASM_PROGRESS_REWARD_DIALOG_TEXT_TOP.getKey());
        descriptionLabel.setAlignment(Align.center);
        descriptionLabel.setWrap(true);

        rewardsSegment = constructRewardsSegment();

        footerButtonContainer = new Container<>();
        footerButtonContainer.fill();

        okayButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_40, MiscUtils.keyToUpperCase(I18NKeys.OKAY.getKey()));
        okayButton.setOnClick(this::hide);

        claimAllButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_28, MiscUtils.keyToUpperCase(I18NKeys.CLAIM_ALL.getKey()));
        claimAllButton.setOnClick(this::claimAllRewards);

        // The marker can stay on permanently because updateFooterButton only shows this button
        // while claimable rewards exist.
        claimAllButton.addNotificationWidget(INotificationProvider.Priority.PURPLE);
        claimAllButton.showNotification();

        Table tiersWrapper = new Table();
        // The negative bottom pad pulls the tab 11 units down, so it overlaps the top of the
        // rewards segment beneath it.
        silverTierWidgetCell = tiersWrapper.add(silverTierWidget).height(110f).padBottom(-11f).expand().left();
        goldenTierWidgetCell = tiersWrapper.add(goldenTierWidget);

        tiersWrapper.row();
        // Spans both tab columns so the segment sits under the silver and golden tabs together.
        tiersWrapper.add(rewardsSegment).maxHeight(1100f).colspan(2).width(1000f);

        table.pad(50f, 100f, 62f, 62f);
        table.add(descriptionLabel).growX().spaceTop(29f);
        table.row();

        table.add(tiersWrapper).spaceTop(31f);
        table.row();
        table.add(footerButtonContainer).width(420f).height(200f).spaceTop(31f);
    }

    @Override
    protected void constructLayout() {
        super.constructLayout();

        // Pushes the dialog down by 300; the toast, placed with a -360 top pad on the dialog
        // actor, reaches up into this space.
        dialogCell.padTop(300f);
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(ColorLibrary.WHITE.getColor());
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.EVENT_REWARDS.getKey());
    }

    @Override
    protected Color getTitleFontColor() {
        return Color.valueOf("#f4e7de");
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_40;
    }

    @Override
    protected void constructTitleSegment(Table titleTable) {
        super.constructTitleSegment(titleTable);

        titleTable.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#74787b")));

        titleLabelCell.pad(20f);
    }

    /**
     * Also creates rewardWidgets, so it has to run before any setTier call; the scroll pane holds
     * every stage but the last, which is added below it.
     */
    private BorderedTable constructRewardsSegment() {
        rewardWidgets = new IntMap<>();

        rewardsContainer = new WidgetsContainer<>(1);
        rewardsContainer.pad(20f, 40f, 0f, 40f);
        rewardsContainer.top().defaults().space(25f);
        scrollPane = WidgetLibrary.SCROLL_PANE(rewardsContainer);

        lastRewardWidgetContainer = new Container<>();
        lastRewardWidgetContainer.fill();

        BorderedTable rewardTable = new BorderedTable();
        rewardTable.setPressedScale(1f);
        rewardTable.padBottom(40f).padTop(40f).defaults().space(25);
        rewardTable.add(scrollPane).grow();
        rewardTable.row();
        rewardTable.add(lastRewardWidgetContainer);

        return rewardTable;
    }

    /**
     * The root table fills the dialog actor and pins the 280-high toast to the top, lifted 360
     * units above it by the negative pad.
     */
    private void initSpecialItemDropToast() {
        specialRewardToast = new SpecialRewardToast();

        Table rootTable = new Table();
        rootTable.setFillParent(true);
        rootTable
                .add(specialRewardToast)
                .height(280f)
                .growX()
                .padTop(-360f)
                .expandY()
                .top();
        dialog.addActor(rootTable);
    }

    @Override
    public void show() {
        // The toast data is set first so its pop task is already pending when setTier runs, which
        // keeps setTier from bumping the toast.
        super.show();

        updateSpecialItemDropData();

        ASMRushController rushController = ASMRushController.get();
        setTier(rushController.getCurrentTier());

        // With a single tier the golden cell is emptied and given zero size, padding and spacing,
        // so it takes no room.
        if(ASMRushController.get().getRewards().getProgressionRewards().size > 1) {
            goldenTierWidgetCell
                    .setActor(goldenTierWidget)
                    .height(110f)
                    .spaceLeft(20f)
                    .padBottom(-11f)
                    .expand()
                    .right();
        } else {
            goldenTierWidgetCell.setActor(null).size(0f).pad(0f).space(0f);
        }

        // The passed check marks depend on the current stage, which can change between openings,
        // so they are recomputed on each show.
        silverTierWidget.updatePassedState();
        goldenTierWidget.updatePassedState();

        updateFooterButton();

        // Posted to the next frame so the freshly built list has been laid out before the scroll
        // pane centers a widget.
        Gdx.app.postRunnable(
                ()-> scrollToWidget(rushController.getCurrentTier(), rushController.getCurrentStage())
        );
    }

    /**
     * Finds one special reward across all tiers and loads it into the toast; when no stage has
     * one, the toast keeps whatever it held before.
     */
    private void updateSpecialItemDropData() {
        ASMRushController rushController = ASMRushController.get();
        Array<OrderedMap<Integer, RewardPayload>> progressionRewards = rushController.getRewards().getProgressionRewards();

        int specialRewardTier = -1;
        int specialRewardStage = -1;
        ARewardPayload specialReward = null;

        // takes the first special reward of each tier, so a later tier overrides an earlier one
        for (int tier = 0; tier < progressionRewards.size; tier++) {
            for (var stagesRewards : progressionRewards.get(tier)) {
                int stage = stagesRewards.key;

                RewardPayload rewardPayload = stagesRewards.value;

                // Only the first payload of each stage is checked for the special flag.
                ARewardPayload rewardData = rewardPayload.getRewards().first();

                if(rewardData.isSpecial()) {
                    specialRewardTier = tier;
                    specialRewardStage = stage;
                    specialReward = rewardData;

                    break;
                }
            }
        }

        if(specialReward != null) {
            specialRewardToast.setData(specialRewardTier, specialRewardStage, specialReward);

            specialRewardToast.setVisible(false);

            // Cancelling first restarts the delay on every opening; a libGDX Timer task that is
            // still pending cannot be scheduled a second time.
            specialRewardPopTask.cancel();
            Timer.schedule(specialRewardPopTask, 0.300f);
        }
    }

    /**
     * Returns early for a tier that is out of range or has no stages. Otherwise it restyles the
     * segment and tabs, returns the old widgets, then builds one widget per stage in map order.
     * The last entry goes to lastRewardWidgetContainer and the rest go to the scroll list.
     */
    private void setTier(int tier) {
        if(!isTierAccessible(tier)) return;

        if (!specialRewardPopTask.isScheduled()) {
            ToastSystem.bumpToast(specialRewardToast, ToastSystem.Axis.VERTICAL);
        }

        displayedTier = tier;

        // The tier must also be below the two styles defined; isTierAccessible checks only against
        // the size of the progression list.
        ASMTierStyle tierStyle = ASMTierStyle.values[tier];

        rewardsSegment.setBackground(tierStyle.getContentBackgroundDrawable());
        rewardsSegment.setBorderDrawable(tierStyle.getContentBorderDrawable());

        ASMRushController rushController = ASMRushController.get();

        OrderedMap<Integer, RewardPayload> currentTierData =
                rushController
                        .getRewards()
                        .getProgressionRewards()
                        .get(tier);

        // Both tabs read displayedTier, so it has to be assigned before this point.
        goldenTierWidget.updateSelectedState();
        silverTierWidget.updateSelectedState();

        // Selected tab gets 470 width, the other 350 plus a 50 gap on the outer side, so switching
        // tiers swaps the two sizes.
        if(goldenTierWidget.tier == displayedTier) {
            goldenTierWidgetCell.width(470f).padRight(0f);
            silverTierWidgetCell.width(350f).padLeft(50f);
        }

        if(silverTierWidget.tier == displayedTier) {
            silverTierWidgetCell.width(470f).padLeft(0f);
            goldenTierWidgetCell.width(350f).padRight(50f);
        }

        // Old widgets from both holders are released and the map is cleared, so stages from the
        // previous tier are not left in it.
        rewardsContainer.freeChildren();
        rewardWidgets.clear();

        // The freed widget is not removed here; because isTierAccessible guarantees at least one
        // stage, the loop below always replaces it with setActor.
        if(lastRewardWidgetContainer.getActor() != null) {
            AASMStageRewardWidget<?> lastWidget = lastRewardWidgetContainer.getActor();
            Pooling.WIDGET_POOL.free(lastWidget);
        }

        int index = 0;
        for (var rewardPairEntry : currentTierData) {
            int stage = rewardPairEntry.key;
            RewardPayload rewardPayload = rewardPairEntry.value;

            ARewardPayload rewardData = rewardPayload.getRewards().first();

            AASMStageRewardWidget<?> rewardWidget = null;

            // Example: for stages 0 to 9, index 9 is the last entry, and it becomes a main chest
            // widget only when its first payload is a ChestPayload; every other stage uses the
            // simple widget.
            if(index == currentTierData.size - 1 && (rewardData instanceof ChestPayload)) {
                rewardWidget = ASMStageMainChestRewardWidget.obtain(((ChestPayload) rewardData), stage);
            } else {
                rewardWidget = ASMStageSimpleRewardWidget.obtain(rewardData, stage);
            }

            // Pooled widgets can still carry slide-in actions from an earlier build, which would
            // fight the new animation.
            rewardWidget.clearActions();

            configureRewardWidget(rewardWidget, rewardPayload, stage);

            rewardWidgets.put(stage, rewardWidget);

            if(index == currentTierData.size - 1) {
                lastRewardWidgetContainer.setActor(rewardWidget);
            } else {
                rewardsContainer.add(rewardWidget);
            }

            index++;
        }

        // Deferred a frame so the container has positioned its new children before they slide in
        // from the left.
        Gdx.app.postRunnable(
                ()-> {
                    MiscUtils.slideChildrenInFromLeft(rewardsContainer, 1000f, 30f, 0.05f, 0.3f);
                }
        );
    }

    /**
     * Called both when building and after every claim; it replaces the widget's click handler each
     * time, so a widget that was claimable loses its claim action once claimed.
     */
    private void configureRewardWidget(AASMStageRewardWidget<?> rewardWidget, RewardPayload rewardPayload, int stage) {
        IClaimableContainer.State currentState = getRewardState(stage);
        ARewardPayload rewardData = rewardPayload.getRewards().first();

        rewardWidget.setCurrentState(currentState);

        if(currentState == IClaimableContainer.State.CLAIMABLE) {
            // A claim can change several stages and whether anything is left to claim, so all
            // displayed widgets and the footer are refreshed afterward.
            rewardWidget.setOnClick(()-> {
                ASMRushController rushController = ASMRushController.get();
                rushController.claimStageReward(stage, rewardWidget);

                refreshDisplayedRewardWidgets();

                updateFooterButton();
            });
        } else {
            rewardWidget.setOnClick(UIUtils.getOnRewardClickRunnable(rewardWidget, rewardData, false));
        }
    }

    /**
     * Claimed is checked first, so a stage already claimed reads as CLAIMED even if
     * canClaimStageReward would also accept it.
     */
    private IClaimableContainer.State getRewardState(int stage) {

        ASMRushController rushController = ASMRushController.get();

        if(rushController.getSaveState().getState().isStageRewardClaimed(stage)) {
            return IClaimableContainer.State.CLAIMED;
        } else if(rushController.canClaimStageReward(stage)) {
            return IClaimableContainer.State.CLAIMABLE;
        } else {
            return IClaimableContainer.State.PROGRESS;
        }

    }

    /**
     * Example: with one tier in the progression list, tier 1 gives 1 > 1, which is false, and tier
     * 0 passes only if it has at least one stage.
     */
    private boolean isTierAccessible(int tier) {
        ASMRushController rushController = ASMRushController.get();

        Array<OrderedMap<Integer, RewardPayload>> progressionRewards = rushController.getRewards().getProgressionRewards();

        return progressionRewards.size > tier && progressionRewards.get(tier).size > 0;
    }

    /**
     * Switches to the requested tier if needed, then centers the stage's widget. If that stage has
     * no widget, it centers the first widget met during map iteration whose stage is greater.
     * Failing that, it centers the tier's max stage.
     */
    private void scrollToWidget(int tier, int stage) {
        if(!isTierAccessible(tier)) return;

        if(displayedTier != tier) {
            setTier(tier);
        }

        // A second deferral, because setTier may just have rebuilt the widgets and they need a
        // layout pass before centering.
        Gdx.app.postRunnable(
                ()-> {
                    if(rewardWidgets.containsKey(stage)) {
                        scrollPane.centerActorY(rewardWidgets.get(stage));
                    } else {
                        for (IntMap.Entry<AASMStageRewardWidget<?>> rewardWidgetEntry : rewardWidgets) {
                            if(rewardWidgetEntry.key > stage) {
                                scrollPane.centerActorY(rewardWidgetEntry.value);
                                return;
                            }
                        }

                        ASMRushController rushController = ASMRushController.get();
                        int maxStage = rushController.getTierMaxStage(tier);
                        scrollPane.centerActorY(rewardWidgets.get(maxStage));
                    }
                }
        );
    }

    /**
     * Re-derives each displayed widget's state from the controller; stages for which the
     * controller returns no payload are left as they are.
     */
    private void refreshDisplayedRewardWidgets() {
        ASMRushController rushController = ASMRushController.get();

        for (IntMap.Entry<AASMStageRewardWidget<?>> rewardWidgetEntry : rewardWidgets) {
            RewardPayload rewardPayload = rushController.getStageRewardPayload(rewardWidgetEntry.key);

            if(rewardPayload == null) continue;

            configureRewardWidget(rewardWidgetEntry.value, rewardPayload, rewardWidgetEntry.key);
        }
    }


    private void updateFooterButton() {
        // Returns when the buttons have not yet been built by constructContent.
        if(footerButtonContainer == null
                || okayButton == null
                || claimAllButton == null
        ) return;

        ASMRushController rushController = ASMRushController.get();

        if(rushController.hasClaimableStageRewards()) {
            footerButtonContainer.setActor(claimAllButton);
        } else {
            footerButtonContainer.setActor(okayButton);
        }
    }

    private void claimAllRewards() {
        ASMRushController rushController = ASMRushController.get();

        // The controller claims every claimable stage; the widgets are then refreshed one by one,
        // because their states are not changed in place.
        rushController.claimAllStageRewards(rewardsSegment);

        refreshDisplayedRewardWidgets();

        updateFooterButton();
    }

    /**
     * Bubble above the dialog that names the special reward with its 1-based tier and stage.
     * Clicking it bumps the toast and scrolls to that stage, switching tiers if needed.
     */
    private class SpecialRewardToast extends TableWithPointer {

        private Container<ARewardWidget> rewardContainer;
        private ILabel titleLabel;
        private ILabel descriptionLabel;
        private int stageIndex;
        private int tierIndex;

        /**
         * Shared by the title background, the corner decoration and the circle, so all three
         * match.
         */
        private final Color decorationColor = Color.valueOf("#dc3726");

        public SpecialRewardToast() {
            super();

            Table titleTable = constructTitleSegment();

            Table contentTable = constructContentSegment();

            Table rewardTableWrapper = constructRewardWrapper();

            bubble.add(titleTable).growX().height(80f);
            bubble.row();
            bubble.add(contentTable).grow();
            // Added as a free actor rather than a cell, so the reward overlaps the title and
            // content rows instead of taking a row of its own.
            bubble.addActor(rewardTableWrapper);

            setPointerAlignment(Align.bottom);
            align(Align.bottom);
            setVisible(false);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    ToastSystem.bumpToast(SpecialRewardToast.this, ToastSystem.Axis.VERTICAL);
                    scrollToWidget(tierIndex, stageIndex);
                }
            });
        }

        private Table constructTitleSegment() {
            titleLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());

            Table titleTable = new Table();
            titleTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(decorationColor));
            titleTable.add(titleLabel);

            return titleTable;
        }

        private Table constructContentSegment() {
            Image contentDecoration = new Image(Squircle.SQUIRCLE_35_BOTTOM_LEFT.getDrawable(decorationColor));
            Image decorationCircle = new Image(Squircle.SQUIRCLE_20.getDrawable(decorationColor));

            Table decorationTable = new Table();
            decorationTable.setFillParent(true);
            decorationTable.add(contentDecoration).width(400f).height(50f).expandX().right();
            decorationTable.row();
            decorationTable.add(decorationCircle).width(90f).expand().right().padRight(320f).padTop(-12f);

            descriptionLabel = Labels.make(GameFont.STROKED_32, Color.WHITE, I18NKeys.TIER_N_STAGE_N_REWARD.getKey());

            Table contentTable = new Table();
            contentTable.addActor(decorationTable);
            contentTable.add(descriptionLabel).expandX().left().padLeft(60f).padTop(-20f);

            return contentTable;
        }

        private Table constructRewardWrapper() {
            rewardContainer = new Container<>();
            rewardContainer.fill();
            // Transform must be on for the -10 degree rotation to apply to the container's drawing
            // in scene2d.
            rewardContainer.setTransform(true);
            rewardContainer.setSize(250f, 250f);
            rewardContainer.setOrigin(Align.center);
            rewardContainer.setRotation(-10f);

            Table rewardTableWrapper = new Table();
            rewardTableWrapper.setFillParent(true);
            rewardTableWrapper.add(rewardContainer).size(250f).expandX().right().padRight(40f);
            return rewardTableWrapper;
        }

        /**
         * Returns the previous reward widget to its pool before obtaining a new one; the
         * description shows 1-based numbers, so tier 0 and stage 4 read as 1 and 5.
         */
        public void setData(int tierIndex, int stageIndex, ARewardPayload rewardData) {
            this.stageIndex = stageIndex;
            this.tierIndex = tierIndex;

            if(rewardContainer.getActor() != null) {
                ARewardWidget lastWidget = rewardContainer.getActor();
                Pools.free(lastWidget);
            }

            ARewardWidget rewardWidget = ARewardWidget.obtain(rewardData);
            rewardWidget.setDrawSpecial(false);
            rewardContainer.setActor(rewardWidget);

            titleLabel.setText(rewardData.getTitle());

            descriptionLabel.format(tierIndex + 1, stageIndex + 1);
        }
    }

    public enum BackgroundAlign {
        LEFT_ALIGN,
        RIGHT_ALIGN
    }

    /**
     * Colors and content alignment for each tier; the constants are in tier order, so SILVER is
     * tier 0 and GOLDEN is tier 1.
     */
    public enum ASMTierStyle {
        SILVER(
                Color.valueOf("#74787b"),
                Color.valueOf("#bebab7"),
                Color.valueOf("#d8cfc9"),
                Color.valueOf("#74787b"),
                Color.valueOf("#74787b"),
                BackgroundAlign.LEFT_ALIGN
        ),
        GOLDEN(
                Color.valueOf("#74787b"),
                Color.valueOf("#e4a230"),
                Color.valueOf("#ffce59"),
                Color.valueOf("#74787b"),
                Color.valueOf("#74787b"),
                BackgroundAlign.RIGHT_ALIGN
        ),

        ;

        /**
         * Cached once so lookups by tier index do not clone the array that values() returns on
         * every call.
         */
        public static final ASMTierStyle[] values = ASMTierStyle.values();

        private final Color borderColor;
        private final Color backgroundColor;
        private final Color shineColor;

        private final Color deselectedBorderColor;
        private final Color deselectedBackgroundColor;

        private final BackgroundAlign align;

        ASMTierStyle(Color borderColor, Color backgroundColor, Color shineColor, Color deselectedBorderColor, Color deselectedBackgroundColor, BackgroundAlign align) {
            this.borderColor = borderColor;
            this.backgroundColor = backgroundColor;
            this.shineColor = shineColor;
            this.deselectedBorderColor = deselectedBorderColor;
            this.deselectedBackgroundColor = deselectedBackgroundColor;
            this.align = align;
        }

        /**
         * The align value picks which corner variant of the bordered shape is used; the result is
         * null only if align is neither value.
         */
        public Drawable getContentBorderDrawable() {
            if(align == BackgroundAlign.RIGHT_ALIGN) {
                return Squircle.SQUIRCLE_70_0_70_70_BORDER.getDrawable(borderColor);
            } else if(align == BackgroundAlign.LEFT_ALIGN) {
                return Squircle.SQUIRCLE_0_70_70_70_BORDER.getDrawable(borderColor);
            }

            return null;
        }

        public Drawable getContentBackgroundDrawable() {
            if(align == BackgroundAlign.RIGHT_ALIGN) {
                return Squircle.SQUIRCLE_70_0_70_70.getDrawable(backgroundColor);
            } else if(align == BackgroundAlign.LEFT_ALIGN) {
                return Squircle.SQUIRCLE_0_70_70_70.getDrawable(backgroundColor);
            }

            return null;
        }

        /**
         * The tab drawables use the same shapes for both states and differ only in the selected or
         * deselected colors.
         */
        public Drawable getTabBorderDrawable() {
            return Squircle.SQUIRCLE_70_BORDER_TOP_BOTTOMLESS.getDrawable(borderColor);
        }

        public Drawable getTabBackgroundDrawable() {
            return Squircle.SQUIRCLE_70_TOP.getDrawable(backgroundColor);
        }

        public Drawable getDeselectedTabBorderDrawable() {
            return Squircle.SQUIRCLE_70_BORDER_TOP_BOTTOMLESS.getDrawable(deselectedBorderColor);
        }

        public Drawable getDeselectedTabBackgroundDrawable() {
            return Squircle.SQUIRCLE_70_TOP.getDrawable(deselectedBackgroundColor);
        }
    }

    /**
     * Clickable tab for one tier that shows the tier number, a shine bar while selected and a
     * check mark once the tier is passed.
     */
    private class ASMTierWidget extends BorderedTable {
        private final ILabel tierNumberLabel;

        private final Image shineIcon;
        private final Cell<Image> shineCell;

        private final Image checkBoxImage;
        private final Cell<?> checkBoxImageCell;

        private int tier;

        private ASMTierStyle style;

        public ASMTierWidget() {
            super();

            setOrigin(Align.bottom);

            setOnClick(()-> {
                // Skips the rebuild when the tab's tier is already shown.
                if(displayedTier == tier)return;

                ASMStageRewardsDialog.this.setTier(tier);
            });

            ILabel tierLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.TIER.getKey());
            tierLabel.setEllipsis(true);
            tierNumberLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

            shineIcon = new Image(
                    Resources.getDrawable(
                            Squircle.SQUIRCLE_8.getRegionName()
                    )
            );

            Table intersectionTable = new Table();
            intersectionTable.setFillParent(true);
            shineCell = intersectionTable.add(shineIcon).expand().left().top().padLeft(35f).padTop(25f).size(64f, 15f);

            checkBoxImage = new Image(Resources.getDrawable("ui-daily-bonus-mark"), Scaling.fillX);

            addActor(intersectionTable);

            // Empty cell reserved for the check mark; updatePassedState fills it or collapses it.
            checkBoxImageCell = add();

            add(tierLabel).width(170f);
            add(tierNumberLabel);

            bringBorderFront();
        }

        private void setStyle(ASMTierStyle tierStyle) {
            setBackground(tierStyle.getTabBackgroundDrawable());
            setBorderDrawable(tierStyle.getTabBorderDrawable());

            shineIcon.setColor(tierStyle.shineColor);

            this.style = tierStyle;
        }

        /**
         * Displayed number is 1-based, so tier 1 shows 2; the style comes from
         * ASMTierStyle.values, so the tier must be 0 or 1.
         */
        private void setTier(int tier) {
            this.tier = tier;

            tierNumberLabel.setText(tier + 1);
            setStyle(ASMTierStyle.values[tier]);
        }

        /**
         * Marks the tier passed when the current stage is beyond its last stage key; tiers outside
         * the progression list are skipped.
         */
        public void updatePassedState() {
            if(tier >= ASMRushController.get().getRewards().getProgressionRewards().size) return;

            OrderedMap<Integer, RewardPayload> tierData =
                    ASMRushController.get()
                            .getRewards()
                            .getProgressionRewards()
                            .get(tier);

            Array<Integer> stages = tierData.orderedKeys();

            // Example: when the last stage key is 9, current stage 10 shows the check mark, while
            // current stage 9 collapses the cell.
            if(stages.get(stages.size - 1) < ASMRushController.get().getCurrentStage()) {
                checkBoxImageCell.setActor(checkBoxImage).width(83f).height(63f).spaceRight(7f);
            } else {
                checkBoxImageCell.setActor(null).spaceRight(0f).size(0f);
            }
        }

        public void updateSelectedState() {
            if(tier == displayedTier) {
                // An index past the end puts the selected tab last among its siblings, so it draws
                // over the other tab; the deselected one goes to index 0, behind.
                setZIndex(getParent().getChildren().size + 1);

                shineCell.setActor(shineIcon);

                setBackground(style.getTabBackgroundDrawable());
                setBorderDrawable(style.getTabBorderDrawable());
            } else {
                setZIndex(0);

                shineCell.setActor(null);
                setBackground(style.getDeselectedTabBackgroundDrawable());
                setBorderDrawable(style.getDeselectedTabBorderDrawable());
            }
        }
    }
}
