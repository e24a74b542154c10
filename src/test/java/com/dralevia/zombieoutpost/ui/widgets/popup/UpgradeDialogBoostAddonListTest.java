/*
 * Starts the game for a new player and adds two upgrade price boosters to a boost addon list. It
 * then raises the display count to three and checks that the list holds two children, one for each
 * addon added before the count changed.
 */
package com.dralevia.zombieoutpost.ui.widgets.popup;

import static org.junit.Assert.assertEquals;

import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.logic.boosters.UpgradePriceBooster;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The upgrade popups' column of boost tiles, on the game as the start run brings it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpgradeDialogBoostAddonListTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void aLargerDisplayCountShowsTheTilesAddedBeforeIt() throws Exception {
        game = new NewPlayerGame("boost-addon-list-test");

        int rows = game.onGame(() -> {
            UpgradeDialogBoostAddonList list = new UpgradeDialogBoostAddonList();
            for (String name : new String[]{"perkA", "perkB"}) {
                UpgradePriceBooster booster = new UpgradePriceBooster();
                booster.setName(name);
                BoosterManager.ContributionData data = new BoosterManager.ContributionData();
                // The two boosters differ only by name, and each contribution gets a null first
                // argument and the same 1.25 value, so two separate tiles are expected.
                data.set(null, booster, 1.25f);
                list.addAddon(data);
            }
            // Three is more than the two addons added, so the count cannot limit the rows. Both
            // earlier addons must still be shown, and no empty rows may be added for the missing
            // third.
            list.setDisplayCount(3);
            return list.getChildren().size;
        });

        assertEquals(2, rows);
    }
}
