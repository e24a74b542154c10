/*
 * Builds a chat card announcing that the clan announcement changed: a colored header with a title
 * and decorations, a body showing the new announcement as wrapped, centered text, and a relative
 * send time below. The constructor builds the layout once. setData stores the data model and
 * message and sets the announcement text. refreshDateLabel formats the message timestamp and
 * returns early while no message is set. This class does not override act, so the date text
 * changes only when refreshDateLabel is called.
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
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanAnnouncementUpdatedActivityMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public class ClanAnnouncementUpdatedActivityWidget extends AChatMessageWidget<ClanAnnouncementUpdatedActivityMessageDataModel> {
    private final ILabel sentDateLabel;
    private final ILabel announcementLabel;

    public ClanAnnouncementUpdatedActivityWidget() {
        Table headerSegment = constructHeaderSegment();

        // Wrapping is on, and the cell below has a fixed width of 1200, so a long announcement
        // breaks into lines and makes the card taller instead of wider.
        announcementLabel = Labels.make(GameFont.DYNANMIC_40, Color.valueOf("#49403d"));
        announcementLabel.setWrap(true);
        announcementLabel.setAlignment(Align.center);

        BorderedTable contentTable = new BorderedTable();
        contentTable.setPressedScale(1.0f);
        contentTable.set(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dbc4b4")),
                Squircle.SQUIRCLE_30_50_50_30_BORDER.getDrawable(Color.valueOf("#b9a190")));

        contentTable.add(headerSegment).growX();
        contentTable.row();
        // The fixed 1200 width is the width the label wraps at, and growY lets this row take any
        // extra height.
        contentTable.add(announcementLabel).width(1200).pad(20).growY();

        contentTable.bringBorderFront();

        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4e443d80"));

        // The minimum height of 216 keeps the card from shrinking below that size for a short or
        // empty announcement.
        add(contentTable).minHeight(216).growX();
        row();

        add(sentDateLabel).padTop(5).expandX().right().padRight(20);
    }

    /**
     * Same header structure as the brawl card, but in different colors and with a STROKED_28
     * title. The left shape has a fixed width of 700 and is pulled 8 units past the left edge.
     */
    private Table constructHeaderSegment() {
        Image leftPanelImg = new Image(Squircle.SQUIRCLE_8.getDrawable(Color.valueOf("#ffbb4b")));
        Image leftPanelDot = new Image(Resources.getDrawable("ui-white-circle", Color.valueOf("#ffbb4b")));

        Table leftPanelTable = new Table();
        leftPanelTable.defaults().space(10);

        leftPanelTable.add(leftPanelImg).size(80, 16);
        leftPanelTable.add(leftPanelDot).size(16);

        Image rightPanelImg = new Image(Squircle.SQUIRCLE_8.getDrawable(Color.valueOf("#ee971a")));
        Image rightPanelDot = new Image(Resources.getDrawable("ui-white-circle", Color.valueOf("#ee971a")));

        Table rightPanelTable = new Table();
        rightPanelTable.defaults().space(10);

        rightPanelTable.add(rightPanelImg).size(120, 16);
        rightPanelTable.add(rightPanelDot).size(16);

        ILabel titleLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.CLAN_ANNOUNCEMENT_UPDATE.getKey());

        Image bgHeaderLeftImg = new Image(Resources.getDrawable("ui-chat-guild-bg-header-left", Color.valueOf("#ee971a")));

        Table headerSegmentTable = new Table();
        headerSegmentTable.setBackground(Squircle.SQUIRCLE_20_TOP.getDrawable(Color.valueOf("#ffbb4b")));

        UIUtils.wrap(bgHeaderLeftImg, headerSegmentTable).width(700).expandX().left().growY().padLeft(-8);
        UIUtils.wrap(leftPanelTable, headerSegmentTable).expand().left().top().padTop(10).padLeft(20);
        UIUtils.wrap(rightPanelTable, headerSegmentTable).expand().right().bottom().padBottom(20).padRight(20);

        headerSegmentTable.add(titleLabel).padBottom(10);

        return headerSegmentTable;
    }

    @Override
    public void refreshDateLabel() {
        // Does nothing until setData has supplied messageData, then shows the timestamp as a
        // time-ago string.
        if (messageData == null) return;

        long timestamp = messageData.getTimestamp();
        sentDateLabel.setText(TimeFormatter.timeAgo(timestamp));
    }

    @Override
    public void setData(ClanAnnouncementUpdatedActivityMessageDataModel dataModel, ChatClient.MessageData messageData) {
        this.dataModel = dataModel;
        this.messageData = messageData;

        announcementLabel.setText(dataModel.getUpdatedAnnouncement());
    }
}
