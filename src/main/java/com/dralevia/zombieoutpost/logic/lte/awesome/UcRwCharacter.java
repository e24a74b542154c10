/*
 * Shows the character that hands out upgrade currency in the event: whether a cooldown timer runs
 * under TIMER_KEY decides the Spine animation, the gain widget's content and, together with the
 * mode and the slot-2 lock, whether both are shown. Timer and slot-upgrade events re-run these
 * updates, and claim pays out, counts the claim and starts the next cooldown. setGameObject must
 * come before setup or any timer event, since every update reads that object.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.badlogic.gdx.math.Interpolation;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.TimerUpdatedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMRWUCGainWidget;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class UcRwCharacter implements EventListener {

    /**
     * Every timer check, start and handler here matches this key, so timers under other keys never
     * refresh the character.
     */
    public static final String TIMER_KEY = "rw_uc_timer_key";

    private GameObject gameObject;

    /**
     * TIMER shows the character during cooldown, while HIDE shows it only when a claim is ready.
     */
    private Mode mode = Mode.TIMER;

    public void setGameObject (GameObject gameObject) {
        this.gameObject = gameObject;
    }

    private final ASMRWUCGainWidget widget;

    public ASMRWUCGainWidget getWidget () {
        return widget;
    }

    /**
     * From rw_uc_cooldown_view, 1 gives HIDE, 0 gives TIMER, and any other value keeps the TIMER
     * default.
     */
    public UcRwCharacter () {
        API.get(EventModule.class).registerEventListener(this);

        widget = new ASMRWUCGainWidget();

        int code = API.get(PlatformUtils.class).Firebase().getRCInt("rw_uc_cooldown_view");
        // 0 - shows cooldown
        if (code == 1) {
            mode = Mode.HIDE;
        } else if (code == 0) {
            mode = Mode.TIMER;
        }

    }

    private void stateChanged () {
        updateAnimation();
        updateWidget();
        updateVisibility();
    }

    private void updateAnimation () {
        final SpineRendererComponent spineComp = gameObject.getChildByName("rv-uc-character", true).getComponent(SpineRendererComponent.class);

        // Resets the slots before switching so that the previous animation's attachments do not
        // carry over.
        spineComp.skeleton.setSlotsToSetupPose();

        if (readyToClaim()) {
            spineComp.animationState.setAnimation(0, "happy", true);
        } else {
            spineComp.animationState.setAnimation(0, "not-ready", true);
        }
    }

    private void updateWidget () {
        widget.evaluateContent(readyToClaim());
    }

    private void updateVisibility () {
        // Locked wins over both modes, hiding the character and the widget whatever the timer
        // state.
        if (locked()) {
            gameObject.active = false;
            // Each change to active is paired with marking the top parent's hierarchy dirty, so
            // keep the two together in every branch.
            gameObject.getTopParent(null).hierarchyDirty = true;
            widget.setVisible(false);
            return;
        }

        if (mode == Mode.TIMER) {
            gameObject.active = true;
            gameObject.getTopParent(null).hierarchyDirty = true;

            widget.setVisible(true);
        } else if (mode == Mode.HIDE) {
            if (readyToClaim()) {
                gameObject.active = true;
                gameObject.getTopParent(null).hierarchyDirty = true;

                widget.setVisible(true);
            } else {
                gameObject.active = false;
                gameObject.getTopParent(null).hierarchyDirty = true;

                widget.setVisible(false);
            }
        }
    }

    private boolean locked () {
        // Locked until slot-2 reaches level 7
        int slotProfitLevel = ASMRushController.get().getSaveState().getPlayerLevelData().getSlotLevels().get().get("slot-2", 0);

        // A missing slot-2 entry reads as level 0, so it counts as locked.
        return slotProfitLevel < 7;
    }

    public void setup () {
        TransformComponent tc = gameObject.getComponent(TransformComponent.class);
        widget.setWorldPosition(tc.position);
        GameUI.get().getTradeOverlay().addActor(widget);

        stateChanged();
    }

    @EventHandler
    public void onSlotUpgraded (SlotUpgraded event) {
        // Only slot-2 upgrades matter, because only that slot's level decides locked.
        if (!API.get(SaveData.class).inLTE()) return;

        if (!event.getSlotId().equals("slot-2")) return;

        updateVisibility();
    }

    @EventHandler
    public void onTimerFinished (TimerFinishedEvent event) {
        if (event.key.equals(TIMER_KEY)) {
            stateChanged();
        }
    }

    @EventHandler
    public void onTimerStarted (TimerUpdatedEvent event) {
        if (event.key.equals(TIMER_KEY)) {
            stateChanged();
        }
    }

    /**
     * True whenever no timer runs under the key, including before any claim has been made.
     */
    public static boolean readyToClaim () {
        return !API.get(TimerManager.class).isTimerActive(TIMER_KEY);
    }

    public static int getRewardAmount(int claimLevel) {
        // An empty table is what the reader stores when no rewards are configured.
        if (ASMRushController.get().getBalance().getRwUCAmounts().isEmpty()) {
            return 0;
        }

        int maxLevel = ASMRushController.get().getBalance().getRwUcMaxLevel();
        // With amounts 100,125,150,175,200 and a max level of 4, a claim level of 6 pays 200.
        claimLevel = Math.min(claimLevel, maxLevel);
        return ASMRushController.get().getBalance().getRwUCAmounts().get(claimLevel);
    }

    public static int getUCClaimLevel () {
        int maxLevel = ASMRushController.get().getBalance().getRwUcMaxLevel();

        int countForLevelUp = ASMRushController.get().getBalance().getRwUCCountForLevelUp();

        // Claim count divided by the level-up count, then capped: 23 claims, 10 per level and a
        // max of 4 give level 2.
        return Math.min(maxLevel, ASMRushController.get().getSaveState().getState().getUpgradeCurrencyClaimAmount() / countForLevelUp);
    }

    public static int getUCClaimProgress () {
        int countForLevelUp = ASMRushController.get().getBalance().getRwUCCountForLevelUp();
        // Progress toward the next level: 23 claims and 10 per level give 3.
        return ASMRushController.get().getSaveState().getState().getUpgradeCurrencyClaimAmount() % countForLevelUp;
    }

    public void onSwitchToMainGame () {
        widget.remove();
    }

    public static boolean isMaxed () {
        int ucClaimLevel = getUCClaimLevel();
        int maxLevel = ASMRushController.get().getBalance().getRwUcMaxLevel();
        // The level is already capped, so this holds exactly when it equals the max.
        return ucClaimLevel >= maxLevel;
    }

    private int getCooldownAmount () {
        // claim calls this after counting the claim, so the claim that brings the count to 10 gets
        // the fixed 3600.
        int ucClaimLevel = getUCClaimLevel();

        // every tenth claim count (including zero) gets a fixed one hour cooldown
        if (ASMRushController.get().getSaveState().getState().getUpgradeCurrencyClaimAmount() % 10 == 0) {
            return 60 * 60;
        }

        int maxLevel = ASMRushController.get().getBalance().getRwUcMaxLevel();

        int minCooldown = ASMRushController.get().getBalance().getRwUCMinCooldown();
        int maxCooldown = ASMRushController.get().getBalance().getRwUCMaxCooldown();

        // Otherwise the cooldown scales linearly with level: min 60, max 300 and level 2 of 4 give
        // 180.
        return (int)Interpolation.linear.apply(minCooldown, maxCooldown, (float)ucClaimLevel / (float)maxLevel);
    }

    public void claim () {
        ASMRushController controller = ASMRushController.get();

        ASMLteState state = controller.getSaveState().getState();

        // The reward uses the level from before this claim is counted: at 9 claims with 10 per
        // level it pays level 0.
        controller.addUpgradeCurrency(getRewardAmount(getUCClaimLevel()), "uc_scavenger", "rv");

        state.setUpgradeCurrencyClaimAmount(state.getUpgradeCurrencyClaimAmount() + 1);

        API.get(TimerManager.class).startTimer(TIMER_KEY, getCooldownAmount());

        API.get(SaveData.class).save();
    }

    private enum Mode {
        TIMER,
        HIDE
    }
}
