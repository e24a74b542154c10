/*
 * The player's own row in the arena leaderboard, drawn through an ArenaLeaderboardRowWidgetContent
 * that uses a static arena style. Data, points and click handlers given to the widget are passed
 * on to that content. reconstruct clears whatever the base class added and lays out the content
 * alone. When the widget is built from XML, the style read from the element replaces the static
 * one before base initialization runs.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardOwnWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultLeaderboardRowWidgetContent;

public class ArenaLeaderboardOwnRowWidget extends ALeaderboardOwnWidget {

    public static final DefaultLeaderboardRowWidgetContent.Style ARENA_STYLE;

    static {
        ARENA_STYLE = new DefaultLeaderboardRowWidgetContent.Style();
        ARENA_STYLE.setRankWrapperDrawablePath("ui-white-circle");
        ARENA_STYLE.setBackgroundDrawablePath(Squircle.SQUIRCLE_35.getRegionName());
        // There is no border drawable path, but a border color is still set.
        ARENA_STYLE.setBorderDrawablePath(null);
        ARENA_STYLE.setRankWrapperColor(Color.valueOf("#75706B"));
        ARENA_STYLE.setBackgroundColor(Color.valueOf("#EEBB51"));
        ARENA_STYLE.setBorderColor(Color.valueOf("#EEBB51"));
        ARENA_STYLE.setProgressWrapperColor(Color.valueOf("#CF9540"));
        ARENA_STYLE.setSeparatorColor(Color.valueOf("#CF9540"));
        ARENA_STYLE.setLabelColor(Color.valueOf("#49403d"));
    }

    private final ArenaLeaderboardRowWidgetContent content = new ArenaLeaderboardRowWidgetContent();

    public ArenaLeaderboardOwnRowWidget() {
        super();
        // Field initializers run after super(), so content exists only from here on; reconstruct
        // is called now to place it.
        reconstruct();
        content.setStyle(ARENA_STYLE);
    }

    @Override
    public void setData(ILeaderboardPlayerData<?> playerData) {
        super.setData(playerData);
        content.setData(playerData);
    }

    /**
     * Points go only to the content; the base implementation is not called.
     */
    @Override
    public void setPoints(CharSequence noCheckedData) {
        content.setPoints(noCheckedData);
    }

    @Override
    public void setOnClick(Runnable runnable) {
        // The handler is registered on both the widget and its content, so a press on either runs
        // it.
        super.setOnClick(runnable);
        content.setOnClick(runnable);
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        add(content).grow();
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        // The style is set before super.initFromXML so that base initialization sees the XML
        // style.
        content.setStyle(DefaultLeaderboardRowWidgetContent.Style.readFrom(element));
        super.initFromXML(scene, element);
    }
}
