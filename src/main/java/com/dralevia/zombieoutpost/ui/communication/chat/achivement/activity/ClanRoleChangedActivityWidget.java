/*
 * Builds a chat row announcing that a clan member's role changed, with an avatar panel on the
 * left, the member name and a change sentence in the middle, the new role badge inside a tinted
 * cloud on the right, and a relative timestamp underneath. The constructor lays out every actor
 * once, and setData refills them for each message. setData picks a two- or three-part message key
 * depending on whether an actor name is present, and tints the avatar panel and cloud gold for a
 * promotion or grey otherwise. The avatar click handler reads the data model only when clicked, so
 * it always follows the message most recently set.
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
import com.dralevia.zombieoutpost.clans.ClanRoleBadgeWidget;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanRoleChangedActivityMessageDataModel;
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

public class ClanRoleChangedActivityWidget extends AChatMessageWidget<ClanRoleChangedActivityMessageDataModel> {

    private final AvatarFrameWidget avatarFrameWidget = new AvatarFrameWidget();
    private final Table avatarWrapper;
    private final ILabel userNameLabel;
    private final ILabel roleChangeLabel;
    private final Image changeIcon;
    private final ClanRoleBadgeWidget clanRoleBadgeWidget;
    private final Table cloudWidget;
    private final ILabel sentDateLabel;

    public ClanRoleChangedActivityWidget() {
        // Attached once in the constructor, this handler does nothing until a data model exists or
        // when the account id is null or empty; otherwise it opens the player dialog on the fight
        // tab.
        avatarFrameWidget.setOnClick(() -> {
            if (this.dataModel == null) return;
            String userId = this.dataModel.getGameAccountId();
            if (userId != null && !userId.isEmpty()) {
                PlayerInfoDialogOpener.show(userId, PlayerInfoDialog.InitialTab.FIGHT, true);
            }
        });

        avatarWrapper = new Table();
        avatarWrapper.setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable());
        // The left-rounded squircle gets its tint later in setData, depending on promotion or
        // demotion.
        avatarWrapper.add(avatarFrameWidget).size(150f).padLeft(30f).padRight(30f);

        userNameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        // Ellipsis together with the 800 cell width below keeps long names to a single line.
        userNameLabel.setEllipsis(true);
        userNameLabel.setAlignment(Align.left);

        roleChangeLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#49403d"));
        roleChangeLabel.setWrap(true);

        final Table textTable = new Table();
        textTable.add(userNameLabel).width(800).expandX().left();
        textTable.row();
        // The change sentence wraps at 600 wide, so a long translated sentence flows onto several
        // lines instead of widening the card.
        textTable.add(roleChangeLabel).width(600).expandX().left();


        changeIcon = new Image();

        clanRoleBadgeWidget = new ClanRoleBadgeWidget(GameFont.STROKED_20);
        // overlay the promote/demote icon on the top right corner of the badge
        UIUtils.wrap(changeIcon, clanRoleBadgeWidget).expand().top().right().padTop(-15f).padRight(40f);

        cloudWidget = new Table();
        cloudWidget.setBackground(Resources.getDrawable("ui-leaderboard-cloud"));
        // The badge is fixed at 361 by 137 and right-aligned inside the cloud, whose tint is set
        // per message.
        cloudWidget.add(clanRoleBadgeWidget).expandX().right().size(361, 137);

        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4e443d80"));

        final BorderedTable borderedTable = new BorderedTable();

        borderedTable.setPressedScale(1f);
        borderedTable.set(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dbc4b4")), Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#b9a190")));

        // The spacing default applies to every cell added afterwards, so the avatar panel and text
        // table are 35 apart.
        borderedTable.defaults().space(35f);

        // The cloud is sized 414 wide, stretched to the card's full height and pinned right with 8
        // padding.
        UIUtils.wrap(cloudWidget, borderedTable).width(414f).growY().expandX().right().pad(8f);

        borderedTable.add(avatarWrapper).growY();
        borderedTable.add(textTable).grow();
        // Called after all content is added, so that the border is brought to the front over the
        // cloud, avatar and text.
        borderedTable.bringBorderFront();

        // The card has a fixed height of 216, and the date label sits on its own row beneath it,
        // right-aligned.
        add(borderedTable).height(216).growX();
        row();

        add(sentDateLabel).padTop(5f).expandX().right().padRight(20f);
    }


    @Override
    public void refreshDateLabel() {
        // Returns without changes while no message metadata is set, so the label stays as it was
        // before setData.
        if (this.messageData == null) return;
        final long timestamp = this.messageData.getTimestamp();
        sentDateLabel.setText(TimeFormatter.timeAgo(timestamp));
    }


    @Override
    public void setData(ClanRoleChangedActivityMessageDataModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);

        avatarFrameWidget.setAvatar(data.getUsername());
        avatarFrameWidget.setFrame(data.getFrame());
        avatarFrameWidget.setAvatar(data.getAvatar());

        userNameLabel.setText(data.getUsername());

        // Both role titles are localization keys, so the previous and updated role names appear in
        // the current language.
        final Localization localization = API.get(Localization.class);
        final CharSequence previuosRoleName = localization.getTranslatedKey(data.getPreviousRole().getTitle());
        final CharSequence updatedRoleName = localization.getTranslatedKey(data.getUpdatedRole().getTitle());
        final String actorUsername = data.getActorUsername();
        // A non-empty actor name selects the key that also names who made the change; a null or
        // empty one falls back to the two-argument key.
        if (actorUsername != null && !actorUsername.isEmpty()) {
            final CharSequence changed = localization.format(I18NKeys.CLAN_ROLE_CHANGED_X_Y_BY_Z.getKey(),
                    previuosRoleName,
                    updatedRoleName,
                    actorUsername
            );

            roleChangeLabel.setText(changed.toString());
        } else {
            final CharSequence changed = localization.format(I18NKeys.CLAN_ROLE_CHANGED_X_Y.getKey(),
                    previuosRoleName,
                    updatedRoleName
            );

            roleChangeLabel.setText(changed.toString());
        }

        // The badge shows only the updated role; the previous role appears only in the sentence.
        clanRoleBadgeWidget.setRole(data.getUpdatedRole());
        // Any change that is not a promotion is treated as a demotion: it gets the demoted icon
        // and a grey #7f8f8f tint, while a promotion gets the promoted icon and a gold #ffbb4b
        // tint.
        if (data.isPromoted()) {
            changeIcon.setDrawable(Resources.getDrawable("ui-chat-clan-member-promoted-icon"));
            avatarWrapper.setColor(Color.valueOf("#ffbb4b"));
            cloudWidget.setColor(Color.valueOf("#ffbb4b"));
        } else {
            changeIcon.setDrawable(Resources.getDrawable("ui-chat-clan-member-demoted-icon"));
            avatarWrapper.setColor(Color.valueOf("#7f8f8f"));
            cloudWidget.setColor(Color.valueOf("#7f8f8f"));
        }
    }

}
