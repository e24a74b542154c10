/*
 * Arena version of the default leaderboard row content. It enables duel player info on the avatar
 * and builds the progress segment as an arena points icon next to the points label on a
 * right-rounded background. It also replaces the username label with a white, left-aligned,
 * ellipsized label in BOLD_28.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultLeaderboardRowWidgetContent;

public class ArenaLeaderboardRowWidgetContent extends DefaultLeaderboardRowWidgetContent {
    public ArenaLeaderboardRowWidgetContent() {
        super();
        this.getAvatarWidget().setDuelablePlayerInfo(true);
    }

    @Override
    public Table constructProgressSegment() {
        // This must run before pointsValueLabel is added below, since it initializes that label.
        initPointsValueLabel();

        Image attackIcon = new Image(Resources.getDrawable("ui-arena-points-icon"), Scaling.fit);

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35_RIGHT.getDrawable());
        table.add(attackIcon).size(53, 70);
        table.add(pointsValueLabel).spaceLeft(10);
        return table;
    }

    @Override
    protected void initUsernameLabel() {
        // Overrides the base label; the text is cut with an ellipsis when the name is too long for
        // its cell.
        usernameLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor());
        usernameLabel.setAlignment(Align.left);
        usernameLabel.setEllipsis(true);
    }

    @Override
    public void setPoints(ILeaderboardPlayerData<?> playerData) {
        // Takes the points string from the player data and passes it to the string overload of
        // setPoints.
        super.setPoints(playerData.getPointsString());
    }
}
