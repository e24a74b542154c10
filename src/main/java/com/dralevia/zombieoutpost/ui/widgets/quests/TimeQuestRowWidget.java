/*
 * Builds a scene2d table row for a time quest: a point icon labelled "+count", a wrapped
 * description, a progress bar with an "n/m" label, and a button cell that shows a go-to button, a
 * claim button or a checkmark. setData binds the quest, wires the go-to button and picks the view
 * from isCollected and isQuestCompleteImpl; update repeats the refresh later. Claiming plays star
 * fly-outs toward the daily and weekly point icons of DailyQuestDialog, passes the reward count to
 * TimeQuestSystem, notifies the quest controller, then switches to collected and runs onCollected.
 * In the collected view, a translucent black overlay is also laid over the whole row.
 */
package com.dralevia.zombieoutpost.ui.widgets.quests;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.quests.TimeQuest;
import com.dralevia.zombieoutpost.logic.timequest.TimeQuestSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.DailyQuestDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

public class TimeQuestRowWidget extends Table {

    private TimeQuest quest;
    private ProgressBar progressBar;
    /**
     * Dark overlay added only by setCollectedView and removed by the other two state setters.
     */
    private final Image hoverImage;

    private ILabel rewardDescriptionLabel;
    private ILabel pointLabel;

    private Label progressAmountLabel;

    private final Table collectedButtonView;
    private final TextOffsetButton claimButton;
    private final TextOffsetButton goToButton;

    private final Cell<Table> buttonCell;
    /**
     * Optional hook run at the end of claimTask; when null, nothing extra happens.
     */
    private Runnable onCollected;

    public void setOnCollected (Runnable onCollected) {
        this.onCollected = onCollected;
    }


