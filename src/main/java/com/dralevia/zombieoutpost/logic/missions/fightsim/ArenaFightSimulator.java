/*
 * Plays arena fights from scripted data instead of the turn loop. The constructor reads
 * data/fake-fights.xml into a FakeFightLogic that holds a reference back to this simulator.
 * simulateFakeFight initialises and logs fighters as the base loop does and hands the fight to
 * that logic by index. It then sets WIN, LOSE or DRAW from which sides ended dead.
 */
package com.dralevia.zombieoutpost.logic.missions.fightsim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.logic.missions.FakeFightLogic;
import com.dralevia.zombieoutpost.logic.missions.MFighter;
import com.dralevia.zombieoutpost.logic.missions.MissionAction;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;

public class ArenaFightSimulator extends AFightSimulator<ArenaFightResult> {

	private FakeFightLogic fakeFightLogic;

	public FakeFightLogic getFakeFightLogic() {
		return fakeFightLogic;
	}

	public ArenaFightSimulator() {
		readFakeFightsFromXML();
	}

	/**
	 * Parses an internal file, so the libGDX file system must be ready before an instance is
	 * built; calling this again replaces the logic.
	 */
	public void readFakeFightsFromXML() {
		XmlReader xmlReader = new XmlReader();
		XmlReader.Element root = xmlReader.parse(Gdx.files.internal("data/fake-fights.xml"));
		fakeFightLogic = new FakeFightLogic(root, this);

	}

	@Override
	protected ArenaFightResult obtainResultInstance() {
		return new ArenaFightResult();
	}


	public void simulateFakeFight (FightSimInput fightSimInput, int fikeFightIndex, ResponseCallback<ArenaFightResult> callback) {
		ArenaFightResult fightSimResult = obtainResultInstance();

		for (int i = 0; i < fightSimInput.getFighters().size; i++) {
			fightSimInput.getFighters().get(i).init();
			log(MissionAction.make(fightSimInput.getFighters().get(i), MissionAction.Action.FIGHTER_INITIALIZED), fightSimInput, fightSimResult);
		}

		log(MissionAction.make(null, MissionAction.Action.PAUSE), fightSimInput, fightSimResult);

		// Unlike the base loop, no turn cap applies and postFight is not run; the outcome depends
		// on the fighter state the scripted fight leaves behind.
		fakeFightLogic.startFight(fikeFightIndex, fightSimInput, fightSimResult);

		boolean isLeftDead = isSideDead(fightSimInput.getLeft());
		boolean isRightDead = isSideDead(fightSimInput.getRight());

		if (isLeftDead && isRightDead) {
			fightSimResult.setFightResult(FightSimResult.FightResult.DRAW);
		} else if (isLeftDead) {
			fightSimResult.setFightResult(FightSimResult.FightResult.LOSE);
		} else if (isRightDead) {
			fightSimResult.setFightResult(FightSimResult.FightResult.WIN);
		}

		callback.onResponse(fightSimResult);
	}
}
