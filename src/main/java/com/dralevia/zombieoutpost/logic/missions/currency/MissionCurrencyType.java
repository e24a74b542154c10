/*
 * Lists each mission currency with the id used to look it up, its icon path, its localization key
 * and its event class. getCurrencyForIdentifier finds a type by id by walking a lazily built array
 * of all values, and getMiniIcon picks a smaller icon where one exists.
 */
package com.dralevia.zombieoutpost.logic.missions.currency;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.othercurrency.BlackVoucherEvent;
import com.dralevia.zombieoutpost.events.othercurrency.FamePointsEvent;
import com.dralevia.zombieoutpost.events.othercurrency.FightVoucherEvent;
import com.dralevia.zombieoutpost.events.othercurrency.GoldenThreadEvent;
import com.dralevia.zombieoutpost.events.othercurrency.LootShovelEvent;
import com.dralevia.zombieoutpost.events.othercurrency.PetVoucherEvent;
import com.dralevia.zombieoutpost.events.othercurrency.TacticalVoucherEvent;
import com.dralevia.zombieoutpost.events.othercurrency.ThreadEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public enum MissionCurrencyType implements ICurrency {

	/**
	 * The arguments are identifier, icon path, localization key and event class; PET_BONES and
	 * PET_MYTHIC_BONES have no event class, so getEventClass returns null for them.
	 */
	LOOT_SHOVEL("loot_shovels", "ui/ui-shovel-icon", I18NKeys.LOOT_SHOVELS, LootShovelEvent.class),
	FIGHT_VOUCHER("blue_voucher", "ui/icons/ui-blue-voucher", I18NKeys.BLUE_VOUCHER, FightVoucherEvent.class),
	TACTICAL_VOUCHER("green_voucher", "ui/ui-mission-token-icon", I18NKeys.GREEN_VOUCHER, TacticalVoucherEvent.class),
	PET_VOUCHER("pet_voucher", "ui/icons/ui-golden-tickets", I18NKeys.PET_VOUCHER, PetVoucherEvent.class),
	BLACK_VOUCHER("black_voucher", "ui/icons/ui-black-voucher", I18NKeys.BLACK_VOUCHER, BlackVoucherEvent.class),
	THREAD("flag_cloth", "ui/icons/ui-mission-flag-cloth", I18NKeys.FLAG_CURRENCY_THREAD, ThreadEvent.class),
	GOLDEN_THREAD("flag_golden_cloth", "ui/icons/ui-mission-flag-golden-cloth", I18NKeys.FLAG_CURRENCY_GOLDEN_THREAD, GoldenThreadEvent.class),
	PET_BONES("pet_bones", "ui/icons/ui-bone-icon", I18NKeys.PET_BONES, null),
	PET_MYTHIC_BONES("pet_mythic_bones", "ui/icons/ui-mythic-bone-icon", I18NKeys.PET_MYTHIC_BONES, null),
	FAME_POINTS("fame_points", "ui/icons/arena/ui-fame-point-icon", I18NKeys.FAME_POINTS, FamePointsEvent.class),
	;

	private final String identifier;
	private final String iconPath;
	private final I18NKeys key;
	private final Class<? extends OtherCurrencyEvent> eventClass;
	/**
	 * Null until the first getCache call, then holds every value in declaration order.
	 */
	public static Array<MissionCurrencyType> valueCache;

	public static Array<MissionCurrencyType> getCache() {
		if(valueCache == null) {
			valueCache = new Array<>();
			for(MissionCurrencyType type : values()) {
				valueCache.add(type);
			}
		}
		return valueCache;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	public String getIconPath() {
		return iconPath;
	}

	public Class<? extends OtherCurrencyEvent> getEventClass() {
		return eventClass;
	}

	MissionCurrencyType(String identifier, String iconPath, I18NKeys key, Class<? extends OtherCurrencyEvent> eventClass) {
		this.identifier = identifier;
		this.iconPath = iconPath;
		this.key = key;
		this.eventClass = eventClass;
	}


	@Override
	public Drawable getDrawable() {
		return Resources.getDrawable(iconPath);
	}

	public String getTitle() {
		return key.getKey();
	}

	@Override
	public ICurrency getCurrencyForIdentifier(String identifier) {
		for (MissionCurrencyType type : getCache()) {
			if (type.identifier.equals(identifier) || type.name().equalsIgnoreCase(identifier)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Only BLACK_VOUCHER has a separate small icon; every other type falls back to its normal
	 * drawable.
	 */
	public static Drawable getMiniIcon(MissionCurrencyType item) {
		switch (item) {
			case BLACK_VOUCHER:
				return Resources.getDrawable("ui/icons/ui-black-voucher-small");
			default:
				return item.getDrawable();
		}
	}


}
