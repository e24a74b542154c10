/*
 * Builds the auto-loot setup dialog, where the player picks a target rarity, how many shovels to
 * use at once, the secondary stats to look for, and whether to stop on a better item.
 * constructContent creates these widgets and stores them in fields, which the event handlers, show
 * and the start button read later. show, the looting-pass subscription events and the
 * shovel-upgrade event refresh the shovel selection, the start button's enabled state and the
 * subscription badge. Pressing start packs the current choices into a pooled AutoLootData and
 * passes it to LootingSystem.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelUpgradeEndEvent;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.missions.AutoLootData;
import com.dralevia.zombieoutpost.logic.missions.AutoLootSystem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.missions.RaritySelectDropDownWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.ShovelAmountDropDownMenu;
import com.dralevia.zombieoutpost.ui.widgets.missions.TextCheckMarkWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.AutoLootLootingSubscriptionWidget;

public class AutoLootDialog extends ADialog implements EventListener {

	private AutoLootLootingSubscriptionWidget lootingSubscriptionWidget;
	private RaritySelectDropDownWidget rarityDropDownMenu;
	private ShovelAmountDropDownMenu shovelAmountDropDownMenu;
	/**
	 * Kept in the same order as the MStat list built in constructStatWidgetsSegment, so index i
	 * always matches the i-th stat there.
	 */
	private Array<TextCheckMarkWidget> statWidgets;
	private TextCheckMarkWidget stopWhenFoundWidget;

	private JuicyTextButton startButton;

	/**
	 * A badge above the shovel row that is visible only while the LOOTING_PASS subscription is
	 * active.
	 */
	private Table subscriptionNumberWrapper;

	public JuicyTextButton getStartButton () {
		return startButton;
	}

	public AutoLootDialog () {
		// Registration happens once per instance in the constructor, so the @EventHandler methods
		// below receive events even while the dialog is hidden.
		API.get(EventModule.class).registerEventListener(this);

		// Closes an open drop-down when a touch lands anywhere in the dialog outside it. A menu is
		// left alone while its drop-down content still has actions running.
		ClickListener clickListener = new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				Actor targetActor = event.getTarget();

				// A target with no parent is ignored. isDescendantOf also treats touches on the
				// menu's own children as being inside it.
				if (targetActor.getParent() != null && !targetActor.isDescendantOf(rarityDropDownMenu)) {
					if (rarityDropDownMenu.isDroppedDown() && !rarityDropDownMenu.getDropDownContent().hasActions()) {
						rarityDropDownMenu.unDrop();
					}
				}

				if (targetActor.getParent() != null && !targetActor.isDescendantOf(shovelAmountDropDownMenu)) {
					if (shovelAmountDropDownMenu.isDroppedDown() && !shovelAmountDropDownMenu.getDropDownContent()
							.hasActions()) {
						shovelAmountDropDownMenu.unDrop();
					}
				}


				// Delegating to super keeps the normal ClickListener press tracking after the
				// drop-downs are handled.
				return super.touchDown(event, x, y, pointer, button);
			}
		};

		addListener(clickListener);
	}

	@Override
	protected Drawable getDialogBackground () {
		return Squircle.SQUIRCLE_80.getDrawable(ColorLibrary.WHITE.getColor());
	}

	@Override
	protected void constructTitleSegment (Table table) {
		table.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#bdada2")));

		titleLabel = Labels.make(GameFont.STROKED_40, Color.WHITE);
		titleLabel.setText(I18NKeys.AUTO_LOOT.getKey());

		titleLabelCell = table.add(titleLabel).pad(50);
	}

	@Override
	protected void constructContent (Table contentTable) {
		// The widget fields are all assigned in this method, and the click listener, event
		// handlers and show dereference them, so they only work after it has run.
		contentTable.pad(15, 54, 40, 54);

		Table autoQualitySegment = constructQualitySegment();
		Table whenFoundSegment = constructWhenFountStopSegment();
		Table shovelAmountSegment = constructShovelCountSelectSegment();
		lootingSubscriptionWidget = new AutoLootLootingSubscriptionWidget();
		statWidgets = new Array<>();
		Table statWidgetsSegment = constructStatWidgetsSegment();
		startButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_32, I18NKeys.START_CAPS
				.getKey());
		startButton.setOnClick(this::startButtonClicked);

		Table startButtonWrapper = new Table();
		startButtonWrapper.setBackground(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
		startButtonWrapper.add(startButton).minWidth(360).height(185);

		// An overlay that fills the content table and pins the start button strip to the bottom.
		// It is added as a plain actor last, so it takes no row in the layout and is drawn over
		// the rows.
		Table gap = new Table();
		gap.setFillParent(true);
		Cell<Table> startCell = gap.add(startButtonWrapper);
		startCell.growX().height(246).expand().bottom();

		Cell<Table> qualityCell = contentTable.add(autoQualitySegment);
		qualityCell.padTop(76).width(1220);

		contentTable.row();

		Cell<Table> whenFoundStopSegmentCell = contentTable.add(whenFoundSegment);
		whenFoundStopSegmentCell.spaceTop(22f).width(1160);

		contentTable.row();

		Cell<Table> shovelAmountCell = contentTable.add(shovelAmountSegment);
		shovelAmountCell.spaceTop(16).width(1220);

		contentTable.row();

		Cell<AutoLootLootingSubscriptionWidget> subscriptionWidgetCell = contentTable.add(lootingSubscriptionWidget);
		subscriptionWidgetCell.spaceTop(22).spaceBottom(76).size(1160, 90);

		contentTable.row();

		Cell<Table> statsCell = contentTable.add(statWidgetsSegment);
		// The 280 bottom padding keeps the last stat row clear of the 246-high start-button
		// overlay.
		statsCell.spaceTop(22).padBottom(280);

		contentTable.addActor(gap);

		// Later children draw over earlier ones, so both drop-down segments are brought to the
		// front. Quality is moved last so it also ends up above the shovel segment.
		shovelAmountSegment.toFront();
		autoQualitySegment.toFront();
	}

	private Table constructQualitySegment () {
		Table autoQualitySegment = new Table();
		autoQualitySegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bdada2")));
		autoQualitySegment.pad(5, 40, 5, 40);

		ILabel qualitySelectLabel = Labels.make(GameFont.STROKED_28, Color.WHITE, I18NKeys.QUALITY.getKey());

		rarityDropDownMenu = new RaritySelectDropDownWidget();

		Cell<ILabel> labelCell = autoQualitySegment.add(qualitySelectLabel);
		labelCell.expandX().left().padLeft(20).padBottom(15).height(130);

		Cell<RaritySelectDropDownWidget> raritySelectCell = autoQualitySegment.add(rarityDropDownMenu);
		raritySelectCell.size(700, 100).expandX().right();

		return autoQualitySegment;
	}

	private Table constructWhenFountStopSegment () {
		Table whenFoundSegment = new Table();

		Drawable background = Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#dccbc1"));

		whenFoundSegment.setBackground(background);

		whenFoundSegment.pad(5);

		// A label width of 1000 with the padding removed gives the long option text room on a
		// single line inside the 1160-wide cell.
		stopWhenFoundWidget = new TextCheckMarkWidget(I18NKeys.STOP_WHEN_BETTER_ITEM.getKey());
		stopWhenFoundWidget.getNameLabelCell().width(1000).pad(0);
		stopWhenFoundWidget.getNameLabel().setStyle(Resources.getLabelStyle(GameFont.BOLD_24));

		Cell<TextCheckMarkWidget> stopWhenFoundCell = whenFoundSegment.add(stopWhenFoundWidget);
		stopWhenFoundCell.height(90).padLeft(20);

		return whenFoundSegment;
	}

	private Table constructShovelCountSelectSegment () {
		Table autoShovelCountSegment = new Table();
		autoShovelCountSegment.pad(5, 40, 5, 40);

		ILabel numberOfShovelsUsedLabel = Labels.make(GameFont.STROKED_28, Color.WHITE, I18NKeys.NUMBER_OF_SHOVELS_USED_AT_ONCE
				.getKey());
		numberOfShovelsUsedLabel.setEllipsis(true);

		shovelAmountDropDownMenu = new ShovelAmountDropDownMenu();
		// Changing the shovel count re-checks whether enough shovels are owned for the new choice.
		shovelAmountDropDownMenu.setOnSelectionChanged(this::reEvaluateLootButton);

		Image subscriptionNumberImage = new Image(Resources.getDrawable("ui-autoloot-subscription-number"));

		this.subscriptionNumberWrapper = new Table();
		subscriptionNumberWrapper.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bdada2")));
		subscriptionNumberWrapper.add(subscriptionNumberImage).expand().top().padTop(10);

		autoShovelCountSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bdada2")));
		autoShovelCountSegment.add(numberOfShovelsUsedLabel).width(900).height(130).padLeft(40).padBottom(15);

		autoShovelCountSegment.add(shovelAmountDropDownMenu).size(252, 100).expandX().padRight(30).right().spaceLeft(24);

		Table wrapper = new Table();
		// Negative bottom padding of 60 pulls the shovel segment up, so the 120-high badge
		// overlaps its top edge.
		wrapper.add(this.subscriptionNumberWrapper).expandX().right().padRight(70).size(163, 120).padBottom(-60);
		wrapper.row();
		wrapper.add(autoShovelCountSegment).width(1220);
		return wrapper;
	}

	private Table constructStatWidgetsSegment () {
		ILabel secondaryStatLabel = Labels.make(GameFont.STROKED_28, Color.WHITE, I18NKeys.SECONDARY_STATS.getKey());

		Table labelWrapper = new Table();
		labelWrapper.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bdada2")));
		labelWrapper.padLeft(50);
		labelWrapper.add(secondaryStatLabel).expand().left().padBottom(15);

		Table statsWrapper = new Table();
		// uniform(true) gives every stat cell the same size, regardless of how long each stat's
		// name is.
		statsWrapper.defaults().spaceTop(32).spaceLeft(16).uniform(true).expandX();

		// The order here fixes the order of statWidgets, which collectAutoLootData walks to read
		// the checked stats.
		Array<MStat> sharedList = new Array<>();

		sharedList.add(MStat.DEF);
		sharedList.add(MStat.CRIT);
		sharedList.add(MStat.COMBO);
		sharedList.add(MStat.LIFE_STEAL);
		sharedList.add(MStat.DODGE);
		sharedList.add(MStat.STUN);
		sharedList.add(MStat.REGEN);
		sharedList.add(MStat.POISON);

		int widgetCount = 0;
		for (int i = 0; i < sharedList.size; i++) {
			MStat mStat = sharedList.get(i);
			TextCheckMarkWidget stat = new TextCheckMarkWidget(mStat);

			statWidgets.add(stat);

			stat.getNameLabelCell().width(250);
			stat.getNameLabel().setStyle(Resources.getLabelStyle(GameFont.STROKED_24));
			stat.getNameLabel().setColor(Color.WHITE);

			Cell<TextCheckMarkWidget> widgetCell = statsWrapper.add(stat);
			widgetCell.width(376).height(90);
			widgetCount++;
			// Starts a new row after every third widget, so the eight stats lay out as rows of 3,
			// 3 and 2.
			if (widgetCount % 3 == 0) {
				statsWrapper.row();
			}
		}
		Table wrapper = new Table();

		Cell<Table> labelWrapperCell = wrapper.add(labelWrapper);
		labelWrapperCell.size(1220, 130).spaceTop(30);

		wrapper.row();

		Cell<Table> statsWrapperCell = wrapper.add(statsWrapper);
		statsWrapperCell.spaceTop(30);

		return wrapper;
	}

	/**
	 * After a shovel upgrade, selects the rarity MissionBalance prefers for the new level and
	 * refreshes the shovel selection and the start button. All of this is skipped while auto
	 * looting is running, which leaves the current choices untouched.
	 */
	@EventHandler
	public void onHandleUpgradedEvent(ShovelUpgradeEndEvent event){
		int shovelLevel = API.get(SaveData.class).get().getMissionsData().getShovelLevel();

		LootingSystem lootingSystem = API.get(LootingSystem.class);
		if(!lootingSystem.isAutoLooting()) {
			MilitaryRarity preferredRarity = MilitaryRarity.fromNumber(MissionBalance.getPreferredRarity(shovelLevel));
			rarityDropDownMenu.select(preferredRarity);
			this.shovelAmountDropDownMenu.applyDefaultSelectionIfNeeded();
			this.shovelAmountDropDownMenu.refresh();
			reEvaluateLootButton();
		}
	}

	@EventHandler
	public void onSubscriptionPurchased (SubscriptionPurchasedEvent event) {
	   // Only the looting pass affects this dialog; other subscriptions are ignored. The shovel
	   // selection is refreshed before reEvaluateLootButton reads its index.
	   if (event.getSubscription() == Subscription.LOOTING_PASS) {
		   this.shovelAmountDropDownMenu.applyDefaultSelectionIfNeeded();
		   this.shovelAmountDropDownMenu.refresh();
		   reEvaluateSubscriptionWidget();
		   reEvaluateLootButton();
	   }
	}

	@EventHandler
	public void onSubscriptionExpired (SubscriptionExpiredEvent event) {
		// Mirrors the purchase handler, so that expiry hides the badge again and re-checks the
		// shovel selection.
		if (event.getSubscription() == Subscription.LOOTING_PASS) {
			this.shovelAmountDropDownMenu.applyDefaultSelectionIfNeeded();
			this.shovelAmountDropDownMenu.refresh();
			reEvaluateSubscriptionWidget();
			reEvaluateLootButton();
		}
	}

	/**
	 * Each checked stat widget appends its MStat in list order. The returned object comes from
	 * Pools.obtain and is handed straight to LootingSystem.startAutoLoot.
	 */
	private AutoLootData collectAutoLootData () {
		AutoLootData autoLootData = Pools.obtain(AutoLootData.class);

		autoLootData.setMilitaryRarity(rarityDropDownMenu.getCurrentRaritySelected());
		// The drop-down index is only a position; AutoLootSystem maps it to the actual number of
		// shovels used per dig.
		int multiLootAmount = AutoLootSystem.getMultiLootAmountByIndex(this.shovelAmountDropDownMenu.getSelectedIndex());
		autoLootData.setNumShovelsUsedAtOnce(multiLootAmount);

		for (int i = 0; i < statWidgets.size; i++) {
			TextCheckMarkWidget textCheckMarkWidget = statWidgets.get(i);
			if(textCheckMarkWidget.isChecked()){
				MStat mStat = textCheckMarkWidget.getMStat();
				autoLootData.getStats().add(mStat);
			}
		}

		boolean checked = stopWhenFoundWidget.isChecked();
		autoLootData.setBetterItemInterrupt(checked);

		return autoLootData;
	}

	private void startButtonClicked () {
		LootingSystem lootingSystem = API.get(LootingSystem.class);
		// While looting is already in progress, a press does nothing and the dialog stays open.
		if(lootingSystem.isLooting()){
			return;
		}
		int amount = CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL);

		// The dialog closes on any press when not looting, but auto looting starts only if at
		// least one loot shovel is owned.
		hide();

		if (amount > 0) {
			AutoLootData autoLootData = collectAutoLootData();
			lootingSystem.startAutoLoot(autoLootData);
		}
	}

	/**
	 * Enables start only when the owned shovels cover one dig at the selected count. For example,
	 * 2 owned with a selection mapping to 3 disables it, while a selection mapping to 2 enables it
	 * because the check is >=.
	 */
	public void reEvaluateLootButton () {
		int amount = CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL);
		int multiLootAmount = AutoLootSystem.getMultiLootAmountByIndex(this.shovelAmountDropDownMenu.getSelectedIndex());

		if (amount >= multiLootAmount) {
			startButton.enable();
		} else {
			startButton.disable();
		}
	}

	public void reEvaluateSubscriptionWidget () {
		// Driven by SubscriptionSystem alone, so it is called both on show and on the subscription
		// events.
		subscriptionNumberWrapper.setVisible(SubscriptionSystem.isActive(Subscription.LOOTING_PASS));
	}

	@Override
	public void show () {
		// The default selection is applied and refreshed first, so the index that
		// reEvaluateLootButton reads is current.
		this.shovelAmountDropDownMenu.applyDefaultSelectionIfNeeded();
		this.shovelAmountDropDownMenu.refresh();
		reEvaluateLootButton();

		lootingSubscriptionWidget.reEvaluate();
		reEvaluateSubscriptionWidget();

		// The stop-on-better-item option is switched back on every time the dialog opens, whatever
		// it was left at before.
		if (!stopWhenFoundWidget.isChecked()) {
			stopWhenFoundWidget.check();
		}

		super.show();
	}
}
