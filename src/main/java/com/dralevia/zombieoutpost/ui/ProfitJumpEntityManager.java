/*
 * Shows a profit-multiplier popup when the bonus from profit modes grows. Instead of listening for
 * stat events it polls the multiplier. Each game tick, once more than a second has passed since
 * the last check, updateProfit compares the live value with the pending one. tryToShow then
 * displays the jump from the last shown value when canShow allows. Game start and account switch
 * reset the baseline and make the next tick check at once.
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
import com.dralevia.zombieoutpost.logic.ProfitModesManager;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.entities.ProfitJumpEntity;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;
import com.dralevia.zombieoutpost.ui.screens.drop.ADropScreen;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceScreen;

public class ProfitJumpEntityManager implements EventListener {

    /**
     * Rises no larger than this are ignored, so tiny float changes do not trigger a popup.
     * Example: with 0.5 pending, a live 0.500005 is ignored and 0.5 stays pending. Slow growth
     * still counts once the total passes the threshold, as at 0.50002.
     */
    private static final float PROFIT_EPSILON = 0.00001f;

    public boolean isCurrentlyShowing() {
        return currentlyShowing;
    }

    public void setCurrentlyShowing(boolean currentlyShowing) {
        this.currentlyShowing = currentlyShowing;
    }

    /**
     * currentProfit is the multiplier last shown; updatedProfit is the pending higher value.
     */
    private float currentProfit = 0f;
    private float updatedProfit = 0f;
    private boolean currentlyShowing;
    private boolean dirty = false;
    private long lastUpdateTimeMs = 0l;

    private static final long UPDATE_INTERVAL_MS = 1000l;

    public ProfitJumpEntityManager() {
        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }


    private void setCurrentProfit() {
        currentProfit = ProfitModesManager.getProfitModesAddedProfitMul();
        updatedProfit = currentProfit;

        // Zero makes the next tick's interval check pass at once.
        lastUpdateTimeMs = 0l;
    }

    /**
     * A drop resets both values silently and clears any pending popup.
     */
    private void updateProfit() {
        float newProfit = ProfitModesManager.getProfitModesAddedProfitMul();
        float oldProfit = updatedProfit;
        float profitDiff = newProfit - oldProfit;
        if (profitDiff > PROFIT_EPSILON) {
            dirty = true;
            updatedProfit = newProfit;
        } else if (profitDiff < 0.0f) {
            currentProfit = newProfit;
            updatedProfit = newProfit;

            dirty = false;
        }
    }

    private void tryToShow() {
        if (!canShow()) return;

        ProfitJumpEntity.show(currentProfit, updatedProfit);

        currentProfit = updatedProfit;
        dirty = false;
    }

    /**
     * Checks dirty itself because onTick calls tryToShow on every poll. It blocks while the power
     * popup or an existing clan war popup is showing. It also blocks while the last opened screen
     * is a drop, enhance or rewards screen.
     */
    private boolean canShow() {
        if (!dirty) return false;

        PowerJumpEntityManager powerJumpEntityManager = API.get(PowerJumpEntityManager.class);
        if (powerJumpEntityManager.isCurrentlyShowing()) return false;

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

        return true;
    }


    @EventHandler(priority = EventPriority.HIGH)
    public void onGameStart(GameStartEvent event) {
        setCurrentProfit();
    }

    @EventHandler
    public void onSwitchAccount(SwitchAccountEvent event) {
        setCurrentProfit();
    }

    @EventHandler
    public void onTick(GameTickEvent event) {
        long currentTimeMs = TimeUtils.millis();

        // A check runs only when strictly more than UPDATE_INTERVAL_MS has passed. The stamp moves
        // only when a check runs, so a blocked popup is retried at the next check about a second
        // later.
        if (currentTimeMs - lastUpdateTimeMs <= UPDATE_INTERVAL_MS) {
            return;
        }
        lastUpdateTimeMs = currentTimeMs;

        updateProfit();

        tryToShow();
    }

}
