/*
 * Arena shop card that adds a lock overlay on top of the parent's card and tracks the arena pass.
 * It also enlarges the card, darkens the stock text and uses a golden tooth cost icon.
 * Subscription purchase and expiry events hide or show the lock, and only events for ARENA_PASS do
 * so. The lock overlay is built in the constructor and attached when buildFromItemData reaches
 * assembleCardLayout.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.arena.shop.ArenaShopOfferData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ArenaShopSubscriptionWidget extends ArenaShopWidget implements EventListener {

    /**
     * Lock overlay that stays visible, so the card reads as locked, from construction until
     * setUnlocked or an arena pass purchase event hides it.
     */
    private final Table lockedLayer;

    public ArenaShopSubscriptionWidget() {
        super();
        // Built once super() returns, so it exists before buildFromItemData calls
        // assembleCardLayout, which attaches it to the card.
        lockedLayer = constructLockedLayer();
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void buildFromItemData(ArenaShopOfferData data) {
        super.buildFromItemData(data);

        // cardCell was just set by the parent's add(card), so these sizes replace the default 230
        // by 305 card with 300 by 380.
        cardCell.size(300, 380);
        rewardContainer.size(256, 264);
        stockAmountLabel.setColor(ColorLibrary.BLACK_COFFEE.getColor());
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();
        // Added after the parent's own children, so the lock draws over the reward and the cost.
        card.addActor(lockedLayer);
    }

    public void setLocked() {
        lockedLayer.setVisible(true);
    }

    public void setUnlocked() {
        lockedLayer.setVisible(false);
    }

    private Table constructLockedLayer() {

        Image image = new Image(Resources.getDrawable("ui-lock"));
        image.setScaling(Scaling.fit);

        Table lockedLayer = new Table();
        lockedLayer.setFillParent(true);

        // The lock sits in the card's top right corner at 63 by 82, inset 14 from the top and 17
        // from the right.
        lockedLayer.add(image).expand().top().right()
                .padTop(14)
                .padRight(17)
                .size(63, 82);

        return lockedLayer;
    }

    /**
     * The parent constructor calls this to build toothImage before this class's fields are
     * assigned, so it must not read any of them.
     */
    @Override
    protected Drawable getToothDrawable() {
        return Resources.getDrawable("ui-token-golden-tooth");
    }

    @EventHandler
    public void onSubscriptionPurchasedEvent(SubscriptionPurchasedEvent event) {
        // Events for other subscriptions leave the lock as it is.
        if (event.getSubscription() == Subscription.ARENA_PASS) {
            setUnlocked();
        }
    }

    @EventHandler
    public void onSubscriptionExpiredEvent(SubscriptionExpiredEvent event) {
        if (event.getSubscription() == Subscription.ARENA_PASS) {
            setLocked();
        }
    }
}
