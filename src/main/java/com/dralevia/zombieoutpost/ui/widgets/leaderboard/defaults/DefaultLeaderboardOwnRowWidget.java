/*
 * Shows the player's own leaderboard row by delegating all display to one
 * DefaultLeaderboardRowWidgetContent that fills the widget. Data, points text and the click
 * handler are forwarded to that content. The content's style is read from the widget's XML element
 * before the base class configures the rest.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardOwnWidget;

public class DefaultLeaderboardOwnRowWidget extends ALeaderboardOwnWidget {

    private final DefaultLeaderboardRowWidgetContent content;

    public DefaultLeaderboardOwnRowWidget() {
        // The content must exist before reconstruct(), because reconstruct() adds it as the only
        // cell.
        content = new DefaultLeaderboardRowWidgetContent();

        reconstruct();
    }

    @Override
    public void setData(ILeaderboardPlayerData<?> data) {
        super.setData(data);

        content.setData(data);
    }

    @Override
    public void setPoints(CharSequence points) {
        // Points go only to the content, not to the base class.
        content.setPoints(points);
    }

    @Override
    public void setOnClick(Runnable onClick) {
        super.setOnClick(onClick);
        // The handler is kept by the base class and also set on the content, so clicks on the
        // content run it.
        content.setOnClick(onClick);
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        add(content).grow();
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        // Applies the style read from the same XML element before the base class reads that
        // element.
        content.setStyle(DefaultLeaderboardRowWidgetContent.Style.readFrom(element));
        super.initFromXML(scene, element);
    }
}
