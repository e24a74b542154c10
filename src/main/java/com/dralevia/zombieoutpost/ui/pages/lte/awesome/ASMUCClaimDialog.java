/*
 * Shows a dialog that grants the UC currency in exchange for a rewarded ad or a hard-currency
 * payment. It also shows the current reward, the claim level and the progress toward the next
 * level. constructContent builds the widgets once and keeps references to them in fields, and show
 * fills them from ASMRushController and UcRwCharacter each time the dialog opens. The ad path is
 * asynchronous: the ad button starts a transaction tagged with getRWSku, and the claim runs only
 * when an AdRewardGrantedEvent with that placement arrives. The paid path passes performClaim as
 * the transaction callback, so both paths end in performClaim.
 */
package com.dralevia.zombieoutpost.ui.pages.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.UcRwCharacter;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;

public class ASMUCClaimDialog extends ADialog implements EventListener {

	private CostOffsetButton hcButton;

	private CostOffsetButton adClaimButton;

	private SpineActor spineActor;

	private Image rewardIcon;
	private ILabel rewardAmountLabel;

	private BorderedLabeledProgressBar progressBar;

	private ILabel lvlLabel;

	/**
	 * Its amount is zero when it is built; setupGemCostButton writes the real price through
	 * hcButton.changeValue on every show.
	 */
	private Cost<ICurrency> hcCost;

	/**
	 * Reused buffer for the info dialog's per-level rewards; it is cleared before each fill so
	 * that its indices line up with levels.
	 */
	private final IntArray tempLevels = new IntArray();

	private String rwSku;

	public ASMUCClaimDialog(){
		initDialogBorder();
		// Registering here lets onAdWatch receive reward events for as long as this instance is
		// registered.
		API.get(EventModule.class).registerEventListener(this);
	}

	@Override
	protected void constructContent(Table mainTable) {


		spineActor = new SpineActor();

		Table rewardSegment = constructRewardSegment();
		Table topSegment = new Table();
		topSegment.defaults().expandX();
		// The spine character sits on the left and the reward card on the right, both at fixed
		// sizes.
		topSegment.add(spineActor).size(450).left();
		topSegment.add(rewardSegment).size(400).right();

		Table progressSegment = constructProgressSegment();

		Table buttonsSegment = constructButtonsSegment();

		mainTable.pad(5, 80, 49, 80);
		mainTable.add(topSegment).grow();

		mainTable.row();

		mainTable.add(progressSegment).spaceTop(37).growX();

		mainTable.row();
		mainTable.add(buttonsSegment).spaceTop(40).width(1100);

	}


	private Table constructRewardSegment(){
		Table segment = new Table();

		segment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bfbab8")));
		segment.pad(60, 20, 60, 20);

		rewardIcon = new Image();
		rewardIcon.setScaling(Scaling.fit);

		rewardAmountLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

		segment.add(rewardIcon).grow();
		segment.row();
		segment.add(rewardAmountLabel);

		return segment;
	}

	private Table constructProgressSegment(){
		Table progressSegment = new Table();

		progressSegment.pad(20);
		progressSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bfbab8")));

		PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();

		infoButton.setOnClick(this::onInfoButtonClick);
		infoButton.setClickBoxPad(90);

		Table overlay = new Table();
		overlay.setFillParent(true);

		// The overlay fills the segment, so the info button sits in its top-right corner without
		// taking a layout cell; setClickBoxPad enlarges its touch area beyond the 62-unit icon.
		overlay.add(infoButton).expand().top().right().pad(10).size(62);

		ILabel watchAdsLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#48403e"), I18NKeys.WATCH_MORE_ADS.getKey());
		watchAdsLabel.setWrap(true);
		watchAdsLabel.setAlignment(Align.center);

		lvlLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LV_N.getKey());

		progressBar = BorderedLabeledProgressBar.MAKE_SMALL_GRAY_BLUE();

		progressSegment.add(watchAdsLabel).expandY().top().width(Value.percentWidth(0.8f, progressSegment));
		progressSegment.row();
		progressSegment.add(lvlLabel).spaceTop(20);
		progressSegment.row();
		progressSegment.add(progressBar).height(40).growX().spaceTop(5);

		progressSegment.addActor(overlay);


