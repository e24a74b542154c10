package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.StreakResetEvent;
import com.dralevia.zombieoutpost.events.StreakUnlockedEvent;
import com.dralevia.zombieoutpost.logic.StreakSystem;

import java.util.Calendar;

/**
 * Seven-day login streak measured in days of the year from startDay. Both arrays hold day indices.
 * Registers itself for events when constructed.
 */
public class StreakSaveData implements EventListener {
	private int startDay; // day before the one that unlocks reward 0
	private IntArray dayRewardUnlocked = new IntArray(); // 0 - 6
	private IntArray dayRewardClaimed = new IntArray(); // 0 - 6
	private boolean streakLost = false;

	/**
	 * Overrides are transient, so they are not saved and do not survive a reload.
	 */
	private transient IntMap<RewardPayload> overloadRewards = new IntMap<>();

	transient private Calendar currentTime = Calendar.getInstance();

	public StreakSaveData() {
		API.get(EventModule.class).registerEventListener(this);
	}

	public int getStartDay () {
		return startDay;
	}

	public void reset () {
		currentTime.setTimeInMillis(API.get(PlatformUtils.class).Misc().currentTimeMillis());
		// One day back, so today's delta is 1 and the next checkUnlocks unlocks day 0.
		startDay = currentTime.get(Calendar.DAY_OF_YEAR) - 1;
		// clear all unlock
		dayRewardClaimed.clear();
		dayRewardUnlocked.clear();

		System.out.println("Reset");
		API.get(StreakSystem.class).scheduleDailyReminderForReward();
	}

	/**
	 * Days from the start day to the given time's day. A start day later in the year than that day
	 * belongs to the previous year.
	 */
	public int getDaysSinceStart (Calendar time) {
		int days = time.get(Calendar.DAY_OF_YEAR) - startDay;
		if (days < 0) {
			Calendar previousYear = (Calendar) time.clone();
			previousYear.add(Calendar.YEAR, -1);
			days += previousYear.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		return days;
	}

	public void checkUnlocks () {
		currentTime.setTimeInMillis(API.get(PlatformUtils.class).Misc().currentTimeMillis());
		int deltaCurrentTimeWithStart = getDaysSinceStart(currentTime);

		if (deltaCurrentTimeWithStart == 0) {
			// that means we already unlocked the current one
			return;
		} else if (deltaCurrentTimeWithStart == 1) {
			// we are on +1 day, so should unlock 0 day even though we might've missed it from last time
			if (!isUnlocked(0)) {
				System.out.println("adding unlock 0");
				dayRewardUnlocked.add(0);
				API.get(EventModule.class).quickFire(StreakUnlockedEvent.class);
			}
		} else {
			// if this day is not locked already from last streak then we must've skipped a day
			if (!isUnlocked(deltaCurrentTimeWithStart - 2)) {
				System.out.println("RESETTING BECAUSE SKIPPED A DAY");
				reset();
				// Set after reset(), which leaves this flag alone; nothing in this class clears
				// it.
				streakLost = true;
				API.get(EventModule.class).quickFire(StreakResetEvent.class);
			} else {
				// otherwise previous day was unlock and we just add a new day
				int dayToUnlock = deltaCurrentTimeWithStart - 1;
				if (!isUnlocked(dayToUnlock)) {
					System.out.println("adding unlock " + dayToUnlock);
					dayRewardUnlocked.add(dayToUnlock);
					API.get(EventModule.class).quickFire(StreakUnlockedEvent.class);
				}
			}

		}

		// Uses the delta computed before any reset above, so the streak ends on the eighth day
		// after startDay.
		if (deltaCurrentTimeWithStart == 8) {
			//we want to end the streak
			System.out.println("RESTTING 7");
			reset();
			// startDay becomes today instead of today minus 1.
			startDay += 1; // this is hacky so that machine thinks that we already unlocked, as previous reset was the 7th day
			API.get(EventModule.class).quickFire(StreakResetEvent.class);
		} else if (Math.abs(deltaCurrentTimeWithStart) > 8) {
			// if we've missed 1 week
			System.out.println("RESTTING MORE THAN 7");
			reset();
			API.get(EventModule.class).quickFire(StreakResetEvent.class);
		}
	}

	public long getMillisUntilDay (int streak) {
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(API.get(PlatformUtils.class).Misc().currentTimeMillis());

		Calendar instance = Calendar.getInstance();
		// Day streak unlocks when delta reaches streak+1, so the target is midnight starting that
		// day. For example, startDay 99 and streak 0 give day 100. The result is negative once
		// that moment has passed.
		instance.set(Calendar.DAY_OF_YEAR, startDay + streak + 1);
		instance.set(Calendar.HOUR_OF_DAY, 0);
		instance.set(Calendar.MINUTE, 0);
		instance.set(Calendar.SECOND, 0);
		instance.set(Calendar.MILLISECOND, 0);

		return instance.getTimeInMillis() - current.getTimeInMillis();
	}

	public boolean isUnlocked (int day) {
		return dayRewardUnlocked.contains(day);
	}

	public boolean isClaimed (int day) {
		return dayRewardClaimed.contains(day);
	}

	public void claim (int day) {
		// Unlock state is not checked. A repeat claim adds a duplicate entry, which contains()
		// treats the same. Claiming drops that day's override.
		dayRewardClaimed.add(day);
		if (overloadRewards.containsKey(day)) {
			overloadRewards.remove(day);
		}
	}

	public int getUnclaimed () {
		int count = 0;
		// Only indices 0 to 6 are counted.
		for (int i = 0; i < 7; i++) {
			if (isUnlocked(i) && !isClaimed(i)) {
				count++;
			}
		}

		return count;
	}

	public void setRewardOverride (int day, RewardPayload payload) {
		overloadRewards.put(day, payload);
	}

	public RewardPayload getDailyReward (int day) {
		StreakData streakData = GameData.get().getStreakData();
		// An override wins over the XML reward until that day is claimed.
		if (overloadRewards.containsKey(day)) {
			return overloadRewards.get(day);
		} else {
			return streakData.getDailyRewards().get(day);
		}

	}
}
