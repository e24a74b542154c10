/*
 * Advertises the ad-ticket pass subscription inside a dialog's extra-content area, and hides that
 * area once the pass is bought. It wraps one nested ASubscriptionWidget made of a shiny header and
 * artwork with a "get" button that opens the subscription card dialog. Each attachment to a dialog
 * re-evaluates the inner widget. A SubscriptionPurchasedEvent for the pass asks the host to hide
 * its extra content.
 */
package com.dralevia.zombieoutpost.ui.widgets.extracontent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.offers.SubscriptionCardDialog;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.ASubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.SubscriptionStyle;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionArtworkWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionWidgetShinyHeader;

public class AdTicketSubscriptionInlineWidget extends ExtraContentWidget implements EventListener {

	private final AdTicketInlineWidget inlineWidget;

	public AdTicketSubscriptionInlineWidget() {
		// Registration happens at construction, so purchase events can arrive before the panel is
		// attached. onPurchase guards against that case.
		API.get(EventModule.class).registerEventListener(this);

		inlineWidget = new AdTicketInlineWidget();

		add(inlineWidget).grow();
	}

	@Override
	public void attached(ADialog adialog) {
		super.attached(adialog);

		// reEvaluate runs on every attachment, not only once, so the inner widget is re-checked
		// each time the panel is placed in a dialog.
		inlineWidget.reEvaluate();
	}

	@EventHandler
	public void onPurchase(SubscriptionPurchasedEvent event) {
		// Events that arrive while there is no host, or while the host is not shown, are ignored.
		if(parent == null) return;
		if(!parent.isShown()) return;

		// Only a purchase of the ad-ticket pass hides the extra content. Other subscriptions leave
		// the panel in place.
		if(event.getSubscription() == Subscription.AD_TICKET_PASS) {
			parent.hideExtraContent();
		}
	}


	private static class AdTicketInlineWidget extends ASubscriptionWidget {

		@Override
		protected void constructHeaderSegment(Table table) {
			table.add(new SubscriptionWidgetShinyHeader(SubscriptionStyle.AD_TICKET_PASS)).grow();
		}

		@Override
		protected void constructContent(Table table) {
			SubscriptionArtworkWidget widget = new SubscriptionArtworkWidget(Resources.getDrawable("ui/icons/ui-ad-ticket-pass-art-inline-offer"));
			TextOffsetButton button = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL, GameFont.BOLD_32, I18NKeys.GET.getKey());
			button.setEnabledLabelColor(Color.valueOf("#589e51"));
			// The button only opens the subscription card dialog. The purchase and the hiding of
			// this panel happen through the event handled in onPurchase.
			button.setOnClick(() -> {
				SubscriptionCardDialog.show(Subscription.AD_TICKET_PASS);
			});

			// The button is combined with the artwork widget and laid out right-aligned, 31 pixels
			// from the edge, at least 380 wide and 140 high.
			UIUtils.wrap(button, widget).right().padRight(31).minWidth(380).height(140);

			table.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(SubscriptionStyle.AD_TICKET_PASS.getContentColor()));
			// The bottom padding is set on the content table after its rounded bottom background,
			// and the artwork then grows to fill the space above that padding.
			table.padBottom(70);
			table.add(widget).grow();

			initInnerShadow(Color.valueOf("#c6692a"), table);
		}
	}

}
