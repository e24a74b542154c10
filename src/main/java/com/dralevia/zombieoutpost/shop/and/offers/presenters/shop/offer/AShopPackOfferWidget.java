/*
 * Builds the shop card for a pack offer: a bordered card with a drop shadow, a title row, a
 * rewards area and a cost button, with decoration, art, badge, icon and star layers around them.
 * initialize first lets a subclass fill a Builder through configurePackWidget and freezes it into
 * a PackWidgetConfig. Only then does it construct the parts, because the construct hooks read that
 * config through getters that fall back to defaults when a field is unset. setData updates the
 * button's cost and rebuilds the rewards area from the current payload. That rebuild splits
 * rewards into special and remaining groups and returns the widgets of the previous rebuild to the
 * pool.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.AShopOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarsLayer;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.SaleBadge;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

/**
 * Subclasses change the look by filling the Builder in configurePackWidget or by overriding the
 * construct hooks, isBottomShadowAboveArtOverlay and initAnimatedStarsLayer.
 */
public abstract class AShopPackOfferWidget<P extends AShopPackOfferPresenterData> extends AShopOfferWidget<P> {
    private Shadow shadow;
    protected BorderedTable card;
    private AnimatedStarsLayer starsLayer;
    protected Cell<BorderedTable> cardCell;

    protected Table titleSegment;
    private Table bottomShadowLayer;
    protected Cell<Table> titleSegmentCell;

    protected Table contentSegment;
    private Table iconLayer;
    private Table backgroundDecorationLayer;
    private Table artOverlay;
    private Table valueBadgeLayer;
    protected Cell<Table> contentSegmentCell;

    protected JuicyCostButton costButton;
    protected Cell<JuicyCostButton> costButtonCell;

    /**
     * Both lists are cleared and refilled on each refreshContentSegment, so hasSpecialRewards and
     * hasRemainingRewards describe the most recent rebuild.
     */
    protected final Array<ARewardPayload> specialRewards = new Array<>();
    protected final Array<ARewardPayload> remainingRewards = new Array<>();
    protected WidgetsContainer<ARewardWidget<?>> specialRewardsContainer;
    /**
     * Set from the title label's preferred width each time constructTitleSegment runs.
     */
    protected float titlePrefWidth;

    private PackWidgetConfig packConfig;
    /**
     * Holds every reward widget obtained in the last refresh, so the next refresh can free them to
     * Pooling.WIDGET_POOL before it obtains new ones.
     */
    private Array<ARewardWidget> pooledRewards = new Array<>();

    @Override
    public void initialize(P presenterData) {
        super.initialize(presenterData);

        // The config must be built before initComponentsFromPresenterData, because the construct
        // hooks read it; any hook that ran earlier would see a null config and get only defaults.
        Builder builder = new Builder();
        configurePackWidget(builder);
        packConfig = builder.build();

        initComponentsFromPresenterData(presenterData);
        assembleCardLayout();

        // On the first call the card gets a new cell that grows horizontally. On later calls the
        // existing cell just swaps in the new card, so the card cells do not pile up.
        if (cardCell == null) {
            cardCell = add(card).growX();
        } else {
            cardCell.setActor(card);
        }
    }

    @Override
    public void setData(AOfferDescriptionData data) {
        super.setData(data);

        Cost<ICurrency> cost = getCost();
        // When there is no cost, the button keeps whatever cost it showed before.
        if (costButton != null && cost != null) {
            costButton.setCost(cost);
        }

        // Rebuilds the reward widgets and their grouping from the payload field, after the
        // superclass has handled the new data.
        refreshContentSegment();
    }

