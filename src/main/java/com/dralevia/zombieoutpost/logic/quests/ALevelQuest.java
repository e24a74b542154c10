/*
 * Basic quest tied to a level whose data is injected from outside; it is relevant only while that
 * level's name equals the name of the level GameData currently holds.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.game.GameData;

public abstract class ALevelQuest extends ABasicQuest {

    protected LevelData levelData;

    public LevelData getLevelData() {
        return levelData;
    }

    public void injectLevelData(LevelData levelData) {
        this.levelData = levelData;
    }

    protected boolean isContextRelevant() {
        LevelData currentLevelData = GameData.get().getLevelData();
        // Levels are matched by name, not by object identity; levelData must be injected before
        // this runs.
        if (levelData.getName().equals(currentLevelData.getName())) {
            return true;
        }
        return false;
    }

}
