/*
 * Draws a chat card announcing that clan war days have started: a two-tone orange panel with a
 * wrapped localized title, a clan war day icon on the lower left, and a relative sent-time label
 * below. Only the time label changes after construction; act refreshes it from the message
 * timestamp.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysStartedActivityMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public class ClanWarDaysStartedActivityWidget extends AChatMessageWidget<ClanWarDaysStartedActivityMessageDataModel> {

    private final ILabel sentDateLabel;

    public ClanWarDaysStartedActivityWidget() {
        ILabel daysStartedTitle = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.CLAN_WAR_DAYS_STARTED.getKey());
        daysStartedTitle.setAlignment(Align.center);
        daysStartedTitle.setWrap(true);

        // Top and bottom halves in two shades, stacked in one column so each takes half the
        // height.
        Image orangeTop = new Image(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#fc7720")));
        Image orangeBtm = new Image(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#dc4c13")));

        Table background = new Table();
        background.add(orangeTop).grow();
        background.row();
        background.add(orangeBtm).grow();

        Image iconBg = new Image(Resources.getDrawable("ui-chat-guild-clan-war-day-icon-bg", Color.valueOf("#fc7720")));
        Image icon = new Image(Resources.getDrawable("ui-chat-guild-clan-war-day-icon"));
        // The icon is offset (-5, 10) from its background shape. Both are added with addActor, so
        // they do not count toward the table's preferred size.
        icon.setPosition(-5, 10);

        Table iconTable = new Table();
        iconTable.addActor(iconBg);
        iconTable.addActor(icon);

        BorderedTable body = new BorderedTable();
        body.setPressedScale(1f);
        body.setBorderDrawable(Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#b9a190")));
        body.setBackground(Squircle.SQUIRCLE_60.getDrawable());
        UIUtils.wrap(background, body).grow().pad(6);
        // A width of 800 with wrapping enabled lets a long translation break onto several centered
        // lines.
        body.add(daysStartedTitle).width(800).padBottom(10);
        body.bringBorderFront();

        // The icon group sits at the bottom left, 50 in from the left and 14 up from the bottom.
        UIUtils.wrap(iconTable, body).expand().left().padLeft(50).bottom().padBottom(14);

        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4e443d80"));

        // The 50 top pad leaves room above the card.
        add(body).growX().padTop(50);
        row();
        add(sentDateLabel).padTop(5).expandX().right().padRight(20);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // messageData is read on each act, so it must be set before the first one.
        refreshDateLabel();
    }

    @Override
    public void refreshDateLabel() {
        final long sentDateMillis = messageData.getTimestamp();
        sentDateLabel.setText(TimeFormatter.timeAgo(sentDateMillis));
    }
}
