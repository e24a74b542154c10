/*
 * Shows one stage row whose reward is a chest: the chest icon with a count label, the inherited
 * stage box and progress bar, and a row of small tiles giving the chest's drop chance for each
 * rarity. Instances are pooled; obtain takes one from the widget pool and fills it through
 * setData, which rebuilds the tiles from the chest's definition in GameData. The base widget
 * switches between progress, claimable and claimed views. These overrides recolour the corner
 * shine and the content background, show or hide the notification badge, and start a wiggle
 * animation on the reward segment while the row is claimable.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward.asm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.RandomBlueprintPayload;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.IClaimableContainer;

import java.util.Locale;

/**
 * Reward row specialised for ChestPayload; layout is split between the reward segment (chest art),
 * the stage table and a middle segment holding the progress bar and drop tiles.
 */
public class ASMStageMainChestRewardWidget extends AASMStageRewardWidget<ChestPayload> {

    /**
     * Chest artwork, fitted and bottom-aligned inside its 161-wide cell.
     */
    private Image rewardIcon;
    private ILabel rewardLabel;

    /**
     * Holds one ChestMiniRarityProbabilityWidget per gear or blueprint reward of the current
     * chest; refilled on every setData.
     */
    private WidgetsContainer<ChestMiniRarityProbabilityWidget> chestDropProbabilitiesContainer;

    /**
     * Small squircle overlay in the top-left of content; only its colour changes between states.
     */
    private Image shine;
    /**
     * Badge over the chest's top-right corner, visible only in the claimable view.
     */
    private NotificationWidget claimableNotificationWidget;
    private Table middleSegment;

    static {
        // Registers a factory so Pooling.WIDGET_POOL can create rows of this class for obtain.
        Pooling.WIDGET_POOL.addPool(ASMStageMainChestRewardWidget::new, ASMStageMainChestRewardWidget.class);
    }

    @Override
    protected void initComponents() {
        // Drop tiles are spaced 15 apart.
        chestDropProbabilitiesContainer = new WidgetsContainer<>(5);
        chestDropProbabilitiesContainer.defaults().space(15f);


        // rewardIcon and rewardLabel are created before the base initialisation because
        // constructRewardSegment adds both to its tables and must not find them null.
        rewardIcon = new Image();
        rewardIcon.setScaling(Scaling.fit);
        rewardIcon.setAlign(Align.bottom);

        rewardLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.X_VALUE.getKey());

        super.initComponents();
        // The shine lives in its own fill-parent table added as a plain child of content, so it is
        // positioned against content's bounds and not against the content cells.
        shine = new Image(Resources.getDrawable(Squircle.SQUIRCLE_8.getRegionName()));
        Table container = new Table();
        container.setFillParent(true);

        container.add(shine).expand().left().top().padLeft(35f).padTop(25f).size(77f, 14f);
        content.addActor(container);

