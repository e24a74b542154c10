/*
 * Runs a turn-based fight between a left and a right side of fighters and fills in a typed result.
 * simulateFight gets the result object from the subclass factory and initialises every fighter. It
 * then calls step over and over; in each step every living fighter acts, fastest first. The loop
 * stops when one side is wiped out or the global turn passes 100. The outcome comes from which
 * sides are dead, postFight lets subclasses add data, and the callback receives the result.
 * Whether the encounter is over is cached on the input behind a dirty flag that each fighter turn
 * sets.
 */
package com.dralevia.zombieoutpost.logic.missions.fightsim;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;
import com.dralevia.zombieoutpost.logic.missions.MFighter;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionAction;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;

import java.util.Comparator;

public abstract class AFightSimulator<T extends FightSimResult> {
	/**
	 * When false, log discards every action, so the result's action list gets no entries or
	 * snapshots.
	 */
	private boolean logging = true;


	public boolean isLogging() {
		return logging;
	}



	public void setLogging (boolean logging) {
		this.logging = logging;
	}

	/**
	 * Scratch list shared by every step call on this simulator; sorting it leaves the input's own
	 * fighter order untouched.
	 */
	Array<MFighter> temp = new Array<>();
	/**
	 * Orders fighters fastest first, treating a missing SPEED as 0, and speeds within MathUtils
	 * tolerance compare equal. Example: speeds 5 and 3 give -Float.compare(5, 3) = -1, so the
	 * speed-5 fighter acts first.
	 */
	Comparator<MFighter> sorter = new Comparator<MFighter>() {
		@Override
		public int compare (MFighter fighter1, MFighter fighter2) {
			float spd1 = fighter1.getStats().get(MStat.SPEED, 0f);
			float spd2 = fighter2.getStats().get(MStat.SPEED, 0f);

			if (MathUtils.isEqual(spd1, spd2)) return 0;
			return -Float.compare(spd1, spd2);
		}
	};
	
	
	protected void postFight(FightSimInput input, T result) {
	}


	/**
	 * Only CLIENT produces a result, and it calls the callback synchronously before this method
	 * returns.
	 */
	public void simulateFight(SimulationLayer simulationLayer, FightSimInput input, ResponseCallback<T> callback) {
		switch (simulationLayer) {
			case BACKEND: //nothing rn
				break;
			case CLIENT:
				T fightSimResult = obtainResultInstance();
				simulateFightLocal(input, fightSimResult);

				callback.onResponse(fightSimResult);
		}

	}



	private void simulateFightLocal(FightSimInput input, T result) {
		for(int i = 0; i < input.getFighters().size; i++) {
			input.getFighters().get(i).init();
			log(MissionAction.make(input.getFighters().get(i), MissionAction.Action.FIGHTER_INITIALIZED), input, result);
		}

		// A PAUSE entry with no fighter follows the initialisation entries.
		log(MissionAction.make(null, MissionAction.Action.PAUSE), input, result);

		while (true) {
			if (isEncounterOver(input)) break;
			step(input, result);

			// The turn counter rises once per fighter action, so this cap is checked only between
			// whole steps and can be passed: at 99 with four living fighters, the loop ends at
			// 103.
			if (input.getGlobalTurn() > 100) {
				break;
			}
		}

		Array<MFighter> left = input.getLeft();
		Array<MFighter> right = input.getRight();

		boolean isLeftDead = isSideDead(left);
		boolean isRightDead = isSideDead(right);

		// If neither side is dead, as after hitting the turn cap, no fight result is set here.
		if (isLeftDead && isRightDead) {
			result.setFightResult(FightSimResult.FightResult.DRAW);
		} else if (isLeftDead) {
			result.setFightResult(FightSimResult.FightResult.LOSE);
		} else if (isRightDead) {
			result.setFightResult(FightSimResult.FightResult.WIN);
		}

		postFight(input, result);
	}

	protected abstract T obtainResultInstance();


	/**
	 * Each living fighter, in speed order, bumps the global turn, takes its turn and marks the
	 * cache dirty so the next check recomputes. The round stops as soon as a side is wiped out, so
	 * slower fighters may not act.
	 */
	public void step (FightSimInput input, FightSimResult result) {
		temp.clear();
		temp.addAll(input.getFighters());
		temp.sort(sorter);

		for (int i = 0; i < temp.size; i++) {
			MFighter fr = temp.get(i);

			if (!fr.isDead()) {
				input.setGlobalTurn(input.getGlobalTurn() + 1);
				fr.turnStep(input, result);
				input.setEncounterOverDirty(true);
			}

			if (isEncounterOver(input)) break;
		}
	}

	/**
	 * Stamps the action with the current global turn and a snapshot of all fighters before
	 * appending it.
	 */
	public void log (MissionAction action, FightSimInput input, T result) {
		if (!isLogging()) return;


		action.setTurn(input.getGlobalTurn());

		action.setSnapshotFrom(input.getFighters());

		result.getActions().add(action);
	}


	/**
	 * Recomputes only when the input is dirty; otherwise it returns the value cached on the input.
	 */
	private boolean isEncounterOver (FightSimInput input) {
		if (input.isEncounterOverDirty()) {

			if (isSideDead(input.getRight()) || isSideDead(input.getLeft())) {
				input.setEncounterOverCache(true);
			} else {
				input.setEncounterOverCache(false);
			}

			input.setEncounterOverDirty(false);
		}

		return input.isEncounterOverCache();

	}


	/**
	 * An empty side counts as dead, so an empty left list gives LOSE or DRAW.
	 */
	protected boolean isSideDead (Array<MFighter> array) {
		for (int i = 0; i < array.size; i++) {
			if (!array.get(i).isDead()) return false;
		}
		return true;
	}

	public enum SimulationLayer {
		CLIENT,
		BACKEND
	}

	public interface ResponseCallback<T> {
		void onResponse(T response);
	}


	/**
	 * Any style other than MID_RANGED maps to the melee pet attack; a null style throws on equals.
	 */
	public MissionAction.Action getPetActionByFighterStyle (FighterStyle style) {
		if (style.equals(FighterStyle.MID_RANGED)) {
			return MissionAction.Action.PET_ATTACK_MID_RANGE;
		}

		return MissionAction.Action.PET_ATTACK_MELEE;
	}
}
