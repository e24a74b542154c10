/*
 * Renders a chat entry reporting that a player was kicked from a clan: a tinted avatar panel, the
 * player's name over a wrapped kicked message, and the clan flag with an icon, plus a relative
 * send time below. The constructor builds the layout once. setData stores the models through the
 * base class and fills the avatar, name, message and flag, while refreshDateLabel updates only the
 * time text. Clicking the avatar opens the player's info dialog on the FIGHT tab, using the model
 * present at click time.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanKickedActivityMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.AvatarFrameWidget;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public class ClanKickedActivityWidget extends AChatMessageWidget<ClanKickedActivityMessageDataModel> {

    private final AvatarFrameWidget avatarFrameWidget;
    private final ILabel userNameLabel;
    private final ILabel kickedLabel;
    private final ILabel sentDateLabel;

    private final ClanFlagWidget clanFlagWidget;

    public ClanKickedActivityWidget() {
        avatarFrameWidget = new AvatarFrameWidget();

        avatarFrameWidget.setOnClick(() -> {
            // A click before setData, or for a model without an account id, is ignored.
            if (dataModel == null) {
                return;
            }
            String gameAccountId = dataModel.getGameAccountId();
            if (gameAccountId == null || gameAccountId.isEmpty()) {
                return;
            }
            PlayerInfoDialogOpener.show(gameAccountId, PlayerInfoDialog.InitialTab.FIGHT, true);
        });

        Table leftTable = new Table();
        leftTable.setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#ff4b4b")));

        leftTable.add(avatarFrameWidget).size(150).padLeft(30f).padRight(30f);

        userNameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        userNameLabel.setEllipsis(true);
        userNameLabel.setAlignment(Align.left);

        kickedLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"));
        // Wrapping inside the 600-wide cell lets a long localized kicked message break onto
        // further lines instead of running past the cell.
        kickedLabel.setWrap(true);

        Table secondColumn = new Table();
        secondColumn.add(userNameLabel).width(800f).expandX().left();
        secondColumn.row();
        secondColumn.add(kickedLabel).width(600f).expandX().left();

        Image kickedIcon = new Image(Resources.getDrawable("ui-chat-left-clan-icon"));

        clanFlagWidget = new ClanFlagWidget();

        // Uses the same top-right placement as the other activity entries, with the -15 padding
        // letting the icon extend past the flag's corner.
        UIUtils.wrap(kickedIcon, clanFlagWidget).expand().top().right().padRight(-15f).padTop(-15f);

        Table rightTable = new Table();
        rightTable.setBackground(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf("#ff4b4b")));

        rightTable.add(clanFlagWidget).expandX().right().padRight(40f).size(168f, 172f);

        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4e443d80"));

        BorderedTable root = new BorderedTable();
        root.setPressedScale(1f);
        root.set(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dbc4b4")), Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#b9a190")));

        root.defaults().space(35f);

        // root.defaults().space(35) spaces the cells, and the text column added last grows into
        // whatever width the 326-wide cloud column and the avatar panel leave.
        UIUtils.wrap(rightTable, root).width(326).growY().expandX().right().pad(8f);
        root.add(leftTable).growY();
        root.add(secondColumn).grow();

        root.bringBorderFront();

        add(root).height(216f).growX();
        row();
        add(sentDateLabel).padTop(5f).expandX().right().padRight(20f);
    }

    @Override
    public void refreshDateLabel() {
        // Returns early without message data. Otherwise it turns the stored timestamp into
        // relative text, which stays as it is until this method runs again.
        if (messageData == null) {
            return;
        }
        long timestamp = messageData.getTimestamp();
        sentDateLabel.setText(TimeFormatter.timeAgo(timestamp));
    }

    @Override
    public void setData(ClanKickedActivityMessageDataModel messageDataModel, ChatClient.MessageData messageData) {
        // super.setData runs first so that dataModel and messageData, read by the click handler
        // and refreshDateLabel, hold the new entry. The model must be non-null, since every
        // following line reads from it.
        super.setData(messageDataModel, messageData);
        avatarFrameWidget.setAvatar(messageDataModel.getUsername());
        avatarFrameWidget.setFrame(messageDataModel.getFrame());
        avatarFrameWidget.setAvatar(messageDataModel.getAvatar());

        userNameLabel.setText(messageDataModel.getUsername());

        Localization localization = API.get(Localization.class);

        String actorUsername = messageDataModel.getActorUsername();

        // The message depends on the actor. A non-empty actor name selects CLAN_WAS_KICKED_BY_X
        // with that name filled in, while a null or empty one selects plain CLAN_WAS_KICKED.
        // Example: actor "Rex" gives the by-X text naming Rex, and actor "" gives the plain text.
        kickedLabel.setText(messageDataModel.getActorUsername() != null && !messageDataModel.getActorUsername().isEmpty() ? localization.format(I18NKeys.CLAN_WAS_KICKED_BY_X.getKey(), actorUsername).toString() :  localization.format(I18NKeys.CLAN_WAS_KICKED.getKey()));

        clanFlagWidget.setClanFlagData(messageDataModel.getClanFlag());


    }
}
