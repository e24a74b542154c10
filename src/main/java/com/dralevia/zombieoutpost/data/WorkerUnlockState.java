/*
 * Tracks worker type names in two separate pools, regular and extra, each split into unlocked and
 * working lists. registerWorker and registerWorkerWorking add a name to one list, and
 * swapToWorking moves a name from unlocked to working. The query methods clear a caller-supplied
 * set and then fill it. Lists allow duplicates, removals drop only the first match, and names are
 * compared with equals.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;

import lombok.Data;

@Data
public class WorkerUnlockState {
    private Array<String> unlockedCharacters = new Array<>();
    private Array<String> workingCharacters = new Array<>();

    private Array<String> extraUnlockedCharacters = new Array<>();
    private Array<String> extraWorkingCharacters = new Array<>();

    /**
     * Collects the given types that appear in neither the regular unlocked list nor the regular
     * working list; the extra lists are not consulted.
     */
    public void getWorkersNotRegistered(ObjectSet<String> workerTypes, ObjectSet<String> notRegister) {
        notRegister.clear();

        for (String typeName : workerTypes) {
            boolean found1 = unlockedCharacters.contains(typeName, false);
            boolean found2 = workingCharacters.contains(typeName, false);

            if (!found1 && !found2) {
                notRegister.add(typeName);
            }
        }
    }

    public void getExtraWorkersNotRegistered(ObjectSet<String> workerTypes, ObjectSet<String> notRegister) {
        notRegister.clear();

        for (String typeName : workerTypes) {
            boolean found1 = extraUnlockedCharacters.contains(typeName, false);
            boolean found2 = extraWorkingCharacters.contains(typeName, false);

            if (!found1 && !found2) {
                notRegister.add(typeName);
            }
        }
    }

    /**
     * Checks only the extra working list, reporting extra workers whose type is no longer in
     * workerTypes; entries still in the extra unlocked list are not reported.
     */
    public void getWorkersToRemove(ObjectSet<String> workerTypes, ObjectSet<String> notRegister) {
        notRegister.clear();

        for (String typeName : extraWorkingCharacters) {
            if (!workerTypes.contains(typeName)) {
                notRegister.add(typeName);
            }
        }
    }

    public void removeExtraWorker(String typeName) {
        extraWorkingCharacters.removeValue(typeName, false);
        extraUnlockedCharacters.removeValue(typeName, false);
    }

    public void registerWorker(String typeName, boolean isExtra) {
        if (isExtra) {
            extraUnlockedCharacters.add(typeName);
        } else {
            unlockedCharacters.add(typeName);
        }
    }

    public void reset() {
        unlockedCharacters.clear();

        workingCharacters.clear();

        extraUnlockedCharacters.clear();

        extraWorkingCharacters.clear();
    }

    /**
     * Adds the name to the working list even when it was not in the unlocked list, because
     * removeValue then just returns false.
     */
    public void swapToWorking(WorkerBox worker) {
        String typeName = worker.getCharToAdd();

        if (worker.isExtraWorker()) {
            extraUnlockedCharacters.removeValue(typeName, false);
            extraWorkingCharacters.add(typeName);
        } else {
            unlockedCharacters.removeValue(typeName, false);
            workingCharacters.add(typeName);
        }
    }

    public void registerWorkerWorking(String typeName, boolean isExtra) {
        if (isExtra) {
            extraWorkingCharacters.add(typeName);
        } else {
            workingCharacters.add(typeName);
        }
    }
}
