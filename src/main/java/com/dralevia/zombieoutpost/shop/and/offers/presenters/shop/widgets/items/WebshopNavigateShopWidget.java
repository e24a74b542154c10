/*
 * Builds a shop card that sends players to the webshop and records, in save data, the first time
 * it appears. onPresenterDataSet is the entry point: it fires the one-time APPEAR event, calls
 * initComponentsFromPresenterData to create every layer into fields, then calls assembleCardLayout
 * to stack those fields into the card, and finally places the card and sets the title. The card
 * and its nested button both start the navigate cooldown, and both refresh the webshop
 * notification provider. When the timer named by getTimerKey finishes, the offer's recorded use is
 * removed from save data and the notification is refreshed again.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.GoToWebshopEvent;
import com.dralevia.zombieoutpost.events.WebshopWidgetInteractEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.WebshopManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.WebshopNavigateWidgetNotificationProvider;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarsLayer;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

/**
 * A navigation widget for shop layouts that directs users to the external webshop.
 *
 * Its button takes players to the official webshop, bridging the in-game shop
 * interface and the external web-based store.
 */
public class WebshopNavigateShopWidget extends ANewShopWidget<SimpleShopItemPresenterData> {

    /**
     * Clickable root container; initComponentsFromPresenterData replaces it with a new instance
     * each time data is set, so outside references to an old card go stale.
     */
    protected BorderedTable card;
    protected Table titleSegment;
    /**
     * Full-size overlay holding the corner icon; it is added after the border so it draws above
     * it.
     */
    private Table iconLayer;

    // Styling and layout
    private Shadow shadow;
    /**
     * Decorative stars; added last in assembleCardLayout, so they draw on top of every other
     * layer.
     */
    private AnimatedStarsLayer starsLayer;
    private Table contentLayer;
    private ILabel titleLabel;
    private Table backgroundDecorationLayer;
    private Table artOverlay;
    private Table bottomShadowLayer;

