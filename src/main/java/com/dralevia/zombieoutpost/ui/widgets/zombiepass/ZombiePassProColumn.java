/*
 * The pro reward column has a plain crayola-colored background and tags its rewards as
 * RewardType.PRO. updateWidgets walks the widgets by index against the saved pass level and the
 * pro flag. Reached rewards are shown as claimed or to claim only when the pass is pro, and are
 * locked otherwise. Unreached rewards use the two-argument setLocked form.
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

public class ZombiePassProColumn extends ZombiePassTypeColumn {
    public ZombiePassProColumn(float rewardCellSize) {
        super(rewardCellSize);
    }

    @Override
    protected Table constructBackground() {
        Table background = new Table();
        Drawable bgDrawable = Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.CRAYOLA.getColor());
        background.setBackground( bgDrawable );

        return background;
    }

    @Override
    protected RewardType getRewardType() {
        return RewardType.PRO;
    }

    @Override
    public void updateWidgets() {
        ZombiePassSystem zombiePassSystem = API.get(ZombiePassSystem.class);

        ZombiePassSaveData saveData = API.get(SaveData.class).get().getZombiePassSaveData();
        // The pro flag is read once before the loop and applies to every reached level.
        boolean isPro = saveData.isPro();
        int currentLevel = saveData.getZombiePassLevel();
        for (int i = 0; i < getWidgets().size; i++) {
            ZombiePassRewardWidget widget = getWidgets().get(i);
            boolean claimed = zombiePassSystem.isPassRewardClaimed(i, RewardType.PRO);
            // With a saved level of 4 and the pro flag set, indices 0 to 3 show their claim state;
            // with the flag unset, those same indices are locked.
            if (i < currentLevel) {
                if (isPro) {
                    if (claimed) {
                        widget.setClaimed();
                    } else {
                        widget.setToClaim();
                    }
                    widget.setLocked(false);
                } else {
                    widget.setLocked(true);
                }
            } else {
                // Unreached levels take this branch whatever the pro flag is, matching the free
                // and premium columns.
                widget.setLocked(false, true);
            }
        }
    }


}
