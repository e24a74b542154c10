/*
 * Evaluates a boost formula by binding each variable name the formula reports to a value computed
 * from the fight context, then evaluating the formula to a float. Variable names map to enum
 * constants through a lookup table built once when the enum class loads. Each constant carries a
 * lambda that reads fighter stats, health or elapsed fight time from the context. The damage
 * budget variable combines the tactical's level, rarity and cooldown with the attacker's ATK stat
 * and any per-tactical boost.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.value;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoostExpressionEvaluator {

	private static final Logger log = LoggerFactory.getLogger(BoostExpressionEvaluator.class);

	private interface IVariableSupplier {
		float calculate (LFBoostContext context);
	}

	/**
	 * Each constant pairs the name used inside formula text with the supplier that computes its
	 * value. Ids must be unique, since a later put into the lookup map replaces an earlier one
	 * with the same id.
	 */
	public enum ExpressionVariable {
		DMG_BUDGET("dmg_budget", context -> calculateDmgBudget(context)),
		SOURCE_ANTI_STAT_COUNT("player_anti_stat_count", context -> getAntiStatCount(context.getSource())),
		TARGET_ANTI_STAT_COUNT("target_anti_stat_count", context -> getAntiStatCount(context.getTarget())),
		SOURCE_MAX_HP("player_max_hp", context -> context.getSource().getMaxHp()),
		TARGET_MAX_HP("target_max_hp", context -> context.getTarget().getMaxHp()),
		SOURCE_HP("player_hp", context -> context.getSource().getCurrHp()),
		TARGET_HP("target_hp", context -> context.getTarget().getCurrHp()),
		FIGHT_TIME("fight_time", context -> context.getSim().getTimeElapsedSeconds()),
		;

		final String id;
		final IVariableSupplier variableCalculator;

		private static final ObjectMap<String, ExpressionVariable> BY_ID = new ObjectMap<>();
		static {
			for (ExpressionVariable value : values()) {
				BY_ID.put(value.id, value);
			}
		}

		ExpressionVariable (String id, IVariableSupplier variableCalculator) {
			this.id = id;
			this.variableCalculator = variableCalculator;
		}

		/**
		 * Returns null for a name with no matching constant, which evaluate treats as a warning
		 * rather than an error.
		 */
		public static ExpressionVariable getById (String id) {
			return BY_ID.get(id);
		}
	}

	/**
	 * Mutates the formula that is passed in. Suppliers run only for names the formula uses, so a
	 * formula that mentions only fight_time never reads the source or target fighter. Unknown
	 * names are logged and left unbound by this method.
	 */
	public static float evaluate (LFBoostContext context, Formula formula) {
		for (String variableName : formula.getVariableNames()) {
			ExpressionVariable variable = ExpressionVariable.getById(variableName);
			if (variable == null) {
				log.warn("Unknown variable in boost expression: {}", variableName);
				continue;
			}

			float value = variable.variableCalculator.calculate(context);
			formula.setVariable(variableName, value);
		}

		return formula.evaluateToFloat();
	}

	/**
	 * Sums the fighter's value for every anti stat listed by MStat.getAntiStats, and returns 0
	 * when that list is empty.
	 */
	private static float getAntiStatCount (LiveFighter fighter) {
		float count = 0;
		for (MStat antiStat : MStat.getAntiStats()) {
			count += fighter.getStat(antiStat);
		}
		return count;
	}

	/**
	 * Negative level or rarity, or a cooldown of zero or less, yields a budget of 0. Otherwise the
	 * budget from LiveFightSystem is read as a percentage of ATK and scaled by one plus this
	 * tactical's boost entry, which defaults to 0 when absent. Example: ATK 200, budget 50 and
	 * boost 0.5 give 200 * 0.5 * 1.5 = 150.
	 */
	private static float calculateDmgBudget (LFBoostContext context) {
		int level = context.getTacticalLevel();
		int rarity = context.getTacticalRarity();
		float cooldown = context.getTacticalCooldownDuration();

		if (level < 0 || rarity < 0 || cooldown <= 0) {
			return 0; // Invalid parameters, return 0 budget
		}

		float dmgBudget = LiveFightSystem.getDamageBudget(cooldown, rarity, level);
		FighterStats fighterStats = getFighterStatsFromContext(context);
		ObjectFloatMap<String> boosts = fighterStats.getTacticalBoosts();
		String boostId = context.getTacticalName();

		return fighterStats.getValue(MStat.ATK) * (dmgBudget / 100f) * (boosts.get(boostId, 0) + 1);
	}

	/**
	 * Prefers the live source fighter's final stats. Without a source it derives stats from the
	 * context's fight data, and with neither it falls back to the player's live-fight stats.
	 */
	private static FighterStats getFighterStatsFromContext (LFBoostContext context) {
		LiveFighter source = context.getSource();
		if (source != null) {
			return source.getFinalStatMap();
		}

		IFightData fightData = context.getFightData();
		if (fightData != null) {
			return FightBalanceFormulas.obtainLiveFightStats(fightData);
		}

		return FightBalanceFormulas.obtainPlayerLiveFightStats();
	}
}
