/*
 * Shows one specialization as a Spine envelope card that opens to reveal its stat biases and
 * bonuses and closes to show only its title. The constructor builds every layer up front and fills
 * the stats panel once, from the specialization with the same id in the game data. Open or closed
 * state is not stored in a flag but read from which of two overlay tables is attached to the
 * envelope's press wrapper. The info button starts the Spine "open" or "close" animation, and that
 * animation's completion callback swaps the overlays. The nested StatsInfoContainer fills three
 * grids with pooled row widgets: fixed-order main stats, then bonuses split by whether each is an
 * anti-stat.
 */
package com.dralevia.zombieoutpost.specialization.ui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.specialization.data.SpecializationData;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;
import com.dralevia.zombieoutpost.specialization.ui.dialogs.ChooseSpecializationDialog;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

/**
 * The constructor attaches neither overlay, so isOpened and isClosed both start false and
 * clickInfoTable does nothing until setClosed (or an "open" completion) attaches one.
 */
public class PlayerSpecializationWidget extends Table {

    private final String id;
    private final SpecializationData specializationData;

    private final ILabel titleCloseLabel;
    private final ILabel titleOpenedLabel;
    private final Table closedLayer;
    private final Table openedLayer;
    private final LayerWidget selectedBackgroundLayer;

    private SpineActor envelopeSpine;
    private PressableTable envelopeSpinePressableWrapper;

    private PressableTable infoPressableTable;

    private Table checkMarkWrapper;

    private Image infoArrowIcon;

    public PlayerSpecializationWidget(String id) {
        this.id = id;

        // Config data drives what the card looks like (title, Spine skin, type colours and sound),
        // while updateData reads the stat numbers from GameData's copy of the spec with the same
        // id.
        specializationData = SpecializationManager.getConfig().getSpec(id);

        String title = specializationData.getTitle();
        // Two labels hold the same text because one lives in closedLayer and one in openedLayer,
        // and a scene2d actor can have only one parent.
        titleCloseLabel = Labels.make(GameFont.STROKED_28, MiscUtils.keyToUpperCase(title));
        titleCloseLabel.setEllipsis(true);
        titleOpenedLabel = Labels.make(GameFont.STROKED_28, MiscUtils.keyToUpperCase(title));
        titleOpenedLabel.setEllipsis(true);

        closedLayer = constructClosedLayer();
        // This call also assigns statsInfoContainer, so it must run before updateData below and
        // before any open or close animation callback touches that field.
        openedLayer = constructOpenedLayer();
        selectedBackgroundLayer = new LayerWidget(Resources.getDrawable("ui-skinset-selected", Color.valueOf("#8ef12a")), 20);
        Table checkmarkLayer = constructCheckmarkLayer();
        Table contentLayer = constructContent();

        // Children draw in insertion order, so the selection background sits beneath the envelope
        // content and the checkmark layer is drawn over both.
        addActor(selectedBackgroundLayer);
        add(contentLayer).grow();
        addActor(checkmarkLayer);

        updateData();
    }

    private Table constructContent() {
        envelopeSpine = new SpineActor();
        envelopeSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        envelopeSpine.setFromAssetRepository("player-specialization");
        envelopeSpine.playAnimation("remove-animation");
        envelopeSpine.getSkeleton().setSkin(specializationData.getSpineSkinName());
        envelopeSpine.setSpineScale(1f, 500f, 0f);

        // setOpened runs right after animateLabelsAppear and clears actions on both labels;
        // animateLabelsAppear posts its boink to the next frame, so it starts after that clear.
        envelopeSpine.setOnAnimationComplete("open", () -> {
            animateLabelsAppear();
            setOpened();
        });
        // The "close" completion goes straight to setClosed, which makes the closed title visible
        // again after animateOpeningTitle hid it.
        envelopeSpine.setOnAnimationComplete("close", this::setClosed);

        ILabel label = Labels.make(GameFont.STROKED_22, I18NKeys.INFO.getKey());

        infoArrowIcon = new Image(Resources.getDrawable("ui-ps-info-arrow-down"));
        infoArrowIcon.setScaling(Scaling.fit);

        infoPressableTable = new PressableTable();
        infoPressableTable.setBackground(Resources.getDrawable("ui-ps-info-arrow-down-bg", Color.valueOf(specializationData.getType().getInfoBackgroundColor())));
        infoPressableTable.pad(-2 ,5, -2, 5);
        infoPressableTable.addListener(UIUtils.getTouchdownConsumeListener());
        infoPressableTable.setOnClick(this::clickInfoTable);
        infoPressableTable.setClickBoxPad(50, 40);
        infoPressableTable.add(infoArrowIcon).size(45);
        infoPressableTable.add(label).padBottom(7).padLeft(4);

        // pack gives the button its preferred size before it is attached to the "info" bone, so it
        // follows that bone as the envelope animates.
        infoPressableTable.pack();
        envelopeSpine.attachActorToBone("info", infoPressableTable);

        envelopeSpinePressableWrapper = new PressableTable();

        envelopeSpinePressableWrapper.add(envelopeSpine).grow();

        Table envelopeContainer = new Table();
        envelopeContainer.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#e7d6cc")));
        // The envelope area has a fixed 1012 by 512 size inside the rounded background, whatever
        // space the parent offers.
        envelopeContainer.add(envelopeSpinePressableWrapper).size(1012, 512).padTop(-35);

        return envelopeContainer;
    }

