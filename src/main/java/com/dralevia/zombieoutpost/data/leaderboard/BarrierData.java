/*
 * Describes one reward barrier on a leaderboard: the rank it sits at, the points needed, an
 * optional reward with a claim limit, and how many claims remain. It is built either bare for a
 * rank or from an XML element, and it receives its rank, points, icon and claimable flag
 * afterwards through setters.
 */
package com.dralevia.zombieoutpost.data.leaderboard;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;

public class BarrierData {
    private final BigNumber requiredPoints;
    private final int maxClaims;
    private final RewardPayload reward;
    private int rank;
    private int remainingClaims;

    // RUNTIME VALUES
    private Drawable pointDrawable;
    private boolean claimable;

    public RewardPayload getReward() {
        return reward;
    }

    public int getMaxClaims() {
        return maxClaims;
    }

    public BarrierData(int rank) {
        this.requiredPoints = BigNumber.make();
        this.rank = rank;
        this.remainingClaims = 0;
        // A value of -1 means no claim limit, so hasClaimLimit is false and reward stays null.
        this.maxClaims = -1;
        this.reward = null;
    }

    /**
     * This constructor does not set rank, so rank stays 0 until setRank is called.
     */
    public BarrierData(XmlReader.Element xmlData) {
        this.requiredPoints = BigNumber.make();
        this.remainingClaims = xmlData.getIntAttribute("remainingClaims", 0);
        this.maxClaims = xmlData.getIntAttribute("maxClaims", -1);
        // The reward child is read only when maxClaims is above zero, e.g. maxClaims="3" reads the
        // reward element, while "0" or a missing attribute (default -1) leaves reward null.
        if(hasClaimLimit()) {
            XmlReader.Element rewardData = xmlData.getChildByName("reward");
            this.reward = new RewardPayload(rewardData);
        } else {
            this.reward = null;
        }
    }

    public BigNumber getRequiredPoints() {
        return requiredPoints;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setRemainingClaims(int remainingClaims) {
        this.remainingClaims = remainingClaims;
    }

    public int getRemainingClaims() {
        return remainingClaims;
    }

    public void setPointDrawable(Drawable pointDrawable) {
        this.pointDrawable = pointDrawable;
    }

    public Drawable getPointDrawable() {
        return pointDrawable;
    }

    public void setClaimable(boolean claimable) {
        this.claimable = claimable;
    }

    public boolean isClaimable() {
        return claimable;
    }

    public boolean hasClaimLimit() {
        return maxClaims > 0;
    }

    public void setRequiredPoints(BigNumber requiredPointsAlt) {
        // The value is written into the held final BigNumber through set rather than stored by
        // reference; the generator depends on this when it passes in a pooled number and frees it
        // afterwards.
        this.requiredPoints.set(requiredPointsAlt);
    }
}
