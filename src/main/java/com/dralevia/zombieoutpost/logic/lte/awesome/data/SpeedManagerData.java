/*
 * Configures a manager that boosts production speed, and serves as the base for the global and
 * station variants. It reads a float speed list and an integer start value, and its level
 * multiplier is their running product.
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

public class SpeedManagerData extends ManagerData {

    protected Array<Float> speedMulList;
    protected int initialSpeedMulValue = 1;

    public Array<Float> getSpeedMulList () {
        return speedMulList;
    }

    @Override
    public void readXML (XmlReader.Element element) {
        super.readXML(element);
        // A SPEED manager with no speedMulList child reads mulList instead, and every other case
        // reads speedMulList. If the chosen child is missing, the list is empty and the multiplier
        // stays at the start value.
        String speedTag = !element.hasChild("speedMulList") && getType() == ManagerType.SPEED ? "mulList" : "speedMulList";

        XmlReader.Element speedXML = element.getChildByName(speedTag);
        if (speedXML != null) {
            // This is parsed with Integer.parseInt, so a fractional initial value throws
            // NumberFormatException.
            initialSpeedMulValue = Integer.parseInt(speedXML.getAttribute("initial", "1"));
            speedMulList = ASMUtils.stringToFloat(speedXML.getText());
        } else {
            speedMulList = new Array<>();
        }
    }

    @Override
    public Drawable getValueIcon () {
        return Resources.getDrawable("ui-asm-production-speed-icon");
    }

    @Override
    public void setValueDescriptionKey (ILabel label) {
        label.setText(I18NKeys.FAST_PRODUCTION.getKey());
    }

    @Override
    public BigNumber getMulByLevel (int level, BigNumber mul) {
        mul.set(getSpeedMulByLevel(level));
        return mul;
    }

    @Override
    public CharSequence getTypeName () {
        return I18NKeys.SPEED.getKey();
    }

    public float getSpeedMulByLevel (int level) {
        // Example: start 1 with list [1.2, 1.5, 2] at level 2 gives 1 × 1.2 × 1.5 = 1.8; levels at
        // or past the list size add no further factor.
        float mul = initialSpeedMulValue;
        for (int i = 1; i <= level; i++) {
            if (i < speedMulList.size) {
                float value = speedMulList.get(i - 1);
                mul = mul * value;
            }
        }
        return mul;
    }

}
