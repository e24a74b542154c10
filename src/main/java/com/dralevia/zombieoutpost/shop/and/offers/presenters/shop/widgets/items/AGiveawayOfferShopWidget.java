/*
 * Builds a free-offer shop card once both the presenter data and the description data are present,
 * and builds it again from scratch whenever either is set. initComponents creates the meta (title,
 * icon and colours) and every layer; assembleCardLayout stacks them into a BorderedTable; rebuild
 * then makes the new card this widget's only child. The rewards row maps each reward payload to a
 * TextIconWidget, and each missions level-up refreshes the counts. The claim button starts the
 * transaction and then refreshes the subclass's notification provider. Subclasses choose that
 * provider and can change star placement, the icon cell, the title segment and what a reward tap
 * does.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarsLayer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.ShineWidget;
import com.dralevia.zombieoutpost.ui.widgets.TextIconWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

/**
 * Giveaway card for a free shop offer: a title band, a rewards row, a claim button, and
 * decoration whose colours and icon come from the presenter data.
 */
public abstract class AGiveawayOfferShopWidget extends ANewShopWidget<SimpleShopItemPresenterData> {

    /**
     * Card colour used when the presenter data gives no background colour.
     */
    private static final Color DEFAULT_BACKGROUND_COLOR = Color.valueOf("#d5c4b9");

    /**
     * Replaced on every rebuild, so a reference kept from an earlier build points to a card that
     * is no longer shown.
     */
    protected BorderedTable card;

    /**
     * Created right after the card in initComponents and drawn from the card's drawBackground
     * override.
     */
    private Shadow shadow;

    private Table titleSegment;

    private Table content;

    private Table imageDecorationLayer;
    /**
     * Set by constructImageDecorationLayer, so it is null until the first build.
     */
    protected Cell<Image> decorationImageCell;

    /**
     * Set in constructBackgroundDecorationLayer, so subclasses can adjust it once initComponents
     * has run.
     */
    protected Image titleBackgroundDecorationBottomAddon;

    private Table backgroundDecorationLayer;

    private Table bottomShadowLayer;

    private AnimatedStarsLayer starsLayer;

    /**
     * Created again on every build from the current presenter data and payload.
     */
    protected GiveawayOfferMeta meta;

    /**
     * Keyed by reward payload. A reward of an unsupported type maps to a null widget.
     */
    protected final ObjectMap<ARewardPayload, TextIconWidget> rewardWidgets = new ObjectMap<>();