    public TimeQuestRowWidget () {

        this.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()));

        Table iconImageTable = constructIconSegment();
        Table constructInfoSegment = constructInfoSegment();
        hoverImage = constructHoverImage();
        collectedButtonView = constructCollectedView();
        claimButton = constructClaimButton();
        goToButton = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_28,
                I18NKeys.GO.getKey());
        goToButton.getLabel().setEllipsis(true);
        goToButton.getLabel().setAlignment(Align.center);
        goToButton.getLabelCell().width(160);
        goToButton.setOffset(22f);


        this.pad(30, 20, 24, 20);

        this.add(iconImageTable).size(150);
        this.add(constructInfoSegment).grow().spaceLeft(28f);
        // Fixed 240 by 100 cell whose actor is swapped between goToButton, claimButton and
        // collectedButtonView.
        buttonCell = this.add().width(240).height(100).space(20);
    }

    public void setData (TimeQuest quest) {
        this.quest = quest;

        CharSequence descriptionText = quest.getDescription();
        rewardDescriptionLabel.setText(descriptionText);

        // The lambda reads this.quest when clicked, so it follows whichever quest is bound at that
        // moment.
        goToButton.setOnClick(() -> this.quest.navigateToQuestSource());

        updateProgressBar();
        updateView();

        // The first reward's count feeds both the "+count" label and, in claimTask, the amount
        // collected; for example, a count of 15 shows "+15".
        final ARewardPayload reward = this.quest.getRewardPayload().getRewards().first();

        claimButton.setOnClick(this::claimTask);

        pointLabel.setText("+" + reward.getCount());
    }

    public void update () {
        updateProgressBar();
        updateView();
    }

    protected void setProgressView () {
        // Removing an overlay that is not currently a child leaves the row unchanged, so the state
        // setters can be called in any order.
        this.removeActor(hoverImage);
        buttonCell.setActor(goToButton);
    }

    public void setClaimView () {
        this.removeActor(hoverImage);
        buttonCell.setActor(claimButton);
    }

    protected void setCollectedView () {
        this.addActor(hoverImage);
        buttonCell.setActor(collectedButtonView);
        progressBar.setCurrentProgress(quest.getRequiredProgress(), true);
    }

    private Image constructHoverImage () {
        Image hover = new Image(Resources.getDrawable("ui-white-squircle-50", Color.BLACK));
        // Filling the parent makes the overlay cover the whole row, since it is added as a free
        // actor rather than into a cell.
        hover.setFillParent(true);
        hover.getColor().a = 0.4f;

        return hover;
    }


    private void claimTask () {
        // Claiming needs DailyQuestDialog from DialogManager, because its point icons are the
        // fly-out targets.
        Image dailyPointIcon = DialogManager.get(DailyQuestDialog.class).getDailyPointInfoWidget().getPointIcon();
        Image weeklyPointIcon = DialogManager.get(DailyQuestDialog.class).getWeeklyPointInfoWidget().getPointIcon();

        FlyOutCurrency.execute(Resources.getDrawable("ui-star-icon", Color.valueOf("#3291da")), claimButton, dailyPointIcon, 10);
        FlyOutCurrency.execute(Resources.getDrawable("ui-star-icon", Color.valueOf("#ffbb4b")), claimButton, weeklyPointIcon, 10);

        final ARewardPayload reward = quest.getRewardPayload().getRewards().first();

        // Unlike the harbor pass row, the reward is granted synchronously and the row switches to
        // collected straight after, without waiting for a callback.
        API.get(TimeQuestSystem.class).collectQuestReward(reward.getCount());

        quest.getQuestController().onQuestRewardClaimed(quest.getName());

        setCollectedView();
        if (this.onCollected != null) {
            onCollected.run();
        }
    }

    private void updateProgressBar () {
        int requiredProgress = quest.getRequiredProgress();
        progressBar.setMaxProgress(requiredProgress);
        int questProgress = (int) quest.getQuestProgress();
        progressBar.setCurrentProgress(questProgress);
        // The counter is shown whenever at least one step is required, so a one-step quest shows
        // "0/1"; it is hidden only when the required amount is 0 or less.
        if (requiredProgress >= 1) {
            progressAmountLabel.setVisible(true);
            progressAmountLabel.setText(questProgress + "/" + requiredProgress);
        } else {
            progressAmountLabel.setVisible(false);
        }

        updateView();

        // The claim handler is reassigned on every refresh, always pointing at claimTask.
        claimButton.setOnClick(this::claimTask);
    }

    private void updateView () {
        // Collected takes priority; an incomplete quest shows the go-to button, and a complete but
        // uncollected one shows the claim button.
        if (quest.isCollected()) {
            setCollectedView();
        } else if (!quest.isQuestCompleteImpl()) {
            setProgressView();
        } else {
            setClaimView();
        }
    }

    private Table constructIconSegment () {
        Image imageIcon = new Image(Resources.getDrawable("ui-daily-task-sp"));
        imageIcon.setScaling(Scaling.fit);

        pointLabel = Labels.make(FontSize.SIZE_28, FontType.STROKED, ColorLibrary.WHITE.getColor());

        Table imageLabelContainer = new Table();
        imageLabelContainer.setFillParent(true);
        imageLabelContainer.add(imageIcon).size(150);
        // Negative left padding of 150 pulls the points label back over the 150-wide icon, so the
        // text overlaps the icon.
        imageLabelContainer.add(pointLabel).size(100, 50).padLeft(-150);

        Table iconImageTable = new Table();
        // The container is added as a free child that fills iconImageTable, which takes its 150
        // size from the row cell.
        iconImageTable.addActor(imageLabelContainer);
        return iconImageTable;
    }

    private TextOffsetButton constructClaimButton () {
        TextOffsetButton claimButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30,
                GameFont.BOLD_28,
                I18NKeys.CLAIM.getKey());
        claimButton.setTextColorAsBackground();
        claimButton.addNotificationWidget();
        claimButton.showNotification();
        claimButton.setNotificationOffset(20, 5);
        claimButton.setOffset(22f);
        claimButton.getLabel().setEllipsis(true);
        claimButton.getLabel().setAlignment(Align.center);
        claimButton.getLabelCell().width(160);

        return claimButton;
    }

    private Table constructInfoSegment () {
        Table infoTable;

        rewardDescriptionLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#69605b"));
        rewardDescriptionLabel.setAlignment(Align.left);
        rewardDescriptionLabel.setWrap(true);

        progressAmountLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#f4e7de"));
        Table progressBarLabel = new Table();
        progressBarLabel.setFillParent(true);
        // Unlike the harbor pass row, the amount text is centred inside the bar.
        progressBarLabel.add(progressAmountLabel);

        progressBar = new ProgressBar("ui-white-squircle-20", "ui-white-squircle-20",
                Color.valueOf("#a09891"), Color.valueOf("#43a6f2"));
        progressBar.setSpeed(250f);
        progressBar.addActor(progressBarLabel);


        infoTable = new Table();
        infoTable.add(rewardDescriptionLabel).width(700).expand().left().padLeft(20).spaceBottom(10);
        infoTable.row();
        infoTable.add(progressBar).expandY().bottom().height(40).growX();
        return infoTable;
    }

    private Table constructCollectedView () {
        Image claimedIcon = new Image(Resources.getDrawable("ui-daily-bonus-mark"), Scaling.fit);
        Table claimedTable = new Table();
        claimedTable.add(claimedIcon);

        return claimedTable;
    }

}
