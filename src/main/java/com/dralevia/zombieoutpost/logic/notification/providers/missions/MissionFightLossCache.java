/*
 * Remembers, for each mission mode, that a fight was lost, together with the win count and a
 * formatted power string at that moment. markLossAtCurrentPower records the snapshot.
 * shouldSuggestSweep answers true only while the stored win count still matches.
 * invalidateOnPowerChanged drops the entry once the formatted power differs. All state lives in
 * one static map, and every method ignores a null mode.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;

public final class MissionFightLossCache {

    /**
     * At most one snapshot per mode; marking again overwrites the previous one.
     */
    private static final ObjectMap<MissionMode, LossSnapshot> lossSnapshotByMode = new ObjectMap<>();

    private MissionFightLossCache() {

    }

    public static void markLossAtCurrentPower(MissionMode mode, int winCount) {
        if (mode == null) return;
        // Power is stored and later compared as its formatted string, so two power values that
        // format identically count as unchanged.
        String powerSnapshot = FightBalanceFormulas.formatPower(FightBalanceFormulas.calculatePower());
        lossSnapshotByMode.put(mode, new LossSnapshot(winCount, powerSnapshot));
    }

    public static void clearLoss(MissionMode mode) {
        if (mode == null) return;
        lossSnapshotByMode.remove(mode);
    }

    public static boolean shouldSuggestSweep(MissionMode mode, int currentWinCount) {
        if (mode == null) return false;
        LossSnapshot snapshot = lossSnapshotByMode.get(mode);
        if (snapshot == null) {
            return false;
        }
        // Example: a loss marked at winCount 5 and queried with 6 removes the entry and returns
        // false, so a later query with 5 also returns false.
        if (snapshot.winCount != currentWinCount) {
            // Win level changed, loss cache for this mode is stale.
            lossSnapshotByMode.remove(mode);
            return false;
        }
        return true;
    }

    public static boolean invalidateOnPowerChanged(MissionMode mode, String currentPowerSnapshot) {
        if (mode == null) return false;
        LossSnapshot snapshot = lossSnapshotByMode.get(mode);
        if (snapshot == null) {
            return false;
        }

        // A null current power is treated as a change: the entry is dropped and true is returned.
        if (currentPowerSnapshot == null) {
            lossSnapshotByMode.remove(mode);
            return true;
        }

        if (currentPowerSnapshot.equals(snapshot.power)) {
            return false;
        }

        // True is returned only when an entry was actually removed, so callers can tell an
        // invalidation from a no-op.
        lossSnapshotByMode.remove(mode);
        return true;
    }

    private static class LossSnapshot {
        private final int winCount;
        private final String power;

        private LossSnapshot(int winCount, String power) {
            this.winCount = winCount;
            this.power = power;
        }
    }
}
