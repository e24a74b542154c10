/*
 * Builds a guild application list dialog: a title, a "Recruit" button, a fixed-size scroll pane of
 * one-label player rows, and an empty footer. constructContent creates the widgets and fills the
 * list with ten placeholder rows. setDataFromPLayers later swaps those rows for one row per
 * supplied username. The row container is shared state between the two methods, so data can only
 * be set after the content is constructed.
 */
package com.dralevia.zombieoutpost.guilds.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.UIMock;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class GuildApplicationListDialog extends AUniversalDialog {
    /**
     * Assigned only in constructContent; setDataFromPLayers dereferences it, so calling that
     * method earlier fails on a null field.
     */
    private WidgetsContainer<WidgetGroup> playerRowsTable;

    @Override
    protected void constructContent(Table contentLayoutTable) {
        setTitle("Application List");

        Table mainContentTable = new Table();
        mainContentTable.pad(30f);

        JuicyTextButton recruitButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.BOLD_16);
        recruitButton.setText("Recruit");
        recruitButton.getFrontTable().add(new Image(Resources.getDrawable("ui-white-pixel"))).size(64).padLeft(16f);


        mainContentTable.add(recruitButton).expandX().top().left();
        mainContentTable.row();

        playerRowsTable = new WidgetsContainer<>(1);
        playerRowsTable.defaults().growX();


        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(playerRowsTable);

        // Ten placeholder rows, "Player 0" through "Player 9", stay visible until
        // setDataFromPLayers supplies real names.
        for (int i = 0; i < 10; i++) {
            Table row = new Table();
            ILabel playerName = Labels.make(GameFont.BOLD_24, "Player " + i);

            playerName.setColor(Color.BLACK);
            row.add(playerName).growX();

            playerRowsTable.add(row);
        }

        // Fixed 1000 by 200 viewport, so rows past that height scroll instead of growing the
        // dialog.
        mainContentTable.add(scrollPane).size(1000f, 200f);

        Table footerTable = new Table();

        contentLayoutTable.add(mainContentTable).grow();
        contentLayoutTable.row();
        contentLayoutTable.add(footerTable).growX();
    }

    @UIMock
    public void setDataFromPLayers(GuildListApplicationDialogData requestData) {
        // Null data, a null array or an empty array leaves the current rows, such as the
        // placeholders, untouched.
        if (requestData == null || requestData.players == null || requestData.players.length == 0) {
            return;
        }

        // Clearing first keeps rows from piling up across calls; after a call with three players
        // the container holds exactly three rows.
        playerRowsTable.clearChildren();

        for (SimplePlayerData playerData : requestData.players) {
            Table row = new Table();
            ILabel playerName = Labels.make(GameFont.BOLD_24, playerData.username);

            playerName.setColor(Color.BLACK);
            row.add(playerName).growX();

            playerRowsTable.add(row);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public static class GuildListApplicationDialogData {
        /**
         * Package-private, so only code in this package can fill the array.
         */
        SimplePlayerData[] players;
    }

    public static class SimplePlayerData {
        public String username;
    }
}