        // Built last because constructMiddleSegment places progressBar and
        // chestDropProbabilitiesContainer, which must already exist.
        middleSegment = constructMiddleSegment();
    }

    @Override
    protected void assembleContent() {
        // The reward segment is laid over content through a fill-parent table, pinned right at
        // 185x235; the negative bottom pad lets the chest hang 10 below the row.
        Table table = new Table();
        table.setFillParent(true);
        table.add(rewardSegment).expandX().right().padBottom(-10f).size(185, 235);
        content.addActor(table);

        // The negative left, top and bottom pads make the 146-square stage box overhang the row's
        // edges.
        content.add(stageTable).size(146).padLeft(-39f).padTop(-9f).padBottom(-9f);
        content.add(middleSegment).padTop(24f).padBottom(5f).spaceLeft(54f).expandX().left();
    }

    /**
     * Stacks the 380x60 progress bar above the drop tiles; the tiles are shifted 40 left so they
     * line up under the bar.
     */
    protected Table constructMiddleSegment() {
        Table table = new Table();
        table.defaults().expandX().left();
        table.add(progressBar).width(380).height(60);
        table.row();
        table.add(chestDropProbabilitiesContainer).padLeft(-40f).spaceTop(15f);
        return table;
    }

    @Override
    protected Table constructRewardSegment() {
        Table container = new Table();
        container.setFillParent(true);
        container.add(rewardLabel).expand().right().top().padBottom(10f).padRight(25f).padTop(-10f);

        // The badge starts hidden and untouchable; the state view methods turn it on only when the
        // reward can be claimed.
        claimableNotificationWidget = new NotificationWidget();
        claimableNotificationWidget.setTouchable(Touchable.disabled);
        claimableNotificationWidget.setVisible(false);

        Table containerBG = new Table();
        containerBG.setFillParent(true);
        containerBG.setTouchable(Touchable.disabled);
        containerBG.add(claimableNotificationWidget).expand()
                .top().right().padTop(3f).padRight(-8f)
                .size(58f, 66f);

        Table widget = new Table();
        widget
                .add(rewardIcon).padRight(-20f)
                .width(161).padTop(10).padBottom(10).expand().right();
        widget.addActor(containerBG);

        Table table = new Table();
        table
                .add(widget).expand().right();
        table.addActor(container);
        return table;
    }

    /**
     * Fills the row for a chest: icon, count text, then one drop tile per reward entry in the
     * chest definition looked up by reward.getName().
     */
    @Override
    public void setData(ChestPayload reward, int index) {
        super.setData(reward, index);

        rewardIcon.setDrawable(reward.getIcon());
        rewardLabel.format(reward.getCountText());

        // Rows are reused from the pool, so the tiles from the previous chest are removed first.
        chestDropProbabilitiesContainer.clearChildren();

        ChestData chestData = GameData.get().getChestMap().get(reward.getName());

        // Copied into a new Array before reverse() so the chest definition's own reward order is
        // left untouched; the tiles then show the last-listed reward first.
        Array<ARewardPayload> rewards = new Array<>(chestData.getRewards());
        rewards.reverse();

        for (ARewardPayload rewardPayload : rewards) {
            // Only undecided gear items and random blueprints produce a tile; any other payload
            // type in the chest is skipped.
            if (rewardPayload instanceof UndecidedItemPayload) {

                final UndecidedItemPayload undecided = (UndecidedItemPayload) rewardPayload;

                final PeacefulRarity peacefulRarity = undecided.getRarityFilter();

                ChestMiniRarityProbabilityWidget drop = Pools.obtain(ChestMiniRarityProbabilityWidget.class);
                // The drawable name is built from the rarity's enum name, lower-cased with
                // Locale.ENGLISH so the region name does not change with the device locale. Gear
                // uses its additional-items probability as stored.
                drop.setData(Resources.getDrawable("ui-shop-gear-item-card-" + peacefulRarity.name().toLowerCase(Locale.ENGLISH)), MissionsManager.formatPercent(undecided.getAdditionalItemsProbability()));
                chestDropProbabilitiesContainer.add(drop);
            } else if (rewardPayload instanceof RandomBlueprintPayload) {
                RandomBlueprintPayload blueprintPayload = (RandomBlueprintPayload) rewardPayload;

                final PeacefulRarity peacefulRarity = blueprintPayload.getRarityFilter();

                ChestMiniRarityProbabilityWidget drop = Pools.obtain(ChestMiniRarityProbabilityWidget.class);
                // Blueprint probability is divided by 100 before formatting, unlike the gear
                // branch: a stored 25 reaches formatPercent as 0.25.
                drop.setData(Resources.getDrawable("ui-shop-blueprint-icon-" + peacefulRarity.name().toLowerCase(Locale.ENGLISH)), MissionsManager.formatPercent(blueprintPayload.getProbability()/100f));
                chestDropProbabilitiesContainer.add(drop);
            }
        }
    }

    @Override
    protected void setClaimableView() {
        super.setClaimableView();

        setClaimableNotificationVisible(true);


        if (getWidth() > 0 && getHeight() > 0) {
            scheduleClaimableAnimation();
        }
    }

    @Override
    protected void setProgressView() {
        super.setProgressView();
        content.set(
                Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#eabf56")),
                Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#8a5929"))
        );
        setShineOnContent(Color.valueOf("#feef6e"));
        setClaimableNotificationVisible(false);
    }

    @Override
    protected void setClaimedView() {
        super.setClaimedView();
        setShineOnContent(Color.valueOf("#a7f4be"));
        setClaimableNotificationVisible(false);
    }

    private void setShineOnContent(Color color) {
        shine.setColor(color);
    }

    /**
     * Returns quietly when the badge has not yet been created by constructRewardSegment.
     */
    private void setClaimableNotificationVisible(boolean visible) {
        if (claimableNotificationWidget == null) {
            return;
        }
        claimableNotificationWidget.setVisible(visible);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (getCurrentState() == IClaimableContainer.State.CLAIMABLE) {
            scheduleClaimableAnimation();
        }
    }

    /**
     * The wiggle is posted to the next frame through Gdx.app.postRunnable, and the state is
     * checked again there, because the row may have left the claimable state in between.
     */
    private void scheduleClaimableAnimation() {
        Gdx.app.postRunnable(() -> {
            if (getCurrentState() != IClaimableContainer.State.CLAIMABLE) {
                return;
            }
            MiscUtils.wiggleRotateActor(rewardSegment, 4f, 0.25f, 0.7f, 3, Interpolation.sine);
        });
    }

    /**
     * Takes a pooled row and fills it; any exception from the pool or setData is rethrown as a
     * RuntimeException naming this class.
     */
    public static ASMStageMainChestRewardWidget obtain(ChestPayload reward, int index) {
        try {
            final ASMStageMainChestRewardWidget widget = Pooling.WIDGET_POOL.obtain(ASMStageMainChestRewardWidget.class);
            widget.setData(reward, index);
            return widget;
        } catch (Exception e) {
            throw new RuntimeException("Failed to create instance of " + ASMStageMainChestRewardWidget.class, e);
        }
    }

    /**
     * One drop tile: a 70-square rarity image filling its cell, with the chance text under it. It
     * is created through Pools.obtain, so it needs the public no-argument constructor.
     */
    public static class ChestMiniRarityProbabilityWidget extends Table {

        private final Image icon;
        private final ILabel probabilityLabel;

        public ChestMiniRarityProbabilityWidget() {
            this.icon = new Image();
            this.icon.setScaling(Scaling.fill);

            this.probabilityLabel =
                    Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());

            add(icon).size(70);
            row();
            add(this.probabilityLabel);
        }

        public void setData(Drawable drawable, CharSequence probabilityText) {
            this.icon.setDrawable(drawable);
            this.probabilityLabel.setText(String.valueOf(probabilityText));
        }
    }
}
