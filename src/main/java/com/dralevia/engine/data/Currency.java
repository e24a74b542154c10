/*
 * Built-in currencies, each with a fixed lowercase identifier plus an sku and a drawable that are
 * assigned at runtime. Each constant returns the same values as ICurrency's defaults (limit 0,
 * analytics on, not excluded from the glossary) and has no event class. Lookup by text goes
 * through getCurrencyFromId, which accepts either the identifier or the constant name.
 */
package com.dralevia.engine.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.OtherCurrencyEvent;

import java.util.Locale;

public enum Currency implements ICurrency {
    SC("sc"),
    HC("hc"),
    IAP("iap"), // in app purchase
    RW("rw"), // reward for watching ad

    UC("uc");


    private final String identifier;

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public int getLimit() {
        return 0;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    public boolean isExcludedFromGlossary() {
        return false;
    }

    @Override
    public Class<? extends OtherCurrencyEvent> getEventClass() {
        return null;
    }

    /**
     * Enum constants are single shared instances, so setting the sku or drawable changes it for
     * every user of that constant.
     */
    private String sku;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    private Drawable drawable;

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }


    Currency(String id) {
        this.identifier = id;
    }

    @Override
    public String getTitle() {
        return identifier;
    }

    @Override
    public ICurrency getCurrencyForIdentifier(String identifier) {
        // default enum logic
        return getCurrencyFromId(identifier);
    }

    /**
     * Checks each constant for an exact identifier match, then for a case-insensitive name match,
     * so "hc" and "HC" both return HC; no match returns null. Locale.ENGLISH keeps the lowercasing
     * independent of the device locale.
     */
    public static ICurrency getCurrencyFromId(String id) {
        Currency[] values = values();
        for (Currency currency : values) {
            if (currency.getIdentifier().equals(id)) {
                return currency;
            }

            if (currency.name().toLowerCase(Locale.ENGLISH).equalsIgnoreCase(id.toLowerCase(Locale.ENGLISH))) {
                return currency;
            }
        }
        return null;
    }
}
