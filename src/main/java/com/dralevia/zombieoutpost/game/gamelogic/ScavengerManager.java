/*
 * Owns the main trade scavenger scheduler and the ASM scavenger scheduler, and holds trade
 * multipliers and skip values read from remote config. The constructor registers the instance for
 * events and builds both schedulers. It then removes any still-active timers under their keys and
 * starts the main cooldown-reset timer when that feature is enabled. Only after that are the
 * remote-config numbers parsed. When navigation completes into the ASM state, the handler
 * schedules the ASM scavenger and starts its cooldown-reset timer if none is running.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.IFirebase;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.AsmScavengerData;

public class ScavengerManager implements EventListener {

	private final MainScavengerScheduler mainScavengerScheduler;
	private final ASMScavengerScheduler asmScavengerScheduler;

	public MainScavengerScheduler getMainScavengerScheduler() {
		return mainScavengerScheduler;
	}

	public ASMScavengerScheduler getAsmScavengerScheduler() {
		return asmScavengerScheduler;
	}

	/**
	 * Three trade multipliers parsed from remote config by `parseRcValues`, kept in the order of
	 * the `scav_trade_mul_1..3` keys.
	 */
	private float tradeMul1;
	private float tradeMul2;
	private float tradeMul3;

	private float asmSkipWorthMinutes1;
	private float asmSkipWorthMinutes2;
	private float asmSkipWorthMinutes3;

	/**
	 * Level threshold read from remote config in the constructor, not in `parseRcValues`.
	 */
	private int showThreeOptionsAfterLevel;

	public float getTradeMul1() {
		return tradeMul1;
	}

	public float getTradeMul2() {
		return tradeMul2;
	}

	public float getTradeMul3() {
		return tradeMul3;
	}

	public float getAsmSkipWorthMinutes1() {
		return asmSkipWorthMinutes1;
	}

	public float getAsmSkipWorthMinutes2() {
		return asmSkipWorthMinutes2;
	}

	public float getAsmSkipWorthMinutes3() {
		return asmSkipWorthMinutes3;
	}

	public int getShowThreeOptionsAfterLevel() {
		return showThreeOptionsAfterLevel;
	}

	public ScavengerManager() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);

		IFirebase firebase = API.get(PlatformUtils.class).Firebase();
		this.showThreeOptionsAfterLevel = firebase.getRCInt("scavenger_show_three_options_after_level");

		mainScavengerScheduler = new MainScavengerScheduler();
		asmScavengerScheduler = new ASMScavengerScheduler();

		TimerManager tm = API.get(TimerManager.class);
		AScavengerScheduler.ScavengerData mainData = mainScavengerScheduler.getScavengerData();
		AScavengerScheduler.ScavengerData asmData = asmScavengerScheduler.getScavengerData();

		// After these checks no main leave, arrive or cooldown-arrive timer is running; for ASM
		// only the leave timer is cleared here.
		if(tm.isTimerActive(mainData.getLeaveTimerKey())) tm.removeTimer(mainData.getLeaveTimerKey());
		if(tm.isTimerActive(mainData.getArriveTimerKey())) tm.removeTimer(mainData.getArriveTimerKey());
		if(tm.isTimerActive(mainData.getCooldownArriveTimerKey())) tm.removeTimer(mainData.getCooldownArriveTimerKey());

		if(tm.isTimerActive(asmData.getLeaveTimerKey())) tm.removeTimer(asmData.getLeaveTimerKey());

		// The main cooldown-reset timer is started on every construction when the feature is
		// enabled, without checking for an existing one.
		if(mainData.isCooldownFeatureEnabled()) {
			mainScavengerScheduler.startCooldownResetTimer();
		}

		parseRcValues();
	}

	private void parseRcValues() {
		IFirebase firebase = API.get(PlatformUtils.class).Firebase();

		// Remote config returns doubles, which are narrowed to float for storage.
		tradeMul1 = (float) firebase.getRCDouble("scav_trade_mul_1");
		tradeMul2 = (float) firebase.getRCDouble("scav_trade_mul_2");
		tradeMul3 = (float) firebase.getRCDouble("scav_trade_mul_3");

		asmSkipWorthMinutes1 = (float) firebase.getRCDouble("scav_asm_skip_worth_minutes_1");
		asmSkipWorthMinutes2 = (float) firebase.getRCDouble("scav_asm_skip_worth_minutes_2");
		asmSkipWorthMinutes3 = (float) firebase.getRCDouble("scav_asm_skip_worth_minutes_3");
	}

	public void setAsmScavengerSchedulerData(AsmScavengerData data) {
		asmScavengerScheduler.setData(data);
	}

	/**
	 * Returns the main scheduler for `TRADE` and the ASM scheduler for `ASM`; every other
	 * navigation state yields null.
	 */
	public AScavengerScheduler getCurrentSchedulerOrNull() {
		Navigation.NavigationState state = API.get(Navigation.class).getState();
		if(state == Navigation.NavigationState.TRADE) return mainScavengerScheduler;
		else if (state == Navigation.NavigationState.ASM) return asmScavengerScheduler;
		return null;
	}

	public void resetMainTradeScavengerState() {
		mainScavengerScheduler.resetMainTradeState();
	}

	@EventHandler
	public void onNavigationEvent(NavigationCompletedEvent event) {
		if(event.getState() == Navigation.NavigationState.ASM) {

			// Ensure scheduler won't overwrite existing scheduler
			asmScavengerScheduler.scheduleIfNeeded();

			TimerManager tm = API.get(TimerManager.class);

			// Starting the cooldown only when no timer is active under the reset key means
			// re-entering ASM while it runs keeps the current step instead of resetting it to 0.
			boolean cooldownTimerScheduled = tm.isTimerActive(asmScavengerScheduler.scavengerData.getCooldownResetKey());
			boolean needStartCooldown = !cooldownTimerScheduled;
			if(asmScavengerScheduler.getScavengerData().isCooldownFeatureEnabled() && needStartCooldown) {
				asmScavengerScheduler.setCooldownStep(0);
				asmScavengerScheduler.startCooldownResetTimer();
			}
		}
	}
}
