/*
 * Shop section for ad-ticket offers that adds a ticket counter between the banner and the content.
 * Both constructors register the widget with the event module. Core-data-ready and ticket-count
 * events then both call reevaluate, which copies adTickets from the save data into the counter.
 * Pressing the banner shows a toast instead of buying.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;

public class AdShopSectionWidget extends ShopSectionWidget implements EventListener {
	/**
	 * Created in build, which must run before reevaluate writes the count to it.
	 */
	private ACurrencyWidget ticketWidget;

	public AdShopSectionWidget() {
		API.get(EventModule.class).registerEventListener(this);
	}

	public AdShopSectionWidget(ShopOffersData.SectionData sectionData) {
		super(sectionData);
		API.get(EventModule.class).registerEventListener(this);
	}

	@Override
	public void build(ShopOffersData.SectionData sectionData) {
		super.build(sectionData);

		ticketWidget = ACurrencyWidget.make(Currency.RW, ACurrencyWidget.Style.TOP_PANEL);
		ticketWidget.disablePlus();

		// Replaces the layout from the parent build with banner, ticket counter and content;
		// bannerWrapper and content come from ShopSectionWidget.
		clearChildren();
		add(bannerWrapper).growX().height(200f).padLeft(20).padRight(20);
		row();
		add(ticketWidget).maxWidth(388).pad(20);
		row();
		// The negative top pad pulls the content up toward the counter.
		add(content).growX().padTop(-20);
		row();

		// Sets the count right away instead of waiting for the first event.
		reevaluate();
	}

	@Override
	protected Actor constructBannerWrapper() {
		PressableTable wrapper = new PressableTable();

		wrapper.add(banner).grow();

		wrapper.setOnClick(() -> {
			ToastSystem.getInstance().showToast(banner, I18NKeys.USE_AD_TICKETS_INSTEAD.getKey(), 500, GameFont.BOLD_24, Color.valueOf("#454545"));
		});

		return wrapper;
	}

	@EventHandler
	public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
		reevaluate();
	}

	@EventHandler
	public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
		reevaluate();
	}

	private void reevaluate() {
		ASaveData saveData = API.get(ASaveData.class);

		ticketWidget.setCount(saveData.get().adTickets);
	}
}
