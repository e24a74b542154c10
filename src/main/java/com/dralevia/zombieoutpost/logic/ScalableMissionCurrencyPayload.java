/*
 * A mission-currency payload whose amount is computed from current save state each time it is read
 * instead of being fixed. loadFrom reads a child "scaling" element, whose type attribute picks one
 * of four CurrencyScaling strategies in createScaling. The chosen strategy then reads its own
 * attributes from that element. getCount delegates to it on every call, so the amount follows the
 * global level, mission level or zombie hunt chapter.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;

public class ScalableMissionCurrencyPayload extends MissionCurrencyPayload {
	/**
	 * Each id is the value of the scaling element's type attribute that createScaling matches.
	 */
	public enum ScalingFormula {
		GLOBAL_LEVEL_MIN_MAX("minMax"),
		ZOMBIE_HUNT_STAGE("zombieHunt"),
		MISSION_LEVEL_MULTIPLIER("missionLevelMultiplier"),
		SPINNER_MULTIPLIER("spinnerMultiplier");

		final String id;

		public String getId() {
			return id;
		}

		ScalingFormula(String id) {
			this.id = id;
		}
	}

	public abstract static class CurrencyScaling {
		/**
		 * The default reads nothing; the zombie hunt formula relies on this and instead gets its
		 * currency from createScaling.
		 */
		public void initFromXml (XmlReader.Element el) {

		}

		public abstract int calculateCount ();
	}

	public static class ZombieHuntVariableFormula extends CurrencyScaling {
		private CustomCurrency currency;

		private static final int PET_VOUCHER_MUL = 10;
		private static final int PET_VOUCHERS_MAX = 16 * PET_VOUCHER_MUL;
		private static final int PET_BONES_MUL = 20;
		private static final int PET_BONES_MAX = 16 * PET_BONES_MUL;

		public void setCurrency (CustomCurrency currency) {
			this.currency = currency;
		}

		private static final int MAX_GROUP = 16;

		@Override
		public int calculateCount() {
			ZombieHuntSystem zombieHuntSystem = API.get(ZombieHuntSystem.class);

			int chapter = zombieHuntSystem.getCurrentChapter();
			switch (currency) {
				case PET_VOUCHER:
					// Chapter 0 gives 10 vouchers and chapter 15 reaches the cap of 160; bones use
					// 20 per chapter, capped at 320, and any other currency yields 0.
					return Math.min((chapter + 1) * PET_VOUCHER_MUL, PET_VOUCHERS_MAX);
				case PET_BONES:
					return Math.min((chapter + 1) * PET_BONES_MUL, PET_BONES_MAX);
			}
			return 0;
		}
	}

	public static class MissionLevelMultiplierFormula extends CurrencyScaling {
		private int multiplier;
		private int max;
		private int min;

		@Override
		public void initFromXml (XmlReader.Element el) {
			// The multiplier attribute is required, while min defaults to 0 and max to
			// Integer.MAX_VALUE.
			this.multiplier = Integer.parseInt(el.getAttribute("multiplier"));
			this.min = el.getInt("min", 0);
			this.max = el.getInt("max", Integer.MAX_VALUE);
		}

		@Override
		public int calculateCount() {
			SaveData saveData = API.get(SaveData.class);
			int missionLevel = (int) saveData.get().getMissionsData().getLevel();

			int total = multiplier * missionLevel;

			if (total <= min) {
				return min;
			}
			// Totals above min round up to the next multiple of 5 and are then capped; multiplier
			// 3 at mission level 7 gives 21, which becomes 25.
			int roundedTotal = total % 5 == 0 ? total : total + (5 - total % 5);

			return Math.min(roundedTotal, max);
		}
	}

	public static class SpinnerMultiplier extends CurrencyScaling {
		private int baseAmount;

		@Override
		public int calculateCount() {
			PlayerData playerData = API.get(SaveData.class).get();

			// Integer division makes the amount step up every 10 levels: base 50 at global level
			// 25 gives 50 * 3 = 150.
			return baseAmount * (playerData.globalLevel / 10 + 1);
		}

		@Override
		public void initFromXml(XmlReader.Element el) {
			super.initFromXml(el);

			// Unlike the mission formula's bounds, baseAmount has no default.
			baseAmount = el.getInt("baseAmount");
		}
	}

	public static class MinMaxGlobalLevelFormula extends CurrencyScaling {

		private static final int MIN_LEVEL = 3;
		private static final int MAX_LEVEL = 48;

		private int min;
		private int max;

		@Override
		public void initFromXml (XmlReader.Element el) {
			this.min = Integer.parseInt(el.getAttribute("min"));
			this.max = Integer.parseInt(el.getAttribute("max"));
		}

		@Override
		public int calculateCount () {
			PlayerData playerData = API.get(SaveData.class).get();
			int globalLevel = playerData.globalLevel;
			// Levels 3 and below give min and levels 48 and above give max; in between, min 10,
			// max 100 at level 18 gives 15/45 of the range, 10 + 30 = 40.
			if(globalLevel <= MIN_LEVEL) {
				return min;
			}
			if(globalLevel >= MAX_LEVEL) {
				return max;
			}
			int levelDiff = globalLevel - MIN_LEVEL;
			int totalLevelDiff = MAX_LEVEL - MIN_LEVEL;
			float interpolationVal = (float) levelDiff / (float) totalLevelDiff;
			return Math.round(Interpolation.linear.apply(min, max, interpolationVal));
		}
	}

	private CurrencyScaling scaling;

	@Override
	public void loadFrom (XmlReader.Element element) {
		super.loadFrom(element);
		// The element must have a scaling child for the type lookup below.
		XmlReader.Element scalingEl = element.getChildByName("scaling");
		String type = scalingEl.getAttribute("type");
		scaling = createScaling(type);
		scaling.initFromXml(scalingEl);
	}

	@Override
	public int getCount () {
		// Yields 0 when loadFrom has not set a strategy.
		return scaling != null ? scaling.calculateCount() : 0;
	}

	/**
	 * Any type id not listed in ScalingFormula throws IllegalArgumentException.
	 */
	public CurrencyScaling createScaling(String type) {
		if (ScalingFormula.GLOBAL_LEVEL_MIN_MAX.getId().equals(type)) {
			return new MinMaxGlobalLevelFormula();
		} else if (ScalingFormula.SPINNER_MULTIPLIER.getId().equals(type)) {
			return new SpinnerMultiplier();
		}else if (ScalingFormula.MISSION_LEVEL_MULTIPLIER.getId().equals(type)) {
			return new MissionLevelMultiplierFormula();
		}else if (ScalingFormula.ZOMBIE_HUNT_STAGE.getId().equals(type)) {
			ZombieHuntVariableFormula chapterMultiplier = new ZombieHuntVariableFormula();
			// The cast needs the inherited type to be a CustomCurrency; loadFrom calls this only
			// after super.loadFrom.
			chapterMultiplier.setCurrency((CustomCurrency) this.type);
			return chapterMultiplier;
		}

		throw new IllegalArgumentException("Unknown type: " + type);
	}
}