    private Table constructClosedLayer() {
        Table table = new Table();
        table.setFillParent(true);
        // expand plus bottom pins the closed title 53 pixels above the bottom edge of the
        // envelope.
        table.add(titleCloseLabel).expand().bottom().padBottom(53);
        return table;
    }

    private Table constructOpenedLayer() {
        statsInfoContainer = new StatsInfoContainer();
        statsInfoContainer.pad(5, 120, 0, 120);

        Table openedContainer = new Table();
        openedContainer.setFillParent(true);
        openedContainer.pad(75, 0, 65, 0);
        // The stats container below grows into all remaining height between the title and the 65
        // pixel bottom pad.
        openedContainer.add(titleOpenedLabel).spaceTop(10);
        openedContainer.row();
        openedContainer.add(statsInfoContainer).grow();
        return openedContainer;
    }

    private Table constructCheckmarkLayer() {
        Image image = new Image(Resources.getDrawable("ui-check-icon"));
        image.setScaling(Scaling.fit);
        checkMarkWrapper = new Table();
        checkMarkWrapper.add(image);

        Table container = new Table();
        container.setFillParent(true);
        // Negative pads push the checkmark past the bottom-right corner so it overlaps the card
        // edge.
        container.add(checkMarkWrapper).size(189, 149).expand().bottom().right().padRight(-33).padBottom(-20);
        return container;
    }

    private void animateLabelsAppear() {
        // Both actors are hidden at once so they do not show in their final state for a frame
        // before the deferred pop runs.
        titleOpenedLabel.setVisible(false);
        statsInfoContainer.setVisible(false);

        Gdx.app.postRunnable(() -> { // deferred to the next frame
            MiscUtils.boinkActor(titleOpenedLabel, 0.2f, 0, true);
            MiscUtils.boinkActor(statsInfoContainer, 0.2f, 0, true);
        });
    }

    private void animateLabelsDisappear() {
        titleOpenedLabel.clearActions();
        // Alpha is forced to 1 first, so the fade always starts fully opaque even if an earlier
        // fade was cut off part way.
        titleOpenedLabel.getColor().a = 1f;
        titleOpenedLabel.addAction(Actions.sequence(
                CustomActions.fadeOut(0.12f),
                Actions.run(() -> {
                    titleOpenedLabel.setVisible(false);
                    // Alpha is restored after hiding so the label is opaque the next time it is
                    // made visible.
                    titleOpenedLabel.getColor().a = 1f;
                })
        ));

        statsInfoContainer.clearActions();
        statsInfoContainer.getColor().a = 1f;
        statsInfoContainer.addAction(Actions.sequence(
                CustomActions.fadeOut(0.12f),
                Actions.run(() -> {
                    statsInfoContainer.setVisible(false);
                    statsInfoContainer.getColor().a = 1f;
                })
        ));
    }

    /**
     * Same fade-then-hide pattern as the opened labels but over 0.2 seconds; setClosed makes the
     * label visible again.
     */
    private void animateOpeningTitle() {
        titleCloseLabel.clearActions();
        titleCloseLabel.getColor().a = 1f;
        titleCloseLabel.addAction(Actions.sequence(
                CustomActions.fadeOut(0.2f),
                Actions.run(() -> {
                    titleCloseLabel.setVisible(false);
                    titleCloseLabel.getColor().a = 1f;
                })
        ));
    }

