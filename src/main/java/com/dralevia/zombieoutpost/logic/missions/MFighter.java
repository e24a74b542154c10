/*
 * Simulates one combatant in a turn-based mission fight and records each step through the
 * simulator's log. A simulator calls turnStep once per turn, which regenerates, makes a basic
 * attack that may chain into combo hits, lets an equipped pet strike, and then applies poison and
 * stall damage. Every chance roll takes this fighter's stat minus the opponent's matching
 * anti-stat, clamped to 0..1. Per-turn state (hit count, combo modifier, one stun and one poison
 * per turn) is reset at the start of turnStep and read down the attack chain. setTargets,
 * setSystem and setPlayerFightData must be set before turnStep, and setStat(HP) sets both max and
 * current HP.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;
import com.dralevia.zombieoutpost.logic.missions.MissionAction.Action;
import com.dralevia.zombieoutpost.logic.missions.fightsim.AFightSimulator;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;

import static com.dralevia.zombieoutpost.logic.missions.MissionAction.Action.APPLY_POISON;
import static com.dralevia.zombieoutpost.logic.missions.MissionAction.Action.ATTACK;
import static com.dralevia.zombieoutpost.logic.missions.MissionAction.Action.ATTACK_MELEE;
import static com.dralevia.zombieoutpost.logic.missions.MissionAction.Action.COMBO_ATTACK;
import static com.dralevia.zombieoutpost.logic.missions.MissionAction.Action.CRITICAL;
import static com.dralevia.zombieoutpost.logic.missions.MissionAction.Action.DODGE;
import static com.dralevia.zombieoutpost.logic.missions.MissionAction.Action.LIFE_STEAL;
import static com.dralevia.zombieoutpost.logic.missions.MissionAction.Action.LIFE_STEAL_OTHER;
import static com.dralevia.zombieoutpost.logic.missions.MissionAction.Action.PAUSE;
import static com.dralevia.zombieoutpost.logic.missions.MissionAction.Action.PET_BACK;

public class MFighter {

	public enum AttackType {
		BASIC, COMBO, COUNTER
	}

	/**
	 * Caps hits per turn: the basic hit makes hitCount 1, combos make it 2 and 3, and at 3
	 * checkForCombo refuses, so a turn has at most one basic and two combo hits.
	 */
	private static final int MAX_HIT_COUNT = 3;

	private float currHP;
	private float maxHP;

	private String name;

	/**
	 * Stats not set here read as the stat's minimum value through getStat.
	 */
	ObjectFloatMap<MStat> stats = new ObjectFloatMap<>();
	private Array<MFighter> targets;

	private boolean hasStunnedThisTurn;
	private boolean hasPoisonedThisTurn;
	/**
	 * Set by stun(); the next turnStep consumes it, skipping regen, attack and pet, then sets
	 * justSkipped so the turn after logs DIZZY_END.
	 */
	private boolean skipTurn = false;
	private boolean justSkipped = false;
	/**
	 * Remaining poisoned turns; while nonzero, regen is skipped and each turnStep deals 20% of
	 * current HP, then decrements.
	 */
	private int poisonCounter = 0;
	private int hitCount;

	/**
	 * chooseTarget advances this before use, so after init the first basic attack hits index 1, or
	 * index 0 when there is only one target.
	 */
	protected int targetCursor = 0;
	private int turnCounter;


	/**
	 * Multiplies combo chance; reset to 1 each turn and halved after each combo roll.
	 */
	private float comboPerTurnModifier = 1;


	private AFightSimulator system;
	private IFightData playerFightData;

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	public float getMaxHP () {
		return maxHP;
	}

	public float getCurrHP () {
		return currHP;
	}

	public void setCurrHP (float currHP) {
		this.currHP = currHP;
	}

	public void setTargets (Array<MFighter> targets) {
		this.targets = targets;
	}

	public ObjectFloatMap<MStat> getStats () {
		return stats;
	}

	public IFightData getPlayerFightData () {
		return playerFightData;
	}

	public void setPlayerFightData (IFightData playerFightData) {
		this.playerFightData = playerFightData;
	}

	public void setSystem(AFightSimulator system) {
		this.system = system;
	}

	/**
	 * Poison turns, justSkipped and HP are left unchanged here.
	 */
	public void init() {
		turnCounter = 0;
		skipTurn = false;
		targetCursor = 0;
	}

	public void turnStep (FightSimInput fightInput, FightSimResult fightResult) {
		// Read before performAttack advances the cursor, and used only for the anti-regen stat in
		// regen.
		MFighter target = targets.get(targetCursor);
		system.log(MissionAction.make(this, Action.TURN_START), fightInput, fightResult);

		if (!skipTurn && justSkipped) {
			justSkipped = false;
			system.log(MissionAction.make(this, Action.DIZZY_END), fightInput, fightResult);
		}

		// Per-turn flags must be cleared before any attack, since the attack chain reads and
		// updates them.
		comboPerTurnModifier = 1;
		hitCount = 0;
		hasStunnedThisTurn = false;
		hasPoisonedThisTurn = false;

		// Regen needs both no poison and no pending stun.
		if (poisonCounter == 0) {
			if (!skipTurn) {
				regen(fightInput, fightResult, target);
			}
		}

		if (!skipTurn) {
			performAttack(fightInput, fightResult);

			performRunBack(fightInput, fightResult);

			// The pet attack below reads this slot again and casts it to MPetItem.
			MEquipItem equipItem = (MEquipItem) playerFightData.getEquippedItems().get(MissionItemData.ItemSlot.PET);

			if (equipItem != null) {
				String petItem = ((MPetItem)equipItem).getName();

				// The pet's style only chooses the logged animation action; damage is worked out
				// the same way in both branches.
				if (API.get(GameData.class).getMissionGameData().getPetItemData(petItem).getFighterStyle().equals(FighterStyle.MID_RANGED)) {
					performPetAttackMidRange(fightInput, fightResult);
				} else {
					performPetAttackMelee(fightInput, fightResult);
				}
			}
		} else {
			// A stunned turn only consumes the stun, but poison and stall damage below still
			// apply.
			skipTurn = false;
			justSkipped = true;
		}

		// Poison compounds on current HP: 100 HP takes 20, then 16, then 12.8 over three turns.
		if (poisonCounter > 0) {
			poisonCounter--;

			float percentPoison = 0.2f;// 20% of current hp dmg / turn from poison

			takeDamage(currHP * percentPoison, false, fightInput, fightResult);
		}
		// process anti-stall mechanic
		if (turnCounter > 25) {
			// if we havent died, do a stall damage, increasing exponentially since turn 25
			if (!isDead()) {
				int stallPower = 2;

				// Stall damage starts at turn 26 with 2^1 = 2, then 4 at turn 27 and 32 at turn
				// 30.
				float damage = (float) Math.pow(stallPower, turnCounter - 25);

				takeDamage(damage, false, fightInput, fightResult);
			}
		}

		turnCounter++;
	}

	private void performRunBack (FightSimInput fightInput, FightSimResult fightResult) {
		system.log(MissionAction.make(this, Action.MOVE_BACK), fightInput, fightResult);
	}

	/**
	 * Heals a share of max HP, capped at missing HP: maxHP 200, REGEN 0.1, target ANTI_REGEN 0.02
	 * gives 0.08, so 16, or less if fewer HP are missing.
	 */
	private void regen (FightSimInput fightInput, FightSimResult fightResult, MFighter target) {
		float regenPercent = getStat(MStat.REGEN) - target.getStat(MStat.ANTI_REGEN);
		regenPercent = MathUtils.clamp(regenPercent, 0, 1);

		if (regenPercent > 0) {
			// Dead fighters never regenerate.
			if (currHP <= 0) return;

			float regenChanged = maxHP * regenPercent;
			regenChanged = MathUtils.clamp(regenChanged, 0, maxHP - currHP);
			if (regenChanged > 0) {
				currHP += regenChanged;

				system.log(MissionAction.make(this, Action.REGEN, regenChanged), fightInput, fightResult);
				if (currHP > maxHP) {
					currHP = maxHP;
				}
			}
		}
	}


	public void performComboAttack (MFighter fighter, FightSimInput fightInput, FightSimResult fightResult) {
		performAttack(AttackType.COMBO, fighter, fightInput, fightResult);
	}

	public void performPetAttackMelee (FightSimInput fightInput, FightSimResult fightResult) {
		performPetAttack(fightInput, fightResult, Action.PET_ATTACK_MELEE);
	}

	public void performPetAttackMidRange (FightSimInput fightInput, FightSimResult fightResult) {
		performPetAttack(fightInput, fightResult, Action.PET_ATTACK_MID_RANGE);
	}

	private void performPetAttack (FightSimInput fightInput, FightSimResult fightResult, Action petAnimAction) {
		// After performAttack has advanced the cursor, so the pet hits the same target as this
		// turn's basic attack.
		MFighter fighter = targets.get(this.targetCursor);

		if (fighter.isDead()) {
			return;
		}

		MPetItem petItem = (MPetItem) this.playerFightData.getEquippedItems().get(MissionItemData.ItemSlot.PET);
		float attack = petItem.getPetAttack();
		float chance = petItem.getChanceToAttack();

		// MathUtils.random(100) returns 0..100 inclusive, so chance acts as a percentage: chance
		// 30 succeeds for knob 0..29, 30 of 101 values.
		int knob = MathUtils.random(100);
		if (chance > knob) {
			float endAtk = attack + attack * (MathUtils.random(-0.07f, 0.07f)); // -+7% randomization

			// always at least 1
			if (endAtk < 1) endAtk = 1;

			system.log(MissionAction.make(this, petAnimAction, fighter, endAtk), fightInput, fightResult);
			system.log(MissionAction.make(this, PAUSE), fightInput, fightResult);

			// Pet damage goes through takePetDamage, which also logs PETKILL when it kills.
			fighter.takePetDamage(endAtk, false, fightInput, fightResult);

			system.log(MissionAction.make(this, PET_BACK), fightInput, fightResult);
		}
	}

	public void performAttack (FightSimInput fightInput, FightSimResult fightResult) {
		// Only basic attacks move the target cursor; combo hits reuse the same target.
		MFighter fighter = chooseTarget();
		performAttack(AttackType.BASIC, fighter, fightInput, fightResult);
	}

	public void performCounterAttack () {
	}

	public void performAttack (AttackType type, MFighter fighter, FightSimInput fightInput, FightSimResult fightResult) {

		// Example: ATK 50 with noise +0.04 gives 52, and a critical doubles it to 104.
		float attack = getStat(MStat.ATK);
		// we apply 14% noise to all the attacks
		float endAtk = attack + attack * (MathUtils.random(-0.07f, 0.07f)); // -+7% randomization

		boolean didCritical = checkForCrit(this, fighter);
		if (didCritical) {
			endAtk *= 2;
		}

		if (type == AttackType.BASIC) {
			// About one basic attack in five uses the melee animation; COUNTER logs no attack
			// action at all.
			if (MathUtils.random() > 0.8f) {
				system.log(MissionAction.make(this, ATTACK_MELEE, fighter, endAtk), fightInput, fightResult);
			} else {
				system.log(MissionAction.make(this, ATTACK, fighter, endAtk), fightInput, fightResult);
			}
		} else if (type == AttackType.COMBO) {
			system.log(MissionAction.make(this, ATTACK_MELEE, fighter, endAtk), fightInput, fightResult);
		}

		// we check for combo hit counting to be able to show that in log
		hitCount++;
		// Hits from the second onward are logged with their running count.
		if (hitCount > 1) {
			system.log(MissionAction.make(this, COMBO_ATTACK, fighter, hitCount), fightInput, fightResult);
		}

		// Steal comes from the pre-dodge damage: 104 damage with LIFE_STEAL 0.25 and target
		// ANTI_LIFE_STEAL 0.05 gives 0.2, healing 20.8, capped at max HP, only if the hit lands.
		float lifeStealRatio = getStat(MStat.LIFE_STEAL) - fighter.getStat(MStat.ANTI_LIFE_STEAL);
		lifeStealRatio = MathUtils.clamp(lifeStealRatio, 0, 1);
		float steal = endAtk * lifeStealRatio;

		// Uses the target's DODGE minus this fighter's ANTI_DODGE, the reverse of the other
		// checks.
		boolean dodge = checkForDodge(this, fighter);

		if (dodge) {
			// dodge prevents you from attacking
			system.log(MissionAction.make(this, DODGE, fighter, 0f), fightInput, fightResult);
		} else {
			if (steal > 0) {
				system.log(MissionAction.make(this, LIFE_STEAL_OTHER, fighter, 0f), fightInput, fightResult);
			}

			fighter.takeDamage(endAtk, didCritical, fightInput, fightResult);

			if (didCritical) {
				system.log(MissionAction.make(this, CRITICAL, fighter, 0f), fightInput, fightResult);
			}

			if (steal > 0) {
				currHP += steal;
				if (currHP > maxHP) {
					currHP = maxHP;
				}
				system.log(MissionAction.make(this, LIFE_STEAL, (float)steal), fightInput, fightResult);
			}
		}

		// Stun and poison are rolled even after a dodge, and each lands at most once per turn
		// across the combo chain.
		if (!hasStunnedThisTurn) {
			if (checkForStun(this, fighter)) {
				fighter.stun(fightInput, fightResult);
				hasStunnedThisTurn = true;
			}
		}

		if (!hasPoisonedThisTurn) {
			if (checkForPoison(this, fighter)) {
				fighter.applyPoison();
				system.log(MissionAction.make(this, APPLY_POISON, fighter, 0f), fightInput, fightResult);
				hasPoisonedThisTurn = true;
			}
		}

		// Combo recursion stops on a kill or at MAX_HIT_COUNT; each level logs its own PAUSE after
		// its combo returns.
		if (!fighter.isDead()) {
			if (checkForCombo(this, fighter)) {
				performComboAttack(fighter, fightInput, fightResult);
			}

			system.log(MissionAction.make(null, PAUSE), fightInput, fightResult);
		}
	}

	/**
	 * Reapplying resets to 3 rather than stacking; the victim takes poison damage at the end of
	 * each of its next three turnSteps.
	 */
	private void applyPoison () {
		// save the duration of poison on this unit
		poisonCounter = 3;
	}

	private boolean checkForPoison (MFighter fighter, MFighter target) {
		// ratio of poison chance
		float poisonChanceRatio = fighter.getStat(MStat.POISON) - target.getStat(MStat.ANTI_POISON);
		poisonChanceRatio = MathUtils.clamp(poisonChanceRatio, 0, 1);

		return MathUtils.randomBoolean(poisonChanceRatio);
	}

	private boolean checkForCombo (MFighter fighter, MFighter target) {

		// With MAX_HIT_COUNT 3, no combo roll happens once three hits have been made.
		if (hitCount > MAX_HIT_COUNT - 1) {
			return false;
		}

		// ratio of combo chance
		float comboChanceRatio = fighter.getStat(MStat.COMBO) - target.getStat(MStat.ANTI_COMBO);
		comboChanceRatio = MathUtils.clamp(comboChanceRatio, 0, 1);

		// we reduce chance of combo by amount of times we damaged the enemy this turn
		// first hit everything else is half the chance of the previous
		comboChanceRatio = comboChanceRatio * comboPerTurnModifier;
		comboPerTurnModifier *= 0.5f;

		return MathUtils.randomBoolean(comboChanceRatio);
	}

	private boolean checkForDodge (MFighter fighter, MFighter target) {
		// ratio of dodge chance
		float dodgeChanceRatio = target.getStat(MStat.DODGE) - fighter.getStat(MStat.ANTI_DODGE);
		dodgeChanceRatio = MathUtils.clamp(dodgeChanceRatio, 0, 1);

		return MathUtils.randomBoolean(dodgeChanceRatio);
	}

	private boolean checkForStun (MFighter fighter, MFighter target) {
		// ratio of stun chance
		float stunChanceRatio = fighter.getStat(MStat.STUN) - target.getStat(MStat.ANTI_STUN);
		stunChanceRatio = MathUtils.clamp(stunChanceRatio, 0, 1);

		return MathUtils.randomBoolean(stunChanceRatio);
	}

	private boolean checkForCrit (MFighter fighter, MFighter target) {
		// ratio of critical chance
		float critChanceRatio = fighter.getStat(MStat.CRIT) - target.getStat(MStat.ANTI_CRIT);
		critChanceRatio = MathUtils.clamp(critChanceRatio, 0, 1);

		return MathUtils.randomBoolean(critChanceRatio);
	}

	protected MFighter chooseTarget() {
		// the default implementation just picks next target in the chain
		targetCursor++;
		// Wraps the cursor back to 0 after the last target.
		targetCursor = targetCursor % targets.size;

		return targets.get(targetCursor);
	}

	/**
	 * Same as takeDamage, plus a PETKILL entry logged before DIED.
	 */
	public void takePetDamage (float amount, boolean isCritical, FightSimInput fightInput, FightSimResult fightResult) {
		currHP -= amount;
		system.log(MissionAction.make(this, Action.DAMAGED, amount), fightInput, fightResult);
		if (currHP <= 0) {
			currHP = 0;
			system.log(MissionAction.make(this, Action.PETKILL, this, 0f), fightInput, fightResult);
			system.log(MissionAction.make(this, Action.DIED), fightInput, fightResult);

		}
	}

	/**
	 * HP is floored at 0, and the death is logged on any call that leaves HP at or below 0.
	 */
	public void takeDamage (float amount, boolean isCritical, FightSimInput fightInput, FightSimResult fightResult) {
		currHP -= amount;
		system.log(MissionAction.make(this, Action.DAMAGED, amount), fightInput, fightResult);
		if (currHP <= 0) {
			currHP = 0;
			system.log(MissionAction.make(this, Action.DIED), fightInput, fightResult);

		}
	}

	public void stun (FightSimInput fightInput, FightSimResult fightResult) {
		skipTurn = true;
		system.log(MissionAction.make(this, Action.STUN, this, 0f), fightInput, fightResult);
	}

	/**
	 * Values below the stat's minimum are raised to it.
	 */
	public void setStat (MStat stat, float value) {
		float minval = stat.getMinVal();

		if (value < minval) {
			value = minval;
		}

		stats.put(stat, value);

		if (stat == MStat.HP) {
			// setting HP also resets current HP to full
			maxHP = value;
			currHP = value;
		}
	}

	private float getStat (MStat stat) {
		return stats.get(stat, stat.getMinVal());
	}

	public boolean isDead () {
		return currHP <= 0;
	}

	public void deltaCurrentHpPercent (float value) {
		// value is a percent of current HP: 80 HP with value 10 becomes 88 and with -25 becomes
		// 60; the result is not capped at max HP.
		currHP = currHP * (1 + (value / 100f));
	}
}
