/*
 * Carries a spend amount in USD on a pooled event. It also formats amounts as text with comma
 * groups of three digits. Below 1000 in absolute value, two cents digits are added.
 */
package com.dralevia.engine.events.payments;

import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.utils.MiscUtils;

public class PlayerSpentCurrencyEvent extends Event {

    private float valueUSD;

    public float getValueUSD () {
        return valueUSD;
    }

    public static void fire(float valueUSD) {
        PlayerSpentCurrencyEvent event = API.get(EventModule.class).obtainFreeEvent(PlayerSpentCurrencyEvent.class);
        event.valueUSD = valueUSD;
        API.get(EventModule.class).fireEvent(event);
    }

    /**
     * The text is built in the shared MiscUtils.builder, which is cleared first so that only this
     * call's characters end up in the String returned.
     */
    public static String getValueInCurrencyNice(float value) {
        CharArray stringBuilder = MiscUtils.builder;
        stringBuilder.setLength(0);

        // At 1000 or more the fraction is cut off, not rounded, so 1234.9 becomes "1,234".
        boolean isCents = Math.abs(value) < 1000;

        int integer = (int) value;
        float fraction = value - integer;
        if (value < 0) {
            integer = -integer;
            fraction = -fraction;
        }

        // round cents first so that a carry reaches the integer part
        int cents = 0;
        if (isCents) {
            cents = Math.round(fraction * 100);
            if (cents >= 100) {
                integer++;
                cents -= 100;
            }
        }

        // get number group
        int digit = 0;
        while (true) {
            // Digits are appended lowest first, with a comma before every fourth one, and the
            // string is reversed afterwards: 1234 gives "432,1", then "1,234".
            if (digit > 0 && digit % 3 == 0){
                stringBuilder.append(',');
            }
            stringBuilder.append((char) (integer % 10 + '0'));
            integer /= 10;
            digit++;
            if (integer <= 0){
                break;
            }
        }
        // The minus sign is appended last so that it ends up first after the reverse: -5.5 gives
        // "5-", then "-5", then "-5.50".
        if(value < 0){
            stringBuilder.append('-');
        }

        stringBuilder.reverse();
        // get fraction

         if (isCents){
            stringBuilder.append('.');
             // A single-digit cents value gets a leading zero, so 0.05 gives "0.05" and not "0.5".
             if (cents < 10) {
                 stringBuilder.append('0');
             }
            stringBuilder.append(cents);
        }

        return stringBuilder.toString();
    }

}
