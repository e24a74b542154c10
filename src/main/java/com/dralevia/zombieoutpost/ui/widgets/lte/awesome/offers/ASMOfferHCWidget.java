/*
 * Fills an offer card for a hard-currency reward, showing the player's current balance and the
 * balance after purchase, along with the amount, title and a bordered icon.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.offers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.ui.UIUtils;

public class ASMOfferHCWidget extends ASMOfferItemWidget<HCPayload> {

    @Override
    public ASMOfferHCWidget setReward(HCPayload payload) {
        int amount = payload.getCount();
        int havingNow = API.get(SaveData.class).get().getHc();

        // For a balance of 1500 and a payload of 500, the row shows the abbreviations of 1500 and
        // 2000.
        improveRow.set(MiscUtils.numberToAbbreviation(havingNow).toString(),
                MiscUtils.numberToAbbreviation(havingNow + amount).toString());

        setAmount(amount);

        rewardName.setText(payload.getTitle());
        rewardIcon.setDrawable(UIUtils.getBorderedDrawable(payload));

        return this;
    }
}
