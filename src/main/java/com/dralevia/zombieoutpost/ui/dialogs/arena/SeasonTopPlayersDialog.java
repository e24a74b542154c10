/*
 * Season-end dialog that lists the top players saved with the player's last arena rank. If the
 * player is not in the top three, it adds a "your place" row below the list. constructContent
 * builds the layout with an empty top segment and an empty placeholder cell, and setFrom fills
 * both, so it must run afterwards. The close button is hidden, leaving Next as the visible exit;
 * Next hides this dialog and asks ArenaManager to show the reward dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class SeasonTopPlayersDialog extends ADialog {
    private Table topPlayersSegment;
    private EasyTextButton nextButton;
    /**
     * Empty cell reserved in content. It is filled only when setFrom finds the player outside the
     * top three.
     */
    private Cell<Table> ownWidgetCell;

    private Json json = new Json();



    @Override
    protected void constructContent(Table content) {
        content.padLeft(25).padRight(25);
        selfHide = false;
        hideCloseButton();
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#639ecc")));

        ILabel title = Labels.make(GameFont.BOLD_40, Color.valueOf("#b56b22"), I18NKeys.THIS_SEASON_TOP_PLAYERS.getKey());
        title.setAlignment(Align.center);
        title.setWrap(true);

        nextButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_BIG, GameFont.BOLD_36, I18NKeys.NEXT_CAMELCASE.getKey());
        nextButton.setOffset(35f);
        nextButton.setTextColorAsBackground();

        topPlayersSegment = constructTopSegment();

        nextButton.setOnClick(() -> {
            hide();
            API.get(ArenaManager.class).showRewardDialog();
        });

        content.add(title).width(1000);
        content.row();
        content.add(topPlayersSegment).padTop(20);
        content.row();
        ownWidgetCell = content.add().padTop(20);
        content.row();
        content.add(nextButton).minWidth(630).padBottom(42).height(210);

    }

    /**
     * The row uses the player's mission global data from the save together with the overall rank.
     * It gets a darker background to set it apart from the leaderboard rows.
     */
    private Table makeOwnWidgetTable(int overalRank) {
        Table table = new Table();
        ILabel yourPlaceDesc = Labels.make(GameFont.BOLD_36, Color.valueOf("#847b73"), I18NKeys.YOUR_PLACE.getKey());
        LeaderBoardPlayerWidget ownWidget = new LeaderBoardPlayerWidget();
        ownWidget.setBackgroundColor(Color.valueOf("#d0c0b4"));
        ownWidget.setPlayer(API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData(), overalRank);
        table.add(yourPlaceDesc).expandX();
        table.row();
        table.add(ownWidget).size(1171, 180).padTop(20);

        return table;
    }

    /**
     * Row size and spacing are defaults, so every leaderboard widget added in setFrom is 1171 by
     * 180 with 30 above it.
     */
    private Table constructTopSegment() {
        Table table = new Table();
        table.defaults().spaceTop(30).size(1171, 180);
        return table;
    }

    /**
     * A rank of 1 to 3 means the player already appears in the list, so no own row is added. For
     * example, rank 2 shows only the list, while rank 7 also shows the "your place" row. Places
     * are numbered by array order, from i + 1.
     */
    public void setFrom(ArenaData arenaData) {
        boolean topThree = false;
        JsonValue lastRanking = arenaData.getOwnData().get("lastArenaRank");
        int overalRank = lastRanking.getInt("rank");
        if(overalRank >= 1 && overalRank <= 3) topThree = true;
        JsonValue leaderBoard = lastRanking.get("topPlayers");
        // With no topPlayers entry the list stays empty, and only the own-rank row may appear.
        if(leaderBoard != null){
            for(int i = 0; i < leaderBoard.size; i++){
                JsonValue topPlayerSerialized = leaderBoard.get(i);

                // Each entry is loaded into a pooled ArenaPlayerData before it is handed to the
                // widget.
                ArenaPlayerData player = Pools.obtain(ArenaPlayerData.class);
                player.load(topPlayerSerialized);

                LeaderBoardPlayerWidget widget = new LeaderBoardPlayerWidget();
                widget.setPlayer(player, i+1);
                topPlayersSegment.add(widget);
                topPlayersSegment.row();
                widget.disableAvatarClickable();
            }
        }

        // Setting the actor on the reserved cell slots the own row between the list and the Next
        // button.
        if(!topThree){
            Table ownTable = makeOwnWidgetTable(overalRank);
            ownWidgetCell.setActor(ownTable).padBottom(35);
        }

    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.ARENA_SEASON_HAS_ENDED.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return Color.valueOf("#f4e7de");
    }
}
