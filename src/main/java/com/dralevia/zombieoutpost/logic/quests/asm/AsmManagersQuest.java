/*
 * Counts card upgrades of any manager toward a target and keeps the count in a counter that read
 * restores and writeStringData saves. Each upgrade event adds one and reports the new ratio, and
 * navigation only opens the managers page.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.ManagerCardUpgradeEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMManagersPage;

public class AsmManagersQuest extends ASMQuest {

    int count;
    /**
     * Upgrades counted so far; a null or empty saved value resets it to zero.
     */
    int upgraded;

    public int getCount () {
        return count;
    }


    @Override
    protected void initParams (String[] params) {
        count = Integer.parseInt(params[0]);
    }

    @Override
    public void read (String value) {
        if (value != null && !value.isEmpty()) {
            upgraded = Integer.parseInt(value);
        } else {
            upgraded = 0;
        }
    }

    @Override
    public CharSequence writeStringData () {
        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append(upgraded);

        // Returns the shared builder itself, so the text must be used before another call resets
        // it.
        return MiscUtils.builder;
    }


    @Override
    protected float getFloatProgress () {
        // 3 upgrades toward a count of 4 gives 0.75; a zero count yields Infinity or NaN rather
        // than an exception.
        return upgraded / (float) count;
    }

    @Override
    public CharSequence getProgressText () {
        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append(upgraded);
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(count);

        return MiscUtils.builder;
    }

    @EventHandler
    public void ManagerCardUpgradeEvent (ManagerCardUpgradeEvent event) {
        // Every event counts once, whichever manager was upgraded.
        upgraded++;
        setQuestProgress(getFloatProgress());
    }

    @Override
    public Drawable getIcon () {
        return API.get(Resources.class).obtainDrawable("ui-asm-wild-card-icon");
    }

    @Override
    public CharSequence getDescription () {
        String trimESCValue = I18NKeys.UPGRADE_ANY_CARD.getKey();

        // The key is returned as is, with no color prefix and no localization format call.
        return trimESCValue;
    }

    @Override
    public boolean navigateToQuestSource () {
        PageManager.show(ASMManagersPage.class);
        return true;
    }
}
