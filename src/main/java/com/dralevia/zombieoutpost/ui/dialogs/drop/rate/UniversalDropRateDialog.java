/*
 * Shows how likely each rarity is to drop at a browsed level, with arrows stepping from 0 to the
 * provider's max, and the player's real level progress in a bar below. setData pulls everything
 * from a DropRateInfoProvider and must run before show, since arrows, clamping and probability
 * rows all read it. showWithLevelChangeAnimation stores a from/to pair in pending fields, and the
 * show-complete hook then steps the displayed level up one at a time with delays. setData and hide
 * reset that pair, so an old pair does not play on a later show.
 */
package com.dralevia.zombieoutpost.ui.dialogs.drop.rate;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.RarityBadge;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class UniversalDropRateDialog extends AUniversalDialog {

    /**
     * Level being browsed with the arrows, which can differ from the real level shown by
     * actualLevelLabel.
     */
    private ILabel currentDisplayedLevelLabel;
    private ILabel actualLevelLabel;
    private ILabel descriptionLabel;
    private UniversalProgressBar progressbar;
    private IconButton leftArrowButton;
    private IconButton rightArrowButton;
    private WidgetsContainer<RarityProbabilityRowWidget> rarityInfoRowWidgetsContainer;


    private DropRateInfoProvider infoProvider;
    /**
     * Zero-based; labels are formatted with level + 1.
     */
    private int currentDisplayedLevel;
    /**
     * -1 means nothing pending. Only showWithLevelChangeAnimation sets a real pair, and the
     * show-complete hook uses it once.
     */
    private int pendingAnimatedFromLevel = -1;
    private int pendingAnimatedToLevel = -1;

    public UniversalDropRateDialog () {
        // Runs after each show. With no pending pair it just resets the fields and returns.
        addOnShowComplete(this::playPendingLevelChangeAnimation);
    }

    @Override
    protected void constructContent (Table content) {

        // top segment like [<-][Level X][->]
        Table topSegment = constructLevelChangeSegment();

        // middle probability label
        ILabel probabilityLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#514543"), I18NKeys.PROBABILITY_OF_OBTAINING.getKey());

        // rows widgets container
        rarityInfoRowWidgetsContainer = new WidgetsContainer<>(1);
        // These defaults apply to every row that updateProbabilities adds later.
        rarityInfoRowWidgetsContainer.defaults().growX().space(30).height(85f);

        // bottom segment with level progress and description
        Table bottomSegment = constructBottomSegment();

        content.add(topSegment).height(103f).minWidth(480f);
        content.row();
        content.add(probabilityLabel)
                .spaceTop(52);
        content.row();
        content.add(rarityInfoRowWidgetsContainer).width(1080)
                .padLeft(100f).padRight(100f)
                .spaceTop(13);
        content.row();
        content.add(bottomSegment)
                .growX()
                .minHeight(232f)
                .spaceTop(56);
    }

    private Table constructLevelChangeSegment() {
        currentDisplayedLevelLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#514543"), I18NKeys.LEVEL_N.getKey());

        leftArrowButton = new IconButton(Resources.getDrawable("ui-main-buttons-left-arrow"));
        leftArrowButton.setClickBoxPad(65);
        leftArrowButton.setOnClick(() -> {
            // Keeps the browsed level from going below 0 even if a click reaches the button.
            if (currentDisplayedLevel == 0) return;
            currentDisplayedLevel--;
            setCurrentDisplayedLevel(currentDisplayedLevel);
        });

        rightArrowButton = new IconButton(Resources.getDrawable("ui-main-buttons-right-arrow"));
        rightArrowButton.setClickBoxPad(65);
        rightArrowButton.setOnClick(() -> {
            // Reads infoProvider, so clicks before setData would fail; stops at the max level.
            if (currentDisplayedLevel == infoProvider.getMaxLevel()) return;
            currentDisplayedLevel++;
            setCurrentDisplayedLevel(currentDisplayedLevel);
        });

        Table topSegment = new Table();
        topSegment.setBackground(Squircle.SQUIRCLE_60_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
        topSegment.padLeft(45f).padRight(45f);
        topSegment.add(leftArrowButton);
        topSegment.add(currentDisplayedLevelLabel).padBottom(10).expandX();
        topSegment.add(rightArrowButton);
        return topSegment;
    }

    private Table constructBottomSegment() {
        actualLevelLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#514543"), I18NKeys.LEVEL_N.getKey());

        // updateLabelAutomatically is off because updateProgressbar writes the label itself,
        // either a count or the max-level text.
        progressbar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#59cf50"))
                .background(Squircle.SQUIRCLE_25.getRegionName(), ColorLibrary.WHITE.getColor())
                .border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor()))
                .labelAlignment(Align.center)
                .labelPad(-15, 0, 0, 0)
                .updateLabelAutomatically(false)
                .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000066"))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
                .fillPadding(5)
                .build();

        descriptionLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#514543"));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        Table bottomSegment = new Table();
        bottomSegment.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        bottomSegment.pad(34f, 107f, 44f, 107f);
        bottomSegment.add(actualLevelLabel);
        bottomSegment.row();
        bottomSegment.add(progressbar)
                .growX()
                .spaceTop(25f);
        bottomSegment.row();
        bottomSegment.add(descriptionLabel)
                .width(1050f)
                .spaceTop(18f);
        return bottomSegment;
    }

    public void setData(DropRateInfoProvider infoProvider) {
        clearPendingLevelChangeAnimation();
        // Must be assigned first: setCurrentDisplayedLevel and updateProgressbar both read the
        // provider.
        this.infoProvider = infoProvider;

        titleLabel.setText(infoProvider.getDialogTitle());
        descriptionLabel.setText(infoProvider.getIncreaseDescription());
        // Levels display one-based, so provider level 2 formats as 3.
        actualLevelLabel.format(infoProvider.getCurrentLevel() + 1);

        // Browsing resets to the real level, discarding any level picked with the arrows earlier.
        setCurrentDisplayedLevel(infoProvider.getCurrentLevel());

        updateProgressbar();

    }

    /**
     * Both ends are clamped to 0..max. If the clamped target is not above the start, e.g. from 4
     * to 2, the dialog just shows at the real level with no animation.
     */
    public void showWithLevelChangeAnimation(DropRateInfoProvider infoProvider, int fromLevel, int toLevel) {
        setData(infoProvider);

        int clampedFromLevel = clampLevel(fromLevel);
        int clampedToLevel = clampLevel(toLevel);
        if (clampedToLevel <= clampedFromLevel) {
            show();
            return;
        }

        pendingAnimatedFromLevel = clampedFromLevel;
        pendingAnimatedToLevel = clampedToLevel;
        // The display starts at the old level so the animation counts up from it.
        setCurrentDisplayedLevel(clampedFromLevel);
        show();
    }

    private void updateProgressbar() {
        // At max level the bar is drawn full using a 1/1 range, and the label shows max-level text
        // instead of a count.
        if (infoProvider.getCurrentLevel() == infoProvider.getMaxLevel()) {
            progressbar.setCurrentProgress(1, true);
            progressbar.setMaxProgress(1);
            progressbar.getLabel().setText(I18NKeys.MAX_LEVEL.getKey());
        } else {
            float currentLevelProgress = infoProvider.getCurrentLevelProgress();
            float currentLevelRequiredProgress = infoProvider.getCurrentLevelRequiredProgress();
            progressbar.setCurrentProgress(currentLevelProgress, true);
            progressbar.setMaxProgress(currentLevelRequiredProgress);
            // The int casts truncate, so progress 12.7 of 40 shows as 12/40.
            progressbar.getLabel().setText(MiscUtils.append((int) currentLevelProgress, "/", ((int) currentLevelRequiredProgress)));
        }
    }

    /**
     * This is the one place that moves the browsed level, keeping label, arrows and rows in step.
     * It does not clamp, so callers keep level within 0..max.
     */
    private void setCurrentDisplayedLevel(int level) {
        // change to selected level
        // update probabilities for this level
        currentDisplayedLevel = level;
        currentDisplayedLevelLabel.format(level + 1);
        updateArrowButtonsVisibility(level);
        updateProbabilities(infoProvider.getRarityProbabilitiesMatrix(), currentDisplayedLevel, infoProvider.getRarityStyles());
    }

    /**
     * Rebuilds one row per rarity style from a matrix indexed [rarity][level]. A row shows the
     * lock icon when its rarity has no matrix row, the level has no entry, or the chance is zero.
     * Example: with 4 styles and a 3-row matrix, the fourth rarity is locked at every level.
     */
    private void updateProbabilities(float[][] probabilities, int level, Array<RarityStyle> rarityStyles) {

        // need to free and re-draw probabilities for this level
        rarityInfoRowWidgetsContainer.freeChildren();

        for (int i = 0; i < rarityStyles.size; i++) {
            RarityStyle currentRarity = rarityStyles.get(i);
            RarityProbabilityRowWidget labelWidget = Pooling.WIDGET_POOL.obtain(RarityProbabilityRowWidget.class);
            rarityInfoRowWidgetsContainer.add(labelWidget);

            // Pooled rows may carry an earlier probability or lock. Every path below sets the
            // layer again, so nothing stale shows.
            labelWidget.setRarityStyle(currentRarity);

            if (probabilities.length <= i) { // IF THERE IS LESS PROBABILITY INTERVALS THAN RARITIES
                labelWidget.setLocked();
                continue;
            }
            float[] probabilitiesForThisRarity = probabilities[i];

            if (probabilitiesForThisRarity.length <= level) { // IF THERE IS LESS LEVELS THAN IN MATRIX SHOULD BE
                labelWidget.setLocked();
                continue;
            }

            float probabilityForThisLevel = probabilitiesForThisRarity[level];

            // Exact comparison: only a true zero locks the row, and tiny nonzero chances still
            // show as a percentage.
            if (probabilityForThisLevel == 0f) { // THE CHANCE OF OBTAINING THIS IS ZERO
                labelWidget.setLocked();
                continue;
            }

            labelWidget.setProbability(probabilityForThisLevel);
        }
    }

    private void updateArrowButtonsVisibility(int level) {
        leftArrowButton.setVisible(level != 0);
        // Reads infoProvider, so it needs setData to have run.
        rightArrowButton.setVisible(level != infoProvider.getMaxLevel());
    }

    private int clampLevel(int level) {
        // Without a provider no max is known, so every level collapses to 0.
        if (infoProvider == null) return 0;
        // With max 5, -2 becomes 0 and 9 becomes 5.
        return Math.max(0, Math.min(level, infoProvider.getMaxLevel()));
    }

    private void playPendingLevelChangeAnimation() {
        // A plain show leaves both fields at -1, which fails this check and returns.
        if (pendingAnimatedToLevel <= pendingAnimatedFromLevel || infoProvider == null) {
            clearPendingLevelChangeAnimation();
            return;
        }

        int level = pendingAnimatedFromLevel;
        int toLevel = pendingAnimatedToLevel;
        // Cleared before the actions are built, so a later show without new data does not replay
        // the animation.
        clearPendingLevelChangeAnimation();

        SequenceAction levelChangeAction = Actions.sequence();
        // Each step is a 0.3 s delay followed by a level change. Going from 2 to 5 steps to 3, 4
        // and 5 over about 0.9 s.
        for (int targetLevel = level + 1; targetLevel <= toLevel; targetLevel++) {
            levelChangeAction.addAction(Actions.delay(0.3f));
            // A per-iteration copy is needed because the lambda cannot capture the changing loop
            // variable.
            int finalTargetLevel = targetLevel;
            levelChangeAction.addAction(Actions.run(() -> {
                setCurrentDisplayedLevel(finalTargetLevel);
                MiscUtils.boinkActor(currentDisplayedLevelLabel, 0.2f, 0f, false);
                MiscUtils.boinkActor(rarityInfoRowWidgetsContainer, 0.08f, 0f, false);
            }));
        }
        addAction(levelChangeAction);
    }

    private void clearPendingLevelChangeAnimation() {
        pendingAnimatedFromLevel = -1;
        pendingAnimatedToLevel = -1;
    }

    @Override
    public void hide() {
        // The pending pair is dropped so it cannot play on a later show.
        clearPendingLevelChangeAnimation();
        super.hide();
    }

    /**
     * Pooled row with a rarity badge on the left and a right container holding either the
     * percentage layer or the lock layer. Both layers are built once and swapped with setActor, so
     * reuse needs no rebuilding.
     */
    public static class RarityProbabilityRowWidget extends Table {

        private final RarityBadge rarityBadge;
        private final ILabel probabilityLabel;
        private final Table probabilityLayer;
        private final Table lockedLayer;
        private final Container<Table> probabilityInfoContainer; // Either probability layer or locked layer

        static {
            // Registers a factory with the shared widget pool when this class is initialized.
            Pooling.WIDGET_POOL.addPool(RarityProbabilityRowWidget::new, RarityProbabilityRowWidget.class);
        }

        public RarityProbabilityRowWidget() {

            rarityBadge = new RarityBadge();
            probabilityLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
            probabilityLayer = new Table();
            probabilityLayer.add(probabilityLabel).pad(10f);

            Image lockedIcon = new Image(Resources.getDrawable("ui-gear-locked-icon"), Scaling.fit);
            lockedLayer = new Table();
            lockedLayer.add(lockedIcon)
                    .padTop(4f).padBottom(6f);

            probabilityInfoContainer = new Container<>();
            probabilityInfoContainer.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
            probabilityInfoContainer.fill();

            Table mainWidget = new Table();
            mainWidget.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));
            mainWidget.add(rarityBadge)
                    .width(252)
                    .growY()
                    .expandX()
                    .left()
                    .padLeft(-50f);

            mainWidget.add(probabilityInfoContainer)
                    .width(272)
                    .growY()
                    .expandX()
                    .right();

            add(mainWidget).padLeft(50f).grow();
        }

        public void setRarityStyle(RarityStyle rarityStyle) {
            rarityBadge.setRarityStyle(rarityStyle);
        }

        public void setProbability(float probability) {
            probabilityLabel.setText(MiscUtils.formatPercent(probability, true, false, 4));
            // Showing a probability also swaps out the lock layer, so a reused locked row shows
            // its number again.
            probabilityInfoContainer.setActor(probabilityLayer);
        }

        public void setLocked() {
            probabilityInfoContainer.setActor(lockedLayer);
        }
    }
}
