/*
 * Shows the icon and count of the first reward of the player's current main quest, and hides
 * itself when no quest qualifies. The constructor builds the icon and label and fills them once.
 * Callers must call updateData again to refresh, since nothing here listens for changes.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MainGameQuestsGameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.quests.MainGameQuest;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class QuickWalkieTradeWidget extends Table {

    private final Image rewardIcon;
    private final ILabel rewardLabel;

    public QuickWalkieTradeWidget() {
        super();
        rewardIcon = new Image();
        rewardIcon.setScaling(Scaling.fit);
        rewardLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());
        rewardLabel.setAlignment(Align.center);

        add(rewardIcon).size(60);
        add(rewardLabel).padLeft(4);

        updateData();
    }

    /**
     * Sets visibility as well as content, so a widget hidden earlier reappears once a quest
     * becomes available.
     */
    public void updateData() {
        final AQuest currentQuest = findCurrentQuest();
        if (currentQuest == null) {
            this.setVisible(false);
            return;
        }

        // Needs at least one reward in the payload, since libGDX's Array.first throws on an empty
        // array.
        final ARewardPayload rewardPayload = currentQuest.getRewardPayload().getRewards().first();
        rewardIcon.setDrawable(rewardPayload.getMiniDrawable());
        rewardLabel.setText(rewardPayload.getCountText());
        this.setVisible(true);
    }

    /**
     * Returns the saved current quest only if it is a MainGameQuest whose global level does not
     * exceed the player's; a quest at level 5 with the player at 4 yields null. With no saved name
     * it falls back to the first quest of the player's global level.
     */
    private AQuest findCurrentQuest() {
        final MainGameQuestsGameData mainGameQuestsGameData = GameData.get().getMainGameQuestsGameData();
        final String currentQuestName = API.get(SaveData.class).get().getMainGameQuestSaveData().getCurrentQuestName();
        AQuest currentQuest;
        if (currentQuestName != null) {
            currentQuest = mainGameQuestsGameData.getQuestsMap().get(currentQuestName);

            if (currentQuest instanceof MainGameQuest) {
                MainGameQuest mainGameQuest = (MainGameQuest) currentQuest;
                if (mainGameQuest.getGlobalLevel() > (API.get(SaveData.class).get()).globalLevel) {
                    currentQuest = null;
                }
            } else {
                currentQuest = null;
            }
        } else {
            currentQuest = mainGameQuestsGameData.getLevelFirstQuest(API.get(SaveData.class).get().globalLevel);
        }

        return currentQuest;
    }
}
