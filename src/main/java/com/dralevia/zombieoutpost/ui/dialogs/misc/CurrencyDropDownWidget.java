/*
 * Lists the player's unlocked custom currencies, one widget row each, or shows a no-currencies
 * label when none qualify. The constructor makes one widget for each cached currency that is not
 * excluded from the glossary. init rebuilds the rows from those stored widgets by checking the
 * saved bank, so calling it again after an unlock refreshes the list without creating new widgets.
 */
package com.dralevia.zombieoutpost.ui.dialogs.misc;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.cost.SimpleCurrencyWidget;

public class CurrencyDropDownWidget extends Table {

    /**
     * Widgets are created once per currency and reused on every init, keyed by the currency.
     */
    private ObjectMap<ICurrency, SimpleCurrencyWidget> widgetMap = new ObjectMap<>();

    private Array<SimpleCurrencyWidget> widgets;

    private final ILabel emptyLabel;

    public CurrencyDropDownWidget() {
        pad(25f, 35, 40, 35);

        for(ICurrency currency : CustomCurrency.getCache()) {
            if(currency.isExcludedFromGlossary()) continue;
            widgetMap.put(currency, new SimpleCurrencyWidget(currency));
        }

        emptyLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.SEALSKIN.getColor(), I18NKeys.NO_CURRENCIES.getKey());
    }

    public void init(){
        // Clearing first means repeated init calls replace the old rows and the empty label
        // instead of adding duplicates.
        clearChildren();

        boolean hasContent = false;

        CustomCurrencyBank bank = API.get(SaveData.class).get().getMissionsData().getBank();
        for(ICurrency currency : CustomCurrency.getCache()) {
            if(!bank.unlockedCurrency(currency)) continue;
            // This matches the constructor's filter, which decides which currencies have a widget
            // in widgetMap.
            if (currency.isExcludedFromGlossary()) continue;
            hasContent = true;
            add(widgetMap.get(currency)).spaceTop(5).width(500).growX().padTop(15).padBottom(0);
            row();
        }

        // The empty label appears only when no currency passed both the unlock check and the
        // glossary check.
        if(!hasContent) {
            add(emptyLabel).padTop(20).grow();
        }
    }

}
