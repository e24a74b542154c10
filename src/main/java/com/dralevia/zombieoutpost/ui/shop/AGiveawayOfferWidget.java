/*
 * Builds an abstract giveaway offer card: a colored title band, a row of reward tiles, a claim
 * button and layered decorations, all driven by the offer's meta XML and payload.
 * initComponentsFromItemData first parses the meta into GiveawayOfferMeta, then builds the card,
 * its shadow and each layer, all of which read that meta. buildFromItemData stacks these parts
 * with assembleCardLayout and adds the card to this widget. The instance registers for events in
 * its constructor, and each missions level-up refreshes the count on every reward tile through
 * rewardWidgets. Claiming starts the shop transaction and refreshes the subclass's notification
 * provider.
 */
package com.dralevia.zombieoutpost.ui.shop;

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
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopOfferWidget;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.ShineWidget;
import com.dralevia.zombieoutpost.ui.widgets.TextIconWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import java.util.Iterator;

public abstract class AGiveawayOfferWidget extends AShopOfferWidget {

    protected BorderedTable card;

    private Shadow shadow;

    private Table titleSegment;

    private Table content;

    private Table imageDecorationLayer;
    protected Cell<Image> decorationImageCell;

    protected Image titleBackgroundDecorationBottomAddon;

    private Table backgroundDecorationLayer;

    private Table bottomShadowLayer;

    private AnimatedStarsLayer starsLayer;

    protected GiveawayOfferMeta meta;


    /**
     * Maps each payload reward to its tile, or to null for an unsupported reward type; it is
     * rebuilt in constructRewardsSegment and read by updateRewardsCount.
     */
    protected final ObjectMap<ARewardPayload, TextIconWidget> rewardWidgets = new ObjectMap<>();

    public AGiveawayOfferWidget() {
        EventModule eventModule = API.get(EventModule.class);
        // Registration is what lets the EventHandler method onMissionsLevelUpEvent receive
        // level-up events for this widget.
        eventModule.registerEventListener(this);
    }

    @Override
    public void buildFromItemData(ShopOffersData.ShopItemData itemData) {
        super.buildFromItemData(itemData);

        // Relies on the card and layers made in initComponentsFromItemData; without them this step
        // would hit null fields.
        assembleCardLayout();

        Cell<BorderedTable> cell = add(card);
        cell.grow();
    }

