/*
 * Lets arena shop dialogs receive a reward, its cost, whether it can be bought, and a purchase
 * callback.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info;

import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;

public interface IArenaDialogDataHandler {

    void setData(boolean purchasable, ARewardPayload reward, Cost cost, Runnable purchaseCallback);
}
