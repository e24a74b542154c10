/*
 * Turns a console argument into a CustomCurrency and builds help text for the mc command listing
 * every CustomCurrency value.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.debug.CommandFieldParser;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;

public class CustomCurrencyCommandFieldParser extends CommandFieldParser {
    @Override
    public Object parseField(String fieldValue) {
        // Lookup is delegated to CustomCurrency.getCustomCurrency; what an unrecognised name
        // yields is decided there.
        return CustomCurrency.getCustomCurrency(fieldValue);
    }

    @Override
    public String getUsage() {
        CustomCurrency[] values = CustomCurrency.values();
        CharArray tempArray = new CharArray();
        tempArray.append("usage: mc <customCurrency> <Integer amount>\n\n");

        tempArray.append("custom currency: ");
        // Each value is followed by a comma and space, so the list ends with a trailing separator
        // after its last entry.
        for (CustomCurrency value : values) {
            tempArray.append(value);
            tempArray.append(", ");
        }
        String s = tempArray.toString();

        return s;
    }
}
