/*
 * Configures a manager that raises global profit. It reads the speed data of SpeedManagerData and
 * adds a BigNumber profit list, with its initial value taken from the mulList element. Its level
 * multiplier is that profit product, not the speed product.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMUtils;

public class GlobalManagerData extends SpeedManagerData {

    protected Array<BigNumber> profitMulList;
    /**
     * readXML replaces this with the mulList initial attribute, which defaults to "1".
     */
    private BigNumber initialMulValue = new BigNumber();

    public Array<BigNumber> getProfitMulList () {
        return profitMulList;
    }

    @Override
    public void readXML (XmlReader.Element element) {
        super.readXML(element);
        XmlReader.Element mulListXml = element.getChildByName("mulList");
        initialMulValue = new BigNumber(mulListXml.getAttribute("initial", "1"));
        profitMulList = ASMUtils.stringToBN(mulListXml.getText());
    }

    @Override
    public Drawable getValueIcon () {
        return Resources.getDrawable("ui-revenue-increase-icon");
    }

    @Override
    public void setValueDescriptionKey (ILabel label) {
        label.setText(I18NKeys.GLOBAL_PROFITS.getKey());
    }

    @Override
    public BigNumber getMulByLevel (int level, BigNumber mul) {
        mul.set(initialMulValue);

        for (int i = 1; i <= level; i++) {
            if (i < profitMulList.size) {
                BigNumber value = profitMulList.get(i-1);
                mul.multiply(value);
            }
        }
        return mul;
    }

    @Override
    public String getTypeName () {
        return I18NKeys.PROFIT.getKey();
    }
}
