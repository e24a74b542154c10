/*
 * Shows a full-screen dimmed overlay with the card widget for one subscription, chosen through the
 * static show entry point, and a pulsing close hint. A tap whose target is the overlay itself, and
 * not one of its children, hides it. Card widgets are created on first use for each subscription,
 * cached and re-evaluated every time they are shown. The screen registers as an event listener
 * when built. It hides when the displayed subscription is purchased and refreshes that cached
 * widget on a daily claim for it. It ignores events while hidden or for other subscriptions.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionDailyClaimEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.ASubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.AdTicketSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.EliteSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.FarmingPassSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.FightingPassSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.LootingSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.MissionsSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.TradingSubscriptionWidget;

public class SubscriptionCardScreen extends ACustomScreen implements EventListener {

    /**
     * When this is null, show() leaves the container holding whatever widget it already had.
     */
    private Subscription currentSubscription;

    /**
     * One widget per subscription, kept for the screen's lifetime and reused instead of rebuilt.
     */
    private final ObjectMap<Subscription, ASubscriptionWidget> widgetCache = new ObjectMap<>();

    private Container<ASubscriptionWidget> widgetContainer;

    public SubscriptionCardScreen () {
        EventModule eventModule = API.get(EventModule.class);
        // Registered once at construction, so the handlers below receive events for as long as the
        // event module keeps this listener.
        eventModule.registerEventListener(this);

        ILabel tapBackToCloseLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#bebab7"), I18NKeys.TAP_TO_CLOSE.getKey());
        // Pulses forever: 0.8 s fade in then 0.8 s fade out, a 1.6 s cycle.
        tapBackToCloseLabel.addAction(Actions.forever(Actions.sequence(CustomActions.fadeIn(0.8f), CustomActions.fadeOut(0.8f))));

        widgetContainer = new Container<>();
        widgetContainer.fill();
        add(widgetContainer).width(1350);
        row();
        add(tapBackToCloseLabel).spaceTop(100);

        Resources resources = API.get(Resources.class);
        // Black with alpha 0xbf (191 of 255, about 75 %), dimming whatever lies behind the
        // overlay.
        setBackground(resources.obtainDrawable("ui-white-pixel", Color.valueOf("#000000bf")));

        setTouchable(Touchable.enabled);

        setFillParent(true);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor target = event.getTarget();
                // Taps on the card or the label have a child as target and do not close the
                // screen; only taps on the bare overlay do.
                if (target == SubscriptionCardScreen.this) {
                    hide();
                }
            }
        });
    }

    public void setCurrentSubscription (Subscription currentSubscription) {
        this.currentSubscription = currentSubscription;
    }

    @EventHandler
    public void onSubscriptionPurchased (SubscriptionPurchasedEvent event) {
        if (!isShown()) {
            return;
        }
        if (currentSubscription == null) {
            return;
        }

        // Subscription is switched on by its constants below, so this identity check compares enum
        // constants.
        if (currentSubscription != event.getSubscription()) {
            return;
        }

        hide();
    }

    @EventHandler
    public void onDailyClaim (SubscriptionDailyClaimEvent event) {
        if (!isShown()) {
            return;
        }
        if (currentSubscription == null) {
            return;
        }

        if (currentSubscription != event.getSubscription()) {
            return;
        }

        // The widget is refreshed in place; a null check covers a subscription whose widget was
        // never built.
        ASubscriptionWidget aSubscriptionWidget = widgetCache.get(currentSubscription);
        if (aSubscriptionWidget != null) {
            aSubscriptionWidget.reEvaluate();
        }
    }

    /**
     * Sets the subscription on the instance held by CustomScreenManager before asking the manager
     * to show that screen.
     */
    public static void show(Subscription subscription) {
        SubscriptionCardScreen subscriptionCardScreen = CustomScreenManager.get(SubscriptionCardScreen.class);

        subscriptionCardScreen.currentSubscription = subscription;

        CustomScreenManager.show(SubscriptionCardScreen.class);


    }

    @Override
    public void show() {
        super.show();

        if (currentSubscription == null) {
            return;
        }

        // The widget is re-evaluated on every show, so a cached card reflects the current state.
        ASubscriptionWidget widget = obtainWidget(currentSubscription);
        widgetContainer.setActor(widget);
    }

    private ASubscriptionWidget obtainWidget (Subscription subscription) {

        if (!widgetCache.containsKey(subscription)) {
            ASubscriptionWidget aSubscriptionWidget = createWidget(subscription);
            widgetCache.put(subscription, aSubscriptionWidget);
        }

        ASubscriptionWidget aSubscriptionWidget = widgetCache.get(subscription);
        aSubscriptionWidget.reEvaluate();

        return aSubscriptionWidget;
    }

    /**
     * Any constant without a case falls through the switch to the exception.
     */
    private ASubscriptionWidget createWidget (Subscription subscription) {
        switch (subscription) {
            case ELITE_PASS -> {
                return new EliteSubscriptionWidget();
            }
            case MISSIONS_PASS -> {
                return new MissionsSubscriptionWidget();
            }
            case LOOTING_PASS -> {
                return new LootingSubscriptionWidget();
            }
            case AD_TICKET_PASS -> {
                return new AdTicketSubscriptionWidget();
            }
            case TRADING_PASS -> {
                return new TradingSubscriptionWidget();
            }
            case FIGHTING_PASS -> {
                return new FightingPassSubscriptionWidget();
            }
            case FARMING_PASS -> {
                return new FarmingPassSubscriptionWidget();
            }
        }

        throw new GdxRuntimeException("no widget for subscription: " + subscription);
    }
}
