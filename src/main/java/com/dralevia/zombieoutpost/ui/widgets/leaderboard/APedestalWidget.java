/*
 * One podium column holding a rank, a points value and the player's general data. Height and
 * reconstruction are left to subclasses. setPointsIfOwn updates the points only when the stored
 * player's user id equals the given one, and it skips a pedestal with no player.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;

public abstract class APedestalWidget extends UIXTable {

    protected int rank;
    /**
     * Updated through set rather than reassigned, so the same instance is kept for the widget's
     * lifetime.
     */
    protected BigNumber points = new BigNumber();
    protected PlayerGeneralData data;

    public int getRank() {
        return rank;
    }

    public BigNumber getPoints() {
        return points;
    }

    public PlayerGeneralData getData() {
        return data;
    }

    public void setData(int rank, BigNumber points, PlayerGeneralData data) {
        this.rank = rank;
        this.points.set(points);
        this.data = data;
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        super.initFromXML(scene, element);

        reconstruct();
    }

    protected abstract void reconstruct();

    public abstract void setPedestalHeight(int height);

    public void setPointsIfOwn(String userId, BigNumber points) {
        // No player on this pedestal, so there is no id to match.
        if (getData() == null) return;
        if (getData().getUserId().equals(userId)) {
            setPoints(points);
        }
    }

    protected void setPoints(BigNumber points) {
        // The base version only stores the value.
        this.points.set(points);
    }

}
