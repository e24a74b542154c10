/*
 * Checks three things about fonts: GameFont names follow the "<type>-<size>" pattern, each family
 * in typeMap is ordered by size, and FontRegistry returns a font's whole family.
 */
package com.dralevia.zombieoutpost.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.fonts.FontRegistry;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;

import org.junit.Test;

/**
 * The font set's names are the keys under which Resources keeps label styles, and each family is
 * listed from the smallest size up, which the labels that pick the largest fitting font rely on.
 */
public class GameFontTest {

    @Test
    public void namesMatchStyleKeysAndFamiliesAscend() {
        // Resources.getLabelStyle(size, type) looks up "<type name>-<size>".
        assertEquals(FontType.BOLD.getFontName() + "-" + FontSize.SIZE_28.getSize(), GameFont.BOLD_28.getFontName());
        assertEquals(FontType.STROKED.getFontName() + "-" + FontSize.SIZE_70.getSize(), GameFont.STROKED_70.getFontName());
        // The two dynamic styles Resources generates itself.
        assertEquals("dynamic-40", GameFont.DYNANMIC_40.getFontName());
        assertEquals("dynamic-50", GameFont.DYNANMIC.getFontName());

        // Neighbouring sizes may be equal, but they never decrease.
        for (Array<GameFont> family : GameFont.typeMap.values()) {
            for (int i = 1; i < family.size; i++) {
                assertTrue(family.get(i - 1).getFontSize() <= family.get(i).getFontSize());
            }
        }
        // Asking with STROKED_18 returns the full stroked family, smallest first, so its first
        // entry is STROKED_16.
        Array<Font> registered = FontRegistry.getFamily(GameFont.STROKED_18);
        assertEquals(GameFont.typeMap.get("stroked").size, registered.size);
        assertEquals(GameFont.STROKED_16, registered.first());
    }
}
