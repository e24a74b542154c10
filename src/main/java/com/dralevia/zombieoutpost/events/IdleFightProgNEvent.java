package com.dralevia.zombieoutpost.events;

import com.badlogic.gdx.utils.IntSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;

@AppsFlierEvent(eventName = "idle_fight_progress")
public class IdleFightProgNEvent extends Event {

	/**
	 * Keys are global encounter indices built from zero-based values. Repeated entries are stored
	 * once.
	 */
	private static final IntSet ALLOWED_MILESTONE_KEYS = new IntSet();
	
	static {
		// init prog milestones

		// out 1 in 1
		addMilestone(1, 1, 1);
		addMilestone(1,1,3);
		addMilestone(1,1,10);
		addMilestone(1,2,5);
		addMilestone(1,2,10);

		// out 1 in 4
		addMilestone(1,4,10);
		addMilestone(1,5,10);
		addMilestone(1,7,10);

		// out 1 in 8
		addMilestone(1,8,10);
		addMilestone(1,9,10);
		addMilestone(1,10,10);

		// out 2 in 3
		addMilestone(2, 3, 10);
		// out 2 in 5
		addMilestone(2, 5, 10);
		// out 2 in 7
		addMilestone(2, 7, 10);
		// out 2 in 10
		addMilestone(2, 10, 10);
		// out 3 in 3
		addMilestone(3, 3, 10);
		// out 3 in 5
		addMilestone(3, 5, 10);
		// out 3 in 7
		addMilestone(3, 7, 10);
		// out 3 in 10
		addMilestone(3, 10, 10);

		// out 4 in 3
		addMilestone(4, 3, 10);
		// out 4 in 5
		addMilestone(4, 5, 10);
		// out 4 in 7
		addMilestone(4, 7, 10);
		// out 4 in 10
		addMilestone(4, 10, 10);
		// out 5 in 3
		addMilestone(5, 3, 10);
		// out 5 in 5
		addMilestone(5, 5, 10);
		// out 5 in 7
		addMilestone(5, 7, 10);
		// out 5 in 10
		addMilestone(5, 10, 10);
	}

	/**
	 * Takes one-based location, level and encounter and subtracts one from each. The table reads
	 * one-based, but the stored key is zero-based.
	 */
	private static void addMilestone (int loc, int level, int encounter) {
		int supposedIndex =
				LiveFightSystem.toGlobalEncounterIndex(loc - 1, level - 1, encounter - 1);
		ALLOWED_MILESTONE_KEYS.add(supposedIndex);
	}

	private int loc;
	private int level;
	private int encounter;

	/**
	 * Expects zero-based values. addMilestone(1, 1, 3) stores the key for (0, 0, 2), which
	 * tryRecordMilestone(0, 0, 2) matches. Anything not in the table fires nothing.
	 */
	public static void tryRecordMilestone (int loc, int level, int encounter) {
		int supposedIndex = LiveFightSystem.toGlobalEncounterIndex(loc, level, encounter);

		if (!ALLOWED_MILESTONE_KEYS.contains(supposedIndex)) {
			// un-whitelisted milestone cannot be recorded
			return;
		}

		EventModule eventModule = API.get(EventModule.class);
		IdleFightProgNEvent instance = eventModule.obtainFreeEvent(IdleFightProgNEvent.class);

		instance.loc = loc;
		instance.level = level;
		instance.encounter = encounter;

		eventModule.fireEvent(instance);
	}

	/**
	 * The name uses the values exactly as passed to tryRecordMilestone, so (0, 0, 2) is sent as
	 * if_prog_0_0_2.
	 */
	@Override
	public String overrideEventName() {
		return "if_prog_" + loc + "_" + level + "_" + encounter;
	}
}
