/*
 * Worker booster that raises walking speed, for all staff or only for the listed worker tags. The
 * percentage comes from the owner's injected live booster level, and nothing is added while
 * navigation is in the ASM state.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.GameParams;

public class WorkerTagWalkingSpeedBooster extends AWorkerBooster {


	private String[] workers;

	@Override
	public void loadFromPerkXml(XmlReader.Element xml) {
		super.loadFromPerkXml(xml);

		workers = parseCsv(xml, "workerTags");

		// A null tag list sets allWorkers, so execute never loops over a null array.
		if (workers == null) {
			allWorkers = true;
		}
	}

	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {

		if (Navigation.currentState() == Navigation.NavigationState.ASM) {
			return;
		}

		if (allWorkers) {
			// The level value is a percentage: 25 becomes a multiplier addition of 0.25.
			reporter.addValue(GameParams.STAFF_WALK_SPEED_MUL.get(), valueFromInjectedLiveBoosterLevel(owner) / 100.0f);
		} else {
			for (String worker : workers) {
				reporter.addValue(GameParams.CHARACTER_TAG_SPEED_MUL.get(worker), valueFromInjectedLiveBoosterLevel(owner) / 100.0f);
			}
		}
	}
}
