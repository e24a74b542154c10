/*
 * Displays the player's balance of one mission currency, read from the missions bank in the save
 * data, and refreshes it whenever a currency-changed or level-started event arrives. The
 * constructor registers the widget with the event module and loads the first value, so the count
 * is current before any event fires. An optional plus button can be added afterwards through the
 * initPlus overloads.
 */
package com.dralevia.zombieoutpost.ui;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.LevelStartedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.ui.widgets.CurrencyWidget;

public class MissionCurrencyWidget extends CurrencyWidget implements EventListener {

    private final CustomCurrency currency;

    public MissionCurrencyWidget(CustomCurrency currency, GameFont font) {
        super(font);
        this.currency = currency;
        icon.setDrawable(currency.getDrawable());

        API.get(EventModule.class).registerEventListener(this);

        reloadValue();
    }

    public MissionCurrencyWidget(CustomCurrency customCurrency) {
        this(customCurrency, GameFont.BOLD_40);
    }

    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        reloadValue();
    }

    public void reloadValue() {
        setCount(API.get(SaveData.class).get().getMissionsData().getBank().getAmount(currency));
    }

    public void initPlus() {
        initPlus(63);
    }

    public void initPlus(int size) {

        // The currency's name must match a SourceType constant; valueOf runs only when the button
        // is clicked, so a mismatch throws then rather than here.
        initPlus(() -> GameUI.showSourceTargetDialog(SourceType.valueOf(currency.name())), size);
    }

    @Override
    public void initPlus(Runnable onPlusTriggered, int size) {
        // The callback is replaced on every call, but the button and its size are fixed by the
        // first call, because later calls stop at the null check.
        this.onPlusTriggered = onPlusTriggered;
        if (plusIcon != null) return; // already done
        plusIcon = WidgetLibrary.ICON_BUTTON("ui/icons/ui-top-bar-plus-button");
        MissionCurrencyWidget widget = this;
        plusIcon.setOnClick(() -> {
            widget.triggerPlus();
        });
        content.add(plusIcon).size(size).growY().padRight(4);
    }

    @EventHandler
    public void onLevelStartedEvent(LevelStartedEvent event) {
        reloadValue();
    }

}
