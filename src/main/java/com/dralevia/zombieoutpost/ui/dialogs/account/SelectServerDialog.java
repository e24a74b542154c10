/*
 * Shows two scrolling lists: servers the user has logged into, and servers that are available to
 * join. Each show() rebuilds both lists from pooled widgets. The previous entries are taken out of
 * their table and returned to the libGDX Pools, then 15 new entries are obtained and filled
 * through setDummyData. The two Arrays record which widgets are currently displayed so they can be
 * freed on the next show; they and the tables are created in constructContent, which must run
 * before show.
 */
package com.dralevia.zombieoutpost.ui.dialogs.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerMissionsCharacterAvatarWidget;

public class SelectServerDialog extends ADialog {

    /**
     * Holds one ServerInfoWidget per row; it is emptied and refilled on each show.
     */
    private Table alreadyLoggedServers;
    private Table availableServers;
    /**
     * These lists mirror the rows of the two tables, so every pooled widget in a table can be
     * freed on the next rebuild.
     */
    private Array<ServerInfoWidget> alreadyLoggedWidgets;
    private Array<ServerJoinButton> availableServerWidgets;

    public SelectServerDialog() {

        initDialogBorder();
    }

    @Override
    protected void constructContent(Table content) {

        alreadyLoggedServers = new Table();
        // Logged-in rows are 1000 by 210, slightly taller than the 205 rows of available servers.
        alreadyLoggedServers.defaults().spaceTop(45).size(1000, 210);

        availableServers = new Table();
        availableServers.padTop(15);
        availableServers.defaults().spaceTop(45).size(1000, 205);

        // Each table scrolls on its own, with heights of 640 and 820 set when they are added
        // below.
        CustomScrollPane loggedInServers = new CustomScrollPane(alreadyLoggedServers);
        CustomScrollPane allAvailableServers = new CustomScrollPane(availableServers);

        ILabel subtitle1 = Labels.make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.SERVERS_YOU_LOGGED.getKey());
        ILabel subtitle2 = Labels.make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.SERVERS.getKey());

        alreadyLoggedWidgets = new Array<ServerInfoWidget>();
        availableServerWidgets = new Array<ServerJoinButton>();

        content.pad(5, 65, 130, 65);

        content.add(subtitle1);
        content.row();
        content.add(loggedInServers).height(640).spaceTop(36);
        content.row();
        content.add(subtitle2).spaceTop(36);
        content.row();
        content.add(allAvailableServers).height(820);


    }

    @Override
    public void show() {
        // The base dialog is shown before the lists are rebuilt, so new data is loaded every time
        // the dialog opens.
        super.show();
        setLoggedInServersData();
        setAvailableServersData();
    }

    private void setLoggedInServersData() {
        // The table is cleared before its widgets go back to the pool, so a freed widget is no
        // longer in the table when Pools hands it out again.
        alreadyLoggedServers.clear();
        for (ServerInfoWidget alreadyLoggedWidget : alreadyLoggedWidgets) {
            Pools.free(alreadyLoggedWidget);
        }
        // The array is emptied so the freed widgets aren't freed a second time on the next show.
        alreadyLoggedWidgets.clear();

        // fills the list with placeholder entries
        for (int i = 0; i < 15; i++) {
            // Pools.obtain makes new instances through reflection with the no-argument
            // constructor, which is why this nested class is public and static.
            ServerInfoWidget serverInfoWidget = Pools.obtain(ServerInfoWidget.class);
            serverInfoWidget.setDummyData();
            alreadyLoggedServers.add(serverInfoWidget);
            alreadyLoggedServers.row();
            alreadyLoggedWidgets.add(serverInfoWidget);
        }

    }

    private void setAvailableServersData() {
        // This follows the same clear-free-refill order as the logged-in list, using
        // ServerJoinButton instances.
        availableServers.clear();
        for (ServerJoinButton availableServerWidget : availableServerWidgets) {
            Pools.free(availableServerWidget);
        }
        availableServerWidgets.clear();

        // fills the list with placeholder entries
        for (int i = 0; i < 15; i++) {
            ServerJoinButton joinButton = Pools.obtain(ServerJoinButton.class);
            joinButton.setDummyData();
            availableServers.add(joinButton);
            availableServers.row();
            availableServerWidgets.add(joinButton);
        }
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.SELECT_SERVER.getKey());
    }

    public static class  ServerInfoWidget extends Table {

        private final PlayerMissionsCharacterAvatarWidget playerIconWidget;
        private final ILabel userIdLabel;
        private final ILabel levelLabel;

        public ServerInfoWidget() {
            // The rounded grey background and the padding are set once in the constructor, so
            // pooled instances keep them when reused.
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
            pad(27, 51, 51, 23);

            playerIconWidget = new PlayerMissionsCharacterAvatarWidget();
            Table leftSide = new Table();

            // Both labels are built from format keys and get their values later through format
            // calls.
            userIdLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.USER_ID_X.getKey());
            levelLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.LEVEL_N.getKey());

            leftSide.defaults().expandX().left();
            leftSide.add(userIdLabel);
            leftSide.row();
            leftSide.add(levelLabel);

            this.add(leftSide).expand().left();
            // The avatar sits on the right at a fixed 154 by 154, and the two text lines fill the
            // remaining width on the left.
            this.add(playerIconWidget).expand().right().size(154);
        }

        /**
         * Although this method is private, the enclosing dialog can call it because nested and
         * outer classes share private access.
         */
        private void setDummyData(){
            userIdLabel.format("dajod32dkla");
            levelLabel.format(12);

            playerIconWidget.setIcon("mason");
        }

        private void setData(String userId, String level){

        }
    }


    public static class ServerJoinButton extends EasyOffsetButton {

        private ILabel serverNameLabel;
        private ILabel userCountLabel;

        public ServerJoinButton() {

            // The offset of 37 is applied after the button is built with the white-grey main
            // style.
            build(Style.MAIN_UI_WHITE_GRAY);
            setOffset(37);

        }

        @Override
        protected void buildInner(Table mainTable) {
            // The parent's inner layout is built first; the labels are then added to the same main
            // table.
            super.buildInner(mainTable);

            mainTable.pad(0, 46, 0, 52);
            serverNameLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#48403d"));
            // USERS_N_N takes two arguments, which setDummyData passes as two strings.
            userCountLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.USERS_N_N.getKey());
            ILabel joinLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#5e8b4a"), I18NKeys.JOIN.getKey());

            Table leftSide = new Table();

            leftSide.defaults().expandX().left();
            leftSide.add(serverNameLabel);
            leftSide.row();
            leftSide.add(userCountLabel);

            mainTable.add(leftSide).expandX().left();
            mainTable.add(joinLabel).expandX().right();

        }

        /**
         * This sets the server name as plain text and fills both user count values in one format
         * call.
         */
        public void setDummyData() {
            serverNameLabel.setText("USDE-1241");
            userCountLabel.format("342", "3400");
        }
    }
}
