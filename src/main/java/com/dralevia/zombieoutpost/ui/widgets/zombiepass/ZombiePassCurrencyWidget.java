/*
 * A currency counter shows the zombie pass progress value next to the currency's icon. On
 * construction it registers with the event module, and it refreshes its count from save data when
 * the currency-changed or game-start event fires.
 */
package com.dralevia.zombieoutpost.ui.widgets.zombiepass;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ZombiePassCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassCurrency;
import com.dralevia.zombieoutpost.ui.widgets.CurrencyWidget;

public class ZombiePassCurrencyWidget extends CurrencyWidget implements EventListener {

    private final ZombiePassCurrency currency;

    public ZombiePassCurrencyWidget(ZombiePassCurrency currency) {
        super(GameFont.BOLD_28);

        this.currency = currency;

        this.icon.setDrawable(currency.getDrawable());

        EventModule eventModule = API.get(EventModule.class);

        // Registration is what lets the two @EventHandler methods below be called, so the count
        // stays at its initial value until one of them fires or reloadValue is called directly.
        eventModule.registerEventListener(this);
    }


    @EventHandler
    public void onCurrencyUpdated(ZombiePassCurrencyChangedEvent e) {
        reloadValue();
    }

    /**
     * The value comes from save data, not from the event payload, so any caller can refresh it the
     * same way; the currency object only supplies the icon.
     */
    public void reloadValue() {
        SaveData saveData = API.get(SaveData.class);

        setCount(saveData.get().getZombiePassSaveData().getCurrentProgress());
    }

    @EventHandler
    public void onGameStarted(GameStartEvent event) {
        reloadValue();
    }

}
