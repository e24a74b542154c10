/*
 * Parses a milestone claim reply into an accepted flag, an already-claimed flag and the milestone
 * id. load resets the object, strips an optional "data" envelope and reads both flags with false
 * as the default, so a missing flag counts as false.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarMilestoneClaimResponseData extends ADataModel {

    private boolean accepted;
    private String milestoneId;
    private boolean alreadyClaimed;

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setAlreadyClaimed(boolean alreadyClaimed) {
        this.alreadyClaimed = alreadyClaimed;
    }

    public void setMilestoneId(String milestoneId) {
        this.milestoneId = milestoneId;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    public boolean isAlreadyClaimed() {
        return alreadyClaimed;
    }

    @Override
    public void load(JsonValue jsonValue) {
        reset();

        JsonValue data = ClanWarJsonUtils.unwrapData(jsonValue);
        if (data == null) return;

        // JsonValue.getBoolean with a default fits these primitive fields. An absent key gives
        // false rather than the null that ClanWarJsonUtils.getBoolean would return.
        accepted = data.getBoolean("accepted", false);
        milestoneId = ClanWarJsonUtils.getString(data, "milestoneId");
        alreadyClaimed = data.getBoolean("alreadyClaimed", false);
    }

    @Override
    public void reset() {
        super.reset();
        accepted = false;
        milestoneId = null;
        alreadyClaimed = false;
    }

}
