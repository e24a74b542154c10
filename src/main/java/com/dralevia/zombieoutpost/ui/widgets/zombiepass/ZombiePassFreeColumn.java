/*
 * The free reward column has a plain columbia-blue background and tags its rewards as
 * RewardType.FREE. updateWidgets compares each widget's index with the saved pass level and the
 * claim record in ZombiePassSystem. Reached levels show as claimed or ready to claim, and all
 * others use the two-argument setLocked form. No ownership flag is checked, unlike in the premium
 * and pro columns.
 */
package com.dralevia.zombieoutpost.ui.widgets.zombiepass;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ZombiePassSaveData;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData.RewardType;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ZombiePassFreeColumn extends ZombiePassTypeColumn {
    public ZombiePassFreeColumn(float rewardCellSize) {
        super(rewardCellSize);
    }

    @Override
    protected Table constructBackground() {
        Table background = new Table();
        Drawable bgDrawable = Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.COLUMBIA_BLUE.getColor());
        background.setBackground( bgDrawable );

        return background;
    }

    @Override
    protected RewardType getRewardType() {
        return RewardType.FREE;
    }

    @Override
    public void updateWidgets() {
        ZombiePassSystem zombiePassSystem = API.get(ZombiePassSystem.class);
        ZombiePassSaveData saveData = API.get(SaveData.class).get().getZombiePassSaveData();
        int currentLevel = saveData.getZombiePassLevel();
        // Widget index i stands for level i+1; with a saved level of 3, indices 0 to 2 count as
        // reached and index 3 onward takes the else branch.
        for (int i = 0; i < getWidgets().size; i++) {
            ZombiePassRewardWidget widget = getWidgets().get(i);
            // The claim state is looked up for every index, including unreached ones, where it is
            // not used.
            boolean claimed = zombiePassSystem.isPassRewardClaimed(i, RewardType.FREE);
            if (i < currentLevel) {
                if (claimed) {
                    widget.setClaimed();
                } else {
                    widget.setToClaim();
                }
                // Reached free rewards are always unlocked, whether claimed or not.
                widget.setLocked(false);
            } else {
                widget.setLocked(false, true);
            }
        }
    }
}