    /**
     * The checkmark pops only when the dialog has no selected id or has this widget's id; for
     * selected "a" and this id "b" nothing changes and the checkmark keeps its current visibility.
     */
    private void animateCheckmark() {
        String selectedSpecializationId = DialogManager.get(ChooseSpecializationDialog.class).getSelectedSpecializationId();
        if (selectedSpecializationId == null || selectedSpecializationId.equals(id)) {
            // Hidden first so the boink starts from an invisible checkmark and plays its appear
            // effect.
            checkMarkWrapper.setVisible(false);
            MiscUtils.boinkActor(checkMarkWrapper, 0.5f, 0.1f, true);
        }
    }

    /**
     * Only scene2d actions are cleared here; the Spine animation track is changed separately
     * through playAnimation.
     */
    private void clearAnimations() {
        envelopeSpine.clearActions();
        titleCloseLabel.clearActions();
        titleOpenedLabel.clearActions();
        checkMarkWrapper.clearActions();
        statsInfoContainer.clearActions();
    }

    /**
     * State comes from layer parentage, which changes only when an open or close animation
     * completes, so during an opening animation the widget still counts as closed.
     */
    public void clickInfoTable() {
        if (isOpened()) {
            close();
        } else if (isClosed()) {
            open();
        }
    }

    public void open() {
        if (isOpened()) return;

        // The arrow and its background flip to the up variant while opened and back to down in
        // close.
        infoArrowIcon.setDrawable(Resources.getDrawable("ui-ps-info-arrow-up"));
        infoPressableTable.setBackground(Resources.getDrawable("ui-ps-info-arrow-up-bg", Color.valueOf(specializationData.getType().getInfoBackgroundColor())));

        animateOpeningTitle();
        envelopeSpine.playAnimation("open", false);

        // The sound event id comes from the specialization type and is unboxed to a long for the
        // audio controller.
        AudioManager.controller().postGlobalEvent(specializationData.getType().getOpenAnimSfx().longValue());
    }

    public void close() {
        if (isClosed()) return;

        infoArrowIcon.setDrawable(Resources.getDrawable("ui-ps-info-arrow-down"));
        infoPressableTable.setBackground(Resources.getDrawable("ui-ps-info-arrow-down-bg", Color.valueOf(specializationData.getType().getInfoBackgroundColor())));

        animateLabelsDisappear();
        envelopeSpine.playAnimation("close", false);
    }

    /**
     * Plays the open idle pose even when already opened; when neither layer is attached it just
     * adds openedLayer.
     */
    private void setOpened() {
        clearAnimations();
        envelopeSpine.playAnimation("idle-open", false);

        if (isOpened()) return;
        if (isClosed()) {
            closedLayer.remove();
        }

        envelopeSpinePressableWrapper.addActor(openedLayer);
    }

    /**
     * Public so a caller can put a new widget into its first closed state, since the constructor
     * leaves both overlays detached.
     */
    public void setClosed() {
        clearAnimations();
        envelopeSpine.playAnimation("idle-closed", false);
        titleCloseLabel.setVisible(true);

        // The idle pose and title visibility above are reapplied even when already closed; only
        // the layer swap is skipped.
        if (isClosed()) return;
        if (isOpened()) {
            openedLayer.remove();
        }

        envelopeSpinePressableWrapper.addActor(closedLayer);
    }

    public void select() {
        selectedBackgroundLayer.setVisible(true);
        animateCheckmark();
    }

    public void deselect() {
        selectedBackgroundLayer.setVisible(false);
        checkMarkWrapper.setVisible(false);
    }

    public boolean isOpened() {
        return openedLayer.hasParent();
    }

    public boolean isClosed() {
        return closedLayer.hasParent();
    }

    /**
     * Selection is read back from the background layer's visibility, so select and deselect are
     * its only writers here.
     */
    public boolean isSelected() {
        return selectedBackgroundLayer.isVisible();
    }

    /**
     * The runnable fires on presses over the envelope wrapper, which holds the Spine actor and
     * whichever overlay is attached.
     */
    public void setOnWidgetClick(Runnable runnable) {
        envelopeSpinePressableWrapper.setOnClick(runnable);
    }

    private StatsInfoContainer statsInfoContainer;

