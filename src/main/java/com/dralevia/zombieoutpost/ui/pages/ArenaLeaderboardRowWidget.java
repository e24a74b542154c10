/*
 * A normal arena leaderboard row. Like the own-row widget, it passes data to an
 * ArenaLeaderboardRowWidgetContent and lays out only that content, but it uses its own static
 * style, leaves the border drawable path unset and turns off press scaling.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultLeaderboardRowWidgetContent;

public class ArenaLeaderboardRowWidget extends ALeaderboardRowWidget {

    public static final DefaultLeaderboardRowWidgetContent.Style ARENA_STYLE;

    static {
        ARENA_STYLE = new DefaultLeaderboardRowWidgetContent.Style();
        ARENA_STYLE.setRankWrapperDrawablePath("ui-white-circle");
        ARENA_STYLE.setBackgroundDrawablePath(Squircle.SQUIRCLE_35.getRegionName());
        ARENA_STYLE.setRankWrapperColor(Color.valueOf("#75706B"));
        ARENA_STYLE.setBackgroundColor(Color.valueOf("#BEBAB7"));
        ARENA_STYLE.setBorderColor(Color.valueOf("#BEBAB7"));
        ARENA_STYLE.setProgressWrapperColor(Color.valueOf("#93B692"));
        ARENA_STYLE.setSeparatorColor(Color.valueOf("#75706B"));
        ARENA_STYLE.setLabelColor(Color.valueOf("#49403d"));
    }

    private final ArenaLeaderboardRowWidgetContent content = new ArenaLeaderboardRowWidgetContent();

    public ArenaLeaderboardRowWidget() {
        super();
        // A pressed scale of 1.0 keeps the content from shrinking while it is pressed.
        content.setPressedScale(1.0f);
        reconstruct();
        content.setStyle(ARENA_STYLE);
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        add(content).grow();
    }

    @Override
    public void setData(ILeaderboardPlayerData<?> playerData) {
        super.setData(playerData);
        content.setData(playerData);
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        // Any style attributes in the XML element replace the static style before base
        // initialization.
        content.setStyle(DefaultLeaderboardRowWidgetContent.Style.readFrom(element));
        super.initFromXML(scene, element);
    }

    @Override
    public void setPoints(BigNumber pointsBigNumber) {
        // The BigNumber is converted to a native int and shown as a plain decimal string, for
        // example 1520 becomes "1520".
        content.setPoints(pointsBigNumber.toNativeInt() + "");
    }

    @Override
    public void setRank(int rank) {
        // Rank goes only to the content; the base implementation is not called.
        content.setRank(rank);
    }
}
