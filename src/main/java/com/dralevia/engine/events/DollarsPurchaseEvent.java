package com.dralevia.engine.events;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntSet;
import com.dralevia.engine.api.API;

/**
 * Used for measuring custom 'revenue' based on the dollar price of the purchase.
 * Fired only for some prices (2$ and 5$)
 */
@AppsFlierEvent(eventName = "dollars_purchase")
public class DollarsPurchaseEvent extends Event {

	private static final IntSet onlyShootWhen = new IntSet();

	static {
		onlyShootWhen.add(2);
		onlyShootWhen.add(5);
	}

	@Override
	public String overrideEventName() {
		// Produces names such as 2_dollars_purchase or 5_dollars_purchase.
		return price + "_dollars_purchase";
	}

	private int price;

	/**
	 * Rounds up first: 1.99 becomes 2 and fires, 2.01 becomes 3 and is dropped.
	 */
	public static void checkAndFire(float dollarPrice) {
		// Price is rounded up to a whole dollar amount
		int price = MathUtils.ceil(dollarPrice);
		if (!onlyShootWhen.contains(price)) return;

		EventModule eventModule = API.get(EventModule.class);
		DollarsPurchaseEvent event = eventModule.obtainFreeEvent(DollarsPurchaseEvent.class);
		event.price = price;
		eventModule.fireEvent(event);
	}
}