    private void updateData() {
        // Stat values come from GameData rather than the config spec used in the constructor; an
        // id missing there would make setData receive null.
        SpecializationData spec = GameData.get().getSpecsGameData().getSpec(id);
        statsInfoContainer.setData(spec);
    }

    /**
     * A larger-font stat row with the stat's icon on its left, used for the three main bias stats.
     */
    public static class MainStatRowWidget extends StatRowWidget {

        static {
            // Registers a factory so Pooling.WIDGET_POOL.obtain with this class can build
            // instances when the pool is empty.
            Pooling.WIDGET_POOL.addPool(MainStatRowWidget::new, MainStatRowWidget.class);
        }

        /**
         * Assigned inside constructContent, which runs from the superclass constructor; giving
         * this field an initializer would overwrite that assignment afterward.
         */
        private Image statIcon;

        /**
         * Called from the superclass field initializer before this class's fields exist, so it
         * must return a constant and read no instance state.
         */
        @Override
        protected GameFont getStatGameFont() {
            return GameFont.STROKED_24;
        }

        @Override
        protected Table constructContent() {
            statIcon = new Image();
            statIcon.setScaling(Scaling.fit);

            Table table = new Table();
            table.defaults().space(5);
            table.add(statIcon).size(50);
            table.add(statWidget);
            return table;
        }

        @Override
        public void setStat(MStat stat, float value, boolean animate, boolean highlight) {
            super.setStat(stat, value, animate, highlight);

            // The icon is set after the superclass call, and each setStat replaces it, so a reused
            // pooled row never keeps an old icon.
            statIcon.setDrawable(stat.getDrawable());
        }

    }

    public static class StatRowWidget extends Table {

        static {
            Pooling.WIDGET_POOL.addPool(StatRowWidget::new, StatRowWidget.class);
        }

        /**
         * Field initializers run before the constructor body, so statWidget already exists when
         * constructContent adds it to the row.
         */
        protected final StatWidget statWidget = StatWidget.MAKE(getStatGameFont(), GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());

        public StatWidget getStatWidget() {
            return statWidget;
        }

        public StatRowWidget() {
            add(constructContent()).grow();
        }

        protected GameFont getStatGameFont() {
            return GameFont.STROKED_20;
        }

        protected Table constructContent() {
            Table table = new Table();
            table.add(statWidget).growX();
            return table;
        }

        /**
         * Both the text cell and the value cell get the same alignment so label and number line up
         * on one side.
         */
        public void alignLeft() {
            statWidget.getTextLabelCell().expandX().left();
            statWidget.getValueLabelCell().expandX().left();
        }

        public void alignRight() {
            statWidget.getTextLabelCell().expandX().right();
            statWidget.getValueLabelCell().expandX().right();
        }

        /**
         * Both labels turn green to mark the stat with the largest roll bias.
         */
        public void setBiggestStatColor() {
            statWidget.getValueLabel().setColor(Color.valueOf("#83d82c"));
            statWidget.getTextLabel().setColor(Color.valueOf("#83d82c"));
        }

        public void setStat(MStat stat, float value, boolean animate, boolean highlight) {
            statWidget.setStat(stat, value, animate, highlight);
        }
    }

    public static class StatsInfoContainer extends Table {

        /**
         * Fixed display order for the main stats, shown in the three-wide main grid in this
         * sequence.
         */
        private static final Array<MStat> orderedMainStats = new Array<>();

        static {
            orderedMainStats.add(MStat.ATK_MUL);
            orderedMainStats.add(MStat.HP_MUL);
            orderedMainStats.add(MStat.DEF_MUL);
        }

        private WidgetsContainer<MainStatRowWidget> mainStatsContainer;
        private WidgetsContainer<StatRowWidget> secondaryStatsContainer;
        private WidgetsContainer<StatRowWidget> antiSecondaryStatsContainer;

        public StatsInfoContainer() {
            // growX with top keeps the stat grids at the top of the opened envelope at full width
            // instead of centred vertically.
            add(constructContent()).growX().expandY().top();
        }

