/*
 * Tracks how much of the UC currency the player gains during the ASM rush, and steers the camera
 * toward a place to earn more. Gains arrive through currency update events and add to a counter.
 * read restores that counter and writeStringData saves it, and progress is the counter divided by
 * the target parsed in initParams. Navigation first looks for an unlocked currency manager that is
 * ready to claim, then for an unlocked slot whose next star upgrade grants UC, and otherwise
 * returns false.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.CurrencyManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.widgets.popup.UpgradeTradePopup;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class AsmGetUCQuest extends ASMQuest {

    /**
     * Target amount of UC, taken from the first quest parameter; the progress ratio divides by it.
     */
    int count;
    /**
     * UC gained so far, persisted as a decimal string; the event handler only ever increases it.
     */
    int current;

    public int getCount () {
        return count;
    }

    @Override
    protected void initParams (String[] params) {
        // Integer.parseInt throws NumberFormatException for a non-numeric parameter, so the quest
        // definition must supply an integer first.
        count = Integer.parseInt(params[0]);
    }

    @Override
    public Drawable getIcon () {
        return Currency.UC.getDrawable();
    }

    @Override
    public void read (String value) {
        // A null or empty saved value means no progress has been stored yet, so the counter starts
        // at zero instead of failing in parseInt.
        if (value != null && !value.isEmpty()) {
            current = Integer.parseInt(value);
        } else {
            current = 0;
        }

    }

    @EventHandler
    public void onCurrencyUpdated (CurrencyUpdated event) {
        if (event.getCurrency() == Currency.UC) {
            int diff = event.getDiff().toNativeInt();

            // Only increases count toward the quest; spending arrives as a negative diff and is
            // ignored, so current never goes down.
            if (diff > 0) {
                current += diff;
                setQuestProgress(getFloatProgress());
            }
        }
    }

    @Override
    protected float getFloatProgress () {
        // Float division: 125 gained of 500 gives 0.25, and more than the target gives a value
        // over 1. A zero count gives Infinity, or NaN at zero progress, rather than an exception.
        return current / (float)count;
    }

    @Override
    public CharSequence writeStringData () {
        // The shared builder itself is returned, not a copy, so the caller must read it before any
        // other method resets the builder.
        MiscUtils.builder.setLength(0);
        MiscUtils.builder.append(current);
        return MiscUtils.builder;
    }

    @Override
    public CharSequence getDescription () {
        String trimESCValue = I18NKeys.GET_UC_QUEST_TITLE.getKey();

        MiscUtils.builder.setLength(0);

        // Color markup goes in front of the localized text.
        MiscUtils.builder.append("[#49403d]");

        CharSequence uc = API.get(Localization.class).getTranslatedKey("@UPGRADE_CURRENCY_NAME");

        // The translated currency name is passed as the format argument for the localized title
        // key.
        CharSequence format = API.get(Localization.class).format(trimESCValue, uc);

        MiscUtils.builder.append(format);

        // toString takes a snapshot, so later reuse of the shared builder does not change the
        // returned description.
        return MiscUtils.builder.toString();
    }

    @Override
    public CharSequence getProgressText () {
        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append(current);
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(count);

        return MiscUtils.builder;
    }

    @Override
    public boolean navigateToQuestSource () {
         // find an unlocked currency manager that is ready to claim and focus camera on it
        Array<Manager<?>> managers = ASMRushController.get().getSaveState().getState().getManagers();
        // First choice is the first manager in the saved state that is of currency type, unlocked
        // and ready to claim.
        for (Manager manager: managers) {

            if (manager.getData().getType() == ManagerType.CURRENCY && !manager.isLocked()) {
                if (((CurrencyManager) manager).isReadyToClaim()) {
                    // move camera to manager
                    GameObject managerSlot = API.get(World.class).getActiveScene().findGameObjects("*.managers." + manager.getName() + ".asm-" + manager.getName()).first();

                    Vector2 position = managerSlot.getComponent(TransformComponent.class).worldPosition;

                    // The camera is unbound before it is driven to the manager's world y over 0.5
                    // seconds.
                    API.get(World.class).getCameraController().unBind();
                    API.get(World.class).getCameraController().moveTo(position.y, 0.5f);

                    return true;
                }
            }
        }


        // Second choice is a scan of the saved slot levels for a slot whose next star upgrade
        // grants UC.
        LevelData levelData = ASMRushController.get().getLevelData();

        ObjectIntMap<String> slotLevels = ASMRushController.get().getSaveState().getPlayerLevelData().getSlotLevels().get();

        for (ObjectIntMap.Entry<String> entry: slotLevels) {
            String slotName = entry.key;

            // A slot with no world position counts as not yet unlocked and is skipped.
            if (API.get(World.class).getSlotPosition(slotName) == null) {
                // not unlocked
                continue;
            }

            int slotIndex = levelData.getSlotIndexByName(slotName);

            // The stored level is incremented to look up the reward of the next upgrade; a slot
            // stored at 3 is checked against level 4's rewards.
            int level = entry.value + 1;
            Array<ARewardPayload> rewards = API.get(BalanceFormulas.class).getStarUpgradeReward(level, slotIndex);

            for (ARewardPayload rewardPayload: rewards) {
                // One UC reward in the list is enough, and the first qualifying slot in map
                // iteration order wins.
                if (rewardPayload instanceof UpgradeCurrencyPayload) {
                    // move to slot
                    moveToSlot(slotName);
                    return true;
                }
            }
        }

        // Returns false when neither a claimable manager nor a UC-granting slot was found.
        return false;
    }

    /**
     * Scrolls the camera to the slot's y over 0.2 seconds, then after 0.3 seconds simulates a tap
     * on the slot and animates the icon on the upgrade trade popup's rewards progress bar.
     */
    private void moveToSlot(String slotName) {
        World world = (API.get(World.class));

        Vector2 slotPosition = world.getSlotPosition(slotName);
        world.getCameraController().moveTo(slotPosition.y, 0.2f);

        // The 0.3 second delay outlasts the 0.2 second camera move, so the tap comes after the
        // scroll has had time to end.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                world.onSlotTouchUp(slotName);

                TradePopupManager.get(UpgradeTradePopup.class).getRewardsProgressBar().animateIcon();
            }
        }, 0.3f);
    }
}