    @Override
    protected void initComponentsFromItemData(ShopOffersData.OfferItemData itemData) {
        super.initComponentsFromItemData(itemData);

        starsLayer = new AnimatedStarsLayer();
        initAnimatedStarsLayer(starsLayer);

        // The meta must exist before the title segment and decoration layers below are built,
        // since each of them reads its title, icon or colors.
        meta = new GiveawayOfferMeta(itemData);

        // The card draws its shadow before its own background so that the shadow lies underneath.
        // The override reads the shadow field assigned on the next line, which works because
        // drawing only happens after setup.
        card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                shadow.drawShadow(batch, parentAlpha, x, y);
                super.drawBackground(batch, parentAlpha, x, y);
            }
        };
        shadow = new Shadow(card, Squircle.SQUIRCLE_50.getDrawable(Color.BLACK), 180f, 20f);
        titleSegment = constructTitleSegment();
        content = constructContent();
        imageDecorationLayer = constructImageDecorationLayer();
        backgroundDecorationLayer = constructBackgroundDecorationLayer();
        bottomShadowLayer = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_50_BOTTOM_SHADOW);
    }

    /**
     * Default set of three stars; subclasses can override this to place others.
     */
    protected void initAnimatedStarsLayer(AnimatedStarsLayer starsLayer) {
        starsLayer.addStar(0.11f, 0.85f, 80);
        starsLayer.addStar(0.16f, 0.75f, 43);
        starsLayer.addStar(0.7f, 0.65f, 50);
    }

    protected void assembleCardLayout() {
        // Clearing first means a repeated call rebuilds the card instead of stacking duplicate
        // rows and layers.
        card.clearChildren();

        card.setPressedScale(0.98f);

        card.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#f4e7de")));

        card.setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#262525")));

        // The order of these calls sets drawing depth: background decoration behind the title and
        // content rows, then the image decoration, bottom shadow and stars above them, and the
        // border in front of everything.
        card.addActor(backgroundDecorationLayer);

        card.add(titleSegment).growX().height(106);
        card.row();
        card.add(content).growX().height(236);


        card.addActor(imageDecorationLayer);
        card.addActor(bottomShadowLayer);
        card.addActor(starsLayer);

        card.bringBorderFront();
    }


    protected Table constructImageDecorationLayer() {
        Image image = new Image(meta.getIcon(), Scaling.fit);

        Table table = new Table();
        table.setFillParent(true);
        // Kept in a protected field so subclasses can size or move the image, which sits at the
        // bottom left of a layer covering the whole card.
        decorationImageCell = table.add(image).expand().bottom().left();


        return table;
    }

    protected Table constructBackgroundDecorationLayer() {
        ShineWidget shineWidget = new ShineWidget();

        shineWidget.getLeftImage().setDrawable(Squircle.SQUIRCLE_10.getDrawable(meta.lightDecorationColor));
        shineWidget.getRightImage().setDrawable(Squircle.SQUIRCLE_10.getDrawable(meta.darkDecorationColor));

        // Light shine on the left and dark shine on the right, each a fixed-width squircle strip
        // shifted by its pads.
        shineWidget.getLeftShineCell().width(84).padLeft(140).padTop(40);
        shineWidget.getRightShineCell().width(113).padRight(160).padBottom(22);

        titleBackgroundDecorationBottomAddon = new Image(Squircle.SQUIRCLE_50_RIGHT.getDrawable(meta.backgroundColor));
        // At y -85, the 100-high addon reaches 85 units below the holder's bottom, extending the
        // colored band downward along the left 400 units.
        titleBackgroundDecorationBottomAddon.setSize(400, 100);
        titleBackgroundDecorationBottomAddon.setPosition(0, -85);

        Table holder = new Table();
        holder.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(meta.backgroundColor));
        holder.addActor(shineWidget);
        holder.addActor(titleBackgroundDecorationBottomAddon);

        Table table = new Table();
        table.setFillParent(true);

        // The one-unit pad insets the 120-high top band slightly from the card's edges.
        table.pad(1);

        table.add(holder).growX().expand().top().height(120);

        return table;
    }

    private Table constructRewardsSegment(ShopOffersData.ShopItemData itemData) {
        // Cleared first so that a rebuild does not keep tiles from an earlier payload.
        rewardWidgets.clear();

        WidgetsContainer container = WidgetsContainer.makeHorizontal();
        container.defaults().height(108).minWidth(200);

        Iterator<?> rewards = itemData.getPayload().getRewards().iterator();
        while (rewards.hasNext()) {
            ARewardPayload reward = (ARewardPayload) rewards.next();
            TextIconWidget widget;
            // Only mission currency, hard currency and chest rewards get a tile, each with its own
            // icon; any other type leaves widget null.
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
                // Each tile gets a touch-down listener and a pressed scale, and its click runs the
                // runnable from getRewardOnClick, which subclasses can replace.
                widget.addListener(UIUtils.getTouchdownConsumeListener());
                widget.setPressedScale(0.9f);
                Runnable runnable = getRewardOnClick(widget, reward);
                widget.setOnClick(runnable);
            }

            container.add(widget);

            rewardWidgets.put(reward, widget);
        }

        // Fills in the counts as soon as the tiles exist, so they show values before any level-up
        // event arrives.
        updateRewardsCount();

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#acacac")));
        table.add(container).padLeft(5).padRight(5).grow();

        return table;
    }


    protected Table constructTitleSegment() {
        ILabel titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.GIVEAWAY.getKey());
        titleLabel.setAlignment(Align.center);

        Localization localization = API.get(Localization.class);

        // meta.title is a localization key, and its translation is formatted into the GIVEAWAY
        // text.
        titleLabel.format(localization.getTranslatedKey(meta.title).toString());

        Table table = new Table();
        table.add(titleLabel);

        return table;
    }

    private Table constructContent() {

        JuicyCostButton claimButton = new JuicyCostButton();
        // The button's notification badge uses the subclass's provider class, the same one
        // refreshed after a claim.
        claimButton.setNotificationProvider(getNotificationProvider());
        claimButton.setOnClick(this::performClaim);
        claimButton.setCost(getItemCost());
        claimButton.addListener(UIUtils.getTouchdownConsumeListener());

        Table buttonTable = new Table();
        buttonTable.setFillParent(true);

        // The button sits in a fill-parent overlay at 380 by 174, right-aligned 30 units from the
        // edge, over the rewards row.
        buttonTable.add(claimButton).expand().right().padRight(30).width(380).height(174);


        Table rewardsLayer = constructRewardsSegment(itemData);

        Table table = new Table();
        table.add(rewardsLayer);
        table.addActor(buttonTable);

        return table;
    }

    private void performClaim() {
        // Starts the purchase for this offer, then immediately refreshes the provider's
        // notification state.
        startTransaction();
        NotificationsManager.updateNotificationState(getNotificationProvider());
    }

    /**
     * Hook for a tile's click action; the default delegates to UIUtils with false as its last
     * argument.
     */
    protected Runnable getRewardOnClick(Actor widget, ARewardPayload reward) {
        return UIUtils.getOnRewardClickRunnable(widget, reward, false);
    }

    /**
     * Cost shown on the claim button; the default is the offer's own cost, and subclasses may
     * return a different one.
     */
    protected Cost getItemCost() {
        return itemData.getCost();
    }

    /**
     * Values read once from the offer's meta XML: a title key, an icon and three colors.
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

        public Color getBackgroundColor() {
            return backgroundColor;
        }

        public Color getDarkDecorationColor() {
            return darkDecorationColor;
        }

        public Color getLightDecorationColor() {
            return lightDecorationColor;
        }

        public Drawable getIcon() {
            return icon;
        }

        public GiveawayOfferMeta(ShopOffersData.ShopItemData itemData) {

            XmlReader.Element node = itemData.getMetaXml();
            // The meta must contain a title child and a colors element with the three attributes;
            // getChildByName returns null when a child is missing.
            title = node.getChildByName("title").getText();

            // offers tagged "asm" use the first reward's icon instead of the one named in the meta
            if (itemData.getTags().contains("asm")) {
                icon = ((ARewardPayload) itemData.getPayload().getRewards().first()).getIcon();
            } else {
                icon = Resources.getDrawable(node.getChildByName("icon").getText());
            }

            XmlReader.Element colors = node.getChildByName("colors");
            // Color.valueOf parses hex color strings, with or without a leading #.
            backgroundColor = Color.valueOf(colors.getAttribute("background"));
            lightDecorationColor = Color.valueOf(colors.getAttribute("lightDecorationColor"));
            darkDecorationColor = Color.valueOf(colors.getAttribute("darkDecorationColor"));
        }
    }

    @EventHandler
    public void onMissionsLevelUpEvent(MissionsLevelUpEvent event) {
        // Re-reads each reward's count so that the tiles show current values after a missions
        // level-up.
        updateRewardsCount();
    }

    public void updateRewardsCount() {
        for (ObjectMap.Entry<ARewardPayload, TextIconWidget> entry : rewardWidgets.entries()) {
            ARewardPayload reward = entry.key;
            TextIconWidget textIconWidget = entry.value;
            // rewards of unsupported types have no widget
            if (textIconWidget != null) {
                textIconWidget.setValue(reward.getCount());
            }
        }
    }

    /**
     * Subclasses name the notification provider class that the claim button shows and that each
     * claim refreshes.
     */
    protected abstract Class<? extends LimitedRwNotificationProvider> getNotificationProvider();
}
