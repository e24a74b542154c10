/*
 * Resets fame points in the mission bank when the balance is above zero. It then copies the
 * missions win count into the zombie hunt save data, limited to 300. Both steps act on the live
 * SaveData fetched from API.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

public class MigratorV15 extends ADataMigrator {
    @Override
    public void execute(APlayerData data, String saveJson) {
        wipeFamePoints();
        migrateWinCount();
    }

    private void wipeFamePoints() {
        CustomCurrencyBank bank = API.<SaveData>get(SaveData.class).get().getMissionsData().getBank();
        // The balance is read through the static CustomCurrencyBank.getAmount, not through bank; a
        // balance of zero or less skips the reset.
        if (CustomCurrencyBank.getAmount(CustomCurrency.FAME_POINTS) > 0) {
            // lets clean up
            bank.resetAmount(CustomCurrency.FAME_POINTS);
        }
    }

    private void migrateWinCount() {
        // Math.min keeps counts up to 300 and lowers larger ones, so 450 wins become 300 and 120
        // wins stay 120.
        int winCount = API.<SaveData>get(SaveData.class).get().getMissionsData().getWinsCount();

        // cap the carried over win count at 300
        API.<SaveData>get(SaveData.class).get().getZombieHuntSaveData().setWinCount(Math.min(300, winCount));
    }
}