    protected void initComponentsFromPresenterData(P presenterData) {
        String value = presenterData.getSaleValue();

        // The override draws the shadow under the card's own background. The shadow field is only
        // assigned further down, which works because it is read at draw time and not during
        // construction.
        card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                shadow.drawShadow(batch, parentAlpha, x, y);
                super.drawBackground(batch, parentAlpha, x, y);
            }
        };

        starsLayer = new AnimatedStarsLayer();
        initAnimatedStarsLayer(starsLayer);

        // Made after the card because it takes the card as an argument.
        shadow = new Shadow(card, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK), 180, 20f);

        costButton = JuicyCostButton.defaultButton();
        costButton.addListener(UIUtils.getTouchdownConsumeListener());

        Cost<ICurrency> cost = getCost();
        if (cost != null) {
            costButton.setCost(cost);
        }
        // Pressing the button starts the purchase through the inherited startTransaction.
        costButton.setOnClick(this::startTransaction);

        titleSegment = constructTitleSegment();
        contentSegment = constructContentSegment();
        iconLayer = constructIconLayer();
        backgroundDecorationLayer = constructBackgroundDecorationLayer();
        artOverlay = constructArtOverlay();
        // Returns null when there is no sale value, and assembleCardLayout then skips the badge.
        valueBadgeLayer = constructValueBadgeLayer(value);
        bottomShadowLayer = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_80_BOTTOM_SHADOW);
    }

    protected void assembleCardLayout() {
        // Clearing first lets the layout be assembled again without duplicating actors.
        card.clearChildren();
        card.setBackground(Squircle.SQUIRCLE_80.getDrawable(getBackgroundColor()));
        card.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));
        card.setPressedScale(0.98f);

        // Actors added later draw on top, so the order of the addActor calls sets the stacking. If
        // isBottomShadowAboveArtOverlay is true, the art overlay goes in before the bottom shadow
        // and sits under it; otherwise it goes in after and covers it.
        card.addActor(backgroundDecorationLayer);

        if (artOverlay != null && isBottomShadowAboveArtOverlay()) {
            card.addActor(artOverlay);
        }
        card.addActor(bottomShadowLayer);

        if (artOverlay != null && !isBottomShadowAboveArtOverlay()) {
            card.addActor(artOverlay);
        }

        // Raises the border above the layers added so far.
        card.bringBorderFront();

        // Three rows: the title stretched across, the content expanded vertically, and a fixed 377
        // by 170 cost button aligned right.
        titleSegmentCell = card.add(titleSegment).growX();
        card.row();
        contentSegmentCell = card.add(contentSegment).expandY();
        card.row();
        costButtonCell = card.add(costButton).width(377).height(170).expandX().right();

        // The badge, icon and stars are added after the table cells, so they draw over the title,
        // content and button.
        if (valueBadgeLayer != null) {
            card.addActor(valueBadgeLayer);
        }

        card.addActor(iconLayer);
        card.addActor(starsLayer);

        // On the first assembly the reward lists are still empty, which centers the content;
        // refreshContentSegment applies the same rule again once the rewards are known.
        if (hasSpecialRewards()) {
            contentSegmentCell.right();
        } else {
            contentSegmentCell.center();
        }
    }

    /**
     * Puts the art overlay and then the content segment on top, so the rewards stay above the
     * overlay.
     */
    protected void bringArtOverlayToFront() {
        if (artOverlay != null) {
            artOverlay.toFront();
        }
        contentSegment.toFront();
    }

    protected void bringShadowToFront() {
        bottomShadowLayer.toFront();
    }

    protected Table constructValueBadgeLayer(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        SaleBadge badge = new SaleBadge();
        badge.setData(value);

        Table layer = new Table();
        layer.setFillParent(true);
        // The negative right padding pushes the badge slightly past the card's right edge.
        layer.add(badge).expand().top().right().padTop(40).padRight(-17);

        return layer;
    }

    /**
     * Stacks the title, content and bottom decorations vertically behind the card's content. Each
     * of the three comes from the config or is an empty Table.
     */
    protected Table constructBackgroundDecorationLayer() {
        Table titleLayer = constructTitleDecorationLayout();
        Table contentLayer = constructContentDecorationLayout();
        Table bottomLayer = constructBottomDecorationLayout();

        Table layer = new Table();
        layer.setFillParent(true);
        layer.pad(1);

        layer.add(titleLayer).growX();
        layer.row();
        layer.add(contentLayer).grow();
        layer.row();
        layer.add(bottomLayer).growX();

        // Brings the title decoration above the other two rows in case they overlap.
        titleLayer.toFront();
        return layer;
    }

    /**
     * Each getConfigured method returns null before packConfig exists or when the Builder left
     * that field unset.
     */
    protected Table getConfiguredTitleDecorationLayout() {
        return packConfig == null ? null : packConfig.titleDecorationLayout;
    }

    protected Table getConfiguredContentDecorationLayout() {
        return packConfig == null ? null : packConfig.contentDecorationLayout;
    }

    protected Table getConfiguredBottomDecorationLayout() {
        return packConfig == null ? null : packConfig.bottomDecorationLayout;
    }

    protected String getConfiguredOfferDescriptionText() {
        return packConfig == null ? null : packConfig.offerDescriptionText;
    }

    protected Table constructTitleDecorationLayout() {
        Table layout = getConfiguredTitleDecorationLayout();
        // An empty Table stands in for a missing layout, so constructBackgroundDecorationLayout
        // always has a row to add.
        return layout != null ? layout : new Table();
    }

    protected Table constructContentDecorationLayout() {
        Table layout = getConfiguredContentDecorationLayout();
        return layout != null ? layout : new Table();
    }

    protected Table constructBottomDecorationLayout() {
        Table layout = getConfiguredBottomDecorationLayout();
        return layout != null ? layout : new Table();
    }

    protected Table constructArtOverlay() {
        // A null overlay is left out of assembleCardLayout and bringArtOverlayToFront.
        return null;
    }

    protected boolean isBottomShadowAboveArtOverlay() {
        return false;
    }

    protected Table constructTitleSegment() {
        final ILabel titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
        // Falls back to an empty title when presenterData is null.
        titleLabel.setText(presenterData != null ? ((AShopPackOfferPresenterData) presenterData).getTitle() : "");

        Table segment = new Table();
        segment.add(titleLabel).expandX().left().padLeft(220);

        titlePrefWidth = titleLabel.getPrefWidth();

        return segment;
    }

    protected Table constructContentSegment() {
        return new Table();
    }

    /**
     * Rebuilds the rewards area. With no payload it leaves the segment empty and without a
     * background. Otherwise it adds, in one row, the special rewards, then a plus icon when both
     * groups exist, then the remaining rewards grid.
     */
    protected void refreshContentSegment() {
        if (contentSegment == null) {
            return;
        }
        contentSegment.clearChildren();
        // Clearing the background matters because a refresh with more than four rewards puts one
        // on this segment, and a later refresh with four or fewer must not keep it.
        contentSegment.setBackground((Drawable) null);

        if (payload == null) {
            return;
        }

        Array<ARewardPayload> rewards = payload.getRewards();
        specialRewards.clear();
        remainingRewards.clear();

        for (ARewardPayload reward : rewards) {
            if (reward.isSpecial()) {
                specialRewards.add(reward);
            } else {
                remainingRewards.add(reward);
            }
        }
        // The old widgets are freed only after the new reward lists are split, and before any new
        // widgets are obtained.
        for (ARewardWidget pooledReward : pooledRewards) {
            Pooling.WIDGET_POOL.free(pooledReward);
        }
        pooledRewards.clear();

        boolean hasSpecialRewards = hasSpecialRewards();

        // A new horizontal container is made on every refresh and holds the special rewards in a
        // single row.
        specialRewardsContainer = WidgetsContainer.makeHorizontal();
        specialRewardsContainer.reserveCells(false);
        specialRewardsContainer.defaults().size(getRewardWidth(), getRewardHeight()).space(12);

        for (ARewardPayload reward : specialRewards) {
            ARewardWidget<?> rewardWidget = ARewardWidget.obtain(reward);
            rewardWidget.makeTouchdownConsumable();
            pooledRewards.add(rewardWidget);
            specialRewardsContainer.add(rewardWidget);
        }

        int columns;
        // Columns for the remaining grid. With special rewards and more than three others, half of
        // them round down: six gives 3 and seven gives 3. Otherwise four or fewer gives 4, and
        // more than four gives 3. Two remaining beside a special reward therefore still gets 4
        // columns.
        if (hasSpecialRewards && remainingRewards.size > 3) {
            columns = remainingRewards.size / 2;
        } else if (remainingRewards.size <= 4) {
            columns = 4;
        } else {
            columns = 3;
        }

        boolean hasRemainingRewards = hasRemainingRewards();
        WidgetsContainer<ARewardWidget<?>> remainingRewardsContainer = new WidgetsContainer<>(columns);
        remainingRewardsContainer.reserveCells(false);
        remainingRewardsContainer.defaults().size(getRewardWidth(), getRewardHeight()).space(12);

        for (ARewardPayload reward : remainingRewards) {
            ARewardWidget<?> rewardWidget = ARewardWidget.obtain(reward);
            rewardWidget.makeTouchdownConsumable();
            pooledRewards.add(rewardWidget);
            remainingRewardsContainer.add(rewardWidget);
        }

        // The plus icon is created on every refresh but added only when both groups are non-empty.
        Image plusIcon = new Image(Resources.getDrawable("ui-shop-payload-plus-icon-blue"), Scaling.fit);

        Table rewardsSegment;
        // The count is of all rewards. With four or fewer, only the remaining grid gets the
        // padded, rounded backdrop. With more, it goes on the whole content segment. For example,
        // two special plus two remaining gives 4, so only the grid is wrapped.
        if (rewards.size <= 4) {
            rewardsSegment = remainingRewardsContainer;
        } else {
            rewardsSegment = contentSegment;
        }

        if (hasSpecialRewards) {
            contentSegment.add(specialRewardsContainer).padLeft(35).padTop(80).padBottom(20);
        }
        if (hasSpecialRewards && hasRemainingRewards) {
            contentSegment.add(plusIcon).spaceLeft(60);
        }
        if (hasRemainingRewards) {
            contentSegment.add(remainingRewardsContainer).spaceLeft(20);
        }

        rewardsSegment.pad(17, 20, 17, 20);
        rewardsSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(getRewardWrapperBackgroundColor()));

        // contentSegmentCell is null until assembleCardLayout has run, so alignment is only
        // applied once the cell exists.
        if (contentSegmentCell != null) {
            if (hasSpecialRewards) {
                contentSegmentCell.right();
            } else {
                contentSegmentCell.center();
            }
        }
    }

    protected Color getRewardWrapperBackgroundColor() {
        // A hex RRGGBBAA value for a semi-transparent black backdrop behind the rewards.
        return Color.valueOf("00000050");
    }

    /**
     * Always returns a fill-parent layer, even without an icon, because assembleCardLayout adds it
     * without a null check.
     */
    protected Table constructIconLayer() {
        Table layer = new Table();
        layer.setFillParent(true);

        Drawable icon = getHeaderIcon();
        if (icon == null) {
            return layer;
        }

        Image iconImage = new Image(icon, Scaling.fit);
        // Pinned to the top left, with a negative top padding that lifts the icon above the card's
        // top edge.
        layer.add(iconImage).expand().top().left().padTop(-25).padLeft(43);

        return layer;
    }

    protected float getRewardWidth() {
        // Falls back to 175 when the config is missing or the width was never set; getRewardHeight
        // follows the same rule.
        if (packConfig == null || packConfig.rewardWidth == null) {
            return 175;
        }
        return packConfig.rewardWidth;
    }

    protected float getRewardHeight() {
        if (packConfig == null || packConfig.rewardHeight == null) {
            return 175;
        }
        return packConfig.rewardHeight;
    }

    /**
     * The default set of stars; a subclass can override this to place its own.
     */
    protected void initAnimatedStarsLayer(AnimatedStarsLayer layer) {
        layer.addStar(0.19f, 0.8f, 70);
        layer.addStar(0.22f, 0.7f, 42);
        layer.addStar(0.4f, 0.65f, 40);
        layer.addStar(0.55f, 0.4f, 60);
        layer.addStar(0.8f, 0.5f, 60);
    }

    /**
     * Empty by default, so a pack that does not override it uses every fallback: white colors, no
     * icon, 175-pixel rewards and empty decoration tables.
     */
    protected void configurePackWidget(Builder builder) {
    }

    protected Color getStyleColor() {
        // White when the config or the color is missing; getBackgroundColor works the same way for
        // the card background.
        return packConfig == null || packConfig.styleColor == null ? Color.WHITE : packConfig.styleColor;
    }

    protected Color getBackgroundColor() {
        return packConfig == null || packConfig.backgroundColor == null ? Color.WHITE : packConfig.backgroundColor;
    }

    protected Drawable getHeaderIcon() {
        return packConfig == null ? null : packConfig.headerIcon;
    }

    protected boolean hasSpecialRewards() {
        return specialRewards.size != 0;
    }

    protected boolean hasRemainingRewards() {
        return remainingRewards.size != 0;
    }

    /**
     * An immutable snapshot of the Builder, built once per initialize.
     */
    private static final class PackWidgetConfig {
        private final Table titleDecorationLayout;
        private final Table contentDecorationLayout;
        private final Table bottomDecorationLayout;
        private final Color styleColor;
        private final Color backgroundColor;
        private final Drawable headerIcon;
        /**
         * Boxed so that null can mean the value was not set and the getter should use its default.
         */
        private final Float rewardWidth;
        private final Float rewardHeight;
        private final String offerDescriptionText;

        private PackWidgetConfig(Table titleDecorationLayout, Table contentDecorationLayout,
                                 Table bottomDecorationLayout, Color styleColor, Color backgroundColor,
                                 Drawable headerIcon, Float rewardWidth, Float rewardHeight,
                                 String offerDescriptionText) {
            this.titleDecorationLayout = titleDecorationLayout;
            this.contentDecorationLayout = contentDecorationLayout;
            this.bottomDecorationLayout = bottomDecorationLayout;
            this.styleColor = styleColor;
            this.backgroundColor = backgroundColor;
            this.headerIcon = headerIcon;
            this.rewardWidth = rewardWidth;
            this.rewardHeight = rewardHeight;
            this.offerDescriptionText = offerDescriptionText;
        }
    }

    /**
     * Setters return the builder for chaining. build is private, so only the enclosing widget can
     * freeze a configuration.
     */
    public static final class Builder {
        private Table titleDecorationLayout;
        private Table contentDecorationLayout;
        private Table bottomDecorationLayout;
        private Color styleColor;
        private Color backgroundColor;
        private Drawable headerIcon;
        private Float rewardWidth;
        private Float rewardHeight;
        private String offerDescriptionText;

        public Builder titleDecorationLayout(Table titleDecorationLayout) {
            this.titleDecorationLayout = titleDecorationLayout;
            return this;
        }

        public Builder contentDecorationLayout(Table contentDecorationLayout) {
            this.contentDecorationLayout = contentDecorationLayout;
            return this;
        }

        public Builder bottomDecorationLayout(Table bottomDecorationLayout) {
            this.bottomDecorationLayout = bottomDecorationLayout;
            return this;
        }

        public Builder styleColor(Color styleColor) {
            this.styleColor = styleColor;
            return this;
        }

        public Builder backgroundColor(Color backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder headerIcon(Drawable headerIcon) {
            this.headerIcon = headerIcon;
            return this;
        }

        /**
         * The primitive argument is boxed, so once this is called the width is no longer null.
         */
        public Builder rewardWidth(float rewardWidth) {
            this.rewardWidth = rewardWidth;
            return this;
        }

        public Builder rewardHeight(float rewardHeight) {
            this.rewardHeight = rewardHeight;
            return this;
        }

        public Builder offerDescriptionText(String offerDescriptionText) {
            this.offerDescriptionText = offerDescriptionText;
            return this;
        }

        /**
         * Copies the current field values, so later changes to the builder do not affect the
         * config.
         */
        private PackWidgetConfig build() {
            return new PackWidgetConfig(titleDecorationLayout, contentDecorationLayout, bottomDecorationLayout,
                styleColor, backgroundColor, headerIcon, rewardWidth, rewardHeight, offerDescriptionText);
        }
    }
}
