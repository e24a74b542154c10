/*
 * Arena shop milestone marker that swaps its icon between an active and a disabled drawable and
 * labels itself with a number one past its index.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena.shop;

import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.funds.AFundMilestoneWidget;

public class ArenaShopMilestoneWidget extends AFundMilestoneWidget {
    @Override
    public void setActive() {
        icon.setDrawable(Resources.getDrawable("ui-funds-harbor-pass-level-icon"));
    }

    @Override
    public void setInactive() {
        icon.setDrawable(Resources.getDrawable("ui-funds-harbor-pass-level-icon-disabled"));
    }

    @Override
    public void updateLabel() {
        // An index of 0 is shown as 1, an index of 4 as 5.
        label.setText(index + 1);
    }
}
