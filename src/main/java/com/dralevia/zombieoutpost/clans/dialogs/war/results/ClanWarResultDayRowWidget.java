/*
 * Renders one day of a clan war as a row: a day link button, the winning points, the winning
 * clan's name and an MVP avatar. setData clears the row through setEmpty, fills the day text,
 * points and click handler, then picks one of three looks: passed day, current day or upcoming
 * day. Passed is checked first, so a row flagged both passed and current is drawn as passed. Each
 * state method sets colours and visibility again, because setEmpty resets only text, avatar and
 * visibility.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.results;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanWarResultDayRowWidget extends Table implements IDataContainer<ClanWarResultDayRowWidgetData> {

    private ILabel winningPointsLabel;
    private ILabel clanNameLabel;
    private final PlayerAvatarWidget mvpPlayer;
    /**
     * Assigned in constructDaySegment, which the constructor calls before the button is used.
     */
    private LinkButton linkButton;

    public ClanWarResultDayRowWidget() {
        Table daySegment = constructDaySegment();
        Table winningPointSegment = constructWinningPointsSegment();
        Table clanNameSegment = constructWinnerClanNameSegment();

        mvpPlayer = new PlayerAvatarWidget();

        setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));

        // Day and points cells have fixed widths; expandX on the name cell takes the leftover
        // space, so the avatar stays at the right edge, 56 units in.
        add(daySegment).width(230).growY().spaceRight(92);
        add(winningPointSegment).width(268);
        add(clanNameSegment).expandX();
        add(mvpPlayer).size(137, 132).padRight(56);

    }

    private Table constructDaySegment() {
        linkButton = new LinkButton();

        Table daySegment = new Table();
        daySegment.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
        daySegment.add(linkButton).grow();

        return daySegment;
    }

    private Table constructWinningPointsSegment() {
        winningPointsLabel = Labels.make(GameFont.STROKED_22);

        Table winningSegment = new Table();
        winningSegment.add(winningPointsLabel);
        return winningSegment;
    }

    private Table constructWinnerClanNameSegment() {
        clanNameLabel = Labels.make(GameFont.STROKED_22);
        clanNameLabel.setAlignment(Align.center);
        clanNameLabel.setDynamic(true);

        Table clanNameTable = new Table();
        clanNameTable.add(clanNameLabel).size(400, 37);
        return clanNameTable;
    }

    @Override
    public void setData(ClanWarResultDayRowWidgetData data) {
        setEmpty();

        if (data == null){
            return;
        }

        winningPointsLabel.setText(data.getWinningPoints());


        // The day number fills the DAY_N pattern, so day 2 gives that pattern formatted with 2.
        CharSequence fullDayString = API.get(Localization.class).format(I18NKeys.DAY_N.getKey(), data.getDay());
        linkButton.setText(fullDayString.toString());

        Runnable onDayClick = data.getOnDayClick();
        linkButton.setOnClick(onDayClick);
        // Without a callback the button is made non-interactive, so a day with no handler cannot
        // be clicked.
        linkButton.setInteractionEnabled(onDayClick != null);

        if (data.isPassedDay()) {
            setPassedDayData(data);
        } else if (data.isCurrentDay()) {
            setCurrentDayData();
        } else {
            setUpcomingDayData(data);
        }
    }

    private void setCurrentDayData() {
        Color color = Color.valueOf("#8dec2f");
        linkButton.setTextColor(color);
        winningPointsLabel.setColor(color);
        clanNameLabel.setColor(color);
        // The current day shows only the day and points in green; name and MVP stay hidden.
        clanNameLabel.setVisible(false);
        mvpPlayer.setVisible(false);
    }

    private void setPassedDayData(ClanWarResultDayRowWidgetData data) {
        linkButton.setTextColor(Color.valueOf("#f1c866"));
        winningPointsLabel.setColor(Color.valueOf("#f1c866"));
        // A finished draw shows the translated draw title in white and no MVP; otherwise the
        // winner's name and the MVP avatar built from the data are shown in the passed-day colour.
        if (data.isDraw()){
            clanNameLabel.setVisible(true);
            clanNameLabel.setText(API.get(Localization.class).getTranslatedKey(I18NKeys.DRAW_DIALOG_TITLE.getKey()));
            clanNameLabel.setColor(ColorLibrary.WHITE.getColor());
            mvpPlayer.setVisible(false);
        } else {
            clanNameLabel.setColor(Color.valueOf("#f1c866"));

            mvpPlayer.setUserId(data.getUserId());
            mvpPlayer.setAvatar(data.getAvatarName());
            mvpPlayer.setFrame(data.getFrameName());
            mvpPlayer.setVisible(true);

            clanNameLabel.setVisible(true);
            clanNameLabel.setText(data.getWinningClanName());
        }

    }

    private void setUpcomingDayData(ClanWarResultDayRowWidgetData data) {
        linkButton.setTextColor(ColorLibrary.WHITE.getColor());
        winningPointsLabel.setColor(ColorLibrary.WHITE.getColor());
        clanNameLabel.setColor(ColorLibrary.WHITE.getColor());
        clanNameLabel.setVisible(false);
        mvpPlayer.setVisible(false);
    }

    @Override
    public void setEmpty() {
        winningPointsLabel.setText("");
        clanNameLabel.setText("");
        mvpPlayer.setEmpty();
        linkButton.setEmpty();

        // Hidden by default, so only setPassedDayData makes the name, and the avatar, visible
        // again.
        clanNameLabel.setVisible(false);
        mvpPlayer.setVisible(false);
    }
}
