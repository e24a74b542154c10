/*
 * Renders one stage row of a rush reward roadmap. The row is a status icon, then a bordered panel
 * holding the stage number, a progress bar and a reward segment that subclasses build. The
 * constructor builds the parts, lays them out and starts in the progress look. setData then fills
 * the row for a stage index from ASMRushController, and setCurrentState swaps the colours and
 * icons for the claimed, claimable, locked or progress look; neither method calls the other.
 * Pooled BigNumbers are borrowed and freed within setData, and the shared MiscUtils builder is
 * reused for each label text.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward.asm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.reward.IClaimableContainer;

public abstract class AASMStageRewardWidget<T extends ARewardPayload> extends PressableTable {
    protected Image lteIcon;
    protected Table stageTable;
    private IClaimableContainer.State currentState;

    protected Image statusIcon;
    protected Cell<BorderedTable> contentCell;
    protected BorderedTable content;
    protected BorderedLabeledProgressBar progressBar;
    protected Table rewardSegment;

    protected ILabel stageLabel;

    public IClaimableContainer.State getCurrentState() {
        return currentState;
    }

    /**
     * Order matters: the parts must exist before assemble places them, and setCurrentState needs
     * content, statusIcon, stageTable and progressBar already set. These overridable methods run
     * inside this constructor, so a subclass's constructRewardSegment runs before that subclass's
     * own field initializers.
     */
    protected AASMStageRewardWidget(){
        setPressedScale(0.98f);
        initComponents();
        assemble();
        setCurrentState(IClaimableContainer.State.PROGRESS);
    }

    protected void initComponents(){
        rewardSegment = constructRewardSegment();

        lteIcon = new Image();
        lteIcon.setScaling(Scaling.fit);

        statusIcon = new Image();
        statusIcon.setScaling(Scaling.fit);

        stageLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

        content = new BorderedTable();
        content.setPressedScale(1);

        stageTable = new Table();
        stageTable.add(stageLabel).padBottom(10);

        progressBar = constructProgressBar();
    }

    /**
     * The lteIcon sits on an overlay table that fills the bar, pinned left with a -45 pad so it
     * hangs past the bar's left edge. It must already exist, which holds because initComponents
     * creates it before calling here.
     */
    protected BorderedLabeledProgressBar constructProgressBar() {
        var constructedBar = new Table();
        constructedBar.setFillParent(true);
        constructedBar.add(lteIcon).size(80).left().expand().padLeft(-45);
        var bar = new BorderedLabeledProgressBar("ui-white-squircle-25", "ui-white-squircle-25", "ui-white-squircle-border-25",
                Color.valueOf("#f4e6de"), Color.valueOf("#82de7f"), Color.valueOf("#545353"), GameFont.STROKED_20);
        bar.setFillPadding(4);
        bar.addActor(constructedBar);
        return bar;
    }

    protected void assemble(){
        assembleContent();

        add(statusIcon).size(83, 93);
        contentCell = add(content).width(756).spaceLeft(55);
    }

    protected void assembleContent() {
        // Negative pads let the 146-unit stage badge spill past the panel's left, top and bottom
        // edges.
        content.add(stageTable).size(146).padLeft(-39).padTop(-9).padBottom(-9);
        content.add(progressBar).width(381).height(61).spaceLeft(54);
        content.add(rewardSegment).pad(15,0,15,30).expand().right().size(115);
    }

    /**
     * stageNumber is zero-based. The bar's fraction is measured within the band between the
     * previous rewarded stage's goal and this stage's goal. The remote-config flag picks global
     * goals and total SC over per-stage ones.
     */
    public void setData(T payload, int stageNumber){
        final int tier = ASMRushController.get().getTier(stageNumber);

        lteIcon.setDrawable(Resources.getDrawable("asm/ui-asm-points-mini-icon"));
        setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));

        // Shown one-based, so index 0 reads 1.
        stageLabel.setText(stageNumber + 1);

        int currentStage = ASMRushController.get().getCurrentStage();
        int currentTier = ASMRushController.get().getCurrentTier();
        boolean globalProgress = API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_asm_show_global_progress");
        BigNumber previousSCGoal = BigNumber.pool();
        final int prevRewardedStage = ASMRushController.get().getPreviousRewardedStage(stageNumber);
        // Stage 0 has no earlier goal, so previousSCGoal keeps whatever value it had when taken
        // from the pool.
        if (stageNumber != 0)
            previousSCGoal.set(globalProgress ? ASMRushController.get().getMaxGlobalProgress(prevRewardedStage) : ASMRushController.get().getMaxProgress(prevRewardedStage));
        BigNumber scGoalBN = BigNumber.pool();
        scGoalBN.set(globalProgress ? ASMRushController.get().getMaxGlobalProgress(stageNumber) : ASMRushController.get().getMaxProgress(stageNumber));
        BigNumber stageScBN = BigNumber.pool();
        // Stages before the current one show a full bar labelled goal/goal.
        if (stageNumber < currentStage) {
            stageScBN.set(scGoalBN);
            progressBar.setProgress(1, 1);
            CharSequence scString = scGoalBN.getFriendlyString();
            CharArray builder = MiscUtils.builder;
            // The builder is shared, so it is cleared before each use.
            builder.setLength(0);
            builder.append(scString).append("/").append(scString);
            progressBar.getProgressBarLabel().setText(builder);

        } else {
            if (globalProgress) {
                stageScBN.set(ASMRushController.get().getSaveState().getState().getTotalSC());
            } else {
                stageScBN.set(ASMRushController.get().getCurrentProgress());
            }
            // Example: previous goal 100, stage goal 300 and progress 200 give (200-100)/(300-100)
            // = 0.5.
            final BigNumber tierMaxVal = BigNumber.pool().set(scGoalBN).sub(previousSCGoal);
            final BigNumber testVal = BigNumber.pool().set(stageScBN).sub(previousSCGoal);
            float actual = testVal.divide(tierMaxVal).toNativeFloat();
            progressBar.setProgress(actual, 1);

            // Only a stage in the current tier whose previous rewarded stage is already passed
            // shows progress/goal; other upcoming stages show the goal alone.
            if (tier == currentTier && prevRewardedStage < currentStage) {
                CharArray builder = MiscUtils.builder;
                builder.setLength(0);
                builder.append(stageScBN.getFriendlyString()).append("/").append(scGoalBN.getFriendlyString());
                progressBar.getProgressBarLabel().setText(builder);
            } else {
                progressBar.getProgressBarLabel().setText(scGoalBN.getFriendlyString());
            }
            // Every pooled BigNumber taken in this method is returned, so a new one added here
            // needs a matching free.
            tierMaxVal.free();
            testVal.free();
        }
        previousSCGoal.free();
        scGoalBN.free();
        stageScBN.free();
    }

    public void setCurrentState(IClaimableContainer.State state) {
        this.currentState = state;

        // Actions are cleared and rotation reset so that motion left by an earlier state does not
        // carry into the new look.
        rewardSegment.clearActions();
        rewardSegment.setRotation(0);

        switch (state) {
            case CLAIMED -> setClaimedView();
            case CLAIMABLE -> setClaimableView();
            case LOCKED -> setLockedView();
            // PROGRESS and any state not listed get the progress look.
            default -> setProgressView();
        }
    }

    protected void setClaimedView() {
        content.set(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#86d87d")),
                Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d7a3e")));
        statusIcon.setDrawable(Resources.getDrawable("ui-roadmap-icon-claimed"));
        stageTable.setBackground(Resources.getDrawable("ui-tier-icon-green"));
        progressBar.setBorderColor(Color.valueOf("#2d7a3e"));
    }

    /**
     * Claimable and locked reuse the progress look here, and subclasses can override them.
     */
    protected void setClaimableView() {
        setProgressView();
    }

    protected void setProgressView() {
        content.set(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#74787b")),
                Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#545353")));
        statusIcon.setDrawable(Resources.getDrawable("ui-roadmap-icon-not-claimed"));
        stageTable.setBackground(Resources.getDrawable("ui-tier-icon-grey"));
        progressBar.setBorderColor(Color.valueOf("#545353"));
    }

    protected void setLockedView() {
        setProgressView();
    }

    /**
     * Called from initComponents during the base constructor. The table it returns is placed at
     * 115 square on the panel's right.
     */
    protected abstract Table constructRewardSegment();
}
