/*
 * Explains the total profit multiplier with a state indicator, an ad booster widget and a
 * scrolling list of the perk boosters that feed PROFIT_MUL. The constructor registers the dialog
 * with EventModule, and while the dialog is shown a BoosterMultipliersUpdated event refreshes only
 * the indicator. show calls updateAll before super.show, so the list is rebuilt from
 * BoosterManager's detailed map each time the dialog opens.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.AsmBoostData;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.gear.AdBoosterWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.SimpleBoosterRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.TotalProfitStateIndicatorWidget;

public class ASMTotalProfitDialog extends ADialog implements EventListener {

	/**
	 * Rows keyed by booster name; a repeated name replaces the map entry, but both rows stay in
	 * the table.
	 */
	private OrderedMap<String, SimpleBoosterRowWidget> currentAdditionalsMap;

	private TotalProfitStateIndicatorWidget booster;
	private AdBoosterWidget adBoosterWidget;

	private Table additionalWidgetsTable;

	public ASMTotalProfitDialog () {

		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);

		initDialogBorder();

	}

	@Override
	protected void constructContent (Table content) {
		content.pad(0f, 60f, 46, 60f);
		content.defaults().growX().spaceTop(31);
		content.setWidth(1200);

		currentAdditionalsMap = new OrderedMap<>();
		additionalWidgetsTable = new Table();
		additionalWidgetsTable.padTop(31).defaults().growX().spaceTop(31).minHeight(220);

		CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(additionalWidgetsTable);

		adBoosterWidget = new AdBoosterWidget();

		booster = new TotalProfitStateIndicatorWidget();
		booster.showBarSegment(false);

		content.add(booster).width(650);

		content.row();
		content.add(adBoosterWidget).minHeight(220);
		content.row();
		content.add(scrollPane).maxHeight(600).spaceTop(0f);

	}


	private void updateAll () {
		booster.update();

		adBoosterWidget.reEvaluate();

		// Row widgets come from a pool, so each one is returned with Pools.free before the table
		// drops them.
		currentAdditionalsMap.clear();
		for (Actor child : additionalWidgetsTable.getChildren()) {
			Pools.free(child);
		}
		additionalWidgetsTable.clearChildren();


		Array<BoosterManager.ContributionData> contributionDatas = API.get(BoosterManager.class).getDetailedMap().get(
				GameParams.PROFIT_MUL.get());

		// The pooled BigNumber is freed right after the comparison; it is only used to decide
		// anyExtra.
		BigNumber profitMul = BigNumber.pool();
		API.get(BoosterManager.class).getMulBNValue(GameParams.PROFIT_MUL.get(), profitMul);

		boolean anyExtra = profitMul.compareTo(1f) != 0;

		profitMul.free();


		if (contributionDatas == null && !anyExtra) return;
		if (contributionDatas == null) return;

		// Only PerkBooster contributions become rows; level perks, perks owned by an ItemSaveData
		// and the "rw-profit-booster-lte" perk are skipped.
		for (BoosterManager.ContributionData contributionData : contributionDatas) {
			if (contributionData.booster instanceof PerkBooster) {
				PerkBooster perkBooster = (PerkBooster) contributionData.booster;
				if (perkBooster.isLevelPerk()) continue; // skip level perks

				if (contributionData.owner instanceof ItemSaveData) continue; // skip items

				if ("rw-profit-booster-lte".equals(perkBooster.getName())) continue;

				SimpleBoosterRowWidget widget = SimpleBoosterRowWidget.obtain(perkBooster);
				additionalWidgetsTable.add(widget);
				additionalWidgetsTable.row();

				currentAdditionalsMap.put(perkBooster.getName(), widget);
			}
		}

	}

	@EventHandler
	public void onBoosterPurchased (BoosterMultipliersUpdated event) {
		if (this.isShown()) {
			booster.update();
		}
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.TOTAL_PROFIT.getKey();
	}


	@Override
	public void show () {
		updateAll();
		super.show();
	}

	/**
	 * adBoosterWidget is created in constructContent, so this works only after the content has
	 * been built.
	 */
	public void setAsmBoostData (AsmBoostData data) {
		adBoosterWidget.getAsmboostButton().setData(data);
	}
}
