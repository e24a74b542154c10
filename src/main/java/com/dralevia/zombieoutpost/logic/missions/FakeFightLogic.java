/*
 * Replays scripted, pre-authored fights between two fighters instead of simulating them. The
 * constructor reads each "fight" XML element into an ordered list of actions. startFight picks one
 * list by index, and startSequence walks it, logging mission actions through the shared
 * ArenaFightSimulator into the given result and changing the fighters' current HP along the way.
 * firstWins lets callers learn the scripted outcome of a fight without replaying it.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;
import com.dralevia.zombieoutpost.logic.missions.fightsim.ArenaFightSimulator;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;

public class FakeFightLogic {

	/**
	 * One action list per "fight" element, kept in document order, so a choice index selects the
	 * fight at the same position.
	 */
	private final Array<Array<FightAction>> fightSequences = new Array<>();

	private final ArenaFightSimulator fightSimulator;

	public FakeFightLogic (XmlReader.Element fakeFightElementData, ArenaFightSimulator fightSimulator) {
		this.fightSimulator = fightSimulator;

		// Each child of a fight element becomes one action: the tag name is the action type and
		// the text is the one-based fighter number.
		for (XmlReader.Element fightElem : fakeFightElementData.getChildrenByName("fight")) {

			Array<FightAction> fightActions = new Array<>();

			for (int i = 0; i < fightElem.getChildCount(); i++) {
				XmlReader.Element actionEl = fightElem.getChild(i);
				FightAction action = new FightAction();
				action.actionType = actionEl.getName();
				// XML uses 1 and 2; subtracting one gives 0 or 1, and later only 1 picks the
				// second fighter.
				action.fighterIndex = Integer.parseInt(actionEl.getText()) - 1;

				// Attack settings are read only for attack elements, so every other action keeps a
				// null attackType; the combo look-ahead relies on that.
				if ("attack".equals(action.actionType)) {
					// With no attributes an attack damages the target, is BASIC, and uses
					// damagePercent 1, which targets full max HP.
					action.takeDamage = actionEl.getBooleanAttribute("takeDamage", true);
					action.attackType = MFighter.AttackType
						.valueOf(actionEl.getAttribute("attackType", "BASIC"));
					action.damagePercent = actionEl.getFloatAttribute("damagePercent", 1f);
				}

				fightActions.add(action);
			}

			fightSequences.add(fightActions);
		}

	}

	public void startFight (int choiceIndex, FightSimInput fightSimInput, ArenaFightResult arenaFightResult) {
		// A choice index at or beyond the number of fights does nothing.
		if (choiceIndex >= fightSequences.size) return;
		Array<FightAction> fightActions = fightSequences.get(choiceIndex);
		startSequence(fightActions, fightSimInput, arenaFightResult);
	}

	public void startSequence (Array<FightAction> actionSequence, FightSimInput fightSimInput, ArenaFightResult arenaFightResult) {
		MFighter fighter1 = (MFighter) fightSimInput.getFighters().get(0);
		MFighter fighter2 = (MFighter) fightSimInput.getFighters().get(1);

		for (int i = 0; i < actionSequence.size; i++) {
			FightAction action = actionSequence.get(i);
			// fighterIndex 1 makes the second fighter act on the first; any other value makes the
			// first act on the second.
			MFighter sourceFighter = action.fighterIndex == 1 ? fighter2 : fighter1;
			MFighter targetFighter = action.fighterIndex == 1 ? fighter1 : fighter2;
			// Every scripted action, whatever its type, is preceded by a TURN_START for its actor.
			fightSimulator.log(MissionAction.make(sourceFighter, MissionAction.Action.TURN_START), fightSimInput, arenaFightResult);
			switch (action.actionType){
				case "stun":
					stun(sourceFighter, targetFighter, fightSimInput, arenaFightResult);
					break;
				case "die":
					die(sourceFighter, fightSimInput, arenaFightResult);
					break;
				case "attack":
					FightAction nextAction;
					boolean nextIsCombo = false;
					// The look-ahead checks the next action only when one exists and has an attack
					// type; a following COMBO attack keeps this attacker from pausing and moving
					// back.
					if(i < actionSequence.size - 1 && (nextAction = actionSequence.get(i + 1)).attackType != null){
						nextIsCombo = nextAction.attackType.equals(MFighter.AttackType.COMBO);
					}
					attack(sourceFighter, targetFighter, fightSimInput, arenaFightResult, action.takeDamage, action.attackType, action.damagePercent, nextIsCombo);
					break;
				case "dodge":
					dodge(sourceFighter, fightSimInput, arenaFightResult);
					break;
				case "petAttack":
					// The actor's equipped PET item name is used to look up the pet's fighter
					// style, which picks the pet's attack animation.
					String petId = ((MPetItem) sourceFighter.getPlayerFightData().getEquippedItems().get(MissionItemData.ItemSlot.PET)).getName();
					FighterStyle petStyle = API.get(GameData.class).getMissionGameData().getPetItemData(petId).getFighterStyle();
					petAttack(sourceFighter, targetFighter, action.damagePercent, fightSimInput, arenaFightResult, petStyle);
					break;
			}
		}
	}

	/**
	 * Returns the damage that brings current HP down to the given fraction of max HP. Example: max
	 * 200, current 150, fraction 0.5 gives 150 - 100 = 50. If current HP is already below that
	 * level, the result is negative.
	 */
	public static float getDamageToReduceToMaxHealthPercent (MFighter targetFighter, float healthPercent) {
		float maxHealth = targetFighter.getMaxHP() * healthPercent;
		return targetFighter.getCurrHP() - maxHealth;
	}

	private void attack (MFighter attackerFighter, MFighter targetFighter, FightSimInput fightSimInput,
		ArenaFightResult arenaFightResult, boolean takeDamage, MFighter.AttackType attackType, float damageInPercent, boolean nextIsCombo) {
		float damage = getDamageToReduceToMaxHealthPercent(targetFighter, damageInPercent);

		if(attackType == MFighter.AttackType.BASIC){
			// MathUtils.random() lies in [0, 1), so roughly one BASIC attack in five is logged as
			// melee.
			if(MathUtils.random() > 0.8f){
				fightSimulator.log(MissionAction.make(attackerFighter, MissionAction.Action.ATTACK_MELEE, targetFighter, damage), fightSimInput, arenaFightResult);
			} else {
				fightSimulator.log(MissionAction.make(attackerFighter, MissionAction.Action.ATTACK, targetFighter, damage), fightSimInput, arenaFightResult);
			}
		} else if(attackType == MFighter.AttackType.COMBO){
			// Attack types other than BASIC and COMBO log no attack action, but can still deal
			// damage below.
			fightSimulator.log(MissionAction.make(attackerFighter, MissionAction.Action.ATTACK, targetFighter, damage), fightSimInput, arenaFightResult);

		}

		// When takeDamage is false the attack is shown but HP is left unchanged.
		if (takeDamage) {
			targetFighter.setCurrHP(targetFighter.getCurrHP() - damage);
			fightSimulator.log(MissionAction.make(targetFighter, MissionAction.Action.DAMAGED, damage), fightSimInput, arenaFightResult);
		}

		// The pause and move back are skipped when a combo follows, so the attacker stays in place
		// for the next hit.
		if(!nextIsCombo){
			fightSimulator.log(MissionAction.make(null, MissionAction.Action.PAUSE), fightSimInput, arenaFightResult);
			fightSimulator.log(MissionAction.make(attackerFighter, MissionAction.Action.MOVE_BACK), fightSimInput, arenaFightResult);
		}
	}

	private void dodge (MFighter dodger, FightSimInput fightSimInput, ArenaFightResult arenaFightResult) {
		fightSimulator.log(MissionAction.make(dodger, MissionAction.Action.DODGE), fightSimInput, arenaFightResult);
	}

	private void stun (MFighter stunner, MFighter stuned, FightSimInput fightSimInput, ArenaFightResult arenaFightResult) {
		fightSimulator.log(MissionAction.make(stunner, MissionAction.Action.STUN, stuned, 0f), fightSimInput, arenaFightResult);
	}

	private void die (MFighter dead, FightSimInput fightSimInput, ArenaFightResult arenaFightResult) {
		fightSimulator.log(MissionAction.make(dead, MissionAction.Action.DIED), fightSimInput, arenaFightResult);
	}

	private void petAttack (MFighter petOwner, MFighter target, float dmgPerc, FightSimInput fightSimInput,
		ArenaFightResult arenaFightResult, FighterStyle petStyle) {

		float damage = getDamageToReduceToMaxHealthPercent(target, dmgPerc);

		MissionAction.Action attackAction = fightSimulator.getPetActionByFighterStyle(petStyle);
		fightSimulator.log(MissionAction.make(petOwner, attackAction, target, damage), fightSimInput, arenaFightResult);
		// Two pauses are logged between the pet's attack and the damage.
		fightSimulator.log(MissionAction.make(petOwner, MissionAction.Action.PAUSE), fightSimInput, arenaFightResult);
		fightSimulator.log(MissionAction.make(petOwner, MissionAction.Action.PAUSE), fightSimInput, arenaFightResult);

		target.setCurrHP(target.getCurrHP() - damage);
		fightSimulator.log(MissionAction.make(target, MissionAction.Action.DAMAGED, damage), fightSimInput, arenaFightResult);

		fightSimulator.log(MissionAction.make(petOwner, MissionAction.Action.PET_BACK), fightSimInput, arenaFightResult);

	}

	/**
	 * Returns true when the scripted fight's last action belongs to the second fighter (XML number
	 * 2).
	 */
	public boolean firstWins (int fightIndex) {
		Array<FakeFightLogic.FightAction> fightActions = fightSequences.get(fightIndex);
		FakeFightLogic.FightAction lastAction = fightActions.peek();
		return lastAction.fighterIndex == 1;
	}

	/**
	 * Fields are filled only by the constructor. attackType, takeDamage and damagePercent are
	 * meaningful only for attack actions.
	 */
	public class FightAction {
		int fighterIndex;
		String actionType;
		boolean takeDamage;
		MFighter.AttackType attackType;
		float damagePercent;
	}

}
