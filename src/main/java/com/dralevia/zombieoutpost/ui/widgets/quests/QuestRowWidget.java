/*
 * Builds one quest row as a table of three cells: a reward icon, an info segment whose description
 * label sits above a progress bar that carries a progress count, and a swappable button cell on
 * the right. The constructor builds the icon, the info segment, the claim button and the locked
 * view, then lays out the three cells; the button cell starts empty. Subclasses fill in the
 * content and choose what the button cell shows through updateProgressBar and updateView, which
 * update() calls in that order. The collected view is only built by initCollectedView, so a
 * subclass must call it before showing that view.
 */
package com.dralevia.zombieoutpost.ui.widgets.quests;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.RewardClaimButton;

public abstract class QuestRowWidget extends Table {


    protected final Image rewardIcon;
    protected ILabel rewardDescriptionLabel;
    protected ProgressBar progressBar;
    protected Label progressAmountLabel;

    protected final Table iconTable;

    protected final RewardClaimButton claimButton;

    protected final Table lockedView;
    protected Label lockedAmountLabel;
    protected Image lockedRewardIcon;

    protected Table collectedButtonView;
    /**
     * Kept so that the actor shown on the right can be swapped later (locked view, claim button or
     * collected view) without rebuilding the row.
     */
    protected final Cell<Table> buttonCell;

    public QuestRowWidget() {
        setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));


        // Reward icon view
        rewardIcon = new Image();
        rewardIcon.setScaling(Scaling.fit);
        iconTable = new Table();
        iconTable.add(rewardIcon).grow();

        // Info widget view
        Table infoTable = constructInfoSegment();

        // claim reward button
        claimButton = new RewardClaimButton(OffsetButton.Style.GREEN_SMALL, GameFont.BOLD_28, GameFont.BOLD_40,
                ColorLibrary.GRANITE_GRAY.getColor(), ColorLibrary.GRANITE_GRAY.getColor());
        // The claim button is created with its notification badge already showing, so a claimable
        // row is marked as soon as it is placed in the button cell.
        claimButton.addNotificationWidget();
        claimButton.showNotification();
        claimButton.setOffset(33f);

        // locked view
        lockedView = constructLockedView();

        // setup layout
        add(iconTable).size(180f).padLeft(32f);
        add(infoTable).grow().spaceLeft(28f);

        // Added with no actor, so the cell keeps its 297 minimum width and 232 height even before
        // a subclass assigns content, and the row layout stays fixed between states.
        buttonCell = add().minWidth(297f).height(232f).padRight(28f).spaceLeft(27f);


    }

    /**
     * Builds the panel shown while the quest is not yet complete: a reward heading over the reward
     * amount and its small icon, on a tinted squircle. It also assigns lockedAmountLabel and
     * lockedRewardIcon, which stay empty until a subclass fills them.
     */
    private Table constructLockedView () {

        ILabel lockedLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRANITE_GRAY.getColor(), I18NKeys.REWARD.getKey());

        lockedAmountLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.GRANITE_GRAY.getColor());

        lockedRewardIcon = new Image();
        lockedRewardIcon.setScaling(Scaling.fit);

        Table rewardInfo = new Table();
        rewardInfo.add(lockedAmountLabel);
        rewardInfo.add(lockedRewardIcon).size(82f, 92f).padBottom(10f).spaceLeft(28f);

        Table info = new Table();
        info.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#9f958d")));
        info.pad(12f);
        info.add(lockedLabel).padTop(15f);
        info.row();
        info.add(rewardInfo).expandX().padBottom(15f);

        Table lockedView = new Table();
        lockedView.stack(info).grow();


        return lockedView;
    }

    /**
     * Assigns rewardDescriptionLabel, progressBar and progressAmountLabel as side effects, so the
     * constructor must call this before any subclass code reads those fields.
     */
    protected Table constructInfoSegment () {
        rewardDescriptionLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor());
        rewardDescriptionLabel.setAlignment(Align.left);
        rewardDescriptionLabel.setWrap(true);

        progressAmountLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRANITE_GRAY.getColor());

        Table progressAmount = new Table();
        // Fills the progress bar, so the count label is placed relative to the bar's bounds rather
        // than its own cell.
        progressAmount.setFillParent(true);

        // Anchoring the label top-right and then padding the top by minus its own preferred height
        // lifts it fully above the bar: a 30-high label ends with its bottom edge on the bar's top
        // edge.
        progressAmount.add(progressAmountLabel).expand().top().right().padTop(-progressAmountLabel.getPrefHeight());

        progressBar = new ProgressBar("ui/ui-white-squircle-15", "ui/ui-white-squircle-15", Color.valueOf("#f4e7de"), Color.valueOf("#43a6f2"));
        progressBar.setSpeed(250f);
        progressBar.addActor(progressAmount);


        Table infoTable = new Table();
        // The fixed 600 width gives the wrapping label a width to wrap against; without one,
        // wrapped text would take no width from the layout.
        infoTable.add(rewardDescriptionLabel).width(600f).expand().left().padLeft(20f);
        infoTable.row();
        infoTable.add(progressBar).bottom().height(35f).padBottom(50f).growX();

        return infoTable;
    }

    /**
     * Shows the locked view, used while the quest has not reached its target.
     */
    protected void setProgressView() {
        buttonCell.setActor(lockedView);
    }

    public void update() {
        updateProgressBar();
        updateView();
    }

    /**
     * Builds the "claimed" panel (label over a check mark on a white squircle) without placing it;
     * a subclass puts it into buttonCell when the quest is collected.
     */
    protected void initCollectedView () {
        ILabel collectedLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.MAY_GREEN.getColor(), I18NKeys.CLAIMED.getKey());
        Image collectedMark = new Image(Resources.getDrawable("ui/ui-daily-bonus-mark"), Scaling.fit);


        collectedButtonView = new Table();
        collectedButtonView.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()));
        collectedButtonView.add(collectedLabel);
        collectedButtonView.row();
        collectedButtonView.add(collectedMark);
    }

    public abstract void updateProgressBar();

    public abstract void updateView();
}
