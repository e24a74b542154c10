/*
 * Tracks a running BigNumber total toward a goal taken from the first quest parameter, and reports
 * it as a progress fraction and as "current/goal" text. read restores the total from saved text
 * and writeStringData produces that text again, so read must run before progress, text or events
 * touch current. Each ASMTCAddedEvent with a positive difference grows the total in place and
 * passes the recomputed fraction to setQuestProgress.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.awesome.ASMTCAddedEvent;

public class AsmTCQuest extends ASMQuest {

    BigNumber current;
    BigNumber goal;

    public BigNumber getGoal() {
        return goal;
    }

    @Override
    protected void initParams(String[] params) {
        goal = new BigNumber(params[0]);
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("asm/ui-asm-points-mini-icon");
    }

    @Override
    public void read(String string) {
        if(string == null || string.isEmpty()) {
            // A missing or empty save starts the total at zero.
            string = "0";
        }

        current = new BigNumber(string);
    }

    @Override
    public CharSequence writeStringData() {
        return current.toBigString(0);
    }

    @Override
    protected float getFloatProgress() {
        if(current == null) return 0f;
        // A pooled temporary holds the quotient so that current itself is not divided, and it is
        // freed before returning. For current 50 and goal 200 the result is 0.25.
        BigNumber bigNumber = BigNumber.pool();
        bigNumber.set(current).divide(goal);
        float out = bigNumber.toNativeFloat();
        bigNumber.free();
        return out;
    }

    @Override
    public CharSequence getProgressText() {
        MiscUtils.builder.setLength(0);
        MiscUtils.builder.append(current.getFriendlyString());
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(goal.getFriendlyString());
        // Returns the shared builder itself, so the text is only valid until the next use of
        // MiscUtils.builder.
        return MiscUtils.builder;
    }

    @EventHandler
    public void onASMTCAddedEvent(ASMTCAddedEvent event) {
        BigNumber diff = event.getDiff();
        // Zero or negative differences are ignored, so this handler never lowers the total.
        if(diff.compareTo(BigNumber.ZERO) > 0) {
            current.add(diff);
            setQuestProgress(getFloatProgress());
        }
    }

    @Override
    public CharSequence getDescription() {
        return "@EARN_TC_QUEST_TITLE";
    }

    @Override
    public boolean navigateToQuestSource() {
        return false;
    }
}
