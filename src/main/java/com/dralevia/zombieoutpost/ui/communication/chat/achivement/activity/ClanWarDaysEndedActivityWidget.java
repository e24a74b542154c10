/*
 * Builds a fixed chat notice saying that the clan war days have ended. The card has a two-tone
 * grey fill, an icon in the lower left and a relative timestamp below it. All actors are built in
 * the constructor. The only repeating work is act, which refreshes the timestamp on every frame
 * from the message metadata.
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
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysEndedActivityMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public class ClanWarDaysEndedActivityWidget extends AChatMessageWidget<ClanWarDaysEndedActivityMessageDataModel> {

    private final ILabel sentDateLabel;

    public ClanWarDaysEndedActivityWidget() {
        // The text comes from a fixed localization key set at construction, not from the data
        // model, so every such message reads the same.
        final ILabel label = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.CLAN_WAR_DAYS_ENDED.getKey());
        label.setAlignment(Align.center);
        label.setWrap(true);

        final Image topImage = new Image(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#7f8f8f")));
        final Image bottomImage = new Image(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#546061")));

        // The lighter top half and darker bottom half are stacked, and each grows to fill its row,
        // giving the card a two-tone fill.
        final Table backgroundTable = new Table();
        backgroundTable.add(topImage).grow();
        backgroundTable.row();
        backgroundTable.add(bottomImage).grow();

        final Image iconBgImage = new Image(Resources.getDrawable("ui-chat-guild-clan-war-day-icon-bg", Color.valueOf("#7f8f8f")));
        final Image iconImage = new Image(Resources.getDrawable("ui-chat-guild-clan-war-day-icon"));
        // The icon and its background are added as plain actors rather than cells, so the table's
        // layout does not move them, and this offset shifts the icon relative to its background.
        iconImage.setPosition(-5f, 10f);

        final Table iconTable = new Table();
        iconTable.addActor(iconBgImage);
        iconTable.addActor(iconImage);


        final BorderedTable borderedTable = new BorderedTable();
        borderedTable.setPressedScale(1f);
        borderedTable.setBorderDrawable(Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#b9a190")));
        borderedTable.setBackground(Squircle.SQUIRCLE_60.getDrawable());
        // The 6 padding insets the two-tone fill inside the card so the border ring stays visible
        // around it.
        UIUtils.wrap(backgroundTable, borderedTable).grow().pad(6f);

        borderedTable.add(label).width(800).padBottom(10f);

        borderedTable.bringBorderFront();

        // The icon group is anchored to the card's bottom-left corner, 50 in from the left and 14
        // up from the bottom.
        UIUtils.wrap(iconTable, borderedTable).expand().left().padLeft(50f).bottom().padBottom(14f);

        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4e443d80"));


        add(borderedTable).growX().padTop(50);
        row();

        add(sentDateLabel).padTop(5f).expandX().right().padRight(20f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Refreshing on every frame keeps the time-ago text advancing while the widget is on
        // stage.
        refreshDateLabel();
    }

    @Override
    public void refreshDateLabel() {
        // The timestamp is read straight from messageData, so messageData must be set before the
        // first act call reaches this method.
        final long timestamp = this.messageData.getTimestamp();
        sentDateLabel.setText(TimeFormatter.timeAgo(timestamp));
    }

}
