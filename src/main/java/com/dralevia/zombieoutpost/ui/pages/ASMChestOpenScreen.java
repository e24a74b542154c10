/*
 * A chest opening screen that lays out drops four per row at 260 by 260, with 120 vertical and 50
 * horizontal spacing. It turns on progress display for each drop whose widget is an ASM card
 * payload.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.RewardDropSlot;

public class ASMChestOpenScreen extends ChestOpenScreen {

    public ASMChestOpenScreen() {
        super();
        maxDropsPerRow = 4;
        dropWidth = 260f;
        dropHeight = 260f;
        dropVerticalSpace = 120;
        dropHorizontalSpace = 50;
    }

    @Override
    protected void addWidget(RewardDropSlot<?> rewardDropSlot) {
        // The parent places the slot first; after that, only ASMCardPayloadWidget drops get
        // showProgress, and other widget types are left unchanged.
        super.addWidget(rewardDropSlot);

        ARewardWidget<?> rewardWidget = rewardDropSlot.getRewardWidget();
        if(rewardWidget instanceof ARewardWidget.ASMCardPayloadWidget) {
            ARewardWidget.ASMCardPayloadWidget asmCardPayloadWidget = (ARewardWidget.ASMCardPayloadWidget) rewardWidget;
            asmCardPayloadWidget.showProgress();
        }
    }
}
