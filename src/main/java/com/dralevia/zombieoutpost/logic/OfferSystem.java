/*
 * Builds the mini offer table, reads remote-config overrides for offer cooldown and show duration,
 * and decides when to activate an offer. One timer drives scheduling: scheduleTryShowOffer sets it
 * to 25, game ticks count it down, and at zero tryToShowOffer either activates the most relevant
 * offer or rearms the timer. Navigation, a level-1 pre-transition and an ended offer also rearm
 * it. The override maps are created in initOfferMap, which must run before getCooldown or
 * getShowDuration is called.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.offers.AOffersSystem;
import com.dralevia.engine.offers.AbstractOffer;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MiniOfferEndEvent;
import com.dralevia.zombieoutpost.events.PreTransitionEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.offers.AdditionalWorkerMiniOffer;
import com.dralevia.zombieoutpost.logic.offers.BlueVoucherMiniOffer;
import com.dralevia.zombieoutpost.logic.offers.FastProductionMiniOffer;
import com.dralevia.zombieoutpost.logic.offers.GemsMiniOffer;
import com.dralevia.zombieoutpost.logic.offers.ShovelsMiniOffer;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class OfferSystem extends AOffersSystem implements EventListener {

	public static final int OFFER_ADDITIONAL_WORKER = 0;
	public static final int OFFER_GEMS = 1;
	public static final int OFFER_SHOVELS = 2;
	public static final int OFFER_TICKETS = 3;
	public static final int OFFER_CONSUMABLE_UPGRADES_OFF = 8;
	public static final int OFFER_REVENUE = 9;
	public static final int OFFER_FAST_PRODUCTION = 6;
	public static final int OFFER_CONSUMABLE_TIPS = 5;
	public static final int OFFER_BLUE_VOUCHER = 10;
	public static final int OFFER_ZOMBIE_BAR_LTE = 10;
	public static final int OFFER_CONSUMABLE_FAST_STUFF = 7;

	/**
	 * Maps an offer type id to a value read from remote config. Both maps are null until
	 * parseOverrides runs.
	 */
	private static ObjectMap<Integer, Integer> rwCooldownOverride;
	private static ObjectMap<Integer, Integer> rwShowDurationOverride;

	public static JsonReader jsonReader = new JsonReader();

	private final int offerAvailableLevel = 2;

	public static final int DEFAULT_COOLDOWN = 200;
	public static final int DEFAULT_DURATION = 15;


	public static final int SOURCE_ANNOYED_CUSTOMERS = 0;
	public static final int SOURCE_LTE_ENTER = 1;

	public static final int MISSION_PAGE_VISIT = 3;
	public static final int LOW_ON_GEMS = 4;
	public static final int LOW_ON_BLUE_VOUCHER = 5;
	public static final int SHOVELS_ZERO = 2;

	public static ObjectMap<Integer, Integer> getRwCooldownOverride() {
		return rwCooldownOverride;
	}

	public static ObjectMap<Integer, Integer> getRwShowDurationOverride() {
		return rwShowDurationOverride;
	}

	/**
	 * Countdown to the next show attempt, reduced by each tick's delta; 0 means no attempt is
	 * pending.
	 */
	private float scheduleTimer = 0f;
	private Array<AbstractOffer> activeOffers = new Array<>();
	/**
	 * Reused scratch list, so clearOffers does not iterate activeOffers while ending offers may
	 * change it.
	 */
	private Array<AbstractOffer> tmpArr = new Array<>();


	public OfferSystem() {
		API.get(EventModule.class).registerEventListener(this);
	}

	public IntMap<AbstractOffer> getOffersMap() {
		return offersMap;
	}


	/**
	 * Rebuilds both maps from remote-config JSON objects whose names are offer type ids and whose
	 * values are ints. For example, {"6": 120} makes getCooldown(6, 200) return 120. Each map has
	 * its own try block, so a parse failure stops only that map, keeps entries already put, and
	 * leaves the other map intact.
	 */
	private void parseOverrides() {
		rwShowDurationOverride = new ObjectMap<>();
		rwCooldownOverride = new ObjectMap<>();

		String remoteConfigDurationOverrideString = API.get(PlatformUtils.class).Firebase().getRCString("mini_rw_cooldown_override");

		try {
			JsonValue value = jsonReader.parse(remoteConfigDurationOverrideString);

			JsonValue child = value.child;

			while (child != null) {
				String key = child.name;

				int i = Integer.parseInt(key);

				int c = child.asInt();

				rwCooldownOverride.put(i, c);

				child = child.next;
			}
		} catch (Exception ignored) {

		}

		String remoteConfigDurationShowOverrideString = API.get(PlatformUtils.class).Firebase().getRCString("mini_rw_show_duration_override");

		try {
			JsonValue value = jsonReader.parse(remoteConfigDurationShowOverrideString);

			JsonValue child = value.child;

			while (child != null) {
				String key = child.name;

				int i = Integer.parseInt(key);

				int c = child.asInt();

				rwShowDurationOverride.put(i, c);

				child = child.next;
			}
		} catch (Exception ignored) {

		}

	}

	/**
	 * Returns the parsed override for offerType if there is one, otherwise defaultValue.
	 */
	public static int getCooldown(int offerType, int defaultValue) {

		if (rwCooldownOverride.containsKey(offerType)) {
			return rwCooldownOverride.get(offerType);
		}

		return defaultValue;
	}

	public static int getShowDuration(int offerType, int defaultValue) {

		if (rwShowDurationOverride.containsKey(offerType)) {
			return rwShowDurationOverride.get(offerType);
		}
		return defaultValue;
	}


	/**
	 * Parses the overrides before any offer is created. Only the offers put here end up in the map
	 * that tryToShowOffer scans.
	 */
	@Override
	protected IntMap<AbstractOffer> initOfferMap() {
		IntMap<AbstractOffer> offerIntMap = new IntMap<>();

		parseOverrides();

		AdditionalWorkerMiniOffer additionalWorkerMiniOffer = new AdditionalWorkerMiniOffer();
		GemsMiniOffer gemsMiniOffer = new GemsMiniOffer();
		ShovelsMiniOffer shovelsMiniOffer = new ShovelsMiniOffer();
		FastProductionMiniOffer fastProductionOffer = new FastProductionMiniOffer();
		BlueVoucherMiniOffer blueVoucherMiniOffer = new BlueVoucherMiniOffer();





		offerIntMap.put(OFFER_ADDITIONAL_WORKER, additionalWorkerMiniOffer);
		offerIntMap.put(OFFER_GEMS, gemsMiniOffer);
		offerIntMap.put(OFFER_FAST_PRODUCTION, fastProductionOffer);
		offerIntMap.put(OFFER_BLUE_VOUCHER, blueVoucherMiniOffer);

		return offerIntMap;
	}

	@EventHandler
	public void onGameTickEvent(GameTickEvent e) {
		float delta = e.delta;

		// The base update runs on every tick; the countdown below moves only while an attempt is
		// pending.
		update(delta);

		if (scheduleTimer > 0) {
			scheduleTimer = scheduleTimer - delta;
			// Crossing zero fires exactly one attempt and clamps the timer. For example, 0.01 left
			// with a 0.016 delta gives -0.006, which is reset to 0, so the timer stays idle until
			// it is rescheduled.
			if (scheduleTimer <= 0) {
				scheduleTimer = 0;
				tryToShowOffer();
			}
		}
	}

	@EventHandler
	public void onGameStartEvent(GameStartEvent e) {
		reportRelevancy(OFFER_ADDITIONAL_WORKER, 1, 1, 10);
	}

	@EventHandler
	public void onLevelStartedEvent(NavigationCompletedEvent e) {
		// Iterates over a copy because ending an offer can lead to onOfferEnd removing it from
		// activeOffers.
		Array<AbstractOffer> activeOffers = new Array<>(this.activeOffers);
		for (AbstractOffer offer : activeOffers) {
			offer.endOffer();
		}
		scheduleTryShowOffer();
	}

	@EventHandler
	public void onPreTransitionEvent(PreTransitionEvent e) {
		SaveData saveData = API.get(SaveData.class);
		PlayerData playerData = saveData.get();
		// Only players at global level 1 get a new attempt scheduled here.
		if (playerData.globalLevel == 1) {
			scheduleTryShowOffer();
		}
	}

	@EventHandler
	public void onCurrencyUpdated(MissionCurrencyChangedEvent e) {
		if (e.getCurrencyType() == CustomCurrency.FIGHT_VOUCHER) {
			// Reports blue voucher relevancy only when a fight voucher change leaves the balance
			// at exactly 0.
			if (CustomCurrencyBank.getAmount(CustomCurrency.FIGHT_VOUCHER) == 0) {
				API.get(OfferSystem.class).reportRelevancy(OFFER_BLUE_VOUCHER, LOW_ON_BLUE_VOUCHER, 2);
			}
		}
	}



	@EventHandler
	public void onOfferEnd(MiniOfferEndEvent e) {
		// Passing false makes the lookup use equals rather than identity.
		activeOffers.removeValue(e.getOffer(), false);
		scheduleTryShowOffer();
	}

	public void scheduleTryShowOffer() {
		scheduleTimer = 25f;
	}

	/**
	 * Each refusal rearms the timer, so attempts repeat until one succeeds. A refusal happens when
	 * the level is below 2, when any offer in offersMap is still shown, when the looting page is
	 * open, or when no relevant offer is found.
	 */
	private void tryToShowOffer() {
		SaveData saveData = API.get(SaveData.class);
		PlayerData playerData = saveData.get();
		if (playerData.globalLevel < 2) {
			scheduleTryShowOffer();
			return;
		}

		for (IntMap.Entry<AbstractOffer> entry : offersMap.entries()) {
			if (entry.value.isShown()) {
				scheduleTryShowOffer();
				return;
			}
		}

		if (PageManager.get(LootingPage.class).isShown()) {
			scheduleTryShowOffer();
			return;
		}

		AbstractOffer offerToShow = getMostRelevantRandomOffer();

		if (offerToShow == null) {
			scheduleTryShowOffer();
			return;
		}

		// Only this success path adds to activeOffers; the offer leaves the list when its
		// MiniOfferEndEvent arrives.
		offerToShow.activate();
		activeOffers.add(offerToShow);
	}


	/**
	 * Ends each active offer; this method does not touch the timer itself.
	 */
	public void clearOffers() {
		tmpArr.clear();
		tmpArr.addAll(activeOffers);

		for (AbstractOffer o : tmpArr) {
			o.endOffer();
		}
		tmpArr.clear();
	}
}
