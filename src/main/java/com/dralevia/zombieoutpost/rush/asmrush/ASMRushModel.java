/*
 * Rush model that runs the base load, then reads the map, balance and reward names from the
 * payload; Lombok's @Data supplies the accessors.
 */
package com.dralevia.zombieoutpost.rush.asmrush;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.rush.ARushModel;
import lombok.Data;

@Data
public class ASMRushModel extends ARushModel {

    private String mapName;
    private String balanceName;
    private String rewardsName;

    @Override
    public void load(JsonValue decodeJson) {
        super.load(decodeJson);
        mapName = getPayload().getString("mapName");
        // The payload keys differ from the field names, and libGDX getString throws when a key is
        // absent.
        balanceName = getPayload().getString("balanceFileName");
        rewardsName = getPayload().getString("rewardFileName");
    }
}
