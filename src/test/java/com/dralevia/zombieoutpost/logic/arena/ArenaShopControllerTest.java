/*
 * Brings up a new player's game and checks that paying the arena shop's free tooth cost with one
 * ad ticket grants teeth. The tooth balance is read before the transaction and again in a later
 * game-thread call. The gain must equal the shop's grant amount.
 */
package com.dralevia.zombieoutpost.logic.arena;

import static org.junit.Assert.assertEquals;

import com.dralevia.engine.api.API;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The arena shop on the game as the start run brings it up: the real launcher on a stand-in GL, a
 * new player against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ArenaShopControllerTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void theFreeToothAdGrantsTeeth() throws Exception {
        game = new NewPlayerGame("arena-shop-test");

        // an ad ticket stands in for watching the ad
        int before = game.onGame(() -> {
            ArenaShopController arenaShopController = API.get(ArenaShopController.class);
            // The balance is taken inside the same call and before the transaction, so it excludes
            // the grant.
            int teeth = CustomCurrencyBank.getAmount(CustomCurrency.TOOTH);
            // One ad ticket lets the ad-priced cost be paid without an ad being shown.
            API.get(SaveData.class).get().adTickets = 1;
            API.get(SaveData.class).performTransaction(arenaShopController.getShopData().getFreeToothCost(), "arena-shop");
            return teeth;
        });
        int after = game.onGame(() -> CustomCurrencyBank.getAmount(CustomCurrency.TOOTH));
        // Expected is the earlier balance plus the shop's grant amount: with 3 teeth before and a
        // grant of 5, the balance must read 8.
        assertEquals(before + game.onGame(() -> API.get(ArenaShopController.class).getShopData().getRwTokenGrantAmount()), after);
    }
}
