package com.dralevia.zombieoutpost.ui.dialogs;

import static org.junit.Assert.assertTrue;

import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ScreenText;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.livefight.afk.LFAfkManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The live fight's AFK rewards dialog on the game as the start run brings it up: the real
 * launcher on a stand-in GL, a new player against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AFKRewardsDialogTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void thePaidClaimWithAnAdTicketClaimsTheAfkRewards() throws Exception {
        game = new NewPlayerGame("afk-rewards-test");

        // three hours away, and an ad ticket that stands in for watching the ad
        game.onGame(() -> {
            LFAfkManager.setLastCollectedTimestamp(API.get(PlatformUtils.class).Misc().currentTimeMillis() - 3 * 3_600_000L);
            API.get(SaveData.class).get().adTickets = 1;
            ((JuicyCostButton) ScreenText.find(DialogManager.show(AFKRewardsDialog.class), actor -> actor instanceof JuicyCostButton))
                    .getOnClick().run();
            return null;
        });
        int secondsLeft = game.onGame(LFAfkManager::getAccumulatedSeconds);
        assertTrue("AFK seconds still unclaimed: " + secondsLeft, secondsLeft < 60);
    }
}
