/*
 * Runs the scavenger cycle only while navigation is in the ASM state, using fixed ASM timer keys
 * and taking durations and cooldown settings from AsmScavengerData. Scheduling, the cooldown reset
 * timer and spawn checks all return early outside ASM. A spawn also needs at least one station
 * manager with purchased automation and a positive final offer. The cooldown step lives in save
 * data. When an LTE starts, all three timers are removed, the step goes back to zero and the save
 * is written.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.aq.LTEStartedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.awesome.ASMManagerAutomatedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.misc.ASMScavengerReward;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.AsmScavengerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.ScavengerButton;

public class ASMScavengerScheduler  extends AScavengerScheduler<ASMScavengerReward> {

	public ASMScavengerScheduler() {
		super(new ASMScavengerReward());

		// Keys are set here rather than taken from the data source, because setFrom copies only
		// durations, the max step and flags, so these keys outlive later setData calls.
		scavengerData.setArriveTimerKey("asm-scavenger-arrive");
		scavengerData.setLeaveTimerKey("asm-scavenger-leave");
		scavengerData.setCooldownResetKey("asm-scavenger-cooldown-reset");
	}

	public void setData(AsmScavengerData data) {
		scavengerData.setFrom(data);
	}

	/**
	 * Returns at the first manager with purchased automation; an empty manager list gives false.
	 */
	private boolean hasAnyPurchasedAutomation(ASMRushController asmController) {
		for (StationManager manager : asmController.getManagerSystem().getStationManagers()) {
			if (manager.isAutomationPurchased()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean isAllowed() {
		if (API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) {
			return false;
		}
		ASMRushController controller = ASMRushController.get();
		if (controller == null || controller.getSaveState() == null) {
			return false;
		}
		if (!hasAnyPurchasedAutomation(controller)) {
			return false;
		}

		// The pooled number is freed before any of the returns below, so no path out of this
		// method keeps it.
		BigNumber reward = BigNumber.pool();
		API.get(BalanceFormulas.class).getASMScavengerFinalOffer(reward,
				API.get(GameLogic.class).getScavengerManager().getAsmSkipWorthMinutes1());
		// A zero offer, for instance when no automation yields anything for the skip-worth
		// minutes, blocks the spawn.
		boolean hasPendingReward = reward.compareTo(BigNumber.ZERO) > 0;
		reward.free();

		if (!hasPendingReward) {
			return false;
		}

		// The base checks still run after the ASM ones: not HOME, the flag, looting, no scavenger
		// present and a scavenger screen.
		return super.isAllowed();
	}

	@EventHandler
	public void onManagerAutomated(ASMManagerAutomatedEvent event) {
		if (!isActive()) {
			return;
		}
		if (API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) {
			return;
		}
		// Only the amounts are recomputed here; the bubble, button and screen are not refreshed by
		// this handler.
		reward.reEvaluateAmounts();
	}

	@Override
	protected boolean isNavigationStateValid() {
		return API.get(Navigation.class).getState() == Navigation.NavigationState.ASM;
	}

	@EventHandler
	public void onLTEStartedEvent(LTEStartedEvent event) {
		// The timers are removed before the step is reset so that no arrive, leave or reset timer
		// still running fires later against the reset state.
		API.get(TimerManager.class).removeTimer(scavengerData.getArriveTimerKey());
		API.get(TimerManager.class).removeTimer(scavengerData.getLeaveTimerKey());
		API.get(TimerManager.class).removeTimer(scavengerData.getCooldownResetKey());
		setCooldownStep(0);
		API.get(SaveData.class).save();
	}

	@Override
	public void setCooldownStep(int step) {
		// Only written to memory here; onClaim and the LTE handler call save afterwards.
		API.get(SaveData.class).get().setAsmScavengerCooldownStep(step);
	}

	@Override
	public int getCooldownStep() {
		return API.get(SaveData.class).get().getAsmScavengerCooldownStep();
	}

	@Override
	public ScavengerButton getButton() {
		return GameUI.get().getAsmUILayout().getScavengerButton();
	}

	@Override
	public void schedule(float delayMultiplier) {
		if (API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) {
			return;
		}
		super.schedule(delayMultiplier);
	}

	@Override
	public void startCooldownResetTimer() {
		if (API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) {
			return;
		}
		super.startCooldownResetTimer();
	}
}
