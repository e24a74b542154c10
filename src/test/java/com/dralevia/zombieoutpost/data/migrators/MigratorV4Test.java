/*
 * Brings up a new player's game and, inside one game-thread call, reads the tactical voucher
 * balance, runs MigratorV4 on the live save with an old save holding 7 talons, and reads the
 * balance again. The difference must be 7, so whatever balance a new player starts with drops out.
 */
package com.dralevia.zombieoutpost.data.migrators;

import static org.junit.Assert.assertEquals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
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
 * The migration of an old save to version 4, run on the loaded save of the game as the start run
 * brings it up, as ASaveData runs a migration after the load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MigratorV4Test {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void oldTalonsBecomeTacticalVouchers() throws Exception {
        game = new NewPlayerGame("migrator-v4-test");

        int added = game.onGame(() -> {
            // One BigNumber is reused; getAmount writes the balance into it instead of returning
            // one.
            BigNumber vouchers = BigNumber.make();
            CustomCurrencyBank.getAmount(CustomCurrency.TACTICAL_VOUCHER, vouchers);
            int before = vouchers.toNativeInt();
            // The second argument is the old save as JSON, with 7 talons under missionsData.
            new MigratorV4().execute(API.get(SaveData.class).get(), "{\"missionsData\":{\"talons\":7}}");
            CustomCurrencyBank.getAmount(CustomCurrency.TACTICAL_VOUCHER, vouchers);
            // With a starting balance of 2, for example, the balance reads 9 after the migration
            // and 9 - 2 = 7.
            return vouchers.toNativeInt() - before;
        });
        assertEquals("tactical vouchers the migration added", 7, added);
    }
}
