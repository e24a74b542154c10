/*
 * Loot-context notification reporting a shovel count. It shows for ten seconds only if it was
 * given a positive count and the player holds no loot shovels at poll time.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.notifications;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieShovelWidget;

public class WalkieTalkieShovelNotification extends WalkieTalkieNotification {

    private final WalkieTalkieShovelWidget widget = new WalkieTalkieShovelWidget();
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public Actor obtainHeaderWidget() {
        widget.setCount(count);
        return widget;
    }

    @Override
    public WalkieTalkieNotificationContext getTargetContext() {
        return WalkieTalkieNotificationContext.LOOT;
    }

    @Override
    public boolean shouldShowNow() {
        // For example, count 3 with a LOOT_SHOVEL balance of 0 shows; the same count with a
        // balance of 1, or count 0 after reset, is freed unshown.
        return count > 0 && CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL) == 0;
    }

    @Override
    public void reset() {
        count = 0;
    }

    @Override
    public float getDuration() {
        return 10;
    }
}