    /**
     * The card needs both the presenter data (title, icon, colours) and the description (rewards
     * and cost), so it is built by whichever of the two arrives last.
     */
    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        if (descriptionData == null) return;
        // Once both values are present, every later call rebuilds the whole card, not only the
        // part that changed.
        rebuild();
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData descriptionData) {
        if (presenterData == null) return;
        rebuild();
    }

    private void rebuild() {
        initComponents();
        assembleCardLayout();
        // The old card is removed only after the new one is fully assembled.
        clearChildren();
        add(card).grow();
    }

    /**
     * meta is created before the title, image and background builders, because they all read it.
     */
    protected void initComponents() {
        starsLayer = new AnimatedStarsLayer();
        initAnimatedStarsLayer(starsLayer);

        // The payload may be null; then the icon comes only from the presenter's icon name, or is
        // null.
        meta = new GiveawayOfferMeta(presenterData, payload);

        // The shadow field is read only at draw time, so assigning it after the card is created is
        // fine.
        card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                // The shadow is drawn before the background so it sits beneath the card.
                shadow.drawShadow(batch, parentAlpha, x, y);
                super.drawBackground(batch, parentAlpha, x, y);
            }
        };
        // The shadow is tied to the card and a black squircle drawable.
        shadow = new Shadow(card, Squircle.SQUIRCLE_50.getDrawable(Color.BLACK), 180f, 20f);
        titleSegment = constructTitleSegment();
        content = constructContent();
        imageDecorationLayer = constructImageDecorationLayer();
        backgroundDecorationLayer = constructBackgroundDecorationLayer();
        bottomShadowLayer = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_50_BOTTOM_SHADOW);
    }

    /**
     * Default star placement. Subclasses override this to change it.
     */
    protected void initAnimatedStarsLayer(AnimatedStarsLayer starsLayer) {
        starsLayer.addStar(0.11f, 0.85f, 80);
        starsLayer.addStar(0.16f, 0.75f, 43);
        starsLayer.addStar(0.7f, 0.65f, 50);
    }

    protected void assembleCardLayout() {
        // Clearing first lets this run again without duplicating cells or layers.
        card.clearChildren();

        card.setPressedScale(0.98f);

        card.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#f4e7de")));

        card.setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#262525")));

        // Stacking order: the background layer sits behind the segments. The image, shadow and
        // stars go above them, and the border is brought to the very front.
        card.addActor(backgroundDecorationLayer);

        // The two table rows give a fixed total height of 342 units, 106 for the title band and
        // 236 for the content.
        card.add(titleSegment).growX().height(106);
        card.row();
        card.add(content).growX().height(236);

        card.addActor(imageDecorationLayer);
        card.addActor(bottomShadowLayer);
        card.addActor(starsLayer);

        card.bringBorderFront();
    }

    /**
     * The icon is anchored at the bottom-left. The cell is exposed so subclasses can size or pad
     * it.
     */
    protected Table constructImageDecorationLayer() {
        // Scaling.fit keeps the icon's aspect ratio inside its cell. A null icon from meta leaves
        // the image blank.
        Image image = new Image(meta.getIcon(), Scaling.fit);

        Table table = new Table();
        // Filling the parent makes the bottom-left anchor measure from the card's own bounds.
        table.setFillParent(true);
        decorationImageCell = table.add(image).expand().bottom().left();

        return table;
    }

    protected Table constructBackgroundDecorationLayer() {
        ShineWidget shineWidget = new ShineWidget();

        // The light colour goes on the left shine image and the dark colour on the right.
        shineWidget.getLeftImage().setDrawable(Squircle.SQUIRCLE_10.getDrawable(meta.getLightDecorationColor()));
        shineWidget.getRightImage().setDrawable(Squircle.SQUIRCLE_10.getDrawable(meta.getDarkDecorationColor()));

        shineWidget.getLeftShineCell().width(84).padLeft(140).padTop(40);
        shineWidget.getRightShineCell().width(113).padRight(160).padBottom(22);

        titleBackgroundDecorationBottomAddon = new Image(Squircle.SQUIRCLE_50_RIGHT.getDrawable(meta.getBackgroundColor()));
        // At y -85 with height 100, the addon overlaps the holder's bottom by 15 units and extends
        // 85 below it.
        titleBackgroundDecorationBottomAddon.setSize(400, 100);
        titleBackgroundDecorationBottomAddon.setPosition(0, -85);

        Table holder = new Table();
        // The holder and the addon both use meta's background colour.
        holder.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(meta.getBackgroundColor()));
        holder.addActor(shineWidget);
        holder.addActor(titleBackgroundDecorationBottomAddon);

        Table table = new Table();
        table.setFillParent(true);

        // Insets the decoration by 1 unit from the card's edges.
        table.pad(1);

        // With the 1-unit pad, the holder spans from 1 to 121 units below the card's top. The
        // addon sits from -85 to 15 in holder coordinates, which puts it from 106 to 206 below the
        // top, so its top edge is level with the bottom of the 106-unit title row.
        table.add(holder).growX().expand().top().height(120);

        return table;
    }

    /**
     * A description without a payload gives an empty row.
     */
    private Table constructRewardsSegment() {
        // Clearing keeps a rebuild from holding widgets of an earlier build.
        rewardWidgets.clear();

        WidgetsContainer container = WidgetsContainer.makeHorizontal();
        // Every reward cell is 108 units tall and at least 200 wide.
        container.defaults().height(108).minWidth(200);

        if (payload != null) {
            // Widgets follow the order of the payload's rewards.
            for (ARewardPayload reward : payload.getRewards()) {
                TextIconWidget widget;
                // Each known payload type gets its icon from its own source: mission currency by
                // its type, hard currency from Currency.HC, and chests from their mini drawable.
                if (reward instanceof MissionCurrencyPayload) {
                    MissionCurrencyPayload aReward = (MissionCurrencyPayload) reward;
                    widget = TextIconWidget.MAKE_FOR_FREE_OFFERS();
                    widget.setImage(CustomCurrency.getDrawable(aReward.getType()));
                } else if (reward instanceof HCPayload) {
                    widget = TextIconWidget.MAKE_FOR_FREE_OFFERS();
                    widget.setImage(Currency.HC.getDrawable());
                } else if (reward instanceof ChestPayload) {
                    ChestPayload aReward = (ChestPayload) reward;
                    widget = TextIconWidget.MAKE_FOR_FREE_OFFERS();
                    widget.setImage(aReward.getMiniDrawable());
                } else {
                    widget = null;
                }

                if (widget != null) {
                    // Consumes touch-down so a tap on a reward is handled by the widget rather than
                    // by the pressable card.
                    widget.addListener(UIUtils.getTouchdownConsumeListener());
                    widget.setPressedScale(0.9f);
                    // Subclasses can override getRewardOnClick to change what a tap on a reward
                    // does.
                    widget.setOnClick(getRewardOnClick(widget, reward));
                }

                container.add(widget);

                rewardWidgets.put(reward, widget);
            }
        }

        // Counts are filled in after all widgets exist. They are read again from the payloads on
        // every missions level-up.
        updateRewardsCount();

        Table table = new Table();
        // The rewards row gets a grey squircle backdrop and 5 units of padding on each side.
        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#acacac")));
        table.add(container).padLeft(5).padRight(5).grow();

        return table;
    }

    protected Table constructTitleSegment() {
        // The GIVEAWAY key's text serves as the pattern that format fills in below.
        ILabel titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.GIVEAWAY.getKey());
        titleLabel.setAlignment(Align.center);

        Localization localization = API.get(Localization.class);

        // The translated meta title is formatted into the GIVEAWAY text.
        titleLabel.format(localization.getTranslatedKey(meta.getTitle()).toString());

        Table table = new Table();
        table.add(titleLabel);

        return table;
    }

    private Table constructContent() {
        JuicyCostButton claimButton = JuicyCostButton.defaultButton();
        // The button follows the subclass's provider, so its badge stays in step with that
        // provider's count.
        claimButton.setNotificationProvider(getNotificationProvider());
        claimButton.setOnClick(this::performClaim);
        // Without a cost, the button keeps whatever cost it had after defaultButton.
        Cost<ICurrency> cost = getCost();
        if (cost != null) {
            claimButton.setCost(cost);
        }
        claimButton.addListener(UIUtils.getTouchdownConsumeListener());

        Table buttonTable = new Table();
        buttonTable.setFillParent(true);

        // A fill-parent overlay that keeps the button right-aligned over the rewards row.
        buttonTable.add(claimButton).expand().right().padRight(30).width(380).height(174);

        // Building the rewards segment also fills rewardWidgets and sets their counts.
        Table rewardsLayer = constructRewardsSegment();

        // Only the rewards row is a cell, so it alone sizes this table. The button table is a
        // plain child that covers the table through setFillParent.
        Table table = new Table();
        table.add(rewardsLayer);
        table.addActor(buttonTable);

        return table;
    }

    private void performClaim() {
        startTransaction();
        // After the transaction starts, the notification state is refreshed so the button's badge
        // matches.
        NotificationsManager.updateNotificationState(getNotificationProvider());
    }

    protected Runnable getRewardOnClick(Actor widget, ARewardPayload reward) {
        return UIUtils.getOnRewardClickRunnable(widget, reward, false);
    }

    @EventHandler
    public void onMissionsLevelUpEvent(MissionsLevelUpEvent event) {
        updateRewardsCount();
    }

    public void updateRewardsCount() {
        for (ObjectMap.Entry<ARewardPayload, TextIconWidget> entry : rewardWidgets.entries()) {
            // rewards of unsupported types have no widget
            if (entry.value != null) {
                entry.value.setValue(entry.key.getCount());
            }
        }
    }

    /**
     * The same class feeds the claim button's badge and the refresh after a claim.
     * NotificationsManager creates it on first use.
     */
    protected abstract Class<? extends LimitedRwNotificationProvider> getNotificationProvider();

    /**
     * Title, icon and colours of the card. A blank icon falls back to the first reward's icon;
     * missing colours fall back to the default card colours.
     */
    protected static class GiveawayOfferMeta {
        private final String title;
        private final Drawable icon;
        private final Color backgroundColor;
        private final Color lightDecorationColor;
        private final Color darkDecorationColor;

        public String getTitle() {
            return title;
        }

        public Drawable getIcon() {
            return icon;
        }

        public Color getBackgroundColor() {
            return backgroundColor;
        }

        public Color getLightDecorationColor() {
            return lightDecorationColor;
        }

        public Color getDarkDecorationColor() {
            return darkDecorationColor;
        }

        /**
         * presenterData must be non-null; payload may be null.
         */
        public GiveawayOfferMeta(SimpleShopItemPresenterData presenterData, RewardPayload payload) {
            title = presenterData.getTitle();

            String iconName = presenterData.getIcon();
            // For example, an empty icon name with rewards [chest, HC] gives the chest's icon.
            if (iconName != null && !iconName.isEmpty()) {
                icon = Resources.getDrawable(iconName);
            } else if (payload != null && payload.getRewards().size > 0) {
                icon = payload.getRewards().first().getIcon();
            } else {
                icon = null;
            }

            backgroundColor = presenterData.getBackgroundColor() != null ? presenterData.getBackgroundColor() : DEFAULT_BACKGROUND_COLOR;
            // Both decoration colours fall back to white, so when the presenter gives neither, the
            // two shine images get the same colour.
            lightDecorationColor = presenterData.getLeftDecorationColor() != null ? presenterData.getLeftDecorationColor() : Color.WHITE;
            darkDecorationColor = presenterData.getRightDecorationColor() != null ? presenterData.getRightDecorationColor() : Color.WHITE;
        }
    }
}
