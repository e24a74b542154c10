/*
 * Builds a scene2d table row for one harbor pass quest: an icon, a wrapped description, a progress
 * bar with an "n/m" label, and a right-hand cell that swaps between a reward preview, a claim
 * button and a claimed panel. setQuest binds a quest, registers this widget on it, fills the fixed
 * parts and picks the state from isCollected and isQuestCompleteImpl. update refreshes progress
 * and state afterwards. Claiming goes through TransactionManager.grantReward, and only its
 * completion callback notifies the quest controller, marks the row claimed and runs the optional
 * onCollected hook. Rows are obtained through the shared widget pool, registered in the static
 * block.
 */
package com.dralevia.zombieoutpost.ui.widgets.quests;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.quests.AHarborPassQuest;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.funds.RewardClaimButton;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

public class HarborPassQuestRowWidget extends Table {

    static {
        // Registers the no-argument constructor as this class's factory in the shared widget pool.
        Pooling.WIDGET_POOL.addPool(HarborPassQuestRowWidget::new, HarborPassQuestRowWidget.class);
    }


    private AHarborPassQuest quest;

    public AHarborPassQuest getQuest() {
        return quest;
    }

    /**
     * Optional hook run at the end of a successful claim; when null, nothing extra happens.
     */
    private Runnable onCollected;

    protected final Image rewardIcon;
    protected final Table iconTable;

    /**
     * claimView, progressView and claimedView all share buttonCell, and only one of them is its
     * actor at a time.
     */
    protected final RewardClaimButton claimView;
    protected final Table progressView;
    protected Table claimedView;

    protected ILabel rewardDescriptionLabel;

    protected Label progressAmountLabel;
    protected ProgressBar progressBar;

    /**
     * Fixed box that the state setters fill with one of the three views, so each state is laid out
     * in the same 297-wide, 232-high area.
     */
    protected final Cell<Table> buttonCell;

    protected Label lockedAmountLabel;
    protected Image lockedRewardIcon;


    public void setOnCollected(Runnable onCollected) {
        this.onCollected = onCollected;
    }

    public HarborPassQuestRowWidget() {
        this.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
        rewardIcon = new Image();
        rewardIcon.setScaling(Scaling.fit);
        iconTable = new Table();
        iconTable.add(rewardIcon).grow();

        Table infoTable = constructInfoSegment();

        claimView = constructClaimView();
        progressView = constructProgressView();
        claimedView = constructClaimedView();

        // icon
        this.add(iconTable).size(180).padLeft(32);
        this.add(infoTable).grow().spaceLeft(28);
        // The cell starts empty and stays empty until setQuest runs updateState.
        buttonCell = this.add().minWidth(297).height(232).padRight(28).spaceLeft(27);
    }

    private Table constructInfoSegment() {
        Table infoTable;
        rewardDescriptionLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor());
        rewardDescriptionLabel.setAlignment(Align.left);
        rewardDescriptionLabel.setWrap(true);

        progressAmountLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRANITE_GRAY.getColor());
        Table progressBarLabel = new Table();
        progressBarLabel.setFillParent(true);
        // Negative top padding equal to the label's preferred height lifts the text above the bar,
        // aligned to its right end.
        progressBarLabel.add(progressAmountLabel).expand().top().right().padTop(-progressAmountLabel.getPrefHeight());

        progressBar = new ProgressBar("ui-white-squircle-15","ui-white-squircle-15",
                Color.valueOf("#f4e7de"), Color.valueOf("#43a6f2"));
        progressBar.setSpeed(250f);
        // The label table fills the bar, so the amount text is positioned relative to the bar.
        progressBar.addActor(progressBarLabel);


        infoTable = new Table();
        infoTable.add(rewardDescriptionLabel).width(600).expand().left().padLeft(20);
        infoTable.row();
        infoTable.add(progressBar).bottom().height(35).padBottom(50).growX();
        return infoTable;
    }

    private Table constructProgressView() {
        // Shown while the quest is still in progress, previewing the first reward's amount and
        // mini icon.
        ILabel rewardLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRANITE_GRAY.getColor(), I18NKeys.REWARD.getKey());

        lockedAmountLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.GRANITE_GRAY.getColor());

        lockedRewardIcon = new Image();
        lockedRewardIcon.setScaling(Scaling.fit);

        Table rewardInfo = new Table();
        rewardInfo.add(lockedAmountLabel);
        rewardInfo.add(lockedRewardIcon).size(82, 92).padBottom(10).spaceLeft(28);

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#9f958d")));
        table.pad(12);
        table.add(rewardLabel).padTop(15);
        table.row();
        table.add(rewardInfo).expandX().padBottom(15);

        return table;
    }

    private RewardClaimButton constructClaimView() {
        RewardClaimButton rewardClaimButton =
                new RewardClaimButton(OffsetButton.Style.GREEN_SMALL,
                        GameFont.BOLD_28,
                        GameFont.BOLD_40,
                        ColorLibrary.GRANITE_GRAY.getColor(),
                        ColorLibrary.GRANITE_GRAY.getColor()
                );
        rewardClaimButton.addNotificationWidget();
        // The notification badge is switched on once here and stays on whenever the claim button
        // is shown.
        rewardClaimButton.showNotification();
        rewardClaimButton.setOffset(33);

        return rewardClaimButton;
    }

    private Table constructClaimedView() {
        ILabel claimedLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.MAY_GREEN.getColor(), I18NKeys.CLAIMED.getKey());
        Image claimedIcon = new Image(Resources.getDrawable("ui-daily-bonus-mark"), Scaling.fit);

        Table claimedTable = new Table();
        claimedTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()));
        claimedTable.add(claimedLabel);
        claimedTable.row();
        claimedTable.add(claimedIcon);
        return claimedTable;
    }


    public void setQuest(AHarborPassQuest quest) {
        this.quest = quest;
        quest.setWidget(this);

        Drawable descriptorIcon = quest.getDescriptorIcon();

        rewardIcon.setDrawable(descriptorIcon);

        CharSequence descriptionText = quest.getDescription();

        rewardDescriptionLabel.setText(descriptionText);

        // updateLockedView and updateClaimableView both read the first reward, so the quest's
        // payload must hold at least one reward.
        updateLockedView(quest);
        updateProgressView(quest);
        updateClaimableView(quest);

        updateState();
    }

    public void setProgressState() {
        this.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
        buttonCell.setActor(progressView);
    }

    private void setClaimedState() {
        this.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.EMERALD_LIGHT.getColor()));
        buttonCell.setActor(claimedView);
        // Forces the bar to the required amount with true as the second argument, so a claimed row
        // reads as full whatever the stored progress is.
        progressBar.setCurrentProgress(quest.getRequiredProgress(), true);
    }

    protected void setClaimState() {
        this.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
        buttonCell.setActor(claimView);
    }

    private void claimReward() {
        RewardPayload rewardPayload = quest.getRewardPayload();
        // The origin tag and the claim button as source actor are set on the payload before it is
        // handed to the transaction manager.
        rewardPayload.setOrigin("zombie-pass_quest");
        rewardPayload.setSourceActor(claimView);
        // Everything after the grant runs in the completion callback: the controller records the
        // claim by quest name, the quest checks whether all rewards are now collected, then the
        // row switches to claimed and the hook runs. If the callback never fires, the row keeps
        // showing the claim button.
        API.get(TransactionManager.class).grantReward(rewardPayload, () -> {
            quest.getQuestController().onQuestRewardClaimed(quest.getName());

            quest.checkAndFireRewardsCollectedEvent();

            setClaimedState();
            if (this.onCollected != null) {
                onCollected.run();
            }
        });
    }


    public void update() {
        updateProgressView(quest);
        updateState();
    }

    public void updateState() {
        // Collected takes priority over complete: a complete and collected quest shows the claimed
        // panel, a complete but uncollected one shows the claim button, and anything else shows
        // the reward preview.
        if (quest.isCollected()) {
            setClaimedState();
            return;
        }
        if (quest.isQuestCompleteImpl()) {
            setClaimState();
            return;
        }
        setProgressState();
    }

    public void updateProgressView(AQuest quest) {
        int requiredProgress = quest.getRequiredProgress();
        progressBar.setMaxProgress(requiredProgress);
        // Progress is truncated to an int, so 2.9 of 3 shows as "2/3".
        int questProgress = (int) quest.getQuestProgress();
        progressBar.setCurrentProgress(questProgress);
        // The counter is shown only when more than one step is required; a one-step quest hides
        // what would be "0/1".
        if (requiredProgress > 1) {
            progressAmountLabel.setVisible(true);
            progressAmountLabel.setText(questProgress + "/" + requiredProgress);
        } else {
            progressAmountLabel.setVisible(false);
        }

        updateState();

        // The claim handler is reassigned on every refresh, always pointing at claimReward.
        claimView.setOnClick(this::claimReward);
    }

    private void updateLockedView(AQuest quest) {
        // get(0) here and first() below read the same first reward.
        ARewardPayload reward = quest.getRewardPayload().getRewards().get(0);
        lockedRewardIcon.setDrawable(reward.getMiniDrawable());
        lockedAmountLabel.setText(reward.getCountText());
    }

    private void updateClaimableView(AHarborPassQuest quest) {
        ARewardPayload reward = quest.getRewardPayload().getRewards().first();
        claimView.setReward(reward);
        claimView.setOnClick(this::claimReward);
    }


}