		return progressSegment;
	}

	private Table constructButtonsSegment(){
		Table buttonsSegment = new Table();

		// The same sku is set on the RW cost and later compared with the ad event's placement, so
		// both values must come from getRWSku.
		final String rwSku = getRWSku();

		final Cost<ICurrency> cost = Cost.make(Currency.RW, 1);
		cost.setSku(rwSku);


		adClaimButton = new CostOffsetButton(OffsetButton.Style.YELLOW_PASTEL_35_30, GameFont.BOLD_28);
		adClaimButton.setEnabledLabelColor(ColorLibrary.OUTER_SPACE.getColor());

		adClaimButton.setStateCountTextOverride(CostState.RW, I18NKeys.FREE.getKey());

		adClaimButton.setCost(cost);

		adClaimButton.getCurrencyViewCell().pad(0);

		adClaimButton.getCurrencyCountCell().pad(0).spaceLeft(20);

		// There is no claim callback here; the reward is granted in onAdWatch once the ad system
		// reports the grant.
		adClaimButton.setOnClick(() -> API.get(ASaveData.class).performTransaction(cost, "asm-uc", rwSku));

		hcButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_28);

		hcCost = Cost.make(Currency.HC, 0);
		hcCost.setSku("asm_scavenger_uc_purchase");


		// performClaim runs as the completion callback of the hard-currency transaction.
		hcButton.setOnClick(() -> API.get(SaveData.class).performTransaction(hcCost, "asm_scavenger_uc_purchase", "shop", this::performClaim));

		hcButton.setCost(hcCost);

		buttonsSegment.add(adClaimButton).size(584, 177);
		buttonsSegment.add(hcButton).size(400, 177).spaceLeft(31);

		return buttonsSegment;
	}


	@EventHandler
	public void onAdWatch(AdRewardGrantedEvent event){
		// Only events whose placement equals this dialog's sku trigger a claim; reward events for
		// other placements are ignored.
		if(event.getPlacement().equals(getRWSku())){
			performClaim();
		}
	}

	private void onInfoButtonClick() {

		tempLevels.clear();

		int rwUcMaxLevel = ASMRushController.get().getBalance().getRwUcMaxLevel();

		// Levels run from 0 to the max level inclusive, so a max of 4 gives five entries, one for
		// each row that ASMUCClaimInfoDialog builds.
		for (int i = 0; i < rwUcMaxLevel + 1; i++) {
			tempLevels.add(UcRwCharacter.getRewardAmount(i));
		}



		DialogManager.show(ASMUCClaimInfoDialog.class).show(tempLevels);
	}

	@Override
	public void show() {

		// If no UC amounts are configured, the method returns before super.show and the dialog
		// never appears.
		if(ASMRushController.get().getBalance().getRwUCAmounts().isEmpty()){
			return;
		}

		rewardIcon.setDrawable(Currency.UC.getDrawable());

		CharSequence translatedKey = API.get(Localization.class).getTranslatedKey("@UPGRADE_CURRENCY_NAME");

		titleLabel.format(translatedKey);

		// Claim levels are zero-based internally and the label adds one, so level 0 is displayed
		// as level 1.
		int rwClaimAmount = UcRwCharacter.getRewardAmount(UcRwCharacter.getUCClaimLevel());

		lvlLabel.format(UcRwCharacter.getUCClaimLevel() + 1);
		rewardAmountLabel.setText(rwClaimAmount);

		setupGemCostButton(rwClaimAmount);

		// The character skeleton is chosen by map name and reloaded on every show; its width is
		// read afterwards to position it.
		spineActor.setFromAssetRepository("rv-uc-character", ASMRushController.get().getModel().getMapName());

		final float width = spineActor.getSkeletonData().getWidth();

		spineActor.playAnimation("idle", true);
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

		spineActor.setSpineScale(220, width * 0.5f + 15, 0);

		updateProgressbar();

		super.show();
	}

	// gem price scales with the reward amount and the capped UC balance adjustment
	private void setupGemCostButton(int rewardCount) {

		float ucAdjust = ASMRushController.get().getBalance().getUCAdjust();
		ucAdjust = Math.min(1.5f, ucAdjust);

		int uncommonGemPrice = 570;
		int gemPriceNormalUC = 1500;
		// Example: a reward of 100 at ucAdjust 1.0 gives 570/1500*0.9 = 0.342 per unit, so 34
		// gems. An adjust of 2.0 is capped at 1.5, which gives 570/2250*0.9*100 = 22.8, truncated
		// to 22. The divisor is truncated to an int before the division.
		int uncommonRewardAndCost = (int) (rewardCount * (((float) uncommonGemPrice / ((int) (gemPriceNormalUC * ucAdjust)) * 0.9f)));
		// Small rewards whose price truncates to zero still cost at least one gem.
		uncommonRewardAndCost = Math.max(1, uncommonRewardAndCost);

		hcButton.changeValue(uncommonRewardAndCost);
	}

	private void performClaim() {
		// The level is read before claim() is called, so the fly-out count is based on the reward
		// of the level being claimed.
		int ucClaimLevel = UcRwCharacter.getUCClaimLevel();

		int rewardAmount = UcRwCharacter.getRewardAmount(ucClaimLevel);

		int maxEmittedAmount = 15;

		// This caps the number of flying icons: a reward of 40 emits 15 and a reward of 8 emits 8.
		// The count only drives the animation.
		int count = Math.min(maxEmittedAmount, rewardAmount);

		// The fly-out starts at the ad button on both payment paths.
		FlyOutCurrency.execute(Currency.UC, adClaimButton, GameUI.getCurrencyFlyoutDestination(Currency.UC), count, 100);

		this.hide();

		ASMRushController.get().getUcRwCharacter().claim();
	}

	public void updateProgressbar() {
		// When the level is maxed, the bar is shown full with the MAXED text instead of a count.
		if (UcRwCharacter.isMaxed()) {
			progressBar.setMaxProgress(1f);
			progressBar.setCurrentProgress(1f);
			progressBar.setCustomText(I18NKeys.MAXED.getKey());
		} else {
			int rwClaimThreshold = ASMRushController.get().getBalance().getRwUCCountForLevelUp();
			float rwProgress = UcRwCharacter.getUCClaimProgress();

			progressBar.setMaxProgress(100f);
			// Progress is scaled to a 0 to 100 range, so 3 of 5 gives 60 and the text "3/5"; any
			// fraction in rwProgress is dropped only in the text.
			progressBar.setCurrentProgress(rwProgress / rwClaimThreshold * 100f);
			progressBar.setCustomText((int) rwProgress + "/" + rwClaimThreshold);
		}
	}

	protected String getRWSku(){
		// The sku is built lazily from the package name and cached, so every call returns the same
		// string.
		if(this.rwSku == null){
			this.rwSku = EngineGlobal.getPackageName() + ".asm.lte.free.uc";
		}

		return rwSku;
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.GET_X.getKey();
	}

}
