/*
 * Checks CustomTextFormatter in both modes, chosen by the constructor's boolean. With true it
 * formats choice patterns and keeps a plain apostrophe in the text. With false it does indexed
 * substitution with brace escaping and rejects a non-numeric placeholder.
 */
package com.dralevia.engine.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Locale;

import org.junit.Test;

public class CustomTextFormatterTest {

    @Test
    public void messageFormatKeepsApostrophesAndFormatsChoices() {
        CustomTextFormatter formatter = new CustomTextFormatter(Locale.ENGLISH, true);
        // With 3 the choice picks "1<chests", since 3 is greater than 1; an argument of 1 would
        // pick "chest".
        assertEquals("Don't miss 3 chests",
                formatter.format("Don't miss {0} {0,choice,1#chest|1<chests}", 3));
    }

    @Test
    public void simpleModeSubstitutesAndEscapes() {
        CustomTextFormatter formatter = new CustomTextFormatter(Locale.ENGLISH, false);
        // "{{" yields a literal "{". {1} and {0} take the second and first arguments (2 and 1),
        // and {2} has no argument, so it is left as written.
        assertEquals("{b} 2 and 1 {2}", formatter.format("{{b} {1} and {0} {2}", 1, 2));
        // A placeholder whose index is not a number throws IllegalArgumentException instead of
        // being left in place.
        assertThrows(IllegalArgumentException.class, () -> formatter.format("broken {x}", 1));
    }
}
