/*
 * Permanent perk whose multiplier grows linearly with level. The multiplier is applied to one
 * GameParams key or to a list of owner-system keys, except while navigation is in the ASM state.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.GameParams;

public class BasicPermanentBooster extends APermanentPerkBooster {
	
	
	/**
	 * A set, so a repeated key is boosted only once.
	 */
	protected ObjectSet<String> keyStrings = new ObjectSet<>();
	protected float initialBoost;
	private float levelStep;
	protected OutputStrategy outputStrategy = OutputStrategy.PERCENT; // from total number of percents or from simple multiplier
	
	@Override
	public void execute (BoosterManager.BoostReporter reporter, IBoosterOwner effectedBy) {
		for (String keyString : keyStrings) {
			reporter.boost(keyString, value);
		}
	}
	
	@Override
	public void setValueFromLevel (int level) {
		// With the defaults 1 and 0.01, level 10 gives 1 + 0.01 * 10 = 1.1.
		value = initialBoost + levelStep * level;
	}
	
	@Override
	public void loadFromPerkXml (XmlReader.Element perkXmlElement) {
		super.loadFromPerkXml(perkXmlElement);

		initialBoost = perkXmlElement.getFloatAttribute("initialBoost", 1f);
		levelStep = perkXmlElement.getFloatAttribute("levelStep", 0.01f);

		// Enum valueOf is case-sensitive and throws IllegalArgumentException for any name other
		// than PERCENT and MUL.
		outputStrategy = OutputStrategy.valueOf(perkXmlElement.getAttribute("outputStrategy", "PERCENT"));
		
		// key wins over ownerMultipliers. With neither attribute, keyStrings stays empty and
		// execute boosts nothing.
		if (perkXmlElement.hasAttribute("key")) {
			String key = perkXmlElement.getAttribute("key");
			GameParams param = GameParams.valueOf(key);
			keyStrings.add(param.get());
		} else if (perkXmlElement.hasAttribute("ownerMultipliers")) {
			String ownerMultipliers = perkXmlElement.getAttribute("ownerMultipliers");
			String[] splits = ownerMultipliers.split(",");

			for (String split : splits) {
				keyStrings.add(BoosterManager.OWNER_SYSTEM_KEY.get(split.trim()));
			}

			// Only the owner-multiplier form raises the priority override to 1.
			setPriorityOverride(1);
		}

	}
	
	@Override
	public boolean canExecute (BoosterManager boosterManager, IBoosterOwner effectedBy) {

		Navigation navigation = API.get(Navigation.class);
		
		if (navigation.getState() == Navigation.NavigationState.ASM) {
			return false;
		}
		
		return super.canExecute(boosterManager, effectedBy);
	}
	
	@Override
	public String getValueStringForLevel (int level) {
		// The shared static buffer is cleared first, because every instance writes into it.
		sb.setLength(0);
		
		float boost = valueMulFromLevel(level);
		
		if (outputStrategy == OutputStrategy.PERCENT) {
			int v = BoosterManager.mulToPercent(boost);
			sb.append(v).append("%");
		} else {
			// MUL prints one decimal, for example 1.1. PERCENT prints the integer from
			// BoosterManager.mulToPercent followed by %.
			formatter.format("%.1f", boost);
		}
		
		return sb.toString();
	}
	
	/**
	 * Same formula as setValueFromLevel, but the result is not stored in value.
	 */
	public float valueMulFromLevel (int level) {
		return initialBoost + levelStep * level;
	}

	enum OutputStrategy {
		PERCENT,
		MUL
	}
}
