/*
 * Tracks how much UC the player spends during the rush by adding negative currency changes to a
 * total that read restores and writeStringData saves. Progress is the amount spent over the target
 * count. Navigation opens the managers page and returns whatever the base class reports.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMManagersPage;

public class AsmSpendUCQuest extends ASMQuest {

    int count;
    /**
     * Total UC spent, kept as a positive number.
     */
    int spent;

    public int getCount () {
        return count;
    }

    @Override
    protected void initParams (String[] params) {
        count = Integer.parseInt(params[0]);
    }

    @Override
    public Drawable getIcon () {
        return Currency.UC.getDrawable();
    }

    @Override
    public void read (String value) {
        // Missing or empty saved data starts the total at zero; non-numeric data makes parseInt
        // throw.
        if (value != null && !value.isEmpty()) {
            spent = Integer.parseInt(value);
        } else {
            spent = 0;
        }

    }

    @EventHandler
    public void onCurrencyUpdated (CurrencyUpdated event) {
        if (event.getCurrency() == Currency.UC) {
            int diff = event.getDiff().toNativeInt();

            // Only decreases count as spending, and gains are ignored. Each decrease is negated so
            // the total grows: a diff of -150 adds 150.
            if (diff < 0) {
                spent += diff * -1;
                setQuestProgress(getFloatProgress());
            }
        }
    }

    @Override
    public CharSequence writeStringData () {
        MiscUtils.builder.setLength(0);
        // Returns the shared builder, so the caller must use it before the next reset.
        MiscUtils.builder.append(spent);
        return MiscUtils.builder;
    }

    @Override
    protected float getFloatProgress () {
        // 150 spent toward 600 gives 0.25.
        return spent / (float)count;
    }

    @Override
    public CharSequence getDescription () {
        String trimESCValue = I18NKeys.SPEND_UC_QUEST_TITLE.getKey();

        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append("[#49403d]");
        CharSequence uc = API.get(Localization.class).getTranslatedKey("UPGRADE_CURRENCY_NAME");

        // The translated currency name fills the format argument of the localized title, which
        // follows the color prefix.
        CharSequence format = API.get(Localization.class).format(trimESCValue, uc);

        MiscUtils.builder.append(format);

        return MiscUtils.builder.toString();
    }

    @Override
    public CharSequence getProgressText () {
        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append(spent);
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(count);

        return MiscUtils.builder;
    }

    @Override
    public boolean navigateToQuestSource () {
        // The page is shown whether or not the base navigation succeeds; only the return value
        // comes from the base class.
        PageManager.show(ASMManagersPage.class);
        return super.navigateToQuestSource();
    }
}
