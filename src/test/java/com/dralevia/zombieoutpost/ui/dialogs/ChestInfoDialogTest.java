/*
 * Checks that tapping the chest reward of the daily streak opens the chest info dialog. The reward
 * is read from the loaded daily-streak data and its widget is tapped through externalTouchUp.
 * Everything runs inside onGame, so UI and data are touched on the game's thread, and the dialog's
 * shown state comes back as the result.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import static org.junit.Assert.assertTrue;

import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * Chest info (the daily streak's chest rewards) on the game as the start run brings
 * it up: the real launcher on a stand-in GL, a new player against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChestInfoDialogTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void aTapOnTheDailyStreakChestOpensItsInfo() throws Exception {
        game = new NewPlayerGame("chest-info-test");

        // day 4's reward is the common chest: gems and an undecided item
        boolean shown = game.onGame(() -> {
            // get(4) is a list index, so the default rewards need at least five days; first()
            // takes that day's first reward.
            ARewardPayload chest = GameData.get().getDailyStreakGameData().getDefaultIterationRewards()
                    .getDailyRewards().get(4).getRewards().first();
            // The widget is never added to a stage; externalTouchUp invokes its touch-up handling
            // directly.
            ARewardWidget.obtain(chest).externalTouchUp();
            // Read in the same onGame call, before another frame, so the tap itself must show the
            // dialog.
            return DialogManager.get(ChestInfoDialog.class).isShown();
        });
        assertTrue(shown);
    }
}
