/*
 * Counts renovations of any slot toward a target and stores the count in a counter that read
 * restores and writeStringData saves. Each renovation event adds one and reports the ratio.
 * Navigation goes through the base class before opening the renovation page.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMRenovateSlotEvent;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMRenovatePage;

public class AsmRenovateSlotsQuest extends ASMQuest {

    private int targetRenovationCount;
    /**
     * Renovations counted so far; it resets to zero when no saved value exists.
     */
    private int currentRenovationCount;

    public int getTargetRenovationCount () {
        return targetRenovationCount;
    }

    @Override
    protected void initParams (String[] params) {
        targetRenovationCount = Integer.parseInt(params[0]);
    }

    @Override
    public void read (String value) {
        // Null or empty saved data starts the count at zero; non-numeric data makes parseInt
        // throw.
        if (value != null && !value.isEmpty()) {
            currentRenovationCount = Integer.parseInt(value);
        } else {
            currentRenovationCount = 0;
        }
    }

    @Override
    public CharSequence writeStringData () {
        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append(currentRenovationCount);

        // Returns the shared builder without copying, so consumers must read it before it is
        // reused.
        return MiscUtils.builder;
    }

    @Override
    protected float getFloatProgress () {
        // 2 of 5 renovations gives 0.4; a zero target yields Infinity or NaN instead of an
        // exception.
        return currentRenovationCount / (float) targetRenovationCount;
    }

    @Override
    public CharSequence getProgressText () {
        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append(currentRenovationCount);
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(targetRenovationCount);

        return MiscUtils.builder;
    }

    @EventHandler
    public void onASMRenovateSlot (ASMRenovateSlotEvent event) {
        // Counts every renovation event, whichever slot it targets.
        currentRenovationCount++;
        setQuestProgress(getFloatProgress());
    }

    @Override
    public Drawable getIcon () {
        return API.get(Resources.class).obtainDrawable("ui-asm-renovate-slot-quest-icon");
    }

    @Override
    public CharSequence getDescription () {
        String trimESCValue = I18NKeys.RENOVATE_QUEST.getKey();

        return trimESCValue;
    }

    @Override
    public boolean navigateToQuestSource () {
        // The renovation page opens only when the base navigation returns true.
        if (!super.navigateToQuestSource()) return false;
        PageManager.show(ASMRenovatePage.class);
        return true;
    }
}
