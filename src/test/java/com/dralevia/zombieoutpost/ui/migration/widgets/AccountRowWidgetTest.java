/*
 * Starts the game for a new player and fills an account row widget from an account model at global
 * level 5. It then checks that the row's joined label text contains the game's formatted level
 * number for 5. Both the expected text and the labels are read on the game thread and compared
 * afterwards.
 */
package com.dralevia.zombieoutpost.ui.migration.widgets;

import static org.junit.Assert.assertTrue;

import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ScreenText;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.migration.AccountDomainModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The migration screen's account card on the game as the start run brings it up: the real
 * launcher on a stand-in GL, a new player against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountRowWidgetTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void theLocationRowShowsTheAccountsLocation() throws Exception {
        game = new NewPlayerGame("account-row-test");

        String[] texts = game.onGame(() -> {
            AccountDomainModel account = new AccountDomainModel();
            account.setName("Ann");
            account.setUserId("ga-1");
            account.setGlobalLevel(5);
            account.setCurrentServer("eu-1");
            AccountRowWidget row = new AccountRowWidget();
            row.setData(account);
            // The expected text comes from the same GameData formatting the game uses, so the test
            // does not depend on how level 5 is written out.
            return new String[] {GameData.get().getFormattedLevelNumber(5), ScreenText.labels(row)};
        });
        // Wrapping the expected text in | on both sides makes it match one whole label of the
        // joined string, not part of a longer label.
        assertTrue("location " + texts[0] + " not in " + texts[1], texts[1].contains("|" + texts[0] + "|"));
    }
}
