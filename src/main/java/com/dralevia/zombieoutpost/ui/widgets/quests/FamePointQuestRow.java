/*
 * Builds one row of the fame-point quest list, showing a quest's title, description, progress bar
 * and a button area that changes with the quest state. The constructor registers the row with the
 * quest and fills the labels and claim button. updateView and updateProgressBar then keep the row
 * in step with the quest. Claiming grants the reward through the TransactionManager. When the
 * grant's callback runs, it advances the quest, refreshes the description, view and progress, and
 * recomputes the fame-point notification state.
 */
package com.dralevia.zombieoutpost.ui.widgets.quests;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.arena.FamePointTaskNotificationProvider;
import com.dralevia.zombieoutpost.logic.quests.FamePointQuest;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

public class FamePointQuestRow extends QuestRowWidget {
    private final FamePointQuest quest;
    /**
     * Assigned only in constructInfoSegment and deliberately left without an initializer, because
     * a field initializer would run after the superclass constructor and could overwrite a label
     * created during it.
     */
    private ILabel descLabel;


    /**
     * Reads descLabel, rewardDescriptionLabel and the other inherited widgets, so
     * constructInfoSegment and the inherited setup must already have run when this body starts.
     * The claim button shows only the first reward of the payload, the same one that
     * initLockedView reads.
     */
    public FamePointQuestRow(FamePointQuest quest) {
        this.quest = quest;
        quest.setWidget(this);

        rewardIcon.setDrawable(quest.getDrawable());
        CharSequence questName = quest.getTitle();
        rewardDescriptionLabel.setText(questName);
        descLabel.setText(quest.getDescription());

        initCollectedView();
        initLockedView();

        ARewardPayload rewardPayload = quest.getRewardPayload().getRewards().first();
        claimButton.setReward(rewardPayload);
        claimButton.setOnClick(this::claimReward);

        update();
    }

    public void updateDescription(){
        descLabel.setText(quest.getDescription());
    }



    @Override
    protected Table constructInfoSegment() {
        // Alignment 8 is libGDX's Align.left; wrapping lets long titles break inside the fixed
        // 600-pixel column.
        rewardDescriptionLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#48403d"));
        rewardDescriptionLabel.setAlignment(8);
        rewardDescriptionLabel.setWrap(true);
        progressAmountLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRANITE_GRAY.getColor());

        Table overlayTable = new Table();
        overlayTable.setFillParent(true);
        Cell<?> progressAmount = overlayTable.add(progressAmountLabel).expand().top().right();
        // The negative top padding equal to the label's own height lifts the "current/required"
        // text above the bar, so it does not sit over the fill.
        progressAmount.padTop(-progressAmountLabel.getPrefHeight());

        progressBar = new ProgressBar(
                "ui/ui-white-squircle-15",
                "ui/ui-white-squircle-15",
                Color.valueOf("#f4e7de"),
                Color.valueOf("#43a6f2"));
        progressBar.setSpeed(250);

        // Overlaid on the bar with fill-parent, so the amount label tracks the bar's size.
        progressBar.addActor(overlayTable);

        descLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, Color.valueOf("#48403d"));

        Table infoTable = new Table();
        infoTable.top();
        infoTable.add(rewardDescriptionLabel).width(600f).left().padLeft(20).padTop(30f);
        infoTable.row();
        infoTable.add(descLabel).expandX().left().width(600f).padLeft(20f).spaceTop(15);
        infoTable.row();
        // expandY with bottom() pins the bar to the bottom of the row under the two text lines,
        // whatever their wrapped height.
        infoTable.add(progressBar).bottom().height(35f).padBottom(50f).growX().expandY();

        return infoTable;
    }

    public void setClaimableView() {
        this.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
        buttonCell.setActor(claimButton);
    }

    private void setCollectedView() {
        this.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.EMERALD_LIGHT.getColor()));
        buttonCell.setActor(collectedButtonView);
    }

    /**
     * Tags the payload with its origin and source actor, then does the rest only in the grant
     * callback. The quest controller is told of the claim before checkAndFireRewardsCollectedEvent
     * runs. After that the row picks the collected view, or else goes back to progress with a
     * fresh bar.
     */
    private void claimReward() {
        RewardPayload rewardPayload = quest.getRewardPayload();
        rewardPayload.setOrigin("fame-points-quest");
        rewardPayload.setOriginType("reward");
        rewardPayload.setSourceActor(claimButton);

        API.get(TransactionManager.class).grantReward(rewardPayload, () -> {
            quest.getQuestController().onQuestRewardClaimed(quest.getName());
            quest.checkAndFireRewardsCollectedEvent();

            updateDescription();

            if (quest.isCollected()) {
                setCollectedView();
            }
            else {
                setProgressView();
                updateProgressBar();
            }

            // Runs last, so the notification provider sees the quest state after the claim.
            NotificationsManager.updateNotificationState(FamePointTaskNotificationProvider.class);
        });
    }

    private void initLockedView() {
        ARewardPayload rewardPayload = quest.getRewardPayload().getRewards().get(0);
        lockedRewardIcon.setDrawable(rewardPayload.getMiniDrawable());
        lockedAmountLabel.setText(rewardPayload.getCountText());
    }

    @Override
    public void updateProgressBar() {
        // Progress is truncated to int before it is shown, for example required 5 and progress 3.9
        // show "3/5". A required amount below 1 hides the text but still sets the bar maximum.
        int requiredAmount = quest.getRequiredProgress();
        progressBar.setMaxProgress(requiredAmount);
        int currentAmount = (int) quest.getQuestProgress();
        progressBar.setCurrentProgress(currentAmount);
        if (requiredAmount >= 1) {
            progressAmountLabel.setVisible(true);
            progressAmountLabel.setText(currentAmount + "/" + requiredAmount);
        }
        else {
            progressAmountLabel.setVisible(false);
        }
    }

    @Override
    public void updateView() {
        // Checked in priority order: collected wins over everything, an unfinished quest shows
        // progress, and only a complete, uncollected quest gets the claim button.
        if (quest.isCollected()) {
            setCollectedView();
        }
        else if (!quest.isQuestCompleteImpl()) {
            setProgressView();
        }
        else {
            setClaimableView();
        }
    }
}
