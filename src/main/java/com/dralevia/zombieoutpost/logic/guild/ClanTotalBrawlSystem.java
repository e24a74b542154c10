/*
 * Replays clan brawls. The first start builds the world, view and audio objects, and later starts
 * reuse them. Each start derives the expected outcome by comparing the winner id with the player's
 * own clan id, and the view uses that outcome for the result screen and for skipping. The
 * time-scale controller is shared state that the UI reads through the static getDeltaScale, which
 * keeps the UI clock and the fight speed in step.
 */
package com.dralevia.zombieoutpost.logic.guild;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.logic.fight.FightTimeScaleController;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.logic.worlds.ClanFightWorld;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.ClanTotalBrawlPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanTotalBrawlSystem implements EventListener {
	
	private static final Logger log = LoggerFactory.getLogger(ClanTotalBrawlSystem.class);

	private final FightTimeScaleController timeScaleController = new FightTimeScaleController();


	private final ClanFight fight;
	private ClanFightWorld world;
	private ClanFightViewController viewController;

	private ClanFightAudioController audioController;

	/**
	 * Set only when the player's own clan and both ids are known; otherwise it keeps the value
	 * from the previous start, which is null before any start.
	 */
	private FightSimResult.FightResult expectedResult;

	public ClanFight getFight() {
		return fight;
	}

	public ClanFightWorld getWorld() {
		return world;
	}

	public ClanFightViewController getViewController() {
		return viewController;
	}

	public ClanFightAudioController getAudioController() {
		return audioController;
	}

	public ClanTotalBrawlSystem() {
		API.get(EventModule.class).registerEventListener(this);

		fight = new ClanFight();
    }

	public FightSimResult.FightResult getExpectedResult() {
		return expectedResult;
	}

	/**
	 * Loads a test input from the internal guild-fight-test.json, optionally overrides its seed,
	 * and plays it with winner id "1". If the file is absent, it only logs an error and returns.
	 */
	public void startDebugFight(String seedPrime) {

		boolean fightFileExist = Gdx.files.internal("guild-fight-test.json").exists();
		if(!fightFileExist) {
			log.error("guild-fight-test.json not found");
			return;
		}

		Json json = new Json();
		json.setIgnoreUnknownFields(true);

		ClanFightInput input = json.fromJson(ClanFightInput.class, Gdx.files.internal("guild-fight-test.json"));

		if (seedPrime != null) input.setSeed(seedPrime);

		ClanTotalBrawlResultData data = new ClanTotalBrawlResultData();
		data.setInput(input);
		data.setWinnerGuildId("1");

		startFight(data);
	}

	private void initFight() {
		world = new ClanFightWorld();
		viewController = new ClanFightViewController(world, new ClanFightUILayer(world));
		audioController = new ClanFightAudioController();

		// Listeners are cleared first so that a re-init never leaves an old view or audio
		// controller subscribed to the shared fight.
		fight.clearListeners();
		fight.addListener(viewController);
		fight.addListener(audioController);
		fight.addListener(fight.getBoostListener());
	}

	public void startFight(ClanTotalBrawlResultData data) {
		if (world == null) {
			initFight();
		}
		ClanData ownClan = ClansManager.get().getOwnClanData();
		if (ownClan != null && ownClan.getClanId() != null && data.getWinnerGuildId() != null) {
			// For example, winner "42" against own clan "42" gives WIN, and any other winner id
			// gives LOSE.
			expectedResult = data.getWinnerGuildId().equals(ownClan.getClanId()) ?
				FightSimResult.FightResult.WIN : FightSimResult.FightResult.LOSE;
		}

		ClanFightInput input = data.getInput();
		playFight(input.getLeftTeam(), input.getRightTeam(), input.getSeed());
	}



	private void playFight(Array<ClanFightWave> leftTeamData, Array<ClanFightWave> rightTeamData, String seedPrime) {
		// Speed returns to 1 and the fight and world are cleared before setup, so a replay never
		// starts at the previous speed or with old entities.
		timeScaleController.setTimeScale(1);
		fight.reset();

		world.clearAll();
		viewController.getUiLayer().updateGoRenderer();

		fight.setupFight(leftTeamData, rightTeamData, seedPrime);

		viewController.getUiLayer().updateTimeScaleButton(getTimeScale());

		PageManager.show(ClanTotalBrawlPage.class);
	}

	public void skipFight() {
		// Without an expected result there is no outcome to show, so the skip is ignored.
		if (expectedResult == null) return;

		fight.reset();
		if (expectedResult == FightSimResult.FightResult.WIN) {
			viewController.onVictory();
		} else {
			viewController.onDefeat();
		}
	}

	public float getTimeScale() {
		return timeScaleController.getTimeScale();
	}

	public void cycleTimeScale() {
		timeScaleController.cycleTimeScale();
	}

	public static float getDeltaScale() {
		// Returns 1 when no system is registered, so callers still run at normal speed.
		ClanTotalBrawlSystem sys = API.get(ClanTotalBrawlSystem.class);
		return sys != null ? sys.getTimeScale() : 1f;
	}
}
