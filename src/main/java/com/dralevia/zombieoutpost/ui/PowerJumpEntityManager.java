/*
 * Shows a power-gain popup after the player's computed power rises and then holds steady for a
 * second. Stat changes feed recomputed power into updatePower. A rise raises a pending target and
 * stamps the time, while a drop silently lowers the baseline. The per-tick handler waits for gains
 * to settle, then calls tryToShow, which checks canShow before animating from the last shown value
 * to the pending one. Game start and account switch reset both values to the live power.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.utils.TimeUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.zombieoutpost.events.SwitchAccountEvent;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.stat.PlayerStatsChangedEvent;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.entities.PowerJumpEntity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionLootDropDialog;
import com.dralevia.zombieoutpost.ui.screens.AutolootedSkinsDropScreen;
import com.dralevia.zombieoutpost.ui.screens.DronePartDropScreen;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;
import com.dralevia.zombieoutpost.ui.screens.drop.ADropScreen;
import com.dralevia.zombieoutpost.ui.screens.drop.PetsDropScreen;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceScreen;

public class PowerJumpEntityManager implements EventListener {

    /**
     * The profit manager reads this to hold back its own popup. This class never changes the flag
     * itself; only the public setter does.
     */
    public boolean isCurrentlyShowing() {
        return currentlyShowing;
    }

    public void setCurrentlyShowing(boolean currentlyShowing) {
        this.currentlyShowing = currentlyShowing;
    }

    /**
     * currentPower is the value the player was last shown, and updatedPower is the highest value
     * seen since then. The popup animates between the two.
     */
    private long currentPower = 0l;
    private long updatedPower = 0l;
    private boolean currentlyShowing;
    private boolean dirty = false;
    /**
     * Zero means no pending gain. Each rise restarts the one-second wait in onTick.
     */
    private long lastPowerGainTimeMs = 0l;

    private static final long SHOW_DELAY_MS = 1000l;

    public PowerJumpEntityManager() {
        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }


    private void setCurrentPower() {
        currentPower = FightBalanceFormulas.calculatePower();
        updatedPower = currentPower;

        dirty = false;

        lastPowerGainTimeMs = 0l;
    }

    /**
     * Example: the baseline is 100 and stats push power to 120, then 130, within a second.
     * updatedPower ends at 130 and the timer restarts at the second rise, so one popup shows 100
     * to 130. A drop to 90 instead sets both values to 90 and cancels any pending popup. An equal
     * value changes nothing.
     */
    private void updatePower(long newPower) {
        long oldPower = updatedPower;
        if (newPower > oldPower) {
            updatedPower = newPower;

            dirty = true;
            lastPowerGainTimeMs = TimeUtils.millis();
        } else if (newPower < oldPower) {
            currentPower = newPower;
            updatedPower = newPower;

            dirty = false;
            lastPowerGainTimeMs = 0;
        }
    }

    /**
     * When blocked, dirty stays true, so onTick retries on every later tick until nothing is in
     * the way.
     */
    private void tryToShow() {
        if (!canShow()) return;

        PowerJumpEntity.show(currentPower, updatedPower);

        currentPower = updatedPower;
        dirty = false;
    }

    /**
     * Blocks while the profit popup or an existing clan war popup is showing, or while the last
     * opened custom screen is one of the listed drop, enhance, reward, skin or pet screens. It
     * also blocks while the mission loot dialog is up. A null screen returns true before any
     * screen check, including the dialog check.
     */
    private boolean canShow() {
        ProfitJumpEntityManager profitJumpEntityManager = API.get(ProfitJumpEntityManager.class);
        if (profitJumpEntityManager.isCurrentlyShowing()) return false;

        ClanWarPointsJumpEntityManager clanWarPointsJumpEntityManager = API.get(ClanWarPointsJumpEntityManager.class);
        if (clanWarPointsJumpEntityManager != null && clanWarPointsJumpEntityManager.isCurrentlyShowing()) return false;

        ACustomScreen lastOpenedScreen = CustomScreenManager.getLastOpenedScreen();
        if (lastOpenedScreen == null) return true;
        if (lastOpenedScreen instanceof ADropScreen) {
            return false;
        }
        if (lastOpenedScreen instanceof AEnhanceScreen) {
            return false;
        }
        if (lastOpenedScreen instanceof RewardsDropScreen) {
            return false;
        }
        if (lastOpenedScreen instanceof DronePartDropScreen) {
            return false;
        }
        if (lastOpenedScreen instanceof SkinClaimScreen) {
            return false;
        }
        if (lastOpenedScreen instanceof AutolootedSkinsDropScreen) {
            return false;
        }

        if (lastOpenedScreen instanceof PetsDropScreen) {
            return false;
        }


        if (DialogManager.get(MissionLootDropDialog.class).isShown()) {
            return false;
        }



        return true;
    }


    /**
     * High priority so this baseline is set before default-priority handlers of the same event
     * run.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onGameStart(GameStartEvent event) {
        setCurrentPower();
    }

    @EventHandler
    public void onSwitchAccount(SwitchAccountEvent event) {
        setCurrentPower();
    }

    @EventHandler
    public void onPlayerStatsChanged(PlayerStatsChangedEvent event) {
        long newPower = FightBalanceFormulas.calculatePower();
        updatePower(newPower);
    }

    @EventHandler
    public void onTick(GameTickEvent event) {
        if (!dirty) return;

        // Waits until at least SHOW_DELAY_MS have passed since the last rise, so a burst of stat
        // changes yields one popup.
        if (TimeUtils.millis() - lastPowerGainTimeMs < SHOW_DELAY_MS) {
            return;
        }

        tryToShow();
    }

}
