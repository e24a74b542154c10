/*
 * Shows a toggle button for the trading pass worker, drawing shine overlays, a character image and
 * an icon for the worker's current mode. A click switches the worker between active and inactive
 * through the trading pass trade controller, but only while the trading pass subscription is
 * active. updateModeView is the one refresh path: it reads the controller's mode and active flag,
 * then updates the mode icon and the dimming. It runs after a click, on navigation into the trade
 * state, on trading pass purchase or expiry, and on worker mode change events.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.events.TradeTradingPassWorkerModeChangedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassTradeController;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.awesome.TradingPassASMWorkerButton;
import lombok.Getter;
import lombok.Setter;

public class TradingPassTradeWorkerButton extends OffsetButton implements EventListener, IMainLayoutButton {

    @Getter
    @Setter
    private DynamicTableList list;
    @Getter
    @Setter
    private int weight;

    private Image topHalfShineImage;

    private Image topLeftShineImage;

    private Image bottomRightShineImage;

    private Image currentModeIcon;

    public TradingPassTradeWorkerButton() {
        build(Style.TRADING_PASS_WORKER_BUTTON_ASSIGNED);

        // Without an active trading pass the click does nothing; otherwise the controller's flag
        // is inverted and the view is redrawn from it.
        setOnClick(() -> {
            if(!SubscriptionSystem.isActive(Subscription.TRADING_PASS)) return;
            TradingPassTradeController tradingPassTradeController = API.get(SubscriptionSystem.class).getTradingPassTradeController();
            tradingPassTradeController.setWorkerActive(!tradingPassTradeController.isWorkerActive());
            updateModeView();
        });

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void buildInner(Table table) {
        // The parent builds its content first; the shine images and the mode icon are then layered
        // into the same table, each wrapped with its own alignment.
        super.buildInner(table);
        topLeftShineImage = new Image();
        topLeftShineImage.setScaling(Scaling.fit);

        bottomRightShineImage = new Image();
        bottomRightShineImage.setScaling(Scaling.fit);

        topHalfShineImage = new Image();

        currentModeIcon = new Image(null, Scaling.fit);

        UIUtils.wrap(topHalfShineImage, table).growX().top().pad(8f);
        UIUtils.wrap(topLeftShineImage, table).top().left().size(38, 34).pad(8f);
        UIUtils.wrap(bottomRightShineImage, table).bottom().right().size(84, 54).pad(8f);
        // Negative side padding lets the mode icon overhang the bottom-right corner by a few
        // pixels.
        UIUtils.wrap(currentModeIcon, table).bottom().right().padRight(-5).size(60).padLeft(-5);

        Image character = new Image(Resources.getDrawable("ui-trade-pass-button-char-icon"), Scaling.fit);
        table.add(character).pad(12).grow();
        // toBack places the character behind the shine images and the mode icon, so those draw
        // over it.
        character.toBack();

        // The assigned theme is applied here; the shine images must exist before setTheme assigns
        // their drawables.
        setTheme(TradingPassASMWorkerButton.ButtonTheme.ASSIGNED);
    }

    public void setIcon(Drawable drawable) {
        currentModeIcon.setDrawable(drawable);
    }

    /**
     * Only the slot upgrade and tip collection modes set an icon; any other mode leaves the
     * previous drawable in place.
     */
    private void setMode(TradingPassTradeController.CharacterMode mode) {
        if(mode == TradingPassTradeController.CharacterMode.SLOT_UPGRADE) {
            setIcon(Resources.getDrawable("ui-icon-arrow-up-with-background"));
        }
        else if(mode == TradingPassTradeController.CharacterMode.TIP_COLLECTION) {
            setIcon(Currency.SC.getDrawable());
        }
    }

    public void updateModeView() {
        TradingPassTradeController tradingPassTradeController = API.get(SubscriptionSystem.class).getTradingPassTradeController();
        TradingPassTradeController.CharacterMode currentMode = tradingPassTradeController.getCurrentMode();
        setMode(currentMode);
        updateActiveView(tradingPassTradeController.isWorkerActive());
    }

    /**
     * Each shine image gets its own frame drawable tinted with the matching theme colour, and the
     * theme also supplies the button style.
     */
    private void setTheme(TradingPassASMWorkerButton.ButtonTheme theme) {

        topHalfShineImage.setDrawable(Resources.getDrawable("ui-worker-assign-button-frame-overlay", theme.getTopHalfShineColor()));
        bottomRightShineImage.setDrawable(Resources.getDrawable("ui-worker-assign-button-frame-shadow", theme.getBottomRightShineColor()));
        topLeftShineImage.setDrawable(Resources.getDrawable("ui-worker-assign-button-frame-shine", theme.getTopLeftShineColor()));

        setStyle(theme.getButtonStyle());
    }

    /**
     * When active, the button is drawn at full opacity with a white icon. When inactive, the
     * button alpha drops to 0.45, which scene2d passes on as parent alpha when drawing children,
     * and the icon is greyed.
     */
    private void updateActiveView(boolean isActive) {
        if(isActive) {
            setColor(1, 1, 1, 1f);
            currentModeIcon.setColor(Color.WHITE);
        }
        else {
            setColor(1, 1, 1, .45f);
            currentModeIcon.setColor(Color.valueOf("#c8c8c8"));
        }
    }

    @EventHandler
    public void onNavComplete(NavigationCompletedEvent event) {
        // Refreshes only on navigation into the trade state.
        if(event.getState() != Navigation.NavigationState.TRADE) return;
        updateModeView();
    }

    @EventHandler
    public void onSubscriptionExpired(SubscriptionExpiredEvent event) {
        // Expiry events for other subscriptions are ignored.
        if(event.getSubscription() != Subscription.TRADING_PASS) return;
        updateModeView();
    }

    @EventHandler
    public void onSubscriptionPurchased(SubscriptionPurchasedEvent event) {
        // Purchases of other subscriptions are ignored.
        if(event.getSubscription() != Subscription.TRADING_PASS) return;
        updateModeView();
    }

    @EventHandler
    public void onModeChanged(TradeTradingPassWorkerModeChangedEvent event) {
        // Mode change events refresh the view without any filtering.
        updateModeView();
    }
}
