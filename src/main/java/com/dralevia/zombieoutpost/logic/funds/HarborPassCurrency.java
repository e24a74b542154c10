/*
 * Defines the caps currency of the Harbor Pass as an ICurrency enum with the single constant CAP,
 * which carries its save identifier, icon drawable name and localized title key. Its rarity is
 * fixed at RARE, and it has no currency event class.
 */
package com.dralevia.zombieoutpost.logic.funds;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public enum HarborPassCurrency implements ICurrency {

    CAP("zombie_pass_cap", "ui-battle-pass-icon", I18NKeys.CAPS),
    ;

    private final String identifier, icon;
    private final I18NKeys key;

    HarborPassCurrency(String identifier, String icon, I18NKeys key) {
        this.identifier = identifier;
        this.icon = icon;
        this.key = key;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public Drawable getDrawable() {
        return Resources.getDrawable(icon);
    }

    public PeacefulRarity getRarity() {
        return PeacefulRarity.RARE;
    }

    @Override
    public String getTitle() {
        return key.getKey();
    }

    @Override
    public ICurrency getCurrencyForIdentifier(String identifier) {
        // There is only one constant, so any identifier, whether known or not, maps to CAP.
        return CAP;
    }

    @Override
    public Class<? extends OtherCurrencyEvent> getEventClass() {
        return null;
    }
}
