/*
 * Holds the values for one member's ranking row, which ClanRankingPlayerWidget.setData reads field
 * by field. Objects are registered with the data pool, and reset returns them to a neutral state:
 * empty strings, rank 0, no MVP flag and a null role. setFrom copies every field from another
 * instance. The copy is shallow, so the role reference is shared.
 */
package com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClanRole;

/**
 * Data object for displaying a clan member's ranking info.
 */
public class ClanRankingPlayerWidgetData implements Pool.Poolable {
    private String userId;
    private String avatarName;
    private String frameName;
    private String userName;
    /**
     * The widget shows ranks 1 to 3 with a medal icon. Rank 0 is the reset value and gets no
     * medal.
     */
    private int rank;
    private boolean isMVP;
    /**
     * Points are kept as text and shown exactly as given, so any number formatting must happen
     * before setPoints.
     */
    private String points;
    private ClanRole role;

    static {
        Pooling.DATA_POOL.addPool(ClanRankingPlayerWidgetData::new, ClanRankingPlayerWidgetData.class);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public String getFrameName() {
        return frameName;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isMVP() {
        return isMVP;
    }

    public void setMVP(boolean MVP) {
        isMVP = MVP;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public ClanRole getRole() {
        return role;
    }

    public void setRole(ClanRole role) {
        this.role = role;
    }

    /**
     * Passing null resets this object. Passing this same object also resets it instead of leaving
     * it unchanged, so callers should never copy an instance onto itself to keep its values.
     */
    public void setFrom(ClanRankingPlayerWidgetData other){
        if(other == null || other == this){
            reset();
            return;
        }

        this.userId = other.userId;
        this.avatarName = other.avatarName;
        this.frameName = other.frameName;
        this.userName = other.userName;
        this.rank = other.rank;
        this.isMVP = other.isMVP;
        this.points = other.points;
        this.role = other.role;
    }

    @Override
    public void reset() {
        userId = "";
        avatarName = "";
        frameName = "";
        userName = "";
        rank = 0;
        isMVP = false;
        points = "";
        role = null;
    }

}
