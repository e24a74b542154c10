/*
 * Starts the game for a new player and checks that the bunker club purchase dialog, as
 * DialogManager gives it, holds a SpineActor whose skeleton data is loaded.
 */
package com.dralevia.zombieoutpost.ui.dialogs.shop.bunkerclub;

import static org.junit.Assert.assertTrue;

import com.dralevia.engine.logic.SpineActor;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ScreenText;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.ui.DialogManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The bunker club's purchase dialog on the game as the start run brings it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BunkerClubDialogTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void theSpineAreaHoldsTheBunkerClubSkeleton() throws Exception {
        game = new NewPlayerGame("bunker-club-test");

        // The search result is compared with null. The test passes when any actor in the dialog is
        // a SpineActor with skeleton data, so a SpineActor whose skeleton is null does not count.
        assertTrue(game.onGame(() -> ScreenText.find(DialogManager.get(BunkerClubPurchaseDialog.class),
                actor -> actor instanceof SpineActor && ((SpineActor) actor).getSkeletonData() != null) != null));
    }
}
