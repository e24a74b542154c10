/*
 * A pooled reward drop slot that can carry a rarity style override chosen by the caller. setData
 * stores the override and, when one is given, repaints the reward widget's background with it.
 * getRarityStyle prefers the override and otherwise falls back to the parent slot's style.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class LuckySpinnerRewardDropSlot extends RewardDropSlot<ARewardPayload> {
    static {
        Pooling.WIDGET_POOL.addPool(LuckySpinnerRewardDropSlot::new, LuckySpinnerRewardDropSlot.class);
    }

    private RarityStyle rarityStyleOverride;

    public void setData(ARewardPayload data, RarityStyle rarityStyleOverride) {
        super.setData(data);
        this.rarityStyleOverride = rarityStyleOverride;
        // A null override leaves the widget's background as super.setData left it.
        if (rarityStyleOverride == null) return;

        ARewardWidget<?> rewardWidget = getRewardWidget();
        if (rewardWidget == null) return;
        rewardWidget.setBackgroundFromRarity(rarityStyleOverride);
    }

    @Override
    public void setEmpty() {
        // Cleared so that a slot reused from the pool does not keep an earlier override.
        rarityStyleOverride = null;
        super.setEmpty();
    }

    @Override
    public RarityStyle getRarityStyle() {
        return rarityStyleOverride != null ? rarityStyleOverride : super.getRarityStyle();
    }

    public static LuckySpinnerRewardDropSlot obtain(ARewardPayload data, RarityStyle rarityStyleOverride) {
        LuckySpinnerRewardDropSlot slot = Pooling.WIDGET_POOL.obtain(LuckySpinnerRewardDropSlot.class);
        slot.setData(data, rarityStyleOverride);
        return slot;
    }
}
