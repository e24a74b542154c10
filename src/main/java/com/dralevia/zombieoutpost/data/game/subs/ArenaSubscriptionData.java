/*
 * Adds an arena voucher limit increase to the shared subscription data, which defaults to 0 when
 * the attribute is absent.
 */
package com.dralevia.zombieoutpost.data.game.subs;

import com.badlogic.gdx.utils.XmlReader;

public class ArenaSubscriptionData extends ASubscriptionData {

    private int arenaVoucherLimitIncrease;

    public int getArenaVoucherLimitIncrease () {
        return arenaVoucherLimitIncrease;
    }

    public ArenaSubscriptionData (XmlReader.Element element) {
        super(element);

        arenaVoucherLimitIncrease = element.getInt("arenaVoucherLimitIncrease", 0);
    }
}
