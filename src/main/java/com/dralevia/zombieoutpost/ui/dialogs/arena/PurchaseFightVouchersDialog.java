/*
 * Shows a dialog for buying fight vouchers with hard currency, one at a time or in bulk, up to a
 * daily limit read from remote config. The cost button holds a tiered cost with one sub-cost per
 * allowed purchase. The counter widget picks how many to buy and pushes each change through
 * applyData, which updates the button's price and the "available" label. A click runs one
 * transaction per selected voucher, each granting the shared single-voucher payload, then resets
 * the counter to one. The dialog is registered for events so the extra-content widget refreshes
 * whenever the fight voucher balance changes.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.SubCost;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;

public class PurchaseFightVouchersDialog extends ADialog implements EventListener {

	private static final String SKU = "hc";
	private static final String RESET_ID = "blue_voucher_gem_purchase_reset";

	/**
	 * Shown below the dialog by showExtraContent and refreshed on show and on fight voucher
	 * currency events.
	 */
	private final FightVaucherExtraContentWidget extraContentWidget;

	private FightVoucherCostButton gemCostButton;
	/**
	 * Daily purchase limit from remote config, read in constructContent; it also sets how many
	 * cost tiers the button builds.
	 */
	private int upperBound;

	/**
	 * Payload for one voucher; a bulk purchase grants it once per transaction rather than raising
	 * the amount.
	 */
	private RewardPayload fightVoucherPayload;

	private CounterWidget counterWidget;

	private ILabel label;

	public FightVaucherExtraContentWidget getExtraContentWidget () {
		return extraContentWidget;
	}

	public PurchaseFightVouchersDialog () {
		initPayload();

		extraContentWidget = new FightVaucherExtraContentWidget();


		// Registration is needed for onMissionCurrencyChanged to receive events.
		API.get(EventModule.class).registerEventListener(this);

		initDialogBorder();
	}

	private void initPayload () {
		CurrencyPayload currencyPayload = new CurrencyPayload();
		currencyPayload.setType(CustomCurrency.FIGHT_VOUCHER);
		currencyPayload.setCurrencyAmount(1);
		currencyPayload.setForceAdd(true);

		fightVoucherPayload = new RewardPayload();
		fightVoucherPayload.getRewards().add(currencyPayload);
		fightVoucherPayload.setOriginType("currency");
		fightVoucherPayload.setOrigin(SKU);
		fightVoucherPayload.setSourceActor(gemCostButton);
	}

	@Override
	protected void constructContent (Table content) {
		PlatformUtils platformUtils = API.get(PlatformUtils.class);
		// Read on each content build, so a changed remote value changes both the tier count and
		// the counter's maximum.
		upperBound = platformUtils.Firebase().getRCInt("blue_voucher_purchase_upper_bound");
		gemCostButton = new FightVoucherCostButton(upperBound);

		// The label and cost button must exist before the counter is built, because the
		// CounterWidget constructor calls applyData at once, which reads both.
		label = Labels.make(GameFont.BOLD_28, Color.valueOf("#8e8986"), I18NKeys.AVAILABLE_X_N.getKey());

		// The counter's maximum is the purchases left today; for example, with a limit of 5 and a
		// sub-cost index of 2, at most 3 can be selected.
		counterWidget = new CounterWidget(() -> upperBound - gemCostButton.getCost().getSubCostIndex(), this::applyData);
		gemCostButton.setOnClick(() -> {
			int bulkPurchaseCount = gemCostButton.getBulkPurchaseCount();
			// Each transaction uses the button's current cost, and each completed transaction
			// grants one voucher, so buying 3 runs three transactions and three grants.
			for (int i = 0; i < bulkPurchaseCount; i++) {
				API.get(SaveData.class).performTransaction(gemCostButton.getCost(), "blue_vouchers_purchased_from_arena", "arena", () -> {
					API.get(TransactionManager.class).grantReward(fightVoucherPayload, null);
				});
			}
			// After buying, the selection drops back to one and the button and label are refreshed
			// against the new sub-cost index.
			applyData(1);
			counterWidget.reset();
		});

		BlankCurrencyWidget blankCurrencyWidget = new BlankCurrencyWidget(CustomCurrency.FIGHT_VOUCHER);
		blankCurrencyWidget.getCurrencyIconCell().size(180);

		content.defaults().spaceTop(35);
		content.pad(41, 223, 48, 223);
		content.add(blankCurrencyWidget).size(250);
		content.row();
		content.add(counterWidget).size(474, 118);
		content.row();
		content.add(gemCostButton).size(428, 219);
		content.row();
		content.add(label).maxWidth(400).growX().spaceTop(35);
	}

	/**
	 * Keeps the button's bulk count, affordability state, price text and the remaining-of-limit
	 * label in step with the counter's value.
	 */
	private void applyData (int count) {
		gemCostButton.setBulkPurchaseCount(count);
		gemCostButton.updateState();
		gemCostButton.updateCount(count);
		label.format(upperBound - gemCostButton.getCost().getSubCostIndex(), upperBound);
	}

	@Override
	protected void constructTitleSegment (Table titleTable) {
		super.constructTitleSegment(titleTable);

		titleTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#c2b8b0")));
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.PURCHASE.getKey();
	}

	@Override
	public void show () {
		super.show();

		extraContentWidget.applyData();
	}

	@Override
	protected void showExtraContent () {
		// Uses the wider of the content and the widget so the extra content lines up with the
		// dialog.
		float maxWidth = Math.max(content.getPrefWidth(), extraContentWidget.getPrefWidth());
		extraContentCell.width(maxWidth);
		extraContentCell.setActor(extraContentWidget);

		extraContentWidget.clearActions();
		// Starts fully transparent so the fade-in after the delay is visible; clearing actions
		// first stops an earlier fade from overlapping.
		extraContentWidget.getColor().a = 0f;

		// The fade waits 35% of the dialog's duration, so with a duration of 0.4 the delay is 0.14
		// before fading in over 0.4.
		float time = duration * 0.35f;
		extraContentWidget.addAction(Actions.sequence(
				Actions.delay(time),
				CustomActions.fadeIn(duration)
		));
	}

	@Override
	public ExtraContentWidget getExtraContent () {
		return extraContentWidget;
	}

	@EventHandler
	public void onMissionCurrencyChanged (MissionCurrencyChangedEvent event) {
		// Other mission currencies are ignored; only fight voucher changes refresh the extra
		// content.
		if (event.getCurrencyType().equals(CustomCurrency.FIGHT_VOUCHER)) {
			extraContentWidget.applyData();
		}
	}

	/**
	 * Cost button whose price grows with each purchase inside a daily reset, and which can price
	 * and check several purchases at once.
	 */
	public static class FightVoucherCostButton extends CostOffsetButton {

		/**
		 * How many vouchers the next click buys; starts at 1 and is set by the dialog's counter.
		 */
		private int bulkPurchaseCount;

		public FightVoucherCostButton (int upperBound) {
			super(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_32);

			bulkPurchaseCount = 1;

			setOffset(30);

			Array<SubCost> subCosts = new Array();

			PlatformUtils platformUtils = API.get(PlatformUtils.class);

			int baseCost = platformUtils.Firebase().getRCInt("blue_voucher_base_cost");
			int costStep = platformUtils.Firebase().getRCInt("blue_voucher_cost_step");

			// each further purchase within the daily reset costs one step more
			for (int i = 0; i < upperBound; i++) {
				// For example, a base cost of 10, a step of 5 and a limit of 3 give tiers of 10,
				// 15 and 20 hard currency.
				SubCost<Currency> subCost = new SubCost<>(Currency.HC, BigNumber.make(baseCost + i * costStep), 1);
				subCost.setSku(SKU);
				subCosts.add(subCost);
			}

			// The tiers share a daily reset timer keyed by RESET_ID, so the tier position is
			// tracked per day under that id.
			Cost<ICurrency> newCost = new Cost(subCosts,false, TimeBasedResetType.DAILY_RESET.getTimerKey(), RESET_ID);
			initCost(newCost);
		}

		public int getBulkPurchaseCount () {
			return bulkPurchaseCount;
		}

		public void setBulkPurchaseCount (int bulkPurchaseCount) {
			this.bulkPurchaseCount = bulkPurchaseCount;
		}

		@Override
		public boolean canAfford () {
			if (cost == null) return false;
			return API.get(SaveData.class).canAfford(cost, bulkPurchaseCount);
		}

		public void updateCount (int bulkPurchaseCount) {
			if (bulkPurchaseCount == 1) {
				// A single purchase shows the current tier's price directly.
				countLabel.setText(cost.getCount().getFriendlyString());
			} else {
				BigNumber bulkCountPooled = cost.getBulkCountPooled(bulkPurchaseCount);
				countLabel.setText(bulkCountPooled.getFriendlyString());
				// The bulk total comes from a pool, so it is freed once its text has been copied
				// into the label.
				bulkCountPooled.free();
			}
		}
	}

	/**
	 * Minus and plus buttons around a number, keeping the count between 1 and a maximum read from
	 * a supplier on each plus click.
	 */
	public static class CounterWidget extends Table {
		private final OnCountChange onCountChange;
		private final ILabel counterLabel;

		/**
		 * Starts at 1 and never goes below it, even when the supplied maximum is lower.
		 */
		private int count = 1;

		public int getCount () {
			return count;
		}

		public CounterWidget (SupplyIntValue maxCount, OnCountChange onCountChange) {
			IconButton minusButton = new IconButton();
			minusButton.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#43a6f2")));
			minusButton.setIcon(Resources.getDrawable("game-ui-arena-buy-minus"));

			IconButton plusButton = new IconButton();
			plusButton.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#43a6f2")));
			plusButton.setIcon(Resources.getDrawable("game-ui-arena-buy-plus"));

			counterLabel = Labels.make(GameFont.BOLD_40, Color.valueOf("#433a39"));

			this.onCountChange = onCountChange;

			minusButton.setOnClick(() -> {
				if (count > 1) {
					count--;
					applyData();
				}
			});

			plusButton.setOnClick(() -> {
				// The maximum is asked for on each click, so it follows the remaining purchases as
				// they change.
				if (count < maxCount.get()) {
					count++;
					applyData();
				}
			});

			pad(14);
			setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#c2b8b0")));
			add(minusButton).size(100);
			add(counterLabel).expandX();
			add(plusButton).size(100);

			// Pushes the starting count of 1 to the callback during construction.
			applyData();
		}

		@Override
		public void reset () {
			count = 1;
			applyData();
		}

		/**
		 * Every count change goes through here so the label and the callback never disagree.
		 */
		public void applyData () {
			counterLabel.setText(String.valueOf(count));

			if (onCountChange != null) {
				onCountChange.execute(count);
			}
		}
	}

	@FunctionalInterface
	public interface OnCountChange {
		void execute (int count);
	}

	@FunctionalInterface
	public interface SupplyIntValue {
		int get ();
	}

	/**
	 * Bordered frame with no background showing one currency icon; the icon cell is exposed so
	 * callers can size it.
	 */
	public static class BlankCurrencyWidget extends BorderedTable {

		private final Cell<Image> currencyIconCell;

		public Cell<Image> getCurrencyIconCell () {
			return currencyIconCell;
		}

		public BlankCurrencyWidget (ICurrency currency) {
			// The image keeps its aspect ratio inside the cell through Scaling.fit.
			Image currencyIcon = new Image(null, Scaling.fit);
			currencyIcon.setDrawable(currency.getDrawable());
			setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#c2b8b0")));
			setBackground((Drawable)null);

			currencyIconCell = add(currencyIcon);
		}
	}
}
