package com.dralevia.engine.fonts;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.files.FileHandle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The font configs that Resources reads for each label size: a size passed in replaces the
 * file's, and percentages resolve against it.
 */
public class HieroReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void percentShadowDistanceResolvesAgainstThePassedInSize() throws Exception {
        FileHandle config = new FileHandle(folder.newFile("shadowed.hiero"));
        config.writeString("font.size=36\n"
                + "effect.class=com.badlogic.gdx.tools.hiero.unicodefont.effects.ShadowEffect\n"
                + "effect.Distance=10%\n"
                + "effect.Angle=90\n", false);

        HieroReader.HieroData data = HieroReader.readConfig(config, 80);

        // 10% of 80 is 8, straight up
        assertEquals(80, data.config.size);
        assertEquals(0, data.config.shadowOffsetX);
        assertEquals("shadow offset y", 8, data.config.shadowOffsetY);
    }
}
