/*
 * Tracks earnings of the SC currency toward a goal, held as BigNumber values. The goal comes from
 * the first quest parameter. read restores the running total, writeStringData saves it, and each
 * positive SC change adds to it. Navigation picks a producer widget whose claim button is showing.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMProducingItemWidget;

public class AsmEarnQuest extends ASMQuest {
    BigNumber current;
    BigNumber goal;

    public BigNumber getGoal() {
        return goal;
    }

    @Override
    protected void initParams(String[] args) {
        goal = new BigNumber(args[0]);
    }

    @Override
    public Drawable getIcon() {
        return Currency.SC.getDrawable();
    }

    @Override
    public void read(String read) {
        if(read == null || read.isEmpty()) {
            // With no saved data, the total starts at zero.
            read = "0";
        }


        this.current = new BigNumber(read);
    }

    @Override
    public CharSequence writeStringData() {
        return current.toBigString(0);
    }


    @Override
    protected float getFloatProgress() {
        if(current == null) {
            return 0;
        }

        // Divides in a pooled BigNumber rather than in current, and returns that number to the
        // pool once its float is read. Example: 400 earned toward a goal of 1000 gives 0.4.
        BigNumber bigNumber = BigNumber.pool();

        bigNumber.set(current).divide(goal);
        float progress = bigNumber.toNativeFloat();

        bigNumber.free();
        return progress;
    }

    @Override
    public CharSequence getProgressText() {
        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append(current.getFriendlyString());
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(goal.getFriendlyString());

        return MiscUtils.builder;
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        if(event.getCurrency() == Currency.SC) {
            BigNumber diff = event.getDiff();
            // Only gains count: spending SC gives a negative diff and leaves the total unchanged.
            // Example: 400 of 1000 plus a gain of 600 reaches 1.0 and completes the quest.
            if(diff.compareTo(BigNumber.ZERO) > 0) {
                current.add(diff);
                float progress = getFloatProgress();
                setQuestProgress(progress);
            }
        }
    }

    @Override
    public CharSequence getDescription() {
        return I18NKeys.EARN_QUEST_TITLE.getKey();
    }

    @Override
    public boolean navigateToQuestSource() {
        ObjectMap<String, ASMProducingItemWidget> slotProductionWidgetMap = ASMRushController.get().getSlotProductionWidgetMap();
        ObjectMap.Values<ASMProducingItemWidget> values = slotProductionWidgetMap.values();

        // navigate to the first producer that can be claimed
        for (ASMProducingItemWidget value : values) {
            // ObjectMap has no fixed iteration order, so when several producers can be claimed,
            // which one is chosen is not fixed.
            if(value.getClaimButton().isVisible()) {
                value.navigate();
                return true;
            }
        }

        return super.navigateToQuestSource();
    }

}
