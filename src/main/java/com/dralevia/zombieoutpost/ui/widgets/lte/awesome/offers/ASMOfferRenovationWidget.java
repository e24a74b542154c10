/*
 * Shows a station-renovation offer as a card: a mini renovation view of the target station, a
 * corner badge, and before/after rows for speed multiplier, profit multiplier and level, with a
 * card icon and the offered amount beneath. The layout is built in constructContainer, which the
 * superclass constructor calls. The constructor then sizes the container and adds the amount row.
 * setReward reads the station from the rush save state and asks the renovate system for the
 * highest level the owned plus offered cards can reach. It fills each row with the current value,
 * or with current and projected values when they differ.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ASMStationData;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.logic.shop.RenovateCardPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.AsmBoostScreen;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMDescriptorIcon;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation.ASMMiniRenovationWidget;

public class ASMOfferRenovationWidget extends ASMOfferWidget<RenovateCardPayload> {

	/**
	 * These fields are assigned inside constructContainer, which runs from the superclass
	 * constructor before this class's field initializers; giving them initializers would overwrite
	 * those assignments with the initial values.
	 */
	protected ASMMiniRenovationWidget cardWidget;
	protected ASMDescriptorIcon descriptorIcon;

	protected ImproveArrowRow levelRow;
	protected ImproveArrowRowWithIcon profitMulRow;
	protected ImproveArrowRowWithIcon speedMulRow;

	public ASMOfferRenovationWidget () {
		// By this point the superclass constructor has already built the container; here it gets a
		// fixed 396 by 646 cell, with the card icon and amount label in a row below it.
		add(container).size(396, 646);
		Image cardImage = new Image(Resources.getDrawable("ui-lte-cards-icon"), Scaling.fit);

		Table amountTable = new Table();
		amountTable.add(cardImage).size(91, 93);
		amountTable.add(amountLabel);

		row();
		add(amountTable).spaceTop(9).padRight(18);
	}

	@Override
	protected void constructContainer (Table container) {
		super.constructContainer(container);

		ILabel improveLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#707070"), MiscUtils.keyToUpperCase(I18NKeys.LEVEL_CAMEL.getKey()));
		cardWidget = new ASMMiniRenovationWidget();

		descriptorIcon = new ASMDescriptorIcon();

		Table imageTable = new Table();
		imageTable.setFillParent(true);
		// The overlay fills the container and pins the badge to its top-left corner; the negative
		// left and top padding push it past the container's edge.
		imageTable.add(descriptorIcon).expand().top().left().size(124, 111).padLeft(-50).padTop(-10);

		speedMulRow = new ImproveArrowRowWithIcon(AsmBoostScreen.BoostType.SPEED.getIcon());
		profitMulRow = new ImproveArrowRowWithIcon(AsmBoostScreen.BoostType.PROFIT.getIcon());
		levelRow = new ImproveArrowRow();
		levelRow.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#a09891")));
		container.top();

		container.add(cardWidget).grow().pad(38, 38, 0, 38);
		container.row();

		container.add(speedMulRow).growX().height(68).spaceTop(10);
		container.row();
		container.add(profitMulRow).growX().height(68);
		container.row();
		container.add(improveLabel);
		container.row();
		container.add(levelRow).growX().height(68);

		container.addActor(imageTable);

		// The border is raised above the rows first, then the badge overlay above the border, so
		// the badge draws over the frame.
		border.toFront();
		imageTable.toFront();
	}

	@Override
	public ASMOfferRenovationWidget setReward (RenovateCardPayload reward) {
		// The station is looked up by the payload's index in the current save state's station
		// list.
		ASMStation stationToRenovate = ASMRushController.get().getSaveState().getState().getStations().get(reward.getStationIndex());

		cardWidget.setData(stationToRenovate);
		descriptorIcon.setIconsOverride(Resources.getDrawable("ui-asm-renovation-house-gear-icon"), null);

		int rewardCount = reward.getCount();
		setAmount(rewardCount);

		ASMStationData stationData = stationToRenovate.getData();
		int currentLevel = stationToRenovate.getLevel();
		// The projection spends owned and offered cards together, e.g. 4 owned plus 6 offered
		// gives 10 to spend starting from currentLevel.
		int totalAvailableCards = stationToRenovate.getCards() + rewardCount;
		int maxAvailableLevel = ASMRushController.get().getRenovateSystem().getPossibleLevelAfterUpgrades(stationData, currentLevel, totalAvailableCards);
		// Levels are shown one higher than stored: stored level 2 with reachable level 4 reads 3
		// then 5, while no gain shows only 3 in single view.
		if (maxAvailableLevel == currentLevel) {
			// couldn't improve
			levelRow.set(currentLevel + 1);
		}else {
			levelRow.set(currentLevel + 1, maxAvailableLevel + 1);
		}


		// The multipliers are compared as pooled BigNumbers, so a level gain that leaves speed
		// unchanged still shows a single value.
		BigNumber speedMulBig = BigNumber.pool().set(stationData.getSpeedMulByLevel(currentLevel));
		BigNumber futureSpeedMulBig = BigNumber.pool().set(stationData.getSpeedMulByLevel(maxAvailableLevel));
		if (speedMulBig.equals(futureSpeedMulBig)) {
			speedMulRow.set(MiscUtils.wrapWithX((speedMulBig.getFriendlyString())));
		}else {
			String speedMul = MiscUtils.wrapWithX((speedMulBig.getFriendlyString()));
			String futureSpeedMul =  MiscUtils.wrapWithX((futureSpeedMulBig.getFriendlyString()));
			speedMulRow.set(speedMul, futureSpeedMul);
		}

		// Each profit lookup is handed its own freshly pooled BigNumber to fill.
		BigNumber profitMulBig = stationData.getProfitMulByLevel(currentLevel, BigNumber.pool());
		BigNumber futureProfitMulBig = stationData.getProfitMulByLevel(maxAvailableLevel, BigNumber.pool());

		if (profitMulBig.equals(futureProfitMulBig)) {
			profitMulRow.set(MiscUtils.wrapWithX((profitMulBig.getFriendlyString())));
		}else {
			String profitMul = MiscUtils.wrapWithX((profitMulBig.getFriendlyString()));
			String futureProfitMul =  MiscUtils.wrapWithX((futureProfitMulBig.getFriendlyString()));
			profitMulRow.set(profitMul, futureProfitMul);
		}


		// All four go back to the pool only after their friendly strings are built and both
		// comparisons are done.
		speedMulBig.free();
		futureSpeedMulBig.free();
		profitMulBig.free();
		futureProfitMulBig.free();

		return this;
	}
}
