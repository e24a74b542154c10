/*
 * Renders a chat entry reporting that a player left a clan: a tinted avatar panel, the player's
 * name above fixed left-the-clan text, and the clan flag with an icon, plus a relative send time
 * below. The constructor builds everything once. setData stores the models through the base class
 * and fills only the avatar, name and flag, because the remaining text is fixed at construction.
 * refreshDateLabel rewrites the time text from the stored message data.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanLeftActivityMessageDataModel;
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

public class ClanLeftActivityWidget extends AChatMessageWidget<ClanLeftActivityMessageDataModel> {

    private final AvatarFrameWidget avatarFrameWidget;
    private final ILabel userNameLabel;
    private final ILabel sentDateLabel;

    private final ClanFlagWidget clanFlagWidget;

    public ClanLeftActivityWidget() {
        avatarFrameWidget = new AvatarFrameWidget();
        // A click before setData, or for a model without an account id, does nothing. Otherwise
        // the player info dialog opens on the FIGHT tab.
        avatarFrameWidget.setOnClick(() -> {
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
        leftTable.setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#ffbb4b")));

        leftTable.add(avatarFrameWidget).size(150).padLeft(30f).padRight(30f);

        userNameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        userNameLabel.setEllipsis(true);
        userNameLabel.setAlignment(Align.left);

        ILabel leftClanLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.CLAN_HAS_LEFT.getKey());
        // Both labels are built from keys and are never touched by setData, so every left entry
        // shows the same localized text here.
        ILabel clanLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#ffbb4b"), I18NKeys.CLAN.getKey());
        clanLabel.setEllipsis(true);
        Table secondRowTable = new Table();
        secondRowTable.add(leftClanLabel).padRight(10f);
        // The top pad of -15 raises the clan label against the larger bold text beside it.
        secondRowTable.add(clanLabel).width(300f).expandX().left().padTop(-15f);


        Table secondColumn = new Table();
        // The name width here is 600, narrower than the 800 used by the joined and kicked entries,
        // and longer names are cut with an ellipsis.
        secondColumn.add(userNameLabel).width(600f).expandX().left();
        secondColumn.row();
        secondColumn.add(secondRowTable).expandX().left();

        Image leftClanIcon = new Image(Resources.getDrawable("ui-chat-left-clan-icon"));

        clanFlagWidget = new ClanFlagWidget();

        // The icon is wrapped onto the flag widget at its top-right, with the -15 padding letting
        // it reach past that corner.
        UIUtils.wrap(leftClanIcon, clanFlagWidget).expand().top().right().padRight(-15f).padTop(-15f);

        Table rightTable = new Table();
        rightTable.setBackground(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf("#ffbb4b")));


        rightTable.add(clanFlagWidget).expandX().right().padRight(40f).size(168f, 172f);

        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4e443d80"));

        BorderedTable root = new BorderedTable();
        root.setPressedScale(1f);
        root.set(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dbc4b4")), Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#b9a190")));

        root.defaults().space(35f);

        // The cloud column is attached at a fixed width of 326, and the text column added last
        // grows into the rest of the card's width.
        UIUtils.wrap(rightTable, root).width(326).growY().expandX().right().pad(8f);
        root.add(leftTable).growY();
        root.add(secondColumn).grow();

        add(root).height(216f).growX();
        row();
        add(sentDateLabel).padTop(5f).expandX().right().padRight(20f);
    }

    @Override
    public void refreshDateLabel() {
        // Without message data there is no timestamp to format, so the label keeps its current
        // text.
        if (messageData == null) {
            return;
        }
        long timestamp = messageData.getTimestamp();
        sentDateLabel.setText(TimeFormatter.timeAgo(timestamp));
    }

    @Override
    public void setData(ClanLeftActivityMessageDataModel messageDataModel, ChatClient.MessageData messageData) {
        // super.setData must run first so the click handler and refreshDateLabel see this entry's
        // models. The model must be non-null, as every following line reads it.
        super.setData(messageDataModel, messageData);
        avatarFrameWidget.setAvatar(messageDataModel.getUsername());
        avatarFrameWidget.setFrame(messageDataModel.getFrame());
        avatarFrameWidget.setAvatar(messageDataModel.getAvatar());

        userNameLabel.setText(messageDataModel.getUsername());

        clanFlagWidget.setClanFlagData(messageDataModel.getClanFlag());


    }
}
