/*
 * Renders one entry of the rush leaderboard by wrapping a player rank widget and forwarding data,
 * points, rank and own-view styling to it.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMPlayerRankWidget;

public class ASMLeaderboardRowWidget extends ALeaderboardRowWidget {
    private final ASMPlayerRankWidget widget = new ASMPlayerRankWidget();

    public ASMPlayerRankWidget getWidget() {
        return widget;
    }

    public ASMLeaderboardRowWidget() {
        reconstruct();
    }

    @Override
    public void setData(ILeaderboardPlayerData<?> data) {
        super.setData(data);
        widget.setData(data);
        // Rank 0 gets an orange border; other ranks leave the border as it was, which is why free
        // hides it.
        if (data.getRank() == 0) {
            widget.setBorder(Color.valueOf("#bb7708"));
        }
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        add(widget).grow();
    }

    @Override
    public void setOwnView() {
        widget.setOwnView();
    }

    @Override
    public void free() {
        super.free();
        // Hides any border set in setData so a reused row does not carry it into its next entry.
        widget.hideBorder();
    }

    @Override
    public void setPoints(BigNumber points) {
        // Points are shown as the big number's friendly string.
        widget.setPoints(points.getFriendlyString());
    }

    @Override
    public void setRank(int rank) {
        widget.setPlace(rank);
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        super.initFromXML(scene, element);
        // Re-adds the wrapped widget after the base XML init has run.
        reconstruct();
    }
}
