/*
 * Shows one generic leaderboard row by delegating to a DefaultLeaderboardRowWidgetContent that
 * fills the widget. Data, rank and points are forwarded to it, with BigNumber points turned into
 * their friendly string. The style comes from the XML element.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardRowWidget;

public class DefaultLeaderboardRowWidget extends ALeaderboardRowWidget {

    private final DefaultLeaderboardRowWidgetContent content;

    public DefaultLeaderboardRowWidget() {
        content = new DefaultLeaderboardRowWidgetContent();
        // Sets the content's pressed scale to 1; the own-row widget leaves the content's default
        // in place.
        content.setPressedScale(1f);

        reconstruct();
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        add(content).grow();
    }

    @Override
    public void setData(ILeaderboardPlayerData<?> data) {
        super.setData(data);

        content.setData(data);
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        // The style is applied to the content before the base class reads the same element.
        content.setStyle(DefaultLeaderboardRowWidgetContent.Style.readFrom(element));
        super.initFromXML(scene, element);
    }

    @Override
    public void setPoints(BigNumber points) {
        // The content shows text, so the number is converted with getFriendlyString() here.
        content.setPoints(points.getFriendlyString());
    }

    @Override
    public void setRank(int rank) {
        // The rank is passed only to the content, not to the base class.
        content.setRank(rank);
    }
}