    /**
     * The order matters here because assembleCardLayout reads the fields that
     * initComponentsFromPresenterData assigns.
     */
    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData data) {

        SaveData saveData = API.get(SaveData.class);
        // The flag is set before the event fires, so later data sets on this or any other instance
        // skip the APPEAR event for the same save.
        if (!saveData.get().isWebshopWidgetShownOnce()) {
            saveData.get().setWebshopWidgetShownOnce(true);

            WebshopWidgetInteractEvent.fire(WebshopWidgetInteractEvent.Action.APPEAR);
        }

        initComponentsFromPresenterData(data);

        // Now construct the actual card layout once all components are ready
        assembleCardLayout();

        // Clear and build the main presentation layout
        clearChildren();
        // clearChildren drops the previous card first, so setting data again does not stack a
        // second card.
        add(card).grow();

        if (titleLabel != null) {
            // Null data gives an empty title instead of failing.
            String title = data != null ? data.getTitle() : "";
            titleLabel.setText(title);
        }
    }

    /**
     * Every call creates new layers. The shadow used inside drawBackground is assigned further
     * down, which works because the field is only read at draw time.
     */
    protected void initComponentsFromPresenterData(SimpleShopItemPresenterData data) {
        // Initialize the main card container with shadow and click handling
        card = new BorderedTable() {

            @Override
            protected void drawBackground(Batch batch, float x, float y, float z) {
                // The shadow is drawn before the background, so it appears beneath the card face.
                shadow.drawShadow(batch, x, y, z);
                super.drawBackground(batch, x, y, z);
            }
        };
        card.setPressedScale(0.98f);

        // Clicking the card starts the navigate cooldown and refreshes the notification
        card.setOnClick(() -> {
            WebshopManager webshopManager = API.get(WebshopManager.class);
            if (webshopManager != null && !webshopManager.isNavigateWidgetInCooldown()) {
                webshopManager.startNavigateWidgetCooldown();
            }

            NotificationsManager.updateNotificationState(WebshopNavigateWidgetNotificationProvider.class);
        });

        // Create decorative shadow effect
        Drawable shadowDrawable = Squircle.SQUIRCLE_80.getDrawable(Color.BLACK);
        shadow = new Shadow(card, shadowDrawable, 180f, 20f);

        // Create animated stars for visual appeal
        starsLayer = new AnimatedStarsLayer();
        initAnimatedStarsLayer(starsLayer);

        // Initialize the main title displayed on the widget
        titleLabel = Labels.make(GameFont.STROKED_40, Color.WHITE);
        titleLabel.setEllipsis(true);
        titleLabel.setAlignment(Align.center);

        titleSegment = constructTitleSegment();
        contentLayer = constructContentLayer();
        iconLayer = constructIconLayer();
        artOverlay = constructArtOverlay();

        // Construct decorative layers
        backgroundDecorationLayer = constructBackgroundDecorationLayer();

        // Bottom shadow shaped to the card's rounded bottom edge; assembleCardLayout adds it above
        // the content rows.
        bottomShadowLayer = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_80_BOTTOM_SHADOW);
    }

    /**
     * Children draw in the order they are added. The decorations and art go behind the title and
     * content rows, and the bottom shadow, border, icon and stars go in front of them.
     */
    protected void assembleCardLayout() {
        // Clear any existing content from the card
        card.clearChildren();

        // Set up the card's background
        Drawable background = Squircle.SQUIRCLE_80.getDrawable(getBackgroundColor());
        card.setBackground(background);

        // Set up the card's border
        Drawable border = Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525"));
        card.setBorderDrawable(border);

        // Set up the card's pressed scale
        card.setPressedScale(0.98f);

        // A top pad of 0 lets the title band touch the card's top edge, while the other sides keep
        // 40 units.
        card.pad(0, 40, 40, 40);

        // Add decorative background layers to provide visual depth
        card.addActor(backgroundDecorationLayer);

        // Add background art overlay if available
        if (artOverlay != null) {
            card.addActor(artOverlay);
        }

        // This value matches titleSectionHeight in constructTitleDecorationLayer; change both
        // together or the text and the blue band will no longer line up.
        float titleMinHeight = 131f;

        card.add(titleSegment).height(titleMinHeight).growX();
        card.row();

        float descriptionSegmentHeight = 500f;

        // The content row is fixed at 500 high plus a 20 bottom pad. With the 131 title row, the
        // rows take 651 units of height plus the card's 40 bottom pad.
        card.add(contentLayer).growX().padBottom(20).height(descriptionSegmentHeight);
        card.addActor(bottomShadowLayer);
        card.bringBorderFront();

        // Add the main content layers on top of decorations
        card.addActor(iconLayer);
        card.addActor(starsLayer);
    }

    /**
     * Protected so subclasses can supply a different set of stars; assembleCardLayout adds
     * whatever this method places in the layer.
     */
    protected void initAnimatedStarsLayer(AnimatedStarsLayer starsLayer) {
        starsLayer.addStar(0.65f, 0.77f, 42);
        starsLayer.addStar(0.7f, 0.82f, 67);
    }

    private Table constructTitleSegment() {
        Table titleSegment = new Table();

        // A fixed width of 900, combined with the ellipsis set on the label, truncates long titles
        // instead of widening the card.
        titleSegment.add(titleLabel).width(900);

        return titleSegment;
    }

    private Table constructContentLayer() {
        Table descriptionSegment = constructDescriptionSegment();
        DeepLinkJuicyButton deepLinkJuicyButton = new DeepLinkJuicyButton();

        Table contentLayer = new Table();
        contentLayer.defaults().space(38);
        // The description (610 by 175) and the button (171 high) are both pushed to the right
        // edge, with a 38-unit gap between them.
        contentLayer.add(descriptionSegment).expand().right().size(610, 175);
        contentLayer.row();
        contentLayer.add(deepLinkJuicyButton).expand().right().height(171).top();

        return contentLayer;
    }

    /**
     * Creates the description segment with background styling and centered label.
     */
    private Table constructDescriptionSegment() {
        ILabel descriptionLabel = Labels.make(GameFont.STROKED_24, Color.WHITE, I18NKeys.GET_EXCLUSIVE_REWARDS.getKey());
        descriptionLabel.setEllipsis(true);
        descriptionLabel.setAlignment(Align.center);

        Table descriptionSegment = new Table();
        // The eight-digit hex includes alpha, which gives a translucent black panel behind the
        // text.
        descriptionSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#0000004d")));
        descriptionSegment.pad(45);

        descriptionSegment.add(descriptionLabel).width(576);

        return descriptionSegment;
    }

    private Table constructBackgroundDecorationLayer() {
        Table titleDecorationLayer = constructTitleDecorationLayer();
        Table contentDecorationLayer = constructContentDecorationLayer();

        Table backgroundDecorationLayer = new Table();
        backgroundDecorationLayer.setFillParent(true);
        backgroundDecorationLayer.addActor(contentDecorationLayer);
        // The content decoration is added first, so the title decoration draws over it where they
        // overlap.
        backgroundDecorationLayer.addActor(titleDecorationLayer);

        return backgroundDecorationLayer;
    }

    private Table constructTitleDecorationLayer() {
        Table topSquircleDecoration = new Table();
        topSquircleDecoration.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#006d91")));

        Table rightSquircleDecoration = new Table();
        rightSquircleDecoration.setBackground(Squircle.SQUIRCLE_80_RIGHT.getDrawable(Color.valueOf("#006d91")));

        Table titleDecorationLayer = new Table();
        titleDecorationLayer.setFillParent(true);

        float titleSectionHeight = 131f;

        titleDecorationLayer.add(topSquircleDecoration).fillX().top().height(titleSectionHeight);
        titleDecorationLayer.row();
        // A negative top pad of 70 pulls this 140-high tab up, so its top half overlaps the bottom
        // of the title band.
        titleDecorationLayer.add(rightSquircleDecoration).expand().top().left().size(525, 140).padTop(-70);

        return titleDecorationLayer;
    }

    private Table constructContentDecorationLayer() {
        Table topSquircleRightDecoration = new Table();
        topSquircleRightDecoration.setBackground(Squircle.SQUIRCLE_90_RIGHT.getDrawable(Color.valueOf("#4ffffd")));

        Table bottomSquircleRightDecoration = new Table();
        bottomSquircleRightDecoration.setBackground(Squircle.SQUIRCLE_50_RIGHT.getDrawable(Color.valueOf("#4ffffd")));

        Table topSquircleCenterDecoration = new Table();
        topSquircleCenterDecoration.setBackground(Squircle.SQUIRCLE_90.getDrawable(Color.valueOf("#4ffffd")));

        Table bottomSquircleCenterDecoration = new Table();
        bottomSquircleCenterDecoration.setBackground(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#4ffffd")));

        Table replaceableCenterSquircleDecoration = new Table();
        replaceableCenterSquircleDecoration.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#4ffffd")));

        Table decorationLayer = new Table();
        decorationLayer.setFillParent(true);

        // Row heights are fractions of this layer's own height: 0.24 + 0.15 + 0.28 + 0.04 + 0.25 =
        // 0.96. On a 1000-high layer, the first row is 240 high. The negative top pads make
        // neighbouring shapes overlap into one continuous silhouette.
        decorationLayer.padTop(100).padBottom(100).defaults().left().expandX();

        decorationLayer.add(topSquircleRightDecoration).width(815).height(Value.percentHeight(0.24f, decorationLayer));
        decorationLayer.row();
        decorationLayer.add(bottomSquircleRightDecoration).width(600).height(Value.percentHeight(0.15f, decorationLayer)).padTop(-20);
        decorationLayer.row();
        decorationLayer.add(topSquircleCenterDecoration).width(787).height(Value.percentHeight(0.28f, decorationLayer)).padTop(-20);
        decorationLayer.row();
        decorationLayer.add(bottomSquircleCenterDecoration).width(835).height(Value.percentHeight(0.04f, decorationLayer)).padTop(-150);
        decorationLayer.row();
        decorationLayer.add(replaceableCenterSquircleDecoration).width(870).height(Value.percentHeight(0.25f, decorationLayer)).padTop(-27);

        return decorationLayer;
    }

    private Table constructIconLayer() {
        Image iconImage = new Image(Resources.getDrawable("ui-official-page-widget-icon"));
        iconImage.setScaling(Scaling.fit);

        Table iconLayer = new Table();
        iconLayer.setFillParent(true);
        // A negative top pad of 30 lifts the icon 30 units past the card's top edge.
        iconLayer.add(iconImage).expand().top().left().padTop(-30).padLeft(30).size(154, 145);

        return iconLayer;
    }

    private Table constructArtOverlay() {
        Image artDrawable = new Image(Resources.getDrawable("ui-official-page-widget-art-50"));

        Table artLayer = new Table();
        artLayer.setFillParent(true);
        // The art is anchored to the bottom at a fixed 525 height and spans the full width.
        artLayer.add(artDrawable).expand().fillX().bottom().height(525).padBottom(5);

        return artLayer;
    }

    private Color getBackgroundColor() {
        return Color.valueOf("#2ed9f2");
    }

    private String getTimerKey() {
        return "webshop-widget-triple-day-cooldown";
    }

    /**
     * The raw key is converted with keyToContextKey before comparing, because the event carries
     * the context form. An offer id that is null or empty ends the handler without touching save
     * data.
     */
    @EventHandler
    public void onTimerFinishedEvent(TimerFinishedEvent timerFinishedEvent) {
        if (timerFinishedEvent.key.equals(TimerManager.keyToContextKey(getTimerKey()))) {
            String offerId = getOfferId();

            if (offerId == null || offerId.isEmpty()) {
                return;
            }

            SaveData saveData = API.get(SaveData.class);
            // Clearing the recorded use lets the offer count as unused again once the timer ends.
            saveData.get().removeShopOfferUse(offerId);

            NotificationsManager.updateNotificationState(WebshopNavigateWidgetNotificationProvider.class);
        }
    }

    /**
     * Every press fires the CLICK event and then, when a WebshopManager is available, opens the
     * store. This happens whether or not the cooldown was already running.
     */
    public static class DeepLinkJuicyButton extends JuicyTextButton {

        public DeepLinkJuicyButton() {
            super(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_36, I18NKeys.OFFICIAL_PAGE.getKey());

            addListener(UIUtils.getTouchdownConsumeListener());

            setOnClick(() -> {
                WebshopWidgetInteractEvent.fire(WebshopWidgetInteractEvent.Action.CLICK);
                WebshopManager webshopManager = API.get(WebshopManager.class);
                if (webshopManager != null) {
                    if (!webshopManager.isNavigateWidgetInCooldown()) {
                        webshopManager.startNavigateWidgetCooldown();

                        // Unlike the card's click handler, this refreshes the notification only
                        // when a cooldown was actually started.
                        NotificationsManager.updateNotificationState(WebshopNavigateWidgetNotificationProvider.class);
                    }

                    webshopManager.navigateToStoreFromWidget(GoToWebshopEvent.EntryPoint.SHOP_WIDGET);
                }

            });

            // Registers this button with the provider, so the notification state is shown on it.
            NotificationsManager.registerButton(WebshopNavigateWidgetNotificationProvider.class, this);
        }

    }
}
