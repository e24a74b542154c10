/*
 * Shows the piggy bank. It has a clickable Spine animation, a progress bar toward the next gem
 * milestone with an open button and a reward badge laid over it, and a notice shown while the bank
 * cannot be opened. A click on the animation opens either the bank dialog or an explanation
 * dialog, depending on PiggyBankSystem at the moment of the click. update reads PiggyBankSystem
 * and the piggy bank game data to show or hide the notice and the button and to refresh the bar,
 * and sizeChanged refreshes the bar as well. animateGemObtain plays a one-shot coin animation and
 * then returns to the idle loop.
 */
package com.dralevia.zombieoutpost.ui.widgets.offer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.PiggyBankGameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.offers.PiggyBankSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.offers.PiggyBankDialog;
import com.dralevia.zombieoutpost.ui.dialogs.offers.PiggyBankExplanationDialog;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public class PiggyBankWidget extends Table {
    /**
     * Fixed width and height of the progress bar's cell in the layout.
     */
    private final int PROGRESSBAR_WIDTH = 700;
    private final int PROGRESSBAR_HEIGHT = 50;
    private final SpineActor spineActor;

    /**
     * Bone named "text" in the skeleton, exposed through its getter; Spine's findBone gives null
     * when the skeleton has no bone with that name.
     */
    private Bone textBone;
    private final TextOffsetButton openButton;
    private ProgressBarWithBorder progressBar;
    private final ILabel canBeOpenedLabel;
    private final Cell<ILabel> labelCell;

    /**
     * Assigned inside initProgressBar, so it is set only after the constructor has called that
     * method.
     */
    private GemRewardContainer gemRewardContainer;

    public Bone getTextBone() {
        return textBone;
    }

    public SpineActor getSpineActor() {
        return spineActor;
    }

    public ProgressBarWithBorder getProgressBar() {
        return progressBar;
    }

    public PiggyBankWidget() {

        this.spineActor = new SpineActor();
        spineActor.setFromAssetRepository("ui-piggy-bank");
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.playAnimation("idle", true);

        // The cell below is sized from these unscaled skeleton bounds, so the layout space does
        // not shrink with the 0.85 scale.
        float width = spineActor.getSkeletonData().getWidth();
        float height = spineActor.getSkeletonData().getHeight();

        // Scales to 85% around the point at half the skeleton width and zero height.
        spineActor.setSpineScale(0.85f, width * 0.5f, 0);

        textBone = spineActor.getSkeleton().findBone("text");

        // Fetched once here and captured by the click listener.
        PiggyBankSystem piggyBankSystem = API.get(PiggyBankSystem.class);

        spineActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The check runs on each click, so the dialog chosen follows the bank's current
                // state.
                if (piggyBankSystem.canBeOpened()) {
                    DialogManager.show(PiggyBankDialog.class);
                } else {
                    DialogManager.show(PiggyBankExplanationDialog.class);
                }
            }
        });

        openButton = new TextOffsetButton(OffsetButton.Style.ORANGE_SMALL, GameFont.BOLD_24, I18NKeys.OPEN.getKey());
        // Drops the label padding so the text fits inside the 212 by 120 button.
        openButton.getLabelCell().pad(0);
        openButton.setEnabledLabelColor(Color.valueOf("#c36d25"));

        openButton.setOnClick(() -> DialogManager.show(PiggyBankDialog.class));

        Table openButtonTable = new Table();
        openButtonTable.setFillParent(true);
        // The fill-parent table pins the button to the bar's top-right corner, and the -175 top
        // pad moves it 175 units up, past the bar's top edge.
        openButtonTable.add(openButton).expand().right().top().size(212, 120).padTop(-175);

        // initProgressBar also assigns progressBar and gemRewardContainer itself.
        progressBar = initProgressBar();

        canBeOpenedLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), I18NKeys.PIGGY_BANK_CANT_BE_BROKEN_YET.getKey());

        add(spineActor).size(width, height);
        row();
        add(progressBar).size(PROGRESSBAR_WIDTH, PROGRESSBAR_HEIGHT).spaceTop(40);
        row();
        // The cell is kept so updateLabel can swap the notice in and out without rebuilding the
        // table.
        labelCell = add(canBeOpenedLabel).spaceTop(60).padBottom(10);

        // The button is a child of the bar, so it is positioned relative to the bar rather than to
        // this table.
        progressBar.addActor(openButtonTable);
    }



    private ProgressBarWithBorder initProgressBar() {
        progressBar = new BorderedLabeledProgressBar("ui-white-squircle-25",
            "ui-white-squircle-25",
            "ui-white-squircle-border-25",
            Color.valueOf("#f4e7de"),
            Color.valueOf("#43a6f2"),
            Color.valueOf("#404040"),
            GameFont.BOLD_20);

        // With a maximum of 1, progress is a fraction: a progress of 0.5 fills half the bar.
        progressBar.setMaxProgress(1f);
        progressBar.setFillPadding(6,0);

        Table gemRewardTable = new Table();
        gemRewardTable.setFillParent(true);
        gemRewardContainer = new GemRewardContainer();

        // The negative pads push the gem badge 10 units past the bar's right edge and 40 units
        // below its bottom.
        gemRewardTable.add(gemRewardContainer).expand().right().bottom().padRight(-10).padBottom(-40);

        progressBar.addActor(gemRewardTable);

        return progressBar;
    }

    private void updateLabel() {
        PiggyBankSystem piggyBankSystem = API.get(PiggyBankSystem.class);
        if (piggyBankSystem.canBeOpened()) {
            // A null actor empties the cell, which hides the notice once the bank can be opened.
            labelCell.setActor(null);
        } else {
            labelCell.setActor(canBeOpenedLabel);
        }
    }

    /**
     * Nothing in this class calls update, so the notice and the button reflect the state as of the
     * last call from outside.
     */
    public void update() {
        updateLabel();
        updateProgressBar();

        PiggyBankSystem piggyBankSystem = API.get(PiggyBankSystem.class);
        // The button shows exactly when the notice is hidden, because both depend on canBeOpened.
        openButton.setVisible(piggyBankSystem.canBeOpened());

    }

    private void updateProgressBar() {
        PiggyBankGameData gameData = GameData.get().getPiggyBankGameData();

        float percent = gameData.getProgressPercent();
        progressBar.setCurrentProgress(percent);

        int nextMilestone = gameData.getNextMilestone();
        // The badge shows the next milestone from the game data as its number.
        gemRewardContainer.setCount(nextMilestone);
    }

    public void animateGemObtain(boolean noPlace) {
        // Clearing track 0 stops the looping idle at once; otherwise the queued coin animation
        // would wait behind a loop that never ends.
        spineActor.getState().clearTrack(0);
        spineActor.addAnimation(noPlace ? "get-coins-no-place" : "get-coins",false);
        // Queued after the one-shot animation, so the bank goes back to looping idle when it
        // finishes.
        spineActor.addAnimation("idle", true);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Each resize, including the first layout, refreshes only the bar; the notice and the
        // button wait for update.
        updateProgressBar();
    }

    /**
     * A gem icon in a fixed 77-unit slot with the milestone number below it, aligned to the top of
     * its cell.
     */
    private static class GemRewardContainer extends Table {

        ILabel countLabel;

        GemRewardContainer() {
            Table rewardContainer = new Table();
            rewardContainer.setBackground(Resources.getDrawable("ui-top-bar-upcoming-reward-slot"));

            Image rewardImage = new Image(Resources.getDrawable("ui-top-bar-gem-icon"));
            rewardImage.setScaling(Scaling.fit);
            rewardContainer.add(rewardImage).pad(15).grow();

            countLabel = Labels.make(GameFont.BOLD_20);

            top();
            add(rewardContainer).size(77,77);
            row();
            add(countLabel);
        }

        void setCount(int count) {
            countLabel.setText(count);
        }
    }
}
