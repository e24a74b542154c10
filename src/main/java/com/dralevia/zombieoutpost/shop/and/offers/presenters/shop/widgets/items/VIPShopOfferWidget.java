/*
 * Shows the VIP shop card and switches its content area between three views by the saved VIP
 * level. At level 0 a locked view shows how much more must be spent. At the maximum level a maxed
 * view is shown. In between, an unlocked view shows the next level and a progress bar.
 * `onPresenterDataSet` builds every layer and view, assembles the card, adds a click listener, and
 * calls `update`. `update` runs again on purchase-consumed, VIP level-up and currency-rate-changed
 * events. The click listener, and the claim buttons in the unlocked and maxed views, open the VIP
 * reward claim dialog.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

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
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.billing.PurchaseConsumedEvent;
import com.dralevia.engine.events.payments.VIPLevelUpEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.gameauth.data.PurchaseInfo;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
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
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;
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

public class VIPShopOfferWidget extends ANewShopWidget<SimpleShopItemPresenterData> {

    private ILabel titleLabel;
    protected Container<Table> contentContainer;
    protected BorderedTable card;
    protected Table titleSegment;
    private Table bottomShadowLayer;
    private Table starsLayer;
    private Table iconLayer;
    private Table artOverlay;
    private Table backgroundDecorationLayer;
    private Shadow shadow;

    private UnlockedView unlockedView;
    private LockedView lockedView;
    private MaxedView maxedView;
    /**
     * Read by the card's click listener, so the whole card opens the claim dialog only while the
     * locked view is showing.
     */
    private State currentState = State.LOCKED;

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        initComponentsFromPresenterData();
        assembleCardLayout();
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (currentState == State.LOCKED) {
                    DialogManager.show(VIPRewardClaimDialog.class);
                }
            }
        });
        setTouchable(Touchable.enabled);

        // Removes any card from an earlier call before adding the newly built one.
        this.clearChildren();
        add(card).minHeight(600f).growX();

        update();
    }

    protected void initComponentsFromPresenterData() {
        lockedView = new LockedView();
        unlockedView = new UnlockedView();
        maxedView = new MaxedView();

        // The shadow is drawn before the card background so it appears underneath. The `shadow`
        // field is assigned on the next line, and it is only read at draw time, so it is already
        // set by then.
        card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                shadow.drawShadow(batch, parentAlpha, x, y);
                super.drawBackground(batch, parentAlpha, x, y);
            }
        };
        shadow = new Shadow(card, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK), 180, 20);

        contentContainer = new Container<>();
        // `fill` makes whichever view `update` swaps in stretch to the container's size.
        contentContainer.fill();
        titleSegment = constructTitleSegment();
        iconLayer = constructIconLayer();
        backgroundDecorationLayer = constructBackgroundDecorationLayer();
        // `assembleCardLayout` skips a null overlay, so an overriding class may return null here.
        artOverlay = constructArtOverlay();
        starsLayer = constructAnimatedStarsLayer();
        bottomShadowLayer = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_80_BOTTOM_SHADOW);
    }

    protected void assembleCardLayout() {
        // Clearing first lets the layout be rebuilt without duplicating children.
        card.clearChildren();
        card.setBackground(Squircle.SQUIRCLE_80.getDrawable(getBackgroundColor()));
        card.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));
        card.setPressedScale(0.98f);
        card.pad(0, 40, 40, 40);

        // Free actors draw in the order they are added. The decoration goes in first, behind the
        // cells. The bottom shadow comes next. The border is then brought over both. The art, the
        // icon and the stars are added last, so they draw on top of the border.
        card.addActor(backgroundDecorationLayer);
        // The 145 height matches the top decoration band built in
        // `constructBackgroundDecorationLayer`, so the title text sits on that coloured band.
        card.add(titleSegment).height(145f).growX();
        card.row();
        card.add(contentContainer).growX().padBottom(20).height(430f);
        card.addActor(bottomShadowLayer);
        card.bringBorderFront();

        if (artOverlay != null) {
            card.addActor(artOverlay);
        }
        card.addActor(iconLayer);
        card.addActor(starsLayer);
    }

    protected Table constructTitleSegment() {
        titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
        titleLabel.setText(presenterData != null ? presenterData.getTitle() : "");

        Table container = new Table();
        container.add(titleLabel);
        return container;
    }

    private Table constructIconLayer() {
        Image headerIcon = new Image(getHeaderIcon(), Scaling.fit);
        Table layer = new Table();
        layer.setFillParent(true);
        // The negative top padding lets the header icon stick 17 units above the card's top edge.
        layer.add(headerIcon).expand().top().left().padTop(-17).padLeft(57);
        return layer;
    }

    protected Table constructArtOverlay() {
        SpineActor artSpine = new SpineActor();
        artSpine.setFromAssetRepository("ui-vip-offer");
        artSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        artSpine.playAnimation("animation", true);
        float width = artSpine.getSkeletonData().getWidth();
        float height = artSpine.getSkeletonData().getHeight();
        artSpine.setSpineScale(1f, width * 0.5f, 10f);

        Table layer = new Table();
        layer.setFillParent(true);
        // The cell is sized to the skeleton's own width and height and pinned to the card's
        // bottom-left corner.
        layer.add(artSpine).size(width, height).expand().left().bottom();
        return layer;
    }

    protected Table constructBackgroundDecorationLayer() {
        Table top = constructTitleDecorationLayout();
        Table bottom = new Table();
        bottom.setBackground(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#b66ffd")));

        Table layer = new Table();
        layer.setFillParent(true);
        // Insets both bands by one unit from each card edge.
        layer.pad(1);
        // Each band has `expandY`, which pushes the top band to the top and the bottom band to the
        // bottom, leaving the space between them empty.
        layer.add(top).height(145f).growX().expandY().top();
        layer.row();
        layer.add(bottom).growX().height(80f).expandY().bottom();
        // Moves the top band to the end of the layer's child list, so it draws above the bottom
        // band wherever they overlap.
        top.toFront();
        return layer;
    }

    protected Table constructTitleDecorationLayout() {
        Image decorationShape = new Image(Squircle.SQUIRCLE_50_RIGHT.getDrawable(getStyleColor()));
        Table decorationLayer = new Table();
        decorationLayer.setFillParent(true);
        // The negative bottom padding lets the accent shape hang 30 units below the title band.
        decorationLayer.add(decorationShape).expand().bottom().left().width(300f).padBottom(-30);

        Table decoration = new Table();
        decoration.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(getStyleColor()));
        decoration.addActor(decorationLayer);
        return decoration;
    }

    protected Table constructAnimatedStarsLayer() {
        AnimatedStarWidget star1 = AnimatedStarWidget.make(0.04f, 0.77f, 67);
        AnimatedStarWidget star2 = AnimatedStarWidget.make(0.77f, 0.56f, 45);

        Table layer = new Table();
        layer.setFillParent(true);
        layer.addActor(star1);
        layer.addActor(star2);

        return layer;
    }

    protected Color getStyleColor() {
        return Color.valueOf("#b66ffd");
    }

    protected Color getBackgroundColor() {
        return Color.valueOf("#f4e7de");
    }

    protected Drawable getHeaderIcon() {
        return Resources.getDrawable("ui-chapter-offers-icon-vip");
    }

    /**
     * The saved account's VIP level selects the view. For example, with a maximum of 10, level 0
     * shows the locked view, level 10 shows the maxed view, and level 3 shows the unlocked view
     * announcing level 4. Any level that is neither 0 nor exactly the maximum falls into the
     * unlocked branch.
     */
    public void update() {
        UniversalAccount account = API.get(SaveData.class).getUniversalAccount();
        int maxLevel = GameData.get().getVipOfferGameData().getMaxLevel();
        int currentLevel = account.getPurchaseInfo().getVipLevel();
        if (currentLevel == 0) {
            setLockedView();
        } else if (currentLevel == maxLevel) {
            setMaxedView();
        } else {
            setLevel(currentLevel);
        }
    }

    private void setLockedView(){
        currentState = State.LOCKED;
        lockedView.update();
        contentContainer.setActor(lockedView);
    }

    private void setLevel(int level) {
        currentState = State.UNLOCKED;
        unlockedView.update(level);
        contentContainer.setActor(unlockedView);
    }

    private void setMaxedView(){
        currentState = State.MAXED;
        // The maxed view has no `update` step, because its content, including the maximum level,
        // is fixed when it is built.
        contentContainer.setActor(maxedView);
    }

    @EventHandler
    public void onPurchaseConsumed(PurchaseConsumedEvent event) {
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

    /**
     * Only while VIP is unlocked, each reward of the current level has its timer key compared with
     * the finished timer's key. Every match refreshes the VIP notification state, which is where
     * the registered claim buttons are tracked.
     */
    @EventHandler
    public void onTimerFinish(TimerFinishedEvent event) {
        if (API.get(VIPManager.class).isVIPUnlocked()) {
            PurchaseInfo info = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo();
            for (ARewardPayload reward : GameData.get().getVipOfferGameData().getRewardsForLevel(info.getVipLevel())) {
                if (event.key.equals(API.get(VIPManager.class).getTimerKey(reward.getPayloadName()))){
                    NotificationsManager.updateNotificationState(VIPNotificationProvider.class);
                }
            }
        }
    }

    private enum State{
        MAXED,
        UNLOCKED,
        LOCKED
    }

    /**
     * Content shown at VIP level 0: a wrapped message about the remaining spend, a plus icon, and
     * a preview of the special frame reward.
     */
    private static class LockedView extends Table{

        private final ILabel lockedInfoLabel ;

        public LockedView() {
            lockedInfoLabel = Labels.make(GameFont.STROKED_24, Color.WHITE, I18NKeys.VIP_SPEND_MORE.getKey());
            setupLayout();
        }

        private void setupLayout() {
            lockedInfoLabel.setWrap(true);
            lockedInfoLabel.setAlignment(Align.center);

            Table infoLabelWrapper = new Table();
            infoLabelWrapper.pad(55, 23, 55, 23);
            infoLabelWrapper.add(lockedInfoLabel).width(576);
            infoLabelWrapper.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("00000055")));

            Image plusIcon = new Image(Resources.getDrawable("ui-shop-payload-plus-icon-blue"));

            FramePayload payload = new FramePayload();
            payload.setSpecial(true);
            payload.setName("vip-aura_frame");

            ARewardWidget rewardWidget = ARewardWidget.obtain(payload);
            // Lets the reward preview consume its own touch-downs.
            rewardWidget.makeTouchdownConsumable();

            add(infoLabelWrapper).padLeft(200);
            add(plusIcon).spaceLeft(10);
            add(rewardWidget).size(185).spaceLeft(45).padTop(10);
        }

        private void update(){
            // Converts the level-1 price to a local-currency string and strips commas so it can be
            // parsed, for example "1,200" becomes 1200. Text that still fails to parse, such as
            // "4.99", leaves the cost at 0.
            String costString = UIUtils.USDToLocal(GameData.get().getVipOfferGameData().getPriceForLevel(1), VIPManager.RATE).replace(",", "");
            int cost = 0;
            try {
                cost = Integer.parseInt(costString);
            } catch (NumberFormatException ignored) {
            }
            // The amount already spent, as read from the purchase info, is subtracted from that
            // cost. For example, a cost of 1200 with 300 spent leaves 900, which is formatted into
            // the message with the currency symbol appended.
            float amountLeft = cost - API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getPurchaseAmountUSD();
            lockedInfoLabel.format(MiscUtils.simplifyFloat(amountLeft, 2) + VIPManager.CURRENCY_SYMBOL);
        }
    }

    /**
     * Content for levels between 0 and the maximum: a next-level message, a progress bar, and a
     * claim button.
     */
    private static class UnlockedView extends Table{

        private final ILabel upgradeInfoLabel;
        private final VIPProgressBar progressBar;

        public UnlockedView() {
            upgradeInfoLabel = Labels.make(GameFont.STROKED_22, Color.WHITE, I18NKeys.UPGRADE_LVL_INFO.getKey());
            progressBar = new VIPProgressBar();
            JuicyTextButton claimButton = constructClaimButton();
            setupLayout(claimButton);
        }

        private void setupLayout(JuicyTextButton claimButton) {
            upgradeInfoLabel.setWrap(true);
            upgradeInfoLabel.setAlignment(Align.center);
            // Sets a 40-unit gap between every cell this view adds.
            defaults().space(40);
            add(upgradeInfoLabel).width(1000).expandY().bottom();
            row();
            add(progressBar).size(620, 70);
            row();
            add(claimButton).width(377).height(179).expandX().right();

            // Each view builds its own claim button and registers it with the VIP notification
            // provider.
            NotificationsManager.registerButton(VIPNotificationProvider.class, claimButton);
        }

        private void update(int currentLevel) {
            // The message is formatted with the next level's number, which is the current level
            // plus one.
            upgradeInfoLabel.format(currentLevel + 1);
            updateProgressbarState(progressBar, currentLevel);
        }

        private void updateProgressbarState(VIPProgressBar progressBar, int currentLevel) {
            int nextLevel = currentLevel + 1;
            float moneySpent = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getPurchaseAmountUSD();
            // The progress bar is hidden while the recorded purchase amount is exactly zero. Its
            // levels are still set, so it is ready once it becomes visible.
            progressBar.setVisible(moneySpent != 0);
            progressBar.setLevels(currentLevel, nextLevel);
        }
    }

    private static class MaxedView extends Table{
        public MaxedView() {
            setupLayout();
        }

        private void setupLayout(){
            Image background = new Image(Resources.getDrawable("ui-shop-vip-max-level-icon"), Scaling.fill);
            ILabel maxLevelInfoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.MAX_LEVEL.getKey());
            // The maximum level is read once, when the view is built.
            ILabel maxLevelLabel = Labels.make(GameFont.STROKED_40, String.valueOf(GameData.get().getVipOfferGameData().getMaxLevel()));

            Table maxLevelWrapper = new Table();
            maxLevelWrapper.setFillParent(true);
            maxLevelWrapper.add(maxLevelLabel).expand().center();

            Table iconLayer = new Table();
            iconLayer.add(background).size(140);
            iconLayer.addActor(maxLevelWrapper);

            JuicyTextButton claimButton = constructClaimButton();

            padTop(40);
            add(maxLevelInfoLabel);
            row();
            add(iconLayer).grow();
            row();
            add(claimButton).width(377).height(179).expandX().right();

            NotificationsManager.registerButton(VIPNotificationProvider.class, claimButton);
        }
    }

    /**
     * Builds the claim button used by the unlocked and maxed views. The button consumes its
     * touch-downs and opens the same claim dialog that the card opens while locked.
     */
    private static JuicyTextButton constructClaimButton() {

        JuicyTextButton claimButton = new JuicyTextButton(I18NKeys.CLAIM.getKey());
        claimButton.addListener(UIUtils.getTouchdownConsumeListener());
        claimButton.setOnClick(() -> {
            DialogManager.show(VIPRewardClaimDialog.class);
        });
        return claimButton;
    }

}