        private Table constructContent() {
            mainStatsContainer = new WidgetsContainer<>(3);
            mainStatsContainer.defaults().spaceLeft(25).growX();

            secondaryStatsContainer = new WidgetsContainer<>(2);
            secondaryStatsContainer.defaults().spaceLeft(25).growX();

            antiSecondaryStatsContainer = new WidgetsContainer<>(2);
            antiSecondaryStatsContainer.defaults().spaceLeft(25).growX();

            ILabel biasLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#514543"), I18NKeys.ROLL_BIAS.getKey());
            biasLabel.setAlignment(Align.center);

            ILabel statsLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#514543"), I18NKeys.STATS.getKey());
            statsLabel.setAlignment(Align.center);

            Table mainInnerTable = new Table();
            mainInnerTable.defaults().growX();
            mainInnerTable.add(biasLabel);
            mainInnerTable.row();
            mainInnerTable.add(mainStatsContainer).spaceTop(5);
            mainInnerTable.row();
            mainInnerTable.add(statsLabel).spaceTop(5);
            mainInnerTable.row();
            // Secondary and anti-secondary grids are inset 25 pixels each side more than the main
            // grid, and the anti grid has no top space, so both read as one block under the stats
            // label.
            mainInnerTable.add(secondaryStatsContainer).spaceTop(5).padLeft(25).padRight(25);
            mainInnerTable.row();
            mainInnerTable.add(antiSecondaryStatsContainer).padLeft(25).padRight(25);

            return mainInnerTable;
        }

        private void setMainStatData(SpecializationData data) {
            mainStatsContainer.freeChildren();

            // The main stats are enum constants, so identity comparison below finds the row to
            // colour; if no match is returned, no row is highlighted.
            MStat biggestBiasStat = SpecializationManager.getBiggestBiasStat(data.getId());
            ObjectFloatMap<MStat> rollBias = data.getRollBias();
            int i = 0;
            for (MStat stat : orderedMainStats) {
                MainStatRowWidget widget = Pooling.WIDGET_POOL.obtain(MainStatRowWidget.class);

                // A stat missing from the roll bias map shows as 0 rather than being skipped.
                widget.setStat(stat, rollBias.get(stat, 0.0f), false, true);

                if (biggestBiasStat == stat) {
                    widget.setBiggestStatColor();
                }

                // With three stats, ATK lands in column 0 and aligns left, HP in column 1 keeps
                // the default centre, and DEF in column 2 aligns right.
                int column = i % 3;
                if (column == 0) {
                    widget.alignLeft();
                } else if (column == 2) {
                    widget.alignRight();
                }

                mainStatsContainer.add(widget);

                i++;
            }
        }

        private void setSecondaryStatData(SpecializationData data) {
            secondaryStatsContainer.freeChildren();

            int i = 0;
            // Row order follows ObjectFloatMap iteration, which is hash order rather than
            // insertion order, so it is not a fixed list.
            for (ObjectFloatMap.Entry<MStat> entry : data.getStatBonuses()) {
                // Anti-stats are skipped here and shown by setAntiSecondaryStatData instead, so
                // every bonus appears in exactly one grid.
                if (entry.key.isAntiStat()) continue;

                StatRowWidget widget = Pooling.WIDGET_POOL.obtain(StatRowWidget.class);
                widget.setStat(entry.key, entry.value, false, true);

                // i counts only rows actually added, so for bonuses A, anti-stat B, C the rows are
                // A left and C right.
                if (i % 2 == 0) {
                    widget.alignLeft();
                } else {
                    widget.alignRight();
                }

                secondaryStatsContainer.add(widget);

                i++;
            }
        }

        private void setAntiSecondaryStatData(SpecializationData data) {
            antiSecondaryStatsContainer.freeChildren();

            int i = 0;
            for (ObjectFloatMap.Entry<MStat> entry : data.getStatBonuses()) {
                // Mirror of the secondary loop with the filter inverted, so only anti-stats reach
                // this grid.
                if (!entry.key.isAntiStat()) continue;

                StatRowWidget widget = Pooling.WIDGET_POOL.obtain(StatRowWidget.class);
                widget.setStat(entry.key, entry.value, false, true);

                if (i % 2 == 0) {
                    widget.alignLeft();
                } else {
                    widget.alignRight();
                }

                antiSecondaryStatsContainer.add(widget);

                i++;
            }
        }

        /**
         * Each call rebuilds all three grids from the given spec.
         */
        public void setData(SpecializationData data) {
            setMainStatData(data);
            setSecondaryStatData(data);
            setAntiSecondaryStatData(data);
        }

    }

}
