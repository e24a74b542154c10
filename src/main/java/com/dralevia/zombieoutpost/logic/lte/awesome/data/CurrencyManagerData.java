/*
 * Configures a manager that gives the upgrade currency: a starting amount and a multiplier list
 * are read from XML after the TimeManagerData fields. The count for a level is a running product
 * of the list entries. The type name and the description both use the translated currency name.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMUtils;

public class CurrencyManagerData extends TimeManagerData {

    protected int startingCurrency;
    protected Array<Float> currMulList;

    public int getStartingCurrency () {
        return startingCurrency;
    }

    public Array<Float> getCurrMulList () {
        return currMulList;
    }

    @Override
    public void readXML (XmlReader.Element element) {
        super.readXML(element);
        // startingCurr is read without a default, so the attribute is required.
        startingCurrency = element.getIntAttribute("startingCurr");
        currMulList = ASMUtils.stringToFloat(element.getChildByName("currMulList").getText());
    }

    @Override
    public Drawable getValueIcon () {
        return Currency.UC.getDrawable();
    }

    @Override
    public int getCountByLevel (int level) {
        int value = 1;
        for (int i = 0; i <= level; i++) {
            if (i < getCurrMulList().size) {
                value = (int) (value * getCurrMulList().get(i));
            }
        }
        return value;
    }

    @Override
    public void setValueDescriptionKey (ILabel label) {
        Localization localization = API.get(Localization.class);
        CharSequence currencyName = localization.getTranslatedKey("@UPGRADE_CURRENCY_NAME");
        label.setText(I18NKeys.X_GIVEAWAY.getKey(), currencyName);
    }

    @Override
    public CharSequence getTypeName () {
        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey("@UPGRADE_CURRENCY_NAME");
    }
}
