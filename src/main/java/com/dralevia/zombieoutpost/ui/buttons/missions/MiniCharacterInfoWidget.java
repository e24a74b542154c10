/*
 * Shows a mini character button above a row holding the player's username and mission level. Both
 * are read from the saved mission data only when refresh is called, so the labels stay unfilled
 * until then.
 */
package com.dralevia.zombieoutpost.ui.buttons.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.MiniCharacterButton;

public class MiniCharacterInfoWidget extends Table {

    private final MiniCharacterButton miniCharacterButton;
    private final ILabel nameLabel;
    private final ILabel levelLabel;

    public MiniCharacterInfoWidget(float width, float height) {
        nameLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor());
        // The level label is built from a localized key whose value is filled in later by format
        // in refresh.
        levelLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LV_N.getKey());
        miniCharacterButton = new MiniCharacterButton();

        Table playerInfo = new Table();
        playerInfo.add(nameLabel);
        playerInfo.add(levelLabel).spaceLeft(5);

        // Left-aligns the table's content, and makes every cell added after this expand
        // horizontally and align left by default.
        left().defaults().expandX().left();
        add(miniCharacterButton).size(width, height);
        row();
        add(playerInfo).expandX();
    }

    public void refresh() {
        miniCharacterButton.refresh();

        // Looks up the save data on each call, so every refresh reads the current stored state.
        SaveData saveDataAPI = API.get(SaveData.class);
        MissionGlobalPlayerData missionGlobalPlayerData = saveDataAPI.get().getMissionsData().getMissionGlobalPlayerData();
        nameLabel.setText(missionGlobalPlayerData.getUsername());

        // The cast truncates the stored level before one is added, so a stored 2.7 displays as 3.
        levelLabel.format((int) missionGlobalPlayerData.getMissionLevel() + 1);
    }
}
