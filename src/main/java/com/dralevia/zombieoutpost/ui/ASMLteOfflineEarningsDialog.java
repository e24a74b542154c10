/*
 * Shows the soft currency earned while away in the ASM LTE mode, and pays it out when the dialog
 * closes (x1) or after a rewarded ad (x2). tryShowingRegular checks canBeClaimed, then shows the
 * dialog and calls setData(). setData() finds the seconds elapsed since the controller's last
 * level activity and hands them to the overloads. The overloads compute the amount and store it in
 * the player's LTE offline earnings buffer. grantReward later pays that buffer, clears it and
 * forces a save. Every entry point first requires the save data's pause-checks flow to be
 * complete, and does nothing otherwise.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.RVShowEvent;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.GameOfferShowIncentive;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

public class ASMLteOfflineEarningsDialog extends ADialog implements EventListener {

	private ProgressBar progressBar;
	private Label progressLabel;
	private Label earningLabel;
	/**
	 * Shared static buffer for building the progress label text; it is cleared before each use.
	 */
	public static CharArray sb = new CharArray();
	private Table buttonSegment;
	private Cell<?> buttonSegmentCell;
	private TextOffsetButton claimButton;

	/**
	 * Cap on counted offline time: 3600*24 = 86400 seconds, one day.
	 */
	public final static int MAX_SECONDS = 3600*24;
	/**
	 * Set in constructButtonSegment, so it stays null until the content is built; it also serves
	 * as the ad placement matched in onAdRewardGrantedEvent.
	 */
	private String doubleOfflineSku;

	public String getDoubleOfflineSku() {
		return doubleOfflineSku;
	}

	/**
	 * Gives false when no SaveData is registered, so every gated method then does nothing.
	 */
	private boolean isPauseCheckFlowComplete() {
		final SaveData saveData = API.get(SaveData.class);
		if(saveData == null) return false;
		return saveData.pauseChecksFlowComplete();
	}

	@Override
	protected void constructContent(Table contentTable) {
		// Registering here lets onAdRewardGrantedEvent receive reward events while the dialog
		// exists.
		API.get(EventModule.class).registerEventListener(this);

		setTitle(I18NKeys.OFFLINE_EARNINGS.getKey());

		// Must exist before constructButtonSegment, which adds this button to the segment.
		claimButton = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_36, I18NKeys.CLAIM.getKey());

		buttonSegment = constructButtonSegment();

		Label resultText = Labels.make(FontSize.SIZE_36, FontType.BOLD, Color.valueOf("#8d847c"), I18NKeys.HERE_IS_WHAT_YOU_MADE.getKey());
		resultText.setWrap(true);
		resultText.setAlignment(Align.center);

		Table resultTable = new Table();
		resultTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2b8b0")));

		resultTable.add(resultText).pad(20, 30, 20, 30).growX();
		resultTable.row();

		Image scImage = new Image(Currency.SC.getDrawable());
		scImage.setScaling(Scaling.fit);

		Table earningTable = new Table();
		earningTable.add(scImage).size(90).pad(20).padBottom(10);
		earningTable.add(earningLabel = Labels.make(FontSize.SIZE_50, FontType.BOLD, Color.valueOf("#49403d")));

		resultTable.add(earningTable).padBottom(30);

		Label progressInfo = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#8d847c"), I18NKeys.MAX_OFFLINE_REWARD_TIME.getKey());
		progressInfo.setWrap(true);

		progressLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#f4e7de"));

		progressBar = new ProgressBar("ui-white-squircle-35", "ui-white-squircle-35", Color.valueOf("#4f4f4f"), Color.valueOf("#43a6f2"));

		Table labelTable = new Table();
		labelTable.add(progressLabel).expandX().padBottom(15);

		Table progressTable = new Table();
		progressTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2b8b0")));

		progressTable.add(progressInfo).growX().pad(30);
		progressTable.row();

		progressTable.stack(progressBar, labelTable).pad(30).growX().height(70).padTop(20);

		// The click goes through the overridden hide, which pays the buffer at x1.
		claimButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});

		contentTable.add(resultTable).pad(50).padBottom(12).width(1120);
		contentTable.row();
		contentTable.add(progressTable).pad(50).padBottom(12).width(1120);
		contentTable.row();
		// The cell is kept so hideButtonSegment and showButtonSegment can remove and restore the
		// buttons.
		buttonSegmentCell = contentTable.add(buttonSegment).growX().padBottom(50);
	}

	private Table constructButtonSegment() {
		Table table = new Table();
		// The package name plus a fixed suffix gives a per-app SKU that is used both as the ad
		// cost's SKU and as the placement to match.
		doubleOfflineSku = EngineGlobal.getPackageName() + ".doubleOffline";
		final Cost rvButtonCost = Cost.makeRW(AdUnits.getAdUnit("DOUBLE_OFFLINE"));
		rvButtonCost.setSku(doubleOfflineSku);
		String rvButtonText = I18NKeys.CLAIM_X_N.getKey();
		// The claim key is formatted with 2 to label the doubled reward in the reward-video state.
		String realText = API.get(Localization.class).format(rvButtonText, 2).toString();
		CostOffsetButton doubleReward = new CostOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_36);
		doubleReward.setCost(rvButtonCost);
		doubleReward.setStateCountTextOverride(CostState.RW, realText);
		// Clicking only starts the reward-video transaction; the payout happens later, when the
		// matching AdRewardGrantedEvent arrives.
		doubleReward.setOnClick(() -> {
			ASaveData saveData = API.get(ASaveData.class);
			saveData.performTransaction(rvButtonCost, "offline_dialog", "main");
		});

		table.defaults().padTop(50).space(45);
		table.add(doubleReward).height(200).minWidth(445);
		table.add(claimButton).height(200).minWidth(445);
		return table;
	}

	@EventHandler
	public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
		// Events for other placements are ignored; if the pause-checks flow is incomplete, the
		// dialog closes without paying.
		if(event.getPlacement().equals(doubleOfflineSku)){
			if(!this.isPauseCheckFlowComplete()) {
				super.hide();
				return;
			}
			grantReward(2);
			showAnimation();
			// super.hide skips this class's hide, which would otherwise run a second grant and a
			// second fly-out.
			super.hide();
		}
	}

	/**
	 * Estimates the last activity as now minus the elapsed time; for example, 600 seconds gives
	 * now minus 600000 ms.
	 */
	public void setData(int currentSeconds, int maxSeconds) {
		if(!this.isPauseCheckFlowComplete()) return;

		PlatformUtils platformAPI = API.get(PlatformUtils.class);
		long approximateLastActivityTime = platformAPI.Misc().currentTimeMillis() - (currentSeconds * 1000L);

		this.setData(currentSeconds, maxSeconds, approximateLastActivityTime);
	}

	public void setData(int currentSeconds, int maxSeconds, long lastActivityTime) {
		if(!this.isPauseCheckFlowComplete()) return;

		final SaveData saveData = API.get(SaveData.class);
		final PlayerData playerData = saveData.get();

		saveData.setCanUpdateLastLevelActivityTime(true);

		// The pooled instance may hold an old value, so it is zeroed first; it is cleared and
		// freed at the end of the success path.
		BigNumber amount = Pools.obtain(BigNumber.class);
		amount.setZero();

		// production time is capped, the progress below uses the raw seconds
		float productionSeconds = Math.min(currentSeconds, maxSeconds);

		BalanceFormulas formulas = API.get(BalanceFormulas.class);
		// The formula writes the production for at most maxSeconds into amount.
		formulas.getASMLteAutoProduction(productionSeconds, lastActivityTime, amount);

		// Adding the stored buffer means unclaimed earnings from earlier dialogs carry over into
		// this total.
		amount.add(playerData.getLteOfflineEarningsBuffer());

		earningLabel.setText(amount.getFriendlyString());

		// At 1 or less, the incentive offer event fires and the method returns before the progress
		// bar, the buffer or the ad event are touched.
		if(amount.compareTo(BigNumber.ONE) <= 0){
			API.get(EventModule.class).quickFire(GameOfferShowIncentive.class);
			return;
		}

		float progress = (currentSeconds);

		// The bar runs on a 0–50 scale; for example, 43200 of 86400 seconds gives 25, half full.
		progressBar.setMaxProgress(50);
		progressBar.setCurrentProgress(progress / (float) maxSeconds * 50.0f);

		sb.setLength(0);
		// Elapsed time is rounded down to whole minutes; for example, 125 seconds gives
		// floor(2.08) = 2, so 120.
		sb.append(MiscUtils.formatSeconds(MathUtils.floor(progress / 60) * 60));
		sb.append(" / ");
		sb.append(MiscUtils.formatSeconds(maxSeconds));

		progressLabel.setText(sb);

		// The buffer is overwritten with the full total (old buffer plus new production), which
		// grantReward later pays.
		playerData.getLteOfflineEarningsBuffer().set(amount);

		String placement = "offline_dialog";
		// The ad-show event is tagged "LTE" or "main" depending on whether the save is in the LTE.
		String context = saveData.inLTE() ? "LTE" : "main";
		RVShowEvent.fire(placement, context);

		amount.setZero();

		Pools.free(amount);
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Elapsed seconds come from the controller's last level activity and are capped at
	 * MAX_SECONDS; for example, 30 hours away gives 108000, cut to 86400.
	 */
	public void setData() {
		if(!this.isPauseCheckFlowComplete()) return;

		ASMRushController controller = ASMRushController.get();
		long lastActivityTime = controller.getSaveState().getPlayerLevelData().lastLevelActivity;
		long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
		API.get(SaveData.class).setCanUpdateLastLevelActivityTime(true);

		int currentSeconds = ( int ) ( ( currentTime - lastActivityTime ) / 1000L );

		if ( currentSeconds > MAX_SECONDS ) currentSeconds = MAX_SECONDS;

		setData(currentSeconds, MAX_SECONDS);
	}

	@Override
	public void hide() {

		// Closing pays the buffer at x1 and plays the fly-out, but only when the flow is complete;
		// the dialog hides either way.
		if(this.isPauseCheckFlowComplete()) {
			grantReward(1.0f);
			showAnimation();
		}

		super.hide();
	}

	/**
	 * Adds buffer × multiplier as SC, while the boss hit/heal and the optional total-SC update use
	 * the unmultiplied buffer. It then zeroes the buffer and forces a save. Without a controller,
	 * nothing is paid and the buffer is kept.
	 */
	private void grantReward(float multiplier) {
		if(!this.isPauseCheckFlowComplete()) return;

		ASMRushController controller = ASMRushController.get();
		if(controller == null){
			return;
		}

		SaveData saveData = API.get(SaveData.class);
		BigNumber amount = saveData.get().getLteOfflineEarningsBuffer();
		saveData.addSC(amount.multiply(multiplier));

		controller.showBossHitOrHeal(amount);

		PlatformUtils platformAPI = API.get(PlatformUtils.class);

		// A remote config flag decides whether the payout also counts toward the controller's
		// total SC.
		boolean isShouldIncreaseTotalCoins = platformAPI.Firebase().getRCBoolean("feature_asm_add_to_tc_offline_earnings");
		if(isShouldIncreaseTotalCoins){
			controller.addToTotalSC(amount, claimButton);
		}

		// Zeroing the buffer and saving at once keeps the same earnings from being paid twice.
		amount.setZero();
		saveData.forceSave();
	}

	private void showAnimation() {
		FlyOutCurrency.execute(Currency.SC, this, GameUI.getCurrencyFlyoutDestination(Currency.SC));
	}

	/**
	 * Claimable only when the flow is complete, a controller and a balance exist, at least 120
	 * seconds have passed, and the balance reports automated production since then.
	 */
	public boolean canBeClaimed() {
		if(!this.isPauseCheckFlowComplete()) return false;

		SaveData saveData = API.get(SaveData.class);
		saveData.setCanUpdateLastLevelActivityTime(true);

		ASMRushController controller = ASMRushController.get();
		if(controller == null){
			return false;
		}

		ASMLteBalance asmBalance = controller.getBalance();
		if(asmBalance == null){
			return false;
		}

		long lastActivityTime = controller.getSaveState().getPlayerLevelData().lastLevelActivity;
		long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
		saveData.setCanUpdateLastLevelActivityTime(true);

		int currentSeconds = ( int ) ( ( currentTime - lastActivityTime ) / 1000L );

		// 2*60 = 120 seconds; for example, 119 seconds away is never claimable.
		if(currentSeconds >= 2*60) {
			// Last activity is rebuilt here from System.currentTimeMillis, not from the platform
			// clock used above.
			return asmBalance.wasProductionAutomated(controller, System.currentTimeMillis() - (currentSeconds*1000L) );
		} else {
			return false;
		}
	}

	/**
	 * The check runs on the instance held by DialogManager; on success, the dialog is shown,
	 * filled, and its buttons restored, and otherwise the incentive offer event fires.
	 */
	public void tryShowingRegular() {
		ASMLteOfflineEarningsDialog offlineEarningsDialog = DialogManager.get(ASMLteOfflineEarningsDialog.class);
		if (offlineEarningsDialog.canBeClaimed()) {
			DialogManager.show(ASMLteOfflineEarningsDialog.class);
			setData();
			showButtonSegment();
		} else {
			API.get(EventModule.class).quickFire(GameOfferShowIncentive.class);
		}
	}

	/**
	 * Taking the actor out of the cell removes the buttons until showButtonSegment puts them back.
	 */
	public void hideButtonSegment() {
		buttonSegmentCell.setActor(null);
	}

	public void showButtonSegment() {
		buttonSegmentCell.setActor(buttonSegment);
	}
}
