/*
 * Sells an instant shovel blade upgrade as an in-app purchase. The constructor registers one
 * purchase processor per product id and subscribes this object to events. Each processor raises
 * the saved shovel level by INSTANT_UPGRADE_AMOUNT through the shovel upgrade manager. isAvailable
 * gates the offer on a remote flag, a timer, the mission level and whether the shovel level has a
 * matching product id. onPurchaseConsumed opens the looting page after one of these products is
 * consumed.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.billing.PurchaseConsumedEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class InstantShovelUpgradeSystem implements EventListener {

    /**
     * Levels added per purchase: a shovel at level 4 goes to level 9.
     */
    public static final int INSTANT_UPGRADE_AMOUNT = 5;

    public InstantShovelUpgradeSystem () {
        registerDynamicIAPProcessors();
        API.get(EventModule.class).registerEventListener(this);
    }

    private void registerDynamicIAPProcessors () {
        // The three processors are identical. The purchased count argument is not used, so each
        // processed purchase adds exactly five levels on top of the level read at that moment.
        API.get(ATransactionManager.class).registerDynamicIAPProcessor("com.dralevia.zombieoutpost.shovelinstantupgrade1c", new ATransactionManager.DynamicIAPProcessor() {
            @Override
            public void processPurchase (int count) {
                API.get(MissionsManager.class).getShovelUpgradeManager().upgradeShovelBlade(API.get(SaveData.class).get().getMissionsData().getShovelLevel() + INSTANT_UPGRADE_AMOUNT);
            }
        });

        API.get(ATransactionManager.class).registerDynamicIAPProcessor("com.dralevia.zombieoutpost.shovelinstantupgrade2c", new ATransactionManager.DynamicIAPProcessor() {
            @Override
            public void processPurchase (int count) {
                API.get(MissionsManager.class).getShovelUpgradeManager().upgradeShovelBlade(API.get(SaveData.class).get().getMissionsData().getShovelLevel() + INSTANT_UPGRADE_AMOUNT);
            }
        });

        API.get(ATransactionManager.class).registerDynamicIAPProcessor("com.dralevia.zombieoutpost.shovelinstantupgrade3c", new ATransactionManager.DynamicIAPProcessor() {
            @Override
            public void processPurchase (int count) {
                API.get(MissionsManager.class).getShovelUpgradeManager().upgradeShovelBlade(API.get(SaveData.class).get().getMissionsData().getShovelLevel() + INSTANT_UPGRADE_AMOUNT);
            }
        });
    }

    public boolean isAvailable () {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);

        // The remote config flag is checked first, so a disabled offer never reads save data.
        if (!platformUtils.Firebase().getRCBoolean("shovel_instant_upgrade_offer_enabled")) {
            return false;
        }

        // While the timer named shupd2 is active, the offer is hidden.
        if (API.get(TimerManager.class).isTimerActive("shupd2")) {
            return false;
        }

        MissionsSaveData missionSaveData = API.get(SaveData.class).get().getMissionsData();
        if (missionSaveData.getLevel() < 3) {
            return false;
        }

        int shovelLevel = missionSaveData.getShovelLevel();

        // Availability follows the product-id mapping below: shovel levels outside 2 to 7 have no
        // product, so the offer is hidden for them.
        String priceString = API.get(InstantShovelUpgradeSystem.class).getShovelInstantUpgradePrice(shovelLevel);
        if (priceString == null) {
            return false;
        }

        return true;
    }

    @EventHandler
    public void onPurchaseConsumed (PurchaseConsumedEvent event) {
        // Matches on a substring, so it reacts to all three upgrade products and to any other id
        // containing that text.
        if (!event.getSku().contains("shovelinstantupgrade")) {
            return;
        }
        if (!PageManager.isOpen(LootingPage.class)) {
            PageManager.show(LootingPage.class);
        }
    }

    public String getShovelInstantUpgradePrice () {
        MissionsSaveData missionSaveData = API.get(SaveData.class).get().getMissionsData();
        int shovelLevel = missionSaveData.getShovelLevel();
        return getShovelInstantUpgradePrice(shovelLevel);
    }

    /**
     * Returns a product id, not a price. Levels 2-3 map to the first product, 4-5 to the second
     * and 6-7 to the third; anything else, including 0, 1 and 8 or more, gives null.
     */
    public String getShovelInstantUpgradePrice (int shovelLevel) {
        if (shovelLevel == 2 || shovelLevel == 3) {
            return "com.dralevia.zombieoutpost.shovelinstantupgrade1c";
        } else if (shovelLevel == 4 || shovelLevel == 5) {
            return "com.dralevia.zombieoutpost.shovelinstantupgrade2c";
        } else if (shovelLevel > 5 && shovelLevel < 8) {
            return "com.dralevia.zombieoutpost.shovelinstantupgrade3c";
        } else {
            return null;
        }
    }


}
