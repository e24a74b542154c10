/*
 * Shows the amount of one mission currency next to its icon, as "amount/limit" when the currency
 * is limited. The amount is read from CustomCurrencyBank once at construction and again on each
 * MissionCurrencyChangedEvent or NavigationCompletedEvent. initPlus optionally attaches a plus
 * action that opens the source-target dialog for the currency.
 */
package com.dralevia.zombieoutpost.ui;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceTypeSourceIdProvider;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;

public class CustomCurrencyWidget extends ACurrencyWidget implements EventListener {
    private final CustomCurrency currency;
    /**
     * Reusable buffer that reloadValue hands to CustomCurrencyBank.getAmount to receive the
     * current amount.
     */
    private final BigNumber tmpAmount = BigNumber.make(0);
    protected CustomCurrencyWidget(CustomCurrency currency, GameFont gameFont) {
        super(gameFont);
        this.currency = currency;
        this.currencyIcon.setDrawable(currency.getDrawable());
        API.get(EventModule.class).registerEventListener(this);

        // Called last, after currency is assigned, because setCount reads the currency to decide
        // the format.
        reloadValue();
    }

    protected CustomCurrencyWidget(CustomCurrency currency) {
        this(currency, GameFont.BOLD_40);
    }

    @Override
    public void setCount(float count) {
        // Limited currencies join the friendly strings of count and limit with a slash, e.g.
        // friendly count "a" and limit "b" show "a/b"; unlimited ones show only "a".
        if (CustomCurrency.isLimited(this.currency)) {
            CharSequence a = BigNumber.getFriendlyString(count);
            CharSequence b = BigNumber.getFriendlyString(this.currency.getLimit());
            CharSequence result = MiscUtils.append(a.toString(), "/", b.toString());
            countLabel.setText(result);
        } else {
            countLabel.setText(BigNumber.getFriendlyString(count));
        }
    }

    public void initPlus() {
        // find source type
        SourceTypeSourceIdProvider source = SourceType.lookupByCurrency(currency);
        // Without a source type for this currency, no plus action is attached.
        if (source == null) return;

        initPlus(() -> DialogManager.showSourceTarget(source));
    }


    @EventHandler
    public void onCurrencyUpdated (MissionCurrencyChangedEvent e) {
        reloadValue();
    }

    /**
     * Navigation completion also triggers a reload, so the label matches the bank after
     * navigating.
     */
    @EventHandler
    public void onLevelStartedEvent (NavigationCompletedEvent e) {
        reloadValue();
    }

    public void reloadValue () {
        CustomCurrencyBank.getAmount(currency, tmpAmount);
        setCount(tmpAmount);
    }
}
