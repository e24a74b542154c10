/*
 * Chat activity box for killing a zombie boss. It turns the zombie index from the message into a
 * boss level string through ZombieHuntSystem. It then fills the kill sentence with that string and
 * shows the boss-killed icon.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityZombieBossKillMessageDataModel;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ActivityZombieKillMessageBox extends BasicImageActivityMessageBox<ActivityZombieBossKillMessageDataModel> {

    @Override
    public void setData(ActivityZombieBossKillMessageDataModel messageData, ChatClient.MessageData data) {
        super.setData(messageData, data);
        GameData.get().getMissionGameData();
        int currentMaxZombie = messageData.getZombieIndex();

        // The index is formatted by ZombieHuntSystem before it reaches the label, so the sentence
        // shows that system's boss level text, not the raw index.
        String formattedBossLevel = ZombieHuntSystem.getBossLevelFormated(currentMaxZombie);
        activityInfoLabel.setText(I18NKeys.KILLED_ZOMBIE_BOSS.getKey());
        activityInfoLabel.format(formattedBossLevel);
        Drawable drawable = Resources.getDrawable("ui-chat-zombie-boss-killed");
        icon.setDrawable(drawable);
    }

}
