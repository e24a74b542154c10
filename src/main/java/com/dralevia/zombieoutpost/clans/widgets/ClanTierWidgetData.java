/*
 * Pooled holder for the single tier id that ClanTierWidget reads. The static block registers a
 * factory with the shared data pool when the class initialises.
 */
package com.dralevia.zombieoutpost.clans.widgets;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;

public class ClanTierWidgetData implements Pool.Poolable {

    private String tierId;

    public String getTierId() {
        return tierId;
    }

    public void setTierId(String tierId) {
        this.tierId = tierId;
    }

    public void setFrom(ClanTierWidgetData data) {
        // A null source clears the id rather than keeping the old value.
        if (data == null) {
            reset();
            return;
        }
        tierId = data.tierId;
    }

    @Override
    public void reset() {
        tierId = null;
    }

    static {
        Pooling.DATA_POOL.addPool(ClanTierWidgetData::new, ClanTierWidgetData.class);
    }
}
