/*
 * A currency defined entirely by constructor values, with every field fixed after construction.
 * getTitle returns the key while getIdentifier and name both return the identifier. Looking up
 * another currency by identifier is delegated to CustomCurrency's static registry rather than to
 * this instance. The icon is resolved through Resources on each call, with a fixed global icon
 * used when the lookup finds nothing.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.rarity.CurrencyRarity;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;

public class CustomCurrencyImpl implements ICurrency {

	private final String icon;
	private final String identifier;
	private final CurrencyRarity rarity;
	private final String key;
	private final boolean excludedFromGlossary;
	private final int limit;

	public CustomCurrencyImpl (String icon, String identifier, CurrencyRarity rarity, String key,
			boolean excludedFromGlossary, int limit) {
		this.icon = icon;
		this.identifier = identifier;
		this.rarity = rarity;
		this.key = key;
		this.excludedFromGlossary = excludedFromGlossary;
		this.limit = limit;
	}

	@Override
	public Drawable getDrawable () {
		// The drawable is fetched on every call; nothing is cached here.
		Drawable drawable = Resources.getDrawable(icon);
		if (drawable == null) {
			// Used when Resources returns null for the configured icon name, so callers always get
			// the fallback image instead of null.
			drawable = Resources.getDrawable("global/ui-calendar-arena-rush-icon");
		}
		return drawable;
	}

	@Override
	public String getIdentifier () {
		return identifier;
	}

	public CurrencyRarity getRarity () {
		return rarity;
	}

	@Override
	public String getTitle () {
		// The title is the key, not the identifier.
		return key;
	}

	@Override
	public String name() {
		return identifier;
	}

	@Override
	public boolean isExcludedFromGlossary () {
		return excludedFromGlossary;
	}

	@Override
	public ICurrency getCurrencyForIdentifier (String currencyKey) {
		// Ignores this instance's own data and resolves through CustomCurrency's registry.
		return CustomCurrency.getCurrency(currencyKey);
	}

	@Override
	public int getLimit () {
		return limit;
	}

	@Override
	public Class<? extends OtherCurrencyEvent> getEventClass () {
		return null;
	}
}
