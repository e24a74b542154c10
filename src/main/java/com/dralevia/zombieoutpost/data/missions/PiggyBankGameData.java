/*
 * Piggy bank progression: the milestone gem thresholds and the gems added per stage come from two
 * comma-separated remote config strings, with built-in defaults. Each list is parsed once into an
 * int array. The current stage is the saved count of broken banks, which indexes both arrays, so
 * load must run before the getters, and the stage must stay below the array length (0 to 2 with
 * the defaults), or the lookups throw.
 */
package com.dralevia.zombieoutpost.data.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;

import lombok.Getter;

@Getter
public class PiggyBankGameData {

    /**
     * Gem threshold per stage; with the defaults, stage 0 ends at 500, stage 1 at 1250 and stage 2
     * at 3500.
     */
    private int[] milestones;

    /**
     * Gems added per stage, indexed by the same stage as milestones.
     */
    private int[] accumulationPerStage;

    public void load() {
        initStages();

        initUpgradesNeededForEachStage();
    }

    /**
     * With the defaults, one broken bank gives stage 1 and returns 10.
     */
    public int getGemsToAdd() {
        int stage = API.get(SaveData.class).get().getPbBrokenAmount();
        return accumulationPerStage[stage];
    }

    /**
     * The SKU number is one-based, so 0 broken banks gives the suffix 1.
     */
    public String getSkuForCurrentStage() {
        int currentStage = API.get(SaveData.class).get().getPbBrokenAmount() + 1;
        return "com.dralevia.zombieoutpost.piggybank" + currentStage;
    }

    /**
     * Progress is linear between the previous stage's milestone (0 for stage 0) and the next one.
     * With the defaults at stage 1 and 900 gems, the result is (900 - 500) / (1250 - 500) ≈ 0.53.
     * The result is not clamped, so more gems than the milestone give a value above 1.
     */
    public float getProgressPercent() {
        int nextMilestone = getNextMilestone();
        int currentGems = API.get(SaveData.class).get().getPiggyBankGems();

        // An exact hit on the milestone returns exactly 1 without going through the division.
        if (currentGems == nextMilestone) {
            return 1f;
        }

        int previous = 0;
        int stage = API.get(SaveData.class).get().getPbBrokenAmount();
        if (stage > 0) {
            previous = milestones[stage - 1];
        }

        return normalize(previous, nextMilestone, currentGems);
    }

    /**
     * Fixed per-stage values that do not come from remote config; any stage other than 0, 1 or 2
     * falls back to 200.
     */
    public int getValueForStage() {
        int stage = API.get(SaveData.class).get().getPbBrokenAmount();

        switch (stage) {
            case 0:
                return 200;
            case 1:
                return 250;
            case 2:
                return 300;
            default:
                return 200;
        }
    }

    public void initStages() {
        // Parses only while the array is still null, so later calls keep the first result even if
        // the remote value changes.
        if (milestones == null) {
            String result = API.get(PlatformUtils.class).Firebase().getRCString("piggy_bank_stages");

            if (result == null || result.isEmpty()) {
                result = "500,1250,3500";
            }

            // Pieces are not trimmed, so "500, 1250" parses the second piece " 1250" as invalid,
            // which becomes 0.
            String[] milestonesStringArray = result.split(",");

            milestones = new int[milestonesStringArray.length];

            // Convert the String[] to an int[]
            for (int i = 0; i < milestonesStringArray.length; i++) {
                int parsedValue = 0;
                try {
                    parsedValue = Integer.parseInt(milestonesStringArray[i]);
                } catch (NumberFormatException e) {
                    parsedValue = 0; // Default value for invalid input
                }
                milestones[i] = parsedValue;
            }
        }
    }

    public void initUpgradesNeededForEachStage() {
        // Same parse-once rule and 0-for-invalid handling as initStages, applied to the
        // accumulation list.
        if (accumulationPerStage == null) {
            String result = API.get(PlatformUtils.class).Firebase().getRCString("piggy_bank_accumulation_per_stage");

            if (result == null || result.isEmpty()) {
                result = "8,10,16";
            }

            String[] accumulationPerStageStringArray = result.split(",");

            accumulationPerStage = new int[accumulationPerStageStringArray.length];

            // Convert the String[] to an int[]
            for (int i = 0; i < accumulationPerStageStringArray.length; i++) {
                int parsedValue = 0;
                try {
                    parsedValue = Integer.parseInt(accumulationPerStageStringArray[i]);
                } catch (NumberFormatException e) {
                    parsedValue = 0; // Default value for invalid input
                }
                accumulationPerStage[i] = parsedValue;
            }
        }
    }

    public int getNextMilestone() {
        int stage = API.get(SaveData.class).get().getPbBrokenAmount();
        // Throws ArrayIndexOutOfBoundsException once the broken count reaches the number of
        // milestones.
        return milestones[stage];
    }

    /**
     * Maps a to 0 and b to 1 linearly, so with a = 500 and b = 1250, a value of 875 gives 0.5.
     */
    private float normalize(float a, float b, float value) {
        return (value - a) / (b - a);
    }

}
