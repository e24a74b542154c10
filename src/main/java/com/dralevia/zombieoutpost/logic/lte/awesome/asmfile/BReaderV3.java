/*
 * Replaces the shared starMul and starLevels layout with per-slot entries: star multipliers and
 * star levels are taken from each slot under profit/slots. All other sections are read exactly as
 * in the second reader.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.asmfile;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMUtils;

public class BReaderV3 extends BReaderV2 {
    public BReaderV3(ASMLteBalance balance) {
        super(balance);
    }

    @Override
    protected void readProfit (XmlReader.Element variables) {

        // Slots without a starMul are skipped, so row i belongs to the i-th slot that has one, not
        // necessarily to slot i.
        Array<Array<BigNumber>> starMulsArr = new Array<>();

        Array<XmlReader.Element> slots = variables.getChildByName("profit")
                                                  .getChildByName("slots")
                                                  .getChildrenByName("slot");

        for (XmlReader.Element slot : slots) {
            if (slot.hasChild("starMul")) {
                XmlReader.Element starMul = slot.getChildByName("starMul");

                Array<BigNumber> massMul = ASMUtils.stringToBN(starMul.getText());
                starMulsArr.add(massMul);
            }
        }
        balance.setStarMul(starMulsArr);

        // The base step still comes from profit directly, not from the slots.
        Array<BigNumber> baseStep = ASMUtils.stringToBN(variables.getChildByName("profit").getChildByName("profitBaseStep").getText());

        balance.setProfitBaseStep(baseStep);

    }

    @Override
    protected void readStarLevels (XmlReader.Element variables) {
        // Each slot supplies its own levels, and the row count is the number of slots that have a
        // starLevels child, so these rows line up with the starMul rows only when every slot has
        // both.
        Array<IntArray> starLevelsArray = new Array<>();

        Array<XmlReader.Element> slots = variables.getChildByName("profit")
                                                  .getChildByName("slots")
                                                  .getChildrenByName("slot");

        for (XmlReader.Element slot : slots) {

            if (slot.hasChild("starLevels")) {
                XmlReader.Element starLevels = slot.getChildByName("starLevels");

                IntArray intArray = ASMUtils.toIntArray(starLevels.getText());
                starLevelsArray.add(intArray);
            }
        }

        balance.setStarLevelsDoubleArray(starLevelsArray);
    }
}
