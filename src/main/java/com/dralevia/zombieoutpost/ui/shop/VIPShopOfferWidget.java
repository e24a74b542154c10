/*
 * Shows the VIP offer as a layered card whose middle area switches between three views based on
 * the account's VIP level. buildFromItemData first creates every component, then stacks them into
 * the card, then attaches the card click and calls update. update reads the level from save data
 * and puts the locked, unlocked or maxed view into contentContainer, recording which in
 * currentState. The card's click handler reads that field and opens the claim dialog only while
 * locked. Purchase, level-up and currency-rate events run update again, and a finished timer that
 * belongs to a current-level reward refreshes the VIP notification badges.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.billing.PurchaseTokenGrantedEvent;
import com.dralevia.engine.events.payments.VIPLevelUpEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.gameauth.data.PurchaseInfo;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.CurrencyRateChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.VIPNotificationProvider;
import com.dralevia.zombieoutpost.logic.offers.VIPManager;
import com.dralevia.zombieoutpost.logic.shop.FramePayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.offers.VIPRewardClaimDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.offer.VIP.VIPProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class VIPShopOfferWidget extends AShopWidget {

    /**
     * Its drawBackground is overridden so the shadow is drawn under the card's own background.
     */
    protected BorderedTable card;
    protected Table titleSegment;
    /**
     * Holds exactly one of the three views at a time; update swaps which one.
     */
    protected Container<Table> contentContainer;

    private Table iconLayer;
    private Table backgroundDecorationLayer;
    private Table artOverlay;
    private Table bottomShadowLayer;
    private Table starsLayer;
    /**
     * Set by each of the three set*View methods and read only by the card click listener.
     */
    private State currentState = State.LOCKED;

    private LockedView lockedView;
    private UnlockedView unlockedView;
    private MaxedView maxedView;

    private Shadow shadow;

    @Override
    public void buildFromItemData(ShopOffersData.ShopItemData ibd) {
        super.buildFromItemData(ibd);

        // Must come before assembleCardLayout, which adds the layers built here; update at the end
        // also needs the views to exist.
        initComponentsFromItemData();
        assembleCardLayout();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // In the unlocked and maxed states the click does nothing here; those views open
                // the same dialog through their own claim buttons.
                if(currentState == State.LOCKED) {
                    DialogManager.show(VIPRewardClaimDialog.class);
                }

            }
        });

        // Makes the widget itself a hit target so the listener above can receive clicks.
        setTouchable(Touchable.enabled);

        add(card).minHeight(600).growX();

        update();
    }

    protected void initComponentsFromItemData() {
        lockedView = new LockedView();
        unlockedView = new UnlockedView();
        maxedView = new MaxedView();

        card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                // The shadow field is assigned only after this card is created. It is read here at
                // draw time, so it is already set by the time anything is drawn.
                shadow.drawShadow(batch, parentAlpha, x, y);

                super.drawBackground(batch, parentAlpha, x, y);
            }
        };

        shadow = new Shadow(card, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK), 180, 20);

        contentContainer = new Container<Table>();
        // Makes whichever view is swapped in take the container's full size.
        contentContainer.fill();

        titleSegment = constructTitleSegment();
        iconLayer = constructIconLayer();
        backgroundDecorationLayer = constructBackgroundDecorationLayer();
        artOverlay = constructArtOverlay();
        starsLayer = constructAnimatedStarsLayer();
        bottomShadowLayer = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_80_BOTTOM_SHADOW);
    }

    protected void assembleCardLayout() {
        // Clearing first keeps a repeat call from adding every layer a second time.
        card.clearChildren();
        card.setBackground(Squircle.SQUIRCLE_80.getDrawable(getBackgroundColor()));
        card.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));
        card.setPressedScale(0.98f);
        card.pad(0,40,40,40);

        // Added before the cells, so the decoration bands are drawn behind the title and the
        // content.
        card.addActor(backgroundDecorationLayer);

        card.add(titleSegment).height(145).growX();
        card.row();
        card.add(contentContainer).growX().padBottom(20f).height(430);

        card.addActor(bottomShadowLayer);
        // The art, icon and stars are added after this call, so they come later in the child order
        // than the border.
        card.bringBorderFront();

        // Subclasses may override constructArtOverlay and return null; the card is then built with
        // no art layer.
        if(artOverlay != null) {
            card.addActor(artOverlay);
        }

        card.addActor(iconLayer);
        card.addActor(starsLayer);
    }

    protected Table constructTitleSegment() {
        final ILabel titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
        titleLabel.setText(itemData.getTitle());

        final Table container = new Table();
        container.add(titleLabel);

        return container;
    }
    private Table constructIconLayer() {
        final Image icon = new Image(getHeaderIcon(), Scaling.fit);

        final Table iconLayer = new Table();
        iconLayer.setFillParent(true);
        // The negative top pad pushes the icon 17 units above the card's top edge, anchored 57 in
        // from the left.
        iconLayer.add(icon).expand().top().left().padTop(-17f).padLeft(57f);

        return iconLayer;
    }

    protected Table constructArtOverlay() {
        final SpineActor vipSpineActor = new SpineActor();
        vipSpineActor.setFromAssetRepository("ui-vip-offer");
        vipSpineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        vipSpineActor.playAnimation("animation", true);

        // The cell uses the skeleton's own width and height, so the animation keeps its native
        // size and sits at the bottom-left corner.
        float w = vipSpineActor.getSkeletonData().getWidth();
        float h = vipSpineActor.getSkeletonData().getHeight();

        vipSpineActor.setSpineScale(1f, 0.5f * w, 10f);

        final Table contentContainer = new Table();
        contentContainer.setFillParent(true);
        contentContainer.add(vipSpineActor).size(w, h).expand().left().bottom();

        return contentContainer;
    }

    /**
     * Builds the three coloured bands behind the card. The title band is 145 high to match
     * titleSegment, the content band takes the rest and the bottom band is 70. A 1-unit inset is
     * kept on every side.
     */
    protected Table constructBackgroundDecorationLayer() {
        final Table titleSegmentDecoration = constructTitleDecorationLayout();
        final Table contentSegmentDecoration = constructContentDecorationLayout();

        final Table bottomSegmentDecoration = new Table();
        bottomSegmentDecoration.setBackground(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#b66ffd")));

        final Table wrapper = new Table();
        wrapper.setFillParent(true);
        wrapper.pad(1f);

        wrapper.add(titleSegmentDecoration).height(145f).growX();
        wrapper.row();
        wrapper.add(contentSegmentDecoration).grow();
        wrapper.row();
        wrapper.add(bottomSegmentDecoration).growX().height(70f);

        // Brought to the front so the title accent, which hangs 30 units below its band, draws
        // over the content band.
        titleSegmentDecoration.toFront();

        return wrapper;
    }

    protected Table constructTitleDecorationLayout() {
        Image img = new Image(Squircle.SQUIRCLE_50_RIGHT.getDrawable(getStyleColor()));

        Table wrapper = new Table();
        wrapper.setFillParent(true);

        wrapper.add(img).expand().bottom().left().width(300f).padBottom(-30f);

        Table decorationContainer = new Table();
        decorationContainer.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(getStyleColor()));
        decorationContainer.addActor(wrapper);

        return decorationContainer;
    }

    protected Table constructContentDecorationLayout() {
        final Image img = new Image(Squircle.SQUIRCLE_25_LEFT.getDrawable(getStyleColor()));
        // The content band is a plain table with no cells, so this absolute position is where the
        // accent stays.
        img.setPosition(1275f, 300f);
        img.setWidth(63f);

        final Table decorationContainer = new Table();
        decorationContainer.addActor(img);

        return decorationContainer;
    }

    protected Table constructAnimatedStarsLayer() {
        AnimatedStarWidget star1 = AnimatedStarWidget.make(0.04f, 0.77f, 67);
        AnimatedStarWidget star2 = AnimatedStarWidget.make(0.77f, 0.56f, 45);

        // The two stars are added as free actors at the positions their factory gives them.
        Table starsContainer = new Table();
        starsContainer.setFillParent(true);
        starsContainer.addActor(star1);
        starsContainer.addActor(star2);

        return starsContainer;
    }

    /**
     * Protected colour and icon hooks that subclasses can override to restyle the card.
     */
    protected Color getStyleColor() {
        return Color.valueOf("#b66ffd");
    }

    protected Color getBackgroundColor() {
        return Color.valueOf("#f4e7de");
    }

    protected Drawable getHeaderIcon() {
        return Resources.getDrawable("ui/ui-chapter-offers-icon-vip");
    }

    /**
     * Level 0 selects the locked view and only an exact match with the configured maximum selects
     * the maxed view. Any other level shows the unlocked view, which aims at the next level. For
     * example, with a maximum of 10, level 3 shows the unlocked view with 4 as its target.
     */
    public void update() {
        UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
        int maxVipLevel = GameData.get().getVipOfferGameData().getMaxLevel();
        int vipLvl = universalAccount.getPurchaseInfo().getVipLevel();

        if(vipLvl == 0) {
            setLockedView();
        } else {
            if(vipLvl == maxVipLevel) {
                setMaxedView();
            } else {
                setLevel(vipLvl);
            }
        }
    }

    private void setLockedView() {
        currentState = State.LOCKED;
        lockedView.update();
        contentContainer.setActor(lockedView);
    }

    private void setLevel(int level) {
        currentState = State.UNLOCKED;

        unlockedView.update(level);
        contentContainer.setActor(unlockedView);
    }

    /**
     * Unlike the other two views, the maxed view is not refreshed; its level label was set when it
     * was constructed.
     */
    private void setMaxedView() {
        currentState = State.MAXED;
        contentContainer.setActor(maxedView);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPurchaseTokenGrantedEvent(PurchaseTokenGrantedEvent event) {
        update();
    }

    @EventHandler
    public void onVipLevelUpEvent(VIPLevelUpEvent event) {
        update();
    }

    @EventHandler
    public void onCurrencyRateChanged(CurrencyRateChangedEvent event) {
        update();
    }

    @EventHandler
    public void onTimerFinish(TimerFinishedEvent event) {
        // Only timers of rewards at the current VIP level are checked, and only while VIP is
        // unlocked. Each matching reward key triggers a notification refresh, so a refresh can run
        // more than once per event.
        if (API.get(VIPManager.class).isVIPUnlocked()) {
            final PurchaseInfo purchaseInfo = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo();
            final Array<ARewardPayload> rewardPayloads = GameData.get().getVipOfferGameData().getRewardsForLevel(purchaseInfo.getVipLevel());

            for (ARewardPayload rewardElement : rewardPayloads) {
                if (event.key.equals(API.get(VIPManager.class).getTimerKey(rewardElement.getPayloadName()))){
                    NotificationsManager.updateNotificationState(VIPNotificationProvider.class);
                }
            }
        }
    }

    /**
     * Shared by the unlocked and maxed views, so both claim buttons open the same claim dialog.
     */
    private static JuicyTextButton constructClaimButton() {

        final JuicyTextButton button = new JuicyTextButton(I18NKeys.CLAIM.getKey());
        button.addListener(UIUtils.getTouchdownConsumeListener());
        button.setOnClick(() -> DialogManager.show(VIPRewardClaimDialog.class));
        return button;
    }

    /**
     * Shows how much more must be spent to reach level 1, next to a preview of the VIP frame
     * reward.
     */
    private static class LockedView extends Table {

        private final ILabel lockedInfoLabel;

        public LockedView() {
            lockedInfoLabel = Labels.make(GameFont.STROKED_24, Color.WHITE, I18NKeys.VIP_SPEND_MORE.getKey());
            lockedInfoLabel.setWrap(true);
            lockedInfoLabel.setAlignment(Align.center);


            final Table background = new Table();
            background.pad(55f, 23f, 55f, 23f);
            background.add(lockedInfoLabel).width(576f);
            background.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("00000055")));

            final Image plusIcon = new Image(Resources.getDrawable("ui/shop/ui-shop-payload-plus-icon-blue"));
            final FramePayload framePayload = new FramePayload();
            framePayload.setSpecial(true);
            framePayload.setName("vip-aura_frame");
            // The payload's special flag and name decide which reward widget make returns.
            final ARewardWidget vipFrame = ARewardWidget.make(framePayload);
            vipFrame.makeTouchdownConsumable();

            add(background).padLeft(200);
            add(plusIcon).spaceLeft(10);
            add(vipFrame).size(185).spaceLeft(45).padTop(10);
        }

        private void update() {

            // Converts the level-1 USD price to a local-currency string and strips commas so
            // parseInt can read it.
            final String pricePoint = UIUtils.USDToLocal(GameData.get().getVipOfferGameData().getPriceForLevel(1), VIPManager.RATE).replace(",", "");
            int val = 0;

            // If the string is not a plain integer, for example "4.99", val stays 0. With a string
            // such as "1,000", which becomes "1000", and 250 already spent, dif is 750.
            try {
                val = Integer.parseInt(pricePoint);
            } catch (NumberFormatException ignored) {
            }

            float purchaseAmountUSD = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getPurchaseAmountUSD();
            final float dif = val - purchaseAmountUSD;
            // The difference is shown to at most two places, as simplifyFloat's second argument
            // suggests, with the currency symbol placed after the number.
            lockedInfoLabel.format(MiscUtils.simplifyFloat(dif, 2) + VIPManager.CURRENCY_SYMBOL);
        }
    }

    private static class UnlockedView extends Table {

        private final ILabel upgradeInfoLabel;
        private final VIPProgressBar progressBar;

        public UnlockedView() {
            upgradeInfoLabel = Labels.make(GameFont.STROKED_22, Color.WHITE, I18NKeys.UPGRADE_LVL_INFO.getKey());
            upgradeInfoLabel.setWrap(true);
            upgradeInfoLabel.setAlignment(Align.center);


            progressBar = new VIPProgressBar();
            final JuicyTextButton openButton = constructClaimButton();

            defaults().space(40f);
            add(upgradeInfoLabel).width(1000f).expandY().bottom();
            row();
            add(progressBar).size(620f, 70f);
            row();
            add(openButton).width(377f).height(179f).expandX().right();

            // Registered so the VIP notification provider can mark this claim button.
            NotificationsManager.registerButton(VIPNotificationProvider.class, openButton);
        }

        /**
         * The label is formatted with the next level, so at level 3 it shows 4.
         */
        private void update(int level) {
            upgradeInfoLabel.format(level + 1);
            updateProgressbarState(progressBar, level);
        }

        private void updateProgressbarState(VIPProgressBar progressBar, int currentLevel) {
            int upgradeLevel = currentLevel + 1;
            float purchaseAmountUSD = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getPurchaseAmountUSD();
            // The bar is hidden only when the recorded spend is exactly 0.
            progressBar.setVisible(purchaseAmountUSD != 0);
            progressBar.setLevels(currentLevel, upgradeLevel);
        }
    }

    private static class MaxedView extends Table {

        /**
         * The maximum level is read once here, so later changes to game data do not update this
         * label.
         */
        public MaxedView() {

            final Image backgroundSpike = new Image(Resources.getDrawable("ui/shop/ui-shop-vip-max-level-icon"), Scaling.fill);
            final ILabel maxLevelInfoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.MAX_LEVEL.getKey());
            final ILabel maxLevelLabel = Labels.make(GameFont.STROKED_40, String.valueOf(GameData.get().getVipOfferGameData().getMaxLevel()));


            final Table maxLevelTable = new Table();
            maxLevelTable.setFillParent(true);
            // maxLevelTable fills backgroundIcon and centres the number over the 140-unit spike
            // image.
            maxLevelTable.add(maxLevelLabel).expand().center();

            final Table backgroundIcon = new Table();
            backgroundIcon.add(backgroundSpike).size(140f);
            backgroundIcon.addActor(maxLevelTable);

            final JuicyTextButton openButton = constructClaimButton();

            padTop(40f);
            add(maxLevelInfoLabel);
            row();
            add(backgroundIcon).grow();
            row();
            add(openButton).width(377f).height(179f).expandX().right();

            NotificationsManager.registerButton(VIPNotificationProvider.class, openButton);
        }
    }

    /**
     * Only LOCKED changes behaviour, in the card click listener; the other states only record
     * which view is shown.
     */
    private enum State {
        MAXED,
        UNLOCKED,
        LOCKED
    }
}
