/*
 * Base view for a quest row that claims its reward when tapped. It is built as a fixed 670 by 215
 * card whose single inner container shows one of three state views: progress, claimable or
 * claimed. The inherited state setup builds the progress and claimable views and fills the widget
 * fields they use. setData then fills them from a quest in order: bar progress, then description
 * and bar icon, then the reward icon and amount on the claim button. Subclasses supply claim and
 * may change how either view is assembled.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.quests.MainGameMaxSlotsQuest;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.utils.InternationalTextArea;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.reward.AClaimableContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.IClaimableContainer;

/**
 * T is the quest type that setData, updateProgress and the view update hooks accept, so subclasses
 * get typed access to their own quest.
 */
public abstract class AQuestButton<T extends AQuest> extends AClaimableContainer implements IMainLayoutButton {

    /**
     * The claimable, progress and reward widget fields are assigned only inside initClaimableView
     * and initProgressView. Code that reads them, such as the update methods and the assemble
     * hooks, relies on those views having been built first.
     */
    protected TextOffsetButton claimableView;
    protected UniversalProgressBar progressBar;
    protected Image questIcon;
    protected InternationalTextArea descriptionLabel;
    protected Table progressView;

    protected Image claimRewardIcon;
    protected Label rewardAmount;

    protected DynamicTableList list;
    protected int weight;

    /**
     * A single slot shared by every state view, so at most one state view is on screen at a time.
     */
    private final Container<Actor> viewContainer;

    /**
     * initStates runs before anything else in the constructor, so the view widgets already exist
     * before the background, size and click handler are set up.
     */
    public AQuestButton() {
        initStates();

        setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#453e3a")));
        setSize(670, 215);
        setOrigin(Align.top);

        setOnClick(this::claim);

        viewContainer = new Container<>();
        viewContainer.fill();
        // Table.pad takes top, left, bottom, right, so the shown view gets 13 px above it and 20
        // px on the other three sides.
        add(viewContainer).grow().pad(13, 20, 20, 20);
    }

    @Override
    public abstract void claim();

    public void setData(T aQuest) {
        updateProgress(aQuest);

        // Progress view
        updateProgressView(aQuest);

        // Claimable view
        updateClaimableView(aQuest);
    }

    /**
     * Only the first reward of the payload drives the bar icon. A drawable lookup failure is
     * logged, so the description update still takes effect.
     */
    protected void updateProgressView(T aQuest) {
        ARewardPayload aRewardPayload = aQuest.getRewardPayload().getRewards().first();
        descriptionLabel.setText(aQuest.getDescription().toString());
        try {
            progressBar.getIcon().setDrawable(aRewardPayload.getMiniDrawable());
        } catch (Exception e) {
            Gdx.app.error("updateProgressView", "failed to update icon drawable", e);
        }
    }

    /**
     * The amount text is the first reward's count text passed through MiscUtils.wrapWithX. As in
     * the progress view, a failing icon lookup is logged and does not stop the label update.
     */
    protected void updateClaimableView(T aQuest) {
        ARewardPayload aRewardPayload = aQuest.getRewardPayload().getRewards().first();
        rewardAmount.setText(MiscUtils.wrapWithX(aRewardPayload.getCountText()));
        try {
            claimRewardIcon.setDrawable(aRewardPayload.getMiniDrawable());
        } catch (Exception e) {
            Gdx.app.error("updateClaimableView", "failed to update claimRewardIcon drawable", e);
        }
    }

    /**
     * The quest progress is cast to int, which truncates a fractional value. For example, 3.7 of
     * 10 gives a bar at 3 and, because the bar label is not updated automatically, the label text
     * built from 3, "/" and 10. When the requirement is 1 or less, or the quest is a
     * MainGameMaxSlotsQuest, the label text is not changed here.
     */
    public void updateProgress(T aQuest) {
        int requiredProgress = aQuest.getRequiredProgress();
        int questProgress = (int) aQuest.getQuestProgress();

        progressBar.setMaxProgress(requiredProgress);
        progressBar.setCurrentProgress(questProgress, true);
        if(requiredProgress > 1 && !(aQuest instanceof MainGameMaxSlotsQuest)) {
            progressBar.getLabel().setText(MiscUtils.append(questProgress, "/", requiredProgress));
        }
    }

