/*
 * Shows one subscription's card in a dialog with no title and a pulsing "tap to close" hint. The
 * subscription is chosen beforehand, either by the static show(Subscription) or by the popup
 * presenter through setPopupPresenterData. show() then displays a widget for it, which
 * createWidget builds on first use and widgetCache keeps per subscription. Purchase and
 * daily-claim events for the displayed subscription hide the dialog or refresh its widget.
 * setEmpty clears the choice, so a later show() with nothing chosen returns without calling
 * super.show().
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionDailyClaimEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.IManualPopupOpenConsumer;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.IPopupOfferDataConsumer;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.subscription.SubscriptionCardPopupOfferPresenterData;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.ASubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.AdTicketSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.EliteSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.FarmingPassSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.FightingPassSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.LootingSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.MissionsSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.TradingSubscriptionWidget;

public class SubscriptionCardDialog extends ADialog implements EventListener,
        IManualPopupOpenConsumer,
        IPopupOfferDataConsumer<SubscriptionCardPopupOfferPresenterData, AOfferDescriptionData> {

    // ========= Constants =========
    public static final String DIALOG_ID = "SubscriptionCardDialog";


    // ========= Internal =========

    private Subscription currentSubscription;

    /**
     * Holds the single visible subscription widget. It is created in constructContent, which is
     * why setEmpty checks it for null.
     */
    private Container<ASubscriptionWidget> widgetContainer;

    /**
     * One widget per subscription, kept after the dialog hides and reused on later shows.
     */
    private final ObjectMap<Subscription, ASubscriptionWidget> widgetCache = new ObjectMap<>();

    // ========= Constructor =========
    public SubscriptionCardDialog() {
        // Registers for purchase and daily-claim events. The close button is hidden because the
        // layout offers a tap-to-close hint instead.
        API.get(EventModule.class).registerEventListener(this);
        hideCloseButton();
        selfHide = true;
    }

    // ========= Listeners =========
    @EventHandler
    public void onSubscriptionPurchased(SubscriptionPurchasedEvent event) {
        // Events are ignored while the dialog is hidden, when nothing is selected, or when they
        // concern a different subscription; the enum values are compared by identity.
        if (!isShown()) return;
        if (currentSubscription == null) return;

        if (currentSubscription != event.getSubscription()) return;

        // Basically if the subscription this thing shows was purchased we hide this dialog
        hide();
    }

    @EventHandler
    public void onDailyClaim(SubscriptionDailyClaimEvent event) {
        if (!isShown()) return;
        if (currentSubscription == null) return;

        if (currentSubscription != event.getSubscription()) return;

        // Refreshes the visible card in place, so the claim shows without reopening the dialog.
        ASubscriptionWidget subscriptionWidget = widgetCache.get(currentSubscription);
        if (subscriptionWidget != null) {
            subscriptionWidget.reEvaluate();
        }
    }

    // ========= Implementation =========

    @Override
    protected void constructLayout() {
        ILabel tapToCloseLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#bebab7"), I18NKeys.TAP_TO_CLOSE.getKey());
        // The hint pulses forever: 0.8 s fade-in plus 0.8 s fade-out gives a 1.6 s cycle.
        tapToCloseLabel.addAction(Actions.forever(Actions.sequence(
            CustomActions.fadeIn(0.8f), CustomActions.fadeOut(0.8f)
        )));

        add(dialog);
        row();
        add(tapToCloseLabel).spaceTop(100);
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        // --- DISABLED title segment
    }

    @Override
    protected void constructContent(Table contentSegment) {
        // fill() stretches the subscription widget to the container, which is held at 1350 px
        // wide.
        widgetContainer = new Container<>();
        widgetContainer.fill();

        contentSegment.add(widgetContainer).width(1350f);
    }

    /**
     * Stores the subscription on the instance DialogManager holds before showing it, so that
     * instance's show() finds a non-null selection.
     */
    public static void show(Subscription subscription) {
        SubscriptionCardDialog dialog = DialogManager.get(SubscriptionCardDialog.class);
        dialog.currentSubscription = subscription;

        DialogManager.show(SubscriptionCardDialog.class);
    }

    @Override
    public void show() {
        // With no selection, the container is emptied and super.show() is skipped.
        if (currentSubscription == null) {
            setEmpty();
            return;
        }

        super.show();

        // Runs after super.show(), so the widget placed here is the one for the subscription
        // chosen just before showing.
        ASubscriptionWidget subscriptionWidget = obtainWidget(currentSubscription);
        widgetContainer.setActor(subscriptionWidget);
    }

    /**
     * Creates the widget only on a cache miss. reEvaluate() runs on every call, so a cached widget
     * reflects the current state whenever it is shown again.
     */
    private ASubscriptionWidget obtainWidget(Subscription subscription) {
        if (!widgetCache.containsKey(subscription)) {
            ASubscriptionWidget widget = createWidget(subscription);
            widgetCache.put(subscription, widget);
        }

        ASubscriptionWidget widget = widgetCache.get(subscription);
        widget.reEvaluate();

        return widget;
    }

    /**
     * Maps each listed Subscription constant to its widget class. Any constant without a case
     * falls out of the switch into the exception, so a new Subscription value needs a case here.
     */
    private ASubscriptionWidget createWidget(Subscription subscription) {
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

    // ========= IManualPopupOpenConsumer =========
    @Override
    public void onManualPopupOpen() {
        // A manual open drops any subscription left over from a popup presenter.
        setEmpty();
    }

    // ========= IPopupOfferDataConsumer =========
    @Override
    public void setPopupPresenterData(SubscriptionCardPopupOfferPresenterData data) {
        // Null presenter data clears the selection, so the next show() stops early.
        if (data == null) {
            currentSubscription = null;
            return;
        }

        currentSubscription = data.getSubscription();
    }

    @Override
    public void setPopupCampaignId(String campaignId) {
        IPopupOfferDataConsumer.super.setPopupCampaignId(campaignId);
    }

    @Override
    public void setPopupOfferData(AOfferDescriptionData data) {
        // --- DISABLED
    }

    @Override
    public void setEmpty() {
        // Clears the selection and detaches the widget from the container; the widget itself stays
        // in widgetCache for reuse. The null check covers calls made before constructContent has
        // created the container.
        currentSubscription = null;

        if (widgetContainer != null) {
            widgetContainer.setActor(null);
        }
    }
}
