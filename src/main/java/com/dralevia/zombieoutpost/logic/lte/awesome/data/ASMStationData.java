/*
 * Holds the per-level tables of one station, read once from an XML element: card and currency
 * costs per level, plus profit and speed multiplier lists. Each level multiplier is built by
 * multiplying list entries up to the requested level, starting from one.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMUtils;

public class ASMStationData {

    private final int index;
    protected int[] cardToLevel;
    protected int[] currToLevel;
    protected Array<BigNumber> profitMulList;
    protected Array<Float> speedMulList;

    public int getIndex () {
        return index;
    }

    public Array<BigNumber> getProfitMulList () {
        return profitMulList;
    }

    public Array<Float> getSpeedMulList () {
        return speedMulList;
    }

    public int[] getCardToLevel () {
        return cardToLevel;
    }

    public int[] getCurrToLevel () {
        return currToLevel;
    }

    /**
     * All four child elements must be present; for a missing one getChildByName returns null and
     * the getText call fails.
     */
    public ASMStationData (int index, XmlReader.Element element) {
        this.index = index;
        cardToLevel = ASMUtils.stringToInt(element.getChildByName("cardToLevel").getText());
        currToLevel = ASMUtils.stringToInt(element.getChildByName("currToLevel").getText());
        profitMulList = ASMUtils.stringToBN(element.getChildByName("profitMul").getText());
        speedMulList = ASMUtils.stringToFloat(element.getChildByName("speedMul").getText());
    }

    /**
     * Resets the caller's mul to one, then multiplies in entry i-1 for each level i from 1 while i
     * stays below the list size, so levels at or past the size add no further factor. Example:
     * list [2, 3, 4, 5] at level 2 gives 1 × 2 × 3 = 6, and level 0 gives 1.
     */
    public BigNumber getProfitMulByLevel (int level, BigNumber mul) {
        mul.set(1);

        for (int i = 1; i <= level; i++) {
            if (i < profitMulList.size) {
                BigNumber value = profitMulList.get(i-1);
                mul.multiply(value);
            }
        }
        return mul;
    }

    public String getMulValueText (int level) {
        // The builder and the BigNumber both come from pools and go back before returning; the
        // String is built first, so it does not depend on either of them.
        CharArray num = Pools.obtain(CharArray.class);
        BigNumber mul = BigNumber.pool();
        num.setLength(0);
        getProfitMulByLevel(level, mul);
        String s = num.append("x").append(mul.getFriendlyString()).toString();
        mul.free();
        Pools.free(num);
        return s;
    }

    public float getSpeedMulByLevel (int level) {
        float mul = 1;

        for (int i = 1; i <= level; i++) {
            if (i < speedMulList.size) {
                float value = speedMulList.get(i - 1);
                mul = mul *value;
            }
        }
        return mul;
    }

    public int getMaxLevelIndex () {
        return cardToLevel.length;
    }
}
