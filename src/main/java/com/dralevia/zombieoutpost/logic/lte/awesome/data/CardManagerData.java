/*
 * Configures a manager that gives cards: it adds a card-count multiplier list and an optional list
 * of exact cards to what TimeManagerData.readXML reads. getCountByLevel turns the list into a
 * whole card count for a level.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMUtils;

public class CardManagerData extends TimeManagerData {

    protected Array<Float> currMulList;
    protected Array<String> exactCards;

    public Array<Float> getCurrMulList () {
        return currMulList;
    }

    public Array<String> getExactCards () {
        return exactCards;
    }

    @Override
    public void readXML (XmlReader.Element element) {
        super.readXML(element);
        currMulList = ASMUtils.stringToFloat(element.getChildByName("mulList").getText());
        XmlReader.Element exactCardsXml = element.getChildByName("exactCards");
        // exactCards stays null when the element has no exactCards child.
        if(exactCardsXml!=null) {
            exactCards = ASMUtils.stringToArray(exactCardsXml.getText());
        }
    }

    @Override
    public Drawable getValueIcon () {
        return Resources.getDrawable("ui-lte-cards-icon");
    }

    @Override
    public int getCountByLevel (int level) {
        float valueRaw = 1f;
        for (int i = 0; i <= level; i++) {
            if (i < getCurrMulList().size){
                float value = getCurrMulList().get(i);
                valueRaw *= value;
            }
        }
        return Math.round(valueRaw);
    }

    @Override
    public void setValueDescriptionKey (ILabel label) {

        Localization localization = API.get(Localization.class);

        CharSequence cards = localization.getTranslatedKey(I18NKeys.CARDS.getKey());

        label.setText(I18NKeys.X_GIVEAWAY.getKey(), cards);
    }

    @Override
    public String getTypeName () {
        return I18NKeys.CARDS.getKey();
    }
}
