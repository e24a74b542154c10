/*
 * Reads from the unwrapped response payload whether a cancelled ticket spend can be refunded.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarTeamBrawlTicketSpendCancelResponseData extends ADataModel {

    private boolean canRefund;

    public boolean isCanRefund() {
        return canRefund;
    }

    @Override
    public void load(JsonValue json) {
        reset();
        JsonValue data = ClanWarJsonUtils.unwrapData(json);
        if(data == null) {
            return;
        }

        // Gives false both when the key is absent and when the payload fails to unwrap, because
        // reset has already run.
        canRefund = data.getBoolean("canRefund", false);
    }

    @Override
    public void reset() {
        super.reset();
        canRefund = false;
    }
}
