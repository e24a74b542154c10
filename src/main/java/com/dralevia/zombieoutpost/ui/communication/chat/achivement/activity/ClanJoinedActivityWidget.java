/*
 * Renders a chat entry announcing that a player joined a clan: an avatar panel on the left, then
 * the name, fixed joined-the-clan text and an optional approver line, and the clan flag with an
 * icon on the right, with a relative send time below the card. The constructor builds the whole
 * layout once. setData stores the models through the base class and fills the layout from a
 * ClanJoinedActivityMessageDataModel, while refreshDateLabel rewrites only the time text.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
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
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanJoinedActivityMessageDataModel;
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

public class ClanJoinedActivityWidget extends AChatMessageWidget<ClanJoinedActivityMessageDataModel> {

    private final AvatarFrameWidget avatarFrameWidget;
    private final ILabel userNameLabel;
    private final ILabel approverLabel;
    /**
     * Kept so setData can change this row's height, because hiding the label alone would still
     * leave its cell's space in the table layout.
     */
    private final Cell<ILabel> approverLabelCell;
    private final ILabel sentDateLabel;

    private final ClanFlagWidget clanFlagWidget;

    public ClanJoinedActivityWidget() {
        avatarFrameWidget = new AvatarFrameWidget();

        // Reads dataModel when clicked rather than when built, so it uses whatever setData last
        // stored. Before any data, or when the account id is null or empty, the click does
        // nothing.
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
        // The left panel and the right cloud share one tint, which sets this entry apart from the
        // kicked and left entries.
        leftTable.setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#7f8f8f")));

        leftTable.add(avatarFrameWidget).size(150).padLeft(30f).padRight(30f);

        userNameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        userNameLabel.setEllipsis(true);
        userNameLabel.setAlignment(Align.left);

        ILabel leftClanLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.CLAN_HAS_JOINED.getKey());
        ILabel clanLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#ffbb4b"), I18NKeys.CLAN.getKey());
        clanLabel.setEllipsis(true);

        Table secondRowTable = new Table();
        secondRowTable.add(leftClanLabel).padRight(10f);
        // Labels made with a key show that fixed localized text, and setData never updates either
        // of them. The top pad of -11 lifts the clan label against the larger bold text beside it.
        secondRowTable.add(clanLabel).width(300f).expandX().left().padTop(-11f);

        approverLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"));
        approverLabel.setEllipsis(true);
        approverLabel.setAlignment(Align.left);

        Table secondColumn = new Table();
        secondColumn.add(userNameLabel).width(800f).expandX().left();
        secondColumn.row();
        secondColumn.add(secondRowTable).expandX().left();
        secondColumn.row();
        approverLabelCell = secondColumn.add(approverLabel).width(600f).expandX().left();

        Image kickedIcon = new Image(Resources.getDrawable("ui-chat-join-clan-icon"));

        clanFlagWidget = new ClanFlagWidget();

        // The icon is attached to the flag widget through UIUtils.wrap and pinned to its
        // top-right, with the -15 padding letting it reach past that corner.
        UIUtils.wrap(kickedIcon, clanFlagWidget).expand().top().right().padRight(-15f).padTop(-15f);

        Table rightTable = new Table();
        rightTable.setBackground(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf("#7f8f8f")));

        rightTable.add(clanFlagWidget).expandX().right().padRight(40f).size(168f, 172f);

        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4e443d80"));

        BorderedTable root = new BorderedTable();
        root.setPressedScale(1f);
        root.set(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dbc4b4")), Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#b9a190")));

        root.defaults().space(35f);

        // The cloud column is attached at a fixed width of 326 and grows vertically, while the
        // text column added next takes the remaining width with grow().
        UIUtils.wrap(rightTable, root).width(326).growY().expandX().right().pad(8f);
        root.add(leftTable).growY();
        root.add(secondColumn).grow();

        // The card is fixed at 216 high, and the time label sits right-aligned in its own row
        // below it.
        add(root).height(216f).growX();
        row();
        add(sentDateLabel).padTop(5f).expandX().right().padRight(20f);
    }

    @Override
    public void refreshDateLabel() {
        // Without message data there is no timestamp, so the label keeps its text. The relative
        // text changes only when this method runs again.
        if (messageData == null) {
            return;
        }
        long timestamp = messageData.getTimestamp();
        sentDateLabel.setText(TimeFormatter.timeAgo(timestamp));
    }

    @Override
    public void setData(ClanJoinedActivityMessageDataModel messageDataModel, ChatClient.MessageData messageData) {
        super.setData(messageDataModel, messageData);
        avatarFrameWidget.setAvatar(messageDataModel.getUsername());
        avatarFrameWidget.setFrame(messageDataModel.getFrame());
        avatarFrameWidget.setAvatar(messageDataModel.getAvatar());

        userNameLabel.setText(messageDataModel.getUsername());

        Localization localization = API.get(Localization.class);

        String approvedBy = messageDataModel.getApprovedBy();
        // Null and empty both hide the approver row. Example: approvedBy "" gives an invisible
        // label, a cell height of 0 and empty text, while "Mod" shows the row at the label's
        // preferred height.
        boolean shouldShowApprovedBy = approvedBy != null && !approvedBy.isEmpty();

        approverLabel.setVisible(shouldShowApprovedBy);
        approverLabelCell.height(shouldShowApprovedBy ? approverLabel.getPrefHeight() : 0f);

        // The approver name is filled into the localized CLAN_CHAT_APPROVED_BY template, and the
        // formatted result is converted with toString before it is set.
        approverLabel.setText(shouldShowApprovedBy ? localization.format(I18NKeys.CLAN_CHAT_APPROVED_BY.getKey(), approvedBy).toString() : "");

        clanFlagWidget.setClanFlagData(messageDataModel.getClanFlag());


    }
}
