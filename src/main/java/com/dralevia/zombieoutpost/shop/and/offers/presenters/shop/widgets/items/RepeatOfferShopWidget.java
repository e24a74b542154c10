/*
 * Builds a shop card for a repeat offer. Setting presenter data rebuilds every part of the card:
 * background shapes, stars, title, rewards grid, claim cell and value badge. Setting description
 * data then binds the cost to the subscription, fills in the title, price, reward widgets and
 * badge, and picks the purchase or claimed button by comparing the cost's used count with its
 * limit. The subscription is attached only while the widget has a parent, and it refreshes that
 * state whenever the cost changes. Presenter data must be set before description data, because
 * updateView swaps the actor of claimCell without a null check.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButtonCostStateSubscription;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

/**
 * Repeat offer card whose claim state is driven by the cost's usage limit.
 */
public class RepeatOfferShopWidget extends ANewShopWidget<SimpleShopItemPresenterData> {
    /**
     * Used both as the container's left and right padding and in getRewardsContainerWidth, so the
     * computed width and the real padding stay in step.
     */
    private static final float REWARDS_CONTAINER_HORIZONTAL_PADDING = 20f;
    /**
     * Used in place of REWARD_WIDGET_SIZE when the payload holds exactly one reward.
     */
    private static final float SINGLE_REWARD_WIDGET_SIZE = 235f;
    private static final float REWARD_WIDGET_SIZE = 189f;
    private static final float REWARD_WIDGET_SPACE = 11f;
    /**
     * Calls refreshOfferState on cost state changes; its cost is set in onDescriptionDataSet and
     * it is attached or detached as the widget gains or loses a parent.
     */
    private final CostOffsetButtonCostStateSubscription costStateSubscription = new CostOffsetButtonCostStateSubscription(this::refreshOfferState);
    /**
     * Tints every decorative squircle in the background layer.
     */
    private final Color styleColor;
    protected BorderedTable card;
    protected Table backgroundOverlay;
    protected SaleBadge valueWidget;
    protected Table valueBadgeLayer;
    protected ILabel titleLabel;
    protected JuicyTextButton claimedButton;
    protected JuicyCostButton purchaseButton;
    protected Table bottomShadowWrapper;
    protected Table starsOverlay;
    private Shadow shadow;
    private WidgetsContainer<ARewardWidget> rewardsContainer;
    private Cell<WidgetsContainer<ARewardWidget>> rewardsContainerCell;

    protected Table titleSegment;
    protected Table contentSegment;
    protected Table bottomSegment;

    /**
     * Holds either purchaseButton or claimedButton; swapping its actor is the only way the claimed
     * state is shown.
     */
    protected Cell<? extends Table> claimCell;

    public RepeatOfferShopWidget(Color styleColor) {
        this.styleColor = styleColor;
    }


    /**
     * Stacks a top band with a tab, optional middle accents and a bottom band with a tab, filling
     * the card behind its content.
     */
    protected Table constructBackgroundLayer() {
        Image topImage = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(styleColor));
        Image topRightImage = new Image(Squircle.SQUIRCLE_35_RIGHT.getDrawable(styleColor));
        Table backgroundTopRow = new Table();
        backgroundTopRow.add(topImage).growX().height(143);
        backgroundTopRow.row();
        // The negative top padding pulls the tab 25 units up into the top band so the two shapes
        // overlap.
        backgroundTopRow.add(topRightImage).expandX().left().width(120).height(80).padTop(-25);

        Table backgroundMidRow = new Table();
        // Without fill-row data the middle row stays empty, but it still grows vertically and
        // pushes the bands to the top and bottom.
        if (presenterData != null && presenterData.isFillRow()) {
            Image midRightImage = new Image(Squircle.SQUIRCLE_35_RIGHT.getDrawable(styleColor));
            Image midLeftImage = new Image(Squircle.SQUIRCLE_35.getDrawable(styleColor));
            backgroundMidRow.add(midRightImage).width(90).expand().left().bottom().padBottom(10);
            backgroundMidRow.add(midLeftImage).width(150).expand().right().top().padTop(70).padRight(150);
        }

