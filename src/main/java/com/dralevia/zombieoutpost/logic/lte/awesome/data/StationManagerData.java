/*
 * Configures a manager tied to one station slot: on top of the speed data it reads a BigNumber
 * profit list, the slot index and the auto-claim settings. getMulByLevel gives the profit
 * multiplier, while getStationSpeedMulByLevel exposes the inherited speed multiplier. The
 * description and the type name resolve the slot through ASMRushController at call time.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMUtils;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class StationManagerData extends SpeedManagerData {

    protected Array<BigNumber> profitMulList;
    private int index;
    protected String autoClaimManager;
    private int autoClaimManagerLevelRequirement;
    private BigNumber automationCost;
    private BigNumber initialMulValue = new BigNumber();

    public Array<BigNumber> getProfitMulList () {
        return profitMulList;
    }

    public String getAutoClaimManager () {
        return autoClaimManager;
    }

    public int getAutoClaimManagerLevelRequirement () {
        return autoClaimManagerLevelRequirement;
    }

    public int getIndex () {
        return index;
    }

    @Override
    public void readXML (XmlReader.Element element) {
        super.readXML(element);

        // mulList and autoClaim are required children; getChildByName returns null for a missing
        // one, and the next call on it fails.
        XmlReader.Element mulListXml = element.getChildByName("mulList");
        initialMulValue = new BigNumber(mulListXml.getAttribute("initial", "1"));
        profitMulList = ASMUtils.stringToBN(mulListXml.getText());

        XmlReader.Element autoClaimXml = element.getChildByName("autoClaim");

        if(autoClaimXml.hasAttribute("cost")) {
            // Only the first value parsed from cost is kept; without the attribute the cost stays
            // null and is computed later.
            this.automationCost = ASMUtils.stringToBN(autoClaimXml.getAttribute("cost")).first();
        }

        autoClaimManager = autoClaimXml.getAttribute("manager");
        // The XML level is one-based but stored zero-based: level="3" becomes 2, and the default 1
        // becomes 0.
        autoClaimManagerLevelRequirement = autoClaimXml.getIntAttribute("level", 1) - 1;

        index = element.getIntAttribute("index");
    }

    public BigNumber getAutomationCost () {
        // The computed cost is cached in the field, so the controller lookup runs only on the
        // first call, and ASMRushController.get() must be ready by then.
        if (automationCost == null) {
            // Falls back to ten times the slot unlock cost
            BigNumber cost = ASMRushController.get().getBalance().getSlotUnlockCost(getIndex(), 0, "", new BigNumber());
            cost.multiply(10f);

            automationCost = cost;
        }
        return automationCost;
    }

    @Override
    public Drawable getValueIcon () {
        return Resources.getDrawable("ui-asm-slot-profit-icon");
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

    public BigNumber getStationSpeedMulByLevel (int level, BigNumber mul) {
        return super.getMulByLevel(level, mul);
    }

    @Override
    public void setValueDescriptionKey (ILabel label) {
        setDescriptionKey(label, I18NKeys.ITEM_PROFIT.getKey());
    }

    public void setSpeedDescription (ILabel label) {
        setDescriptionKey(label, I18NKeys.ITEM_SPEED.getKey());
    }

    private void setDescriptionKey (ILabel label, String key) {
        // The slot title is a localization key, and its translation fills the format slot of the
        // given key.
        String slotName = ASMRushController.get().getLevelData().getSlotNameByIndex(index);
        String description = ASMRushController.get().getLevelData().getSlotByName(slotName).getTitle();
        label.setText(key);
        label.format(API.get(Localization.class).getTranslatedKey(description).toString());
    }

    @Override
    public CharSequence getTypeName () {
        Localization localization = API.get(Localization.class);
        // The index is zero-based, so index 0 is shown as number 1.
        return localization.format(I18NKeys.STATION_N.getKey(), index+1);
    }
}
