/*
 * Maps widget names to providers that build the inline offer widget serving as the
 * IInlineOfferPresenter for given presenter data. Providers are registered once in the static
 * initializer and looked up by exact name in create, which returns null for null data, an empty or
 * unknown name, or a provider that rejects the data. Six of the seven providers ignore the data;
 * only the subscription provider reads it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline.AdGoInlineOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline.InlineBookOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline.InlineOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline.InlinePetOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline.InlineSkipAdsOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline.InlineTacticalOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline.SubscriptionInlineOfferWidget;

public final class InlineOfferPresenterWidgetFactory {
    private InlineOfferPresenterWidgetFactory() {}

    private static final ObjectMap<String, WidgetProvider> WIDGET_PROVIDERS = new ObjectMap<>();

    static {
        register("AdGoInlineOfferWidget", data -> new AdGoInlineOfferWidget());
        register("InlineOfferWidget", data -> new InlineOfferWidget());
        register("InlineBookOfferWidget", data -> new InlineBookOfferWidget());
        register("InlineTacticalOfferWidget", data -> new InlineTacticalOfferWidget());
        register("InlinePetOfferWidget", data -> new InlinePetOfferWidget());
        register("InlineSkipAdsOfferWidget", data -> new InlineSkipAdsOfferWidget());
        // Needs the Subscription carried by SubscriptionInlineOfferPresenterData; any other data
        // type, such as the generic fallback from InlineOfferPresenterReader, yields null instead
        // of a ClassCastException.
        register("SubscriptionInlineOfferWidget", data -> {
            if (!(data instanceof SubscriptionInlineOfferPresenterData)) {
                return null;
            }
            SubscriptionInlineOfferPresenterData subscriptionData = (SubscriptionInlineOfferPresenterData) data;
            return new SubscriptionInlineOfferWidget(subscriptionData.getSubscription());
        });
    }

    /**
     * Each call builds a new widget instance; the providers cache nothing between calls.
     */
    public static IInlineOfferPresenter create(InlineOfferPresenterData presenterData) {
        if (presenterData == null) {
            return null;
        }
        String widgetName = presenterData.getWidgetName();
        if (widgetName == null || widgetName.isEmpty()) {
            return null;
        }
        WidgetProvider provider = WIDGET_PROVIDERS.get(widgetName);
        if (provider == null) {
            return null;
        }
        return provider.create(presenterData);
    }

    /**
     * Invalid registrations are dropped without a message; a repeated name replaces the earlier
     * provider.
     */
    private static void register(String widgetName, WidgetProvider provider) {
        if (widgetName == null || widgetName.isEmpty() || provider == null) {
            return;
        }
        WIDGET_PROVIDERS.put(widgetName, provider);
    }

    @FunctionalInterface
    private interface WidgetProvider {
        IInlineOfferPresenter create(InlineOfferPresenterData presenterData);
    }
}
