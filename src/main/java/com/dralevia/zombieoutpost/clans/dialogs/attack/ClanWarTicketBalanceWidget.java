/*
 * A small rounded widget that shows the war ticket balance. It lays out a ticket icon, the count
 * and an info button on a translucent background. The info button opens an info dialog with the
 * war ticket title and description. setTicketCount is the only way to update the widget, and it
 * never shows a negative number.
 */
package com.dralevia.zombieoutpost.clans.dialogs.attack;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;

public class ClanWarTicketBalanceWidget extends Table {
    private final ILabel countLabel;

    public ClanWarTicketBalanceWidget() {
        setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#00000030")));
        Image ticketImage = new Image(Resources.getDrawable(CustomCurrency.WAR_TICKET.getIconPath()), Scaling.fit);
        countLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        countLabel.setAlignment(Align.center);
        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        infoButton.setOnClick( ()-> {
            InfoDialog.show(I18NKeys.WAR_TICKET.getKey(), I18NKeys.WAR_TICKET_INFO.getKey(), I18NKeys.OKAY.getKey());
        } );

        // The icon is 72 wide with 20 to its left and 10 to its right. Together with the label (at
        // least 72 plus 12) and the info button (62 plus 16), the row needs at least 264 of the
        // 270 width that ChooseOpponentDialog gives it.
        add(ticketImage).size(72f).padLeft(20f).padRight(10f);
        // minWidth stops the count cell from shrinking for short values such as a single digit,
        // which keeps the layout steady as the count changes.
        add(countLabel).minWidth(72f).padRight(12f);
        add(infoButton).size(62f).padRight(16f);
    }

    public void setTicketCount(int ticketCount) {
        // Negative counts are clamped to zero: -3 shows as "0", while 12 shows as "12".
        countLabel.setText(String.valueOf(Math.max(0, ticketCount)));
    }
}