        Image bottomLeftImage = new Image(Squircle.SQUIRCLE_35_LEFT.getDrawable(styleColor));
        Image bottomImage = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(styleColor));
        Table backgroundBottomRow = new Table();
        backgroundBottomRow.add(bottomLeftImage).expandX().right().width(100).height(80).padBottom(-25);
        backgroundBottomRow.row();
        backgroundBottomRow.add(bottomImage).growX().height(143);

        Table backgroundContainer = new Table();
        backgroundContainer.setFillParent(true);
        backgroundContainer.pad(1).defaults().growX();
        backgroundContainer.add(backgroundTopRow);
        backgroundContainer.row();
        backgroundContainer.add(backgroundMidRow).growY();
        backgroundContainer.row();
        backgroundContainer.add(backgroundBottomRow);
        return backgroundContainer;
    }

    /**
     * The stars are added with addActor rather than as cells, so table layout does not place them
     * and their placement comes from the widgets themselves.
     */
    private Table constructAnimatedStarsOverlay() {
        AnimatedStarWidget animatedStarWidget1 = AnimatedStarWidget.make(0.11f, .85f, 70);
        AnimatedStarWidget animatedStarWidget2 = AnimatedStarWidget.make(0.16f, .75f, 47);

        Table overlayContainer = new Table();
        overlayContainer.setFillParent(true);
        overlayContainer.addActor(animatedStarWidget1);
        overlayContainer.addActor(animatedStarWidget2);

        return overlayContainer;
    }

    private Table constructTitleSegment() {
        titleLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);

        Table titleSegment = new Table();
        // The fixed 550 width together with wrapping lets long titles break into several centred
        // lines.
        titleSegment.add(titleLabel).width(550);
        return titleSegment;
    }

    private Table constructContentSegment() {
        // Fill-row cards show six rewards per row and other cards show two.
        int rewardWidgetPerRow = (presenterData != null && presenterData.isFillRow()) ? 6 : 2;
        rewardsContainer = new WidgetsContainer<>(rewardWidgetPerRow);
        rewardsContainer.defaults()
                .size(REWARD_WIDGET_SIZE)
                .space(REWARD_WIDGET_SPACE);
        rewardsContainer.reserveCells(false);
        rewardsContainer.top().center();
        rewardsContainer.pad(17, REWARDS_CONTAINER_HORIZONTAL_PADDING, 17, REWARDS_CONTAINER_HORIZONTAL_PADDING);

        Table rewardsContainerSection = new Table();
        // Example: 2 columns of 189 gives 2*(189+22)+40 = 462.
        rewardsContainerCell = rewardsContainerSection.add(rewardsContainer).width(getRewardsContainerWidth(rewardWidgetPerRow, REWARD_WIDGET_SIZE));

        return rewardsContainerSection;
    }

    private Table constructBottomSegment() {
        Table bottomSegment = new Table();
        // purchaseButton must already exist here, so initClaimButton has to run before this
        // method.
        claimCell = bottomSegment.add(purchaseButton).minWidth(380).height(180);
        return bottomSegment;
    }

    private void initBottomShadow() {
        Image bottomShadowImage = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));
        bottomShadowWrapper = new Table();
        bottomShadowWrapper.setFillParent(true);
        bottomShadowWrapper.add(bottomShadowImage).growX().expandY().bottom();
    }

    private void initValueBadge() {
        valueWidget = new SaleBadge();
        valueBadgeLayer = new Table();
        valueBadgeLayer.setFillParent(true);
        // Disabled so the badge does not catch touches meant for the card.
        valueBadgeLayer.setTouchable(Touchable.disabled);
        // The negative right padding lets the badge hang 40 units past the card's right edge.
        valueBadgeLayer.add(valueWidget).size(175).expand().top().right().padRight(-40).padTop(30);
    }

    private void initClaimButton() {
        purchaseButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32);

        purchaseButton.setOnClick(this::startTransaction);

        claimedButton = new JuicyTextButton(true, OffsetButton.Style.GREEN_JUICY_50_20,
                GameFont.STROKED_36, I18NKeys.CLAIMED.getKey());
        // The claimed button is only a status display, so it is disabled to block clicks.
        claimedButton.disable();
    }

    /**
     * The order matters: the claim buttons are created before constructBottomSegment puts
     * purchaseButton into claimCell, and shadow is assigned before the card can draw.
     */
    protected void initComponentsFromPresenter(SimpleShopItemPresenterData presenterData) {
        card = new BorderedTable(){
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                // The shadow is drawn before the background so it appears underneath the card.
                shadow.drawShadow(batch, parentAlpha, x, y);
                super.drawBackground(batch, parentAlpha, x, y);
            }
        };
        // A pressed scale of 1 keeps the card from shrinking when it is touched.
        card.setPressedScale(1f);
        card.pad(1);
        card.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f4e7de")));
        card.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));

        this.shadow = new Shadow(card, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK), 180, 20);

        starsOverlay = constructAnimatedStarsOverlay();
        backgroundOverlay = constructBackgroundLayer();
        initClaimButton();
        titleSegment = constructTitleSegment();
        contentSegment = constructContentSegment();
        bottomSegment = constructBottomSegment();
        initBottomShadow();
        initValueBadge();
    }

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData data) {
        // Every component is rebuilt on each call, and clear() drops the previous card before the
        // new one is added.
        initComponentsFromPresenter(data);
        assembleCardLayout();

        clear();
        add(card).grow();

        if (data != null) {
            setFillRow(data.isFillRow());
        }
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData descriptionData) {
        Cost<ICurrency> cost = getCost();
        // The subscription is pointed at the current cost before any UI reads it.
        costStateSubscription.setCost(cost);

        if (presenterData != null && titleLabel != null) {
            titleLabel.setText(presenterData.getTitle());
        }

        if (purchaseButton != null && cost != null) {
            if (presenterData != null) {
                int discountPercent = presenterData.getFakePricePercent();
                // -1 means no fake price, so the button's discount is left unchanged.
                if (discountPercent != -1) {
                    purchaseButton.setIapDiscountPercent(discountPercent);
                }
            }

            purchaseButton.setCost(cost);
        }

        if (rewardsContainer != null) {
            // The container is emptied before rewards are added again, so repeated description
            // updates do not stack widgets.
            rewardsContainer.freeChildren();

            Array<ARewardPayload> rewards = payload.getRewards();
            // A single reward uses size 235 and one column, giving a width of 1*(235+22)+40 = 297.
            float cellSize = rewards.size == 1 ? SINGLE_REWARD_WIDGET_SIZE : REWARD_WIDGET_SIZE;
            rewardsContainer.defaults()
                    .size(cellSize)
                    .space(REWARD_WIDGET_SPACE);

            if (rewardsContainerCell != null) {
                int columns = rewardsContainer.getWidgetPerRow();
                if (rewards.size == 1) {
                    columns = 1;
                }

                rewardsContainerCell.width(getRewardsContainerWidth(columns, cellSize));
            }

            for (ARewardPayload reward : rewards) {
                ARewardWidget widget = ARewardWidget.obtain(reward);
                rewardsContainer.add(widget);
            }
        }

        // A null or empty value hides the badge instead of showing an empty label.
        String valueText = presenterData == null ? "" : presenterData.getValue();
        if (valueWidget != null) {
            if (valueText != null && !valueText.isEmpty()) {
                valueWidget.setVisible(true);
                valueWidget.setValue(valueText);
            } else {
                valueWidget.setVisible(false);
            }
        }

        // Runs last so the claim state reflects the cost that was just bound.
        updateView();
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);

        // Ties the subscription to the widget's presence in the scene graph, so it stays inactive
        // while the widget is detached.
        if (parent == null) {
            costStateSubscription.detach();
        } else {
            costStateSubscription.attach();
        }
    }

    @Override public boolean remove() {
        costStateSubscription.detach();
        return super.remove();
    }

    /**
     * Child order sets draw order: background and bottom shadow go first, then the cell segments,
     * then the border, and the badge and stars go last so they draw above the border.
     */
    public void assembleCardLayout() {
        card.addActor(backgroundOverlay);
        card.addActor(bottomShadowWrapper);
        card.add(titleSegment).growX().height(143);
        card.row();
        card.add(contentSegment).grow().spaceTop(28);
        card.row();
        card.add(bottomSegment).growX().padBottom(60).spaceTop(28);
        card.bringBorderFront();
        card.addActor(valueBadgeLayer);
        card.addActor(starsOverlay);
    }

    /**
     * Only a timer whose key equals this cost's cooldown key counts; it removes one saved use of
     * this offer and restores the purchase button.
     */
    @EventHandler
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        Cost<ICurrency> cost = getCost();
        if (cost == null) return;

        String finishedTimerKey = event.key;
        String costCooldownKey = cost.getCooldownKey();
        boolean isThisTimerFinished = costCooldownKey.equals(finishedTimerKey);
        if(isThisTimerFinished){
            SaveData saveData = API.get(SaveData.class);
            saveData.get().removeShopOfferUse(getOfferId());

            setUnclaimed();
        }
    }

    /**
     * Claimed when used is at least limit, for example limit 1 and used 1; a cost that is missing
     * or has no limit always shows the purchase button.
     */
    private void updateView() {
        Cost<ICurrency> cost = getCost();

        if (cost != null && cost.hasLimit()) {
            boolean claimed = cost.getUsed() >= cost.getLimit();
            if (claimed) {
                setClaimed();
                return;
            }
        }
		setUnclaimed();
    }

    private void refreshOfferState() {
        refreshLimitBadge();
        updateView();
    }

    /**
     * After an in-app purchase the state is refreshed; if the claimed button just took the cell,
     * it is packed to its preferred size before the bounce animation.
     */
    @Override
    protected void customIAPProcess() {
        super.customIAPProcess();

        refreshOfferState();

        if(claimCell.getActor() == claimedButton) {
            claimedButton.pack();
            MiscUtils.boinkActor(claimedButton);
        }
    }

    @Override
    protected void transactionFinished() {
        super.transactionFinished();

        refreshOfferState();

        if(claimCell.getActor() == claimedButton) {
            claimedButton.pack();
            MiscUtils.boinkActor(claimedButton);
        }
    }

	private void setClaimed() {
		claimCell.setActor(claimedButton);
	}

	public void setUnclaimed() {
		claimCell.setActor(purchaseButton);
	}

    /**
     * Each item counts its spacing on both sides, plus the container's padding on both sides.
     */
    private float getRewardsContainerWidth(int columns, float itemSize) {
        return columns * (itemSize + REWARD_WIDGET_SPACE * 2) + REWARDS_CONTAINER_HORIZONTAL_PADDING * 2;
    }

    /**
     * Shows the value string above a fixed localized caption, and the negative top padding
     * tightens the gap between them.
     */
    private static class SaleBadge extends Table {

        private final Label valueLabel;

        public SaleBadge(){

            setBackground(Resources.getDrawable("ui-shop-value-new"));
            valueLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#ffad27"));
            ILabel valueTextLabel = Labels.make(GameFont.STROKED_16, Color.valueOf("#ffad27"), I18NKeys.VALUE.getKey());
            add(valueLabel);
            row();
            add(valueTextLabel).padTop(-10);
        }

        public void setValue(String value){
            valueLabel.setText(value);
        }

    }
}
