/*
 * Leaderboard row for other players: one JuicyLeaderboardRowWidgetContent, built with isOwn false,
 * fills the widget. Data, rank, points and the points icon are passed on to it. Points arrive as a
 * BigNumber and are shown as its friendly string. The style is read from the XML element into the
 * content before the base class handles the rest.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard.juicy;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardRowWidget;

public class JuicyLeaderboardRowWidget extends ALeaderboardRowWidget {
    private final JuicyLeaderboardRowWidgetContent content = new JuicyLeaderboardRowWidgetContent(false);

    public JuicyLeaderboardRowWidget() {
        // A scale of 1 turns off the shrink-on-press that the content sets to 0.98 in its
        // constructor; the own row keeps that shrink.
        content.setPressedScale(1);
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
    public void initFromXML(UIXScene uixScene, XmlReader.Element element) throws UIXException {
        content.setStyle(JuicyLeaderboardRowWidgetContent.Style.readFrom(element));
        super.initFromXML(uixScene, element);
    }

    @Override
    public void setPoints(final BigNumber bigNumber) {
        content.setPoints(bigNumber.getFriendlyString());
    }

    public void setPointsDrawable(Drawable composite) {
        content.setPointsDrawable(composite);
    }

    @Override
    public void setRank(int rank) {
        content.setRank(rank);
    }
}