    /**
     * setOrigin(Align.top) works out the origin from the current width and height, so it must run
     * again after each resize to keep the point used for scaling at the top centre.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        setOrigin(Align.top);
    }

    @Override
    protected Actor initClaimedView() {
        return new Table();
    }

    /**
     * The reward icon and amount are created before assembleClaimableView runs, because that hook
     * adds them to the button's front table.
     */
    @Override
    protected Actor initClaimableView() {

        claimRewardIcon = new Image();
        claimRewardIcon.setScaling(Scaling.fit);
        rewardAmount = Labels.make(GameFont.BOLD_36, ColorLibrary.OUTER_SPACE.getColor());
        rewardAmount.setAlignment(Align.right);

        claimableView = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_15, GameFont.BOLD_36, I18NKeys.CLAIM_CAMEL.getKey());

        claimableView.addNotificationWidget();
        claimableView.showNotification();
        assembleClaimableView();

        return claimableView;
    }

    protected void assembleClaimableView() {

        claimableView.setEnabledLabelColor(ColorLibrary.OUTER_SPACE.getColor());
        // The CLAIM label keeps its natural size, and 30 px of space separates it from the reward
        // icon that follows.
        claimableView.getLabelCell().pad(0).padBottom(5).expand(false, false).space(30);

        claimableView.getFrontTable().add(claimRewardIcon).size(60).space(10);
        claimableView.getFrontTable().add(rewardAmount).padBottom(5);

    }

    @Override
    protected Actor initProgressView() {

        descriptionLabel = InternationalTextArea.make(GameFont.BOLD_28, Color.valueOf("#49403d"));
        descriptionLabel.setAlignment(Align.left | Align.top);
        descriptionLabel.setEllipsis(true);

        // Automatic label updates are turned off, so updateProgress alone decides the bar label
        // text. The icon is replaced per quest with the reward drawable in updateProgressView.
        progressBar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_20.getRegionName(), ColorLibrary.PICTON_BLUE.getColor())
                .background(Squircle.SQUIRCLE_20.getRegionName(), ColorLibrary.SILVER_CHALICE.getColor())
                .label(Labels.make(GameFont.BOLD_24, ColorLibrary.SEALSKIN.getColor()))
                .updateLabelAutomatically(false)
                .iconPath("ui-white-pixel")
                .iconSize(60)
                .iconAlignment(Align.right)
                .iconPad(0, -30)
                .build();

        questIcon = new Image();
        questIcon.setScaling(Scaling.fit);

        progressView = new Table();
        progressView.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));

        assembleProgressView();

        return progressView;
    }

    protected void assembleProgressView() {

        Table rightPart = new Table();
        rightPart.defaults().space(10);
        // The description is sized against the whole button, not against its cell. At 670 px wide,
        // 0.67 gives about 449 px, and longer text is cut with an ellipsis.
        rightPart.add(descriptionLabel).expandY().width(Value.percentWidth(0.67f, this)).spaceLeft(10);
        rightPart.row();
        rightPart.add(progressBar).padRight(40).growX();

        progressView.add(questIcon).size(110).padLeft(15);
        progressView.add(rightPart).pad(30, 30, 30, 0).growX();
    }

    /**
     * Each state sets the pressed scale on entry. The claimable state uses 1.0 (no shrink), while
     * the claimed and progress states use 0.98.
     */
    @Override
    public void setClaimableState() {
        super.setClaimableState();

        setPressedScale(1.0f);
    }

    @Override
    public void setClaimedState() {
        super.setClaimedState();

        setPressedScale(1.0f - 0.02f);
    }

    @Override
    public void setProgressState() {
        super.setProgressState();

        setPressedScale(1.0f - 0.02f);
    }

    /**
     * The previous view is cleared before the new one is placed. A null view therefore leaves the
     * container empty.
     */
    @Override
    protected void displayView(Actor view) {
        disableAllViews();

        if (view == null) return;

        viewContainer.setActor(view);

    }

    /**
     * The state argument is ignored, since all states share viewContainer. Clearing its actor
     * hides whichever view is showing.
     */
    @Override
    protected void disableView(IClaimableContainer.State state) {
        viewContainer.setActor(null);
    }

    @Override
    public DynamicTableList getList() {
        return list;
    }

    @Override
    public void setList(DynamicTableList list) {
        this.list = list;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public Image getClaimRewardIcon() {
        return claimRewardIcon;
    }
}
