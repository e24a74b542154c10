/*
 * A vertical column of numbered level badges is aligned with the reward rows. addLevel appends
 * badges in order, and update marks each badge locked or unlocked against the saved pass level.
 */
package com.dralevia.zombieoutpost.ui.widgets.zombiepass;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;

public class ZombiePassLevelColumn extends Table {

    private final Array<ZombiePassLevelWidget> levelWidgets;

    public Array<ZombiePassLevelWidget> getLevelWidgets() {
        return levelWidgets;
    }

    public ZombiePassLevelColumn(float rewardCellSize, float gridOffset) {
        // Spacing is the gap between cells, so each row starts gridOffset apart; with a cell size
        // of 100 and an offset of 120, the space is 20.
        this.top().defaults().space(gridOffset - rewardCellSize).size(rewardCellSize);
        levelWidgets = new Array<>();
    }

    public void addLevel() {
        ZombiePassLevelWidget levelWidget = new ZombiePassLevelWidget();
        levelWidgets.add( levelWidget );
        // The label is set after adding, so the first badge reads 1, the second 2, and so on, one
        // above its index.
        levelWidget.setLevel(levelWidgets.size);
        add(levelWidget).row();
    }

    public void update() {
        SaveData saveData = API.get(SaveData.class);
        int currentLevel = saveData.get().getZombiePassSaveData().getZombiePassLevel();

        for (int i = 0; i < getLevelWidgets().size; i++) {
            ZombiePassLevelWidget widget = getLevelWidgets().get(i);
            // With a saved level of 2, badges 0 and 1 (labels 1 and 2) unlock and the rest stay
            // locked.
            widget.setLocked(i >= currentLevel);
        }
    }
}
