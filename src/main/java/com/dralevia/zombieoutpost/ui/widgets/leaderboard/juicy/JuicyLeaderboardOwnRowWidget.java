/*
 * Leaderboard row for the local player: one JuicyLeaderboardRowWidgetContent, built with isOwn
 * true, fills the widget. Data, points text, the click callback and the points icon are all passed
 * on to it. The style is read from the XML element and set on the content before the base class
 * handles the rest of that element.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard.juicy;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardOwnWidget;

public class JuicyLeaderboardOwnRowWidget extends ALeaderboardOwnWidget {
    /**
     * Built with true, so ranks 1 to 3 get the own-row wrapper colour instead of the colour for
     * each rank.
     */
    private final JuicyLeaderboardRowWidgetContent content = new JuicyLeaderboardRowWidgetContent(true);

    public JuicyLeaderboardOwnRowWidget() {
        reconstruct();
    }

    @Override
    public void setData(ILeaderboardPlayerData<?> data) {
        super.setData(data);
        content.setData(data);
    }

    @Override
    public void setPoints(CharSequence text) {
        content.setPoints(text);
    }

    @Override
    public void setOnClick(Runnable callback) {
        super.setOnClick(callback);
        content.setOnClick(callback);
    }

    @Override
    protected void reconstruct() {
        // Clearing first stops repeated calls from adding the content more than once.
        clearChildren();
        add(content).grow();
    }

    @Override
    public void initFromXML(UIXScene uixScene, XmlReader.Element element) throws UIXException {
        content.setStyle(JuicyLeaderboardRowWidgetContent.Style.readFrom(element));
        super.initFromXML(uixScene, element);
    }

    public void setPointsDrawable(Drawable drawable) {
        content.setPointsDrawable(drawable);
    }
}
