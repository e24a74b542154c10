/*
 * Reports how many loot shovels the player holds as the notification count, except that the count
 * is 0 while auto-looting runs. Priority is orange when no shovels are held and red otherwise. It
 * registers with the event module but declares no handlers of its own.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class LootNotificationProvider extends ANotificationProvider implements EventListener {

	public LootNotificationProvider() {
		API.get(EventModule.class).registerEventListener(this);
		minPriority = INotificationProvider.Priority.RED;
	}

	@Override
	public void updateNotificationPriority() {
		int amount = CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL);
		// Only an amount of exactly zero drops the priority to orange; any other amount keeps it
		// red.
		if (amount == 0) {
			minPriority = INotificationProvider.Priority.ORANGE;
		} else {
			minPriority = INotificationProvider.Priority.RED;
		}
	}

	@Override
	public void updateNotificationCount() {
		this.notificationCount = 0;
		// While auto-looting is on, the count stays 0 whatever the shovel balance.
		if (API.get(LootingSystem.class).isAutoLooting()) {
			return;
		}
		// The count equals the shovel balance, so 3 shovels give a count of 3.
		this.notificationCount = CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL);
	}
}
