/*
 * Defines the single currency CAP, which exposes an identifier, an icon drawable loaded from its
 * path, and a localization key used as its title; it reports no event class.
 */
package com.dralevia.zombieoutpost.logic.zombiepass;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public enum ZombiePassCurrency implements ICurrency {
    CAP("zombie_pass_cap", "ui/zombiepass/ui-cap", I18NKeys.CAPS);

    private final String identifier;
    private final String icon;
    private final I18NKeys key;

    @Override
    public String getIdentifier() {
        return identifier;
    }

    ZombiePassCurrency(String identifier, String icon, I18NKeys key) {
        this.identifier = identifier;
        this.icon = icon;
        this.key = key;
    }

    @Override
    public Drawable getDrawable() {
        return Resources.getDrawable(icon);
    }

    @Override
    public String getTitle() {
        return key.getKey();
    }

    @Override
    public Class<? extends OtherCurrencyEvent> getEventClass() {
        return null;
    }

    @Override
    public ICurrency getCurrencyForIdentifier(String identifier) {
        for (ZombiePassCurrency currency : values()) {
            if (currency.identifier.equals(identifier) || currency.name().equalsIgnoreCase(identifier)) {
                return currency;
            }
        }
        return null;
    }
}
