/*
 * Reads the spin currency identifier and the end-of-event reset flag from the optional
 * spinCurrency child of the rush descriptor XML.
 */
package com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushDescriptor;

public class LuckySpinnerRushDescriptor extends QuestRushDescriptor {
    private String customCurrencyIdentifier;
    private boolean resetCurrencyOnEnd;

    public String getCustomCurrencyIdentifier() {
        return customCurrencyIdentifier;
    }

    public boolean isResetCurrencyOnEnd() {
        return resetCurrencyOnEnd;
    }

    public LuckySpinnerRushDescriptor(XmlReader.Element data) {
        super(data);

        // Without this element, the identifier stays null and the flag stays false; with it, a
        // missing resetOnEnd attribute means true.
        if (data.hasChild("spinCurrency")) {
            XmlReader.Element spinCurrencyAttributes = data.getChildByName("spinCurrency");

            customCurrencyIdentifier = spinCurrencyAttributes.getAttribute("type");
            resetCurrencyOnEnd = spinCurrencyAttributes.getBooleanAttribute("resetOnEnd", true);
        }
    }

}
