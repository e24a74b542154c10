/*
 * Builds and drives the level upgrade dialog, which lists the remaining level perks as pooled cost
 * and rescue widgets, shows an optional bonus offer below them and a piggy bank widget above them
 * while that offer is active. Each show and each completed purchase runs the same steps in order:
 * populateWidgets splits the remaining perks into an unlocked group and a rescue-locked group,
 * then prices, rescue buttons and the immediate-upgrade offer are re-evaluated. Widgets are cached
 * per perk name in two maps and returned to their pools on a scene transition. Currency and
 * booster events re-price the cost widgets, and act keeps the piggy bank gem label pinned to a
 * spine bone.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.PiggyBankGameData;
import com.dralevia.zombieoutpost.events.PiggyBankEvent;
import com.dralevia.zombieoutpost.events.PreTransitionEvent;
import com.dralevia.zombieoutpost.events.TradeActionRequestedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.RescueSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.PiggyBankNotificationProvider;
import com.dralevia.zombieoutpost.logic.offers.PiggyBankSystem;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.entities.ImageEntity;
import com.dralevia.zombieoutpost.ui.pages.RescuePage;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.offer.PiggyBankWidget;
import com.dralevia.zombieoutpost.ui.widgets.upgrade.APerkUnlockWidget;
import com.dralevia.zombieoutpost.ui.widgets.upgrade.BonusUpgradeWidget;
import com.dralevia.zombieoutpost.ui.widgets.upgrade.CostPerkUnlockWidget;
import com.dralevia.zombieoutpost.ui.widgets.upgrade.RescuePerkUnlockWidget;

public class UpgradeDialog extends AUniversalDialog implements EventListener {

	/**
	 * Caches one widget per perk name so repeated shows reuse the same widget. Entries are
	 * returned to costWidgetPool only in onPreTransitionEvent.
	 */
	private final ObjectMap<String, CostPerkUnlockWidget> costWidgetMap = new ObjectMap<>();
	private final ObjectMap<String, RescuePerkUnlockWidget> rescueWidgetMap = new ObjectMap<>();
	private Table upgradeContent;
	private WidgetsContainer<APerkUnlockWidget> unlockedWidgetsContainer;
	private WidgetsContainer<APerkUnlockWidget> rescueBlockedWidgetsContainer;
	private Container<Table> immediateUpgradeContainer;
	private RescueInfoTable rescueInfoTable;

	private CustomScrollPane scrollPane;
	private Table emptyTable;

	private Cell<CustomScrollPane> scrollPaneCell;

	/**
	 * Percent threshold read from remote config. The immediate upgrade is offered for an ad only
	 * while the player's progress through the perk list is below it.
	 */
	private int immediateUpdateMax;

	/**
	 * Counts fly-out gems that reached the piggy bank, capped at PIGGY_BANK_ANIM_THRESHOLD. Once
	 * it is at least 1, act plays the gem-obtain animation and resets it to 0.
	 */
	private int piggyBankAnimTime = 0;

	private ILabel piggyBankCountLabel;
	private final int PIGGY_BANK_ANIM_THRESHOLD = 2;

	/**
	 * A rescue bonus is offered only while rescue enemy power divided by player power stays below
	 * this ratio.
	 */
	private final float POWER_RATIO = 1.15f;
	private Cell<?> piggyBankCell;
	private PiggyBankWidget piggyBankWidget;
	/**
	 * Spine bone that act uses each frame to place piggyBankCountLabel over the animated piggy
	 * bank.
	 */
	private Bone piggyBankTextBone;

	private final PoolWithBookkeeping<CostPerkUnlockWidget> costWidgetPool;
	private final PoolWithBookkeeping<RescuePerkUnlockWidget> rescueWidgetPool;

	private final BonusUpgradeWidget.RescueBonus rescueBonusWidget;
	private final BonusUpgradeWidget.ImmediateUpgrade immediateUpgradeWidget;

	/**
	 * Returns the live map, so callers see and affect the dialog's own cache.
	 */
	public ObjectMap<String, CostPerkUnlockWidget> getCostWidgetMap() {
		return costWidgetMap;
	}

	public ObjectMap<String, RescuePerkUnlockWidget> getRescueWidgetMap() {
		return rescueWidgetMap;
	}

	public UpgradeDialog () {
		// Registers for the CurrencyUpdated, BoosterMultipliersUpdated and PreTransitionEvent
		// handlers declared below.
		API.get(EventModule.class).registerEventListener(this);

		costWidgetPool = new PoolWithBookkeeping<CostPerkUnlockWidget>("upgradeDialog-costWidget-pool") {
			@Override
			protected CostPerkUnlockWidget newObject() {
				return new CostPerkUnlockWidget();
			}
		};
		rescueWidgetPool  = new PoolWithBookkeeping<RescuePerkUnlockWidget>("upgradeDialog-rescueWidget-pool") {
			@Override
			protected RescuePerkUnlockWidget newObject() {
				return new RescuePerkUnlockWidget();
			}
		};
		rescueBonusWidget = new BonusUpgradeWidget.RescueBonus();
		immediateUpgradeWidget = new BonusUpgradeWidget.ImmediateUpgrade();
	}

	/**
	 * Returns every cached widget to its pool and empties both maps, so the next populateWidgets
	 * obtains widgets again and calls setPerk for the perks of the new scene.
	 */
	@EventHandler
	public void onPreTransitionEvent(PreTransitionEvent event) {
		for (CostPerkUnlockWidget widget : costWidgetMap.values()) {
			costWidgetPool.free(widget);
		}
		costWidgetMap.clear();
		for (RescuePerkUnlockWidget widget : rescueWidgetMap.values()) {
			rescueWidgetPool.free(widget);
		}
		rescueWidgetMap.clear();
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.UPGRADE.getKey();
	}

	@Override
	protected void constructContent (Table dialogContainer) {
		this.piggyBankCountLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#777777"));
		piggyBankCountLabel.setText(API.get(SaveData.class).get().getPiggyBankGems());

		// Remote config value for the ad-versus-gem price decision in showImmediateCostUpgrade.
		immediateUpdateMax = API.get(PlatformUtils.class).Firebase().getRCInt("immediate_update_max_amount");

		unlockedWidgetsContainer = new WidgetsContainer<>(1, 15);
		unlockedWidgetsContainer.defaults().height(200).growX();
		unlockedWidgetsContainer.reserveCells(false);

		rescueBlockedWidgetsContainer = new WidgetsContainer<>(1, 15);
		rescueBlockedWidgetsContainer.defaults().height(200).growX();
		rescueBlockedWidgetsContainer.reserveCells(false);

		rescueInfoTable = new RescueInfoTable();

		upgradeContent = new Table();

		scrollPane = WidgetLibrary.SCROLL_PANE(upgradeContent);

		emptyTable = constructEmptyView();
		// The empty view is added as a fill-parent actor over the whole container, not in a cell,
		// so rebuildUpgradeContent can show it in place of the scroll pane by toggling visibility.
		scrollPaneCell = dialogContainer.add(scrollPane).width(1300).height(1300).pad(30);
		dialogContainer.addActor(emptyTable);

		// Builds the piggy bank widget up front so show, act and fillPiggyBank can use it and its
		// text bone even when no offer is active.
		initPiggyBankWidget();
	}

	private Table constructEmptyView () {
		ILabel everythingIsUpgradedLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#847b73"), I18NKeys.EVERYTHING_IS_UPGRADED.getKey());
		Table emptyTable = new Table();
		emptyTable.setVisible(false);
		emptyTable.add(everythingIsUpgradedLabel).center().expand().padBottom(200);
		emptyTable.setFillParent(true);
		return emptyTable;
	}

	/**
	 * Returns the first perk, in perk-list order, whose name is not among the completed level
	 * perks, or null when every perk is done.
	 */
	private LevelPerkData getUpcomingUpgrade () {
		final Array<LevelPerkData> perkList = API.get(GameData.class).getLevelData().getPerkList();
		for (LevelPerkData levelPerkData : perkList) {
			String perkName = levelPerkData.getName();
			if (!API.get(SaveData.class).getLevelPerks().contains(perkName)) {
				return levelPerkData;
			}
		}
		return null;
	}

	/**
	 * Gives the index of the first uncompleted perk as a whole percent of the list size,
	 * truncated. Example: 20 perks with the first 5 done gives 5/20 = 0.25, so 25. When all perks
	 * are done it falls through to 0.
	 */
	private int getCurrentUpgradePositionByPercent () {
		final Array<LevelPerkData> perkList = API.get(GameData.class).getLevelData().getPerkList();
		int perkListSize = perkList.size;
		int i = 0;
		for (LevelPerkData levelPerkData : perkList) {
			String perkName = levelPerkData.getName();
			if (!API.get(SaveData.class).getLevelPerks().contains(perkName)) {

				float percent = (float)i/(float)perkListSize;

				return (int)(percent * 100);
			}
			i++;
		}
		return 0;
	}

	/**
	 * Empties the offer slot first so a stale bonus widget is never left in it. Then the offer
	 * depends on the type of the next perk.
	 */
	private void checkImmediateUpgrade () {
		immediateUpgradeContainer.setActor(null);

		LevelPerkData upcomingUpgrade = getUpcomingUpgrade();

		if (upcomingUpgrade == null) {
			hideImmediateUpgrade();
			return;
		}

		if (upcomingUpgrade.getPerkType() == LevelPerkData.PerkType.RESCUE) {
			showAdRescueBonus(upcomingUpgrade);
			return;
		}

		showImmediateCostUpgrade(upcomingUpgrade);
	}

	private void showAdRescueBonus (LevelPerkData upcomingUpgrade) {
		RescueSystem rescueSystem = API.get(RescueSystem.class);

		// When a next-fight modifier is already set, no rescue bonus is offered and the
		// container's visibility is left unchanged.
		if (rescueSystem.getNextFightModifier() != null) {
			return;
		}

		long currentPlayerPower = FightBalanceFormulas.calculatePower();
		long rescueFightPower = FightBalanceFormulas.calculatePower(upcomingUpgrade.getRescueEnemyFightData().getBonusSkillAppliedStats());

		// A player power of zero or less yields ratio 0, which always passes the check below.
		// Example: player 1000 and rescue 1100 gives 1.1, below 1.15, so the bonus is shown;
		// rescue 1200 gives 1.2 and nothing is shown.
		double powerDiffRatio = currentPlayerPower <= 0 ? 0 : (rescueFightPower / (double) currentPlayerPower);

		if (powerDiffRatio >= POWER_RATIO) {
			return;
		}

		rescueBonusWidget.setRescuePerk(upcomingUpgrade);
		immediateUpgradeContainer.setActor(rescueBonusWidget);
		showBonusContentAppearWithAnimation();
	}

	private void showImmediateCostUpgrade (LevelPerkData upcomingUpgrade) {
		if (upcomingUpgrade == null) {
			hideImmediateUpgrade();
			return;
		}

		// The offer needs all four of these: global level at least 2, the TRADE navigation state,
		// a price of at least 250, and not enough SC to pay it. If any one fails, the container is
		// hidden.
		PlayerData playerData = API.get(SaveData.class).get();

		if (playerData.globalLevel < 2) {
			hideImmediateUpgrade();
			return;
		}

		if (API.get(Navigation.class).getState() != Navigation.NavigationState.TRADE) {
			hideImmediateUpgrade();
			return;
		}

		BigNumber price = GameLogic.getPerkUnlockPrice(upcomingUpgrade);

		// The pooled BigNumber is freed on both branches below so neither path leaks it.
		BigNumber maxPrice = BigNumber.make(250);

		if (price.lessThan(maxPrice)) {
			hideImmediateUpgrade();
			maxPrice.free();
			return;
		}
		maxPrice.free();

		boolean canAffordSC = API.get(SaveData.class).canAffordSC(price);

		if (canAffordSC) {
			hideImmediateUpgrade();
			return;
		}

		immediateUpgradeWidget.setPerk(upcomingUpgrade);
		immediateUpgradeContainer.setActor(immediateUpgradeWidget);

		showBonusContentAppearWithAnimation();

		int positionPercent = getCurrentUpgradePositionByPercent();

		// Uses the ad price only while progress is under the remote-config percent and the ad cost
		// is not cooling down. For example, with a max of 30, progress 25 and no cooldown, the ad
		// price is set; progress 40 or an active cooldown falls back to gems.
		if (positionPercent < immediateUpdateMax && !immediateUpgradeWidget.getUpgradeWidget().getAdCost().isInCooldown()) {
			immediateUpgradeWidget.getUpgradeWidget().setAdPrice();
		} else {
			immediateUpgradeWidget.getUpgradeWidget().setGemPrice();
		}
	}

	private void showBonusContentAppearWithAnimation () {
		immediateUpgradeContainer.setVisible(true);
		immediateUpgradeContainer.getColor().a = 0;
		// Clearing actions cancels a pending hideImmediateUpgrade sequence, whose trailing
		// visible(false) would otherwise hide the container again after this fade-in. The alpha is
		// reset so the 0.2s delayed fade always starts from transparent.
		immediateUpgradeContainer.clearActions();
		immediateUpgradeContainer.addAction(Actions.sequence(
			Actions.delay(0.2f), CustomActions.fadeIn(0.2f)
		));
	}

	@Override
	protected void constructLayout () {
		// Created here rather than in constructContent, and it must exist before show runs
		// checkImmediateUpgrade. fill() stretches whichever bonus widget is set to the container's
		// size.
		immediateUpgradeContainer = new Container<>();
		immediateUpgradeContainer.fill();

		// Top row is left empty until setPiggyBankView places the piggy bank widget in it.
		piggyBankCell = add();
		row();
		add(dialog);
		row();
		add(immediateUpgradeContainer).width(1350).growX().padTop(40);
	}

	private void updatePiggyBank () {
		if (API.get(PiggyBankSystem.class).isOfferActive()) {
			setPiggyBankView();
		} else {
			setRegularView();
		}
	}

	/**
	 * The scroll pane shrinks from 1300 to 900 and 400 bottom padding is added to make room for
	 * the piggy bank row. invalidateHierarchy makes the new cell height take effect on the next
	 * layout.
	 */
	private void setPiggyBankView () {
		if (piggyBankWidget == null) {
			initPiggyBankWidget();
		}
		piggyBankCountLabel.setVisible(true);
		scrollPaneCell.height(900);
		scrollPaneCell.getActor().invalidateHierarchy();
		piggyBankCell.setActor(piggyBankWidget);
		padBottom(400);
	}

	/**
	 * Undoes every change made by setPiggyBankView, restoring the 1300 height and zero padding and
	 * emptying the top cell.
	 */
	private void setRegularView () {
		piggyBankCountLabel.setVisible(false);
		scrollPaneCell.height(1300);
		scrollPaneCell.getActor().invalidateHierarchy();
		piggyBankCell.setActor(null);
		padBottom(0);
	}

	private void initPiggyBankWidget () {
		piggyBankWidget = new PiggyBankWidget();
		piggyBankTextBone = piggyBankWidget.getTextBone();
		piggyBankWidget.update();
	}

	/**
	 * Fades out over 0.1s and only then turns the container invisible, so a hidden offer no longer
	 * takes input.
	 */
	private void hideImmediateUpgrade () {
		immediateUpgradeContainer.clearActions();
		immediateUpgradeContainer.addAction(Actions.sequence(
			CustomActions.fadeOut(0.1f),
			Actions.visible(false)
		));
	}

	private void clearContainers () {
		unlockedWidgetsContainer.clearChildren();
		rescueBlockedWidgetsContainer.clearChildren();
	}

	/**
	 * Perks are visited in list order, skipping completed ones. Every perk up to and including the
	 * first remaining rescue perk goes to the unlocked group, and all later perks go to the locked
	 * group. Example: A (cost, done), B (cost), C (rescue), D (cost) makes B and C unlocked and D
	 * locked.
	 */
	private void populateWidgets () {

		clearContainers();

		LevelData levelData = GameData.get().getLevelData();

		ObjectSet<String> completedPerks = API.get(SaveData.class).getLevelPerks();

		boolean hasFoundFirstRescueWidget = false;
		for (LevelPerkData levelPerkData : levelData.getPerkList()) {

			String perkName = levelPerkData.getName();

			if (completedPerks.contains(perkName)) continue;

			APerkUnlockWidget widgetForPerk = obtainWidgetForPerk(levelPerkData);

			if (hasFoundFirstRescueWidget) {
				addLockedWidget(widgetForPerk);
			} else {
				addUnlockedWidget(levelPerkData, widgetForPerk);
			}

			if (!hasFoundFirstRescueWidget && levelPerkData.getPerkType() == LevelPerkData.PerkType.RESCUE) {
				hasFoundFirstRescueWidget = true;
				// The info table shown above the locked group describes the character of this
				// first rescue perk.
				setRescueInfoTableData(levelPerkData);
			}
		}

		rebuildUpgradeContent();
	}

	/**
	 * Reuses the cached widget for the perk name or obtains one from the matching pool and sets
	 * its perk once. Returns null for a type other than RESCUE or COST.
	 */
	private APerkUnlockWidget obtainWidgetForPerk (LevelPerkData levelPerkData) {

		final String levelPerkName = levelPerkData.getName();

		switch (levelPerkData.getPerkType()) {
		case RESCUE:
			if (!rescueWidgetMap.containsKey(levelPerkName)) {
				RescuePerkUnlockWidget w = rescueWidgetPool.obtain();
				w.setPerk(levelPerkData);
				rescueWidgetMap.put(levelPerkName, w);
			}
			return rescueWidgetMap.get(levelPerkName);
		case COST:
			if (!costWidgetMap.containsKey(levelPerkName)) {
				CostPerkUnlockWidget w = costWidgetPool.obtain();
				w.setPerk(levelPerkData);
				costWidgetMap.put(levelPerkName, w);
			}
			return costWidgetMap.get(levelPerkName);
		}

		return null;
	}

	/**
	 * Locked widgets lose their click handler and are disabled. reEvaluatePrices then skips them
	 * because it ignores disabled widgets.
	 */
	private void addLockedWidget (APerkUnlockWidget widget) {
		widget.setOnClick(null);
		widget.setEnabled(false);
		rescueBlockedWidgetsContainer.add(widget);
	}

	/**
	 * The click handler is set again on every populate because pooled widgets may still carry a
	 * null handler from a locked placement.
	 */
	private void addUnlockedWidget (LevelPerkData levelPerkData, APerkUnlockWidget widget) {
		switch (levelPerkData.getPerkType()) {
		case RESCUE:
			widget.setOnClick(() -> {
				onRescuePerkClicked(levelPerkData);
			});
			break;
		case COST:
			widget.setOnClick(() -> {
				onCostPerkClicked(levelPerkData);
			});
			break;
		}
		widget.setEnabled(true);

		unlockedWidgetsContainer.add(widget);
	}

	private void setRescueInfoTableData (LevelPerkData levelPerkData) {
		String characterName = levelPerkData.getRescueData().getRescueCharacterNames().first();

		CharacterData characterData = GameData.get().getCharacterMap().get(characterName);

		rescueInfoTable.setCharacter(characterData);
	}

	/**
	 * The unlocked group comes first, then the rescue info table and the locked group. When both
	 * groups are empty, the scroll pane is swapped for the "everything is upgraded" view.
	 */
	private void rebuildUpgradeContent () {

		upgradeContent.clearChildren();

		upgradeContent.top().defaults().spaceTop(40);

		boolean hasUnlockedWidgets = unlockedWidgetsContainer.getChildren().notEmpty();
		boolean includesRescueBlocked = rescueBlockedWidgetsContainer.getChildren().notEmpty();

		if (hasUnlockedWidgets) {
			upgradeContent.add(unlockedWidgetsContainer).growX();
			upgradeContent.row();
		}

		if (includesRescueBlocked) {
			upgradeContent.add(rescueInfoTable).growX().padLeft(40).padRight(40);
			upgradeContent.row();
			upgradeContent.add(rescueBlockedWidgetsContainer).grow();
		}

		if (!hasUnlockedWidgets && !includesRescueBlocked) {
			emptyTable.setVisible(true);
			scrollPane.setVisible(false);
		} else {
			emptyTable.setVisible(false);
			scrollPane.setVisible(true);
		}
	}

	private void onCostPerkClicked (LevelPerkData levelPerkData) {
		CostPerkUnlockWidget costPerkUnlockWidget = costWidgetMap.get(levelPerkData.getName());

		if (costPerkUnlockWidget != null) {
			// Pays with whatever cost the widget's button currently holds, as last set by
			// reEvaluatePrices.
			unlockPaidPerk(levelPerkData.getName(), costPerkUnlockWidget.getCostButton().getCost());
		}
	}

	private void onRescuePerkClicked (LevelPerkData levelPerkData) {
		// A rescue perk can start only when it is the sole unlocked widget, meaning every cost
		// perk before it has been bought. Otherwise a toast anchored to its rescue button explains
		// the requirement.
		boolean isOnlyRescueWidget = unlockedWidgetsContainer.getWidgets().size == 1;
		if (isOnlyRescueWidget) {
			hide();
			// We are sure only one rescue perk is present. So we can just set its data to page
			PageManager.get(RescuePage.class).setData(levelPerkData);
			PageManager.show(RescuePage.class);
		} else {
			RescuePerkUnlockWidget rescuePerkUnlockWidget = rescueWidgetMap.get(levelPerkData.getName());
			ToastSystem.getInstance().showToast(rescuePerkUnlockWidget.getRescueButton(), I18NKeys.RESCUE_UNLOCK_INFO.getKey(), 520, GameFont.BOLD_24);
		}
	}

	@Override
	public void show () {
		// Content is rebuilt before super.show so the dialog appears with current perks, prices
		// and offer.
		populateWidgets();
		reEvaluatePrices();
		reEvaluateRescueButtons();
		checkImmediateUpgrade();

		super.show();

		updatePiggyBank();
		piggyBankWidget.update();

		PlayerData playerData = API.get(SaveData.class).get();
		piggyBankCountLabel.setText(playerData.getPiggyBankGems());
		// The label is re-added and brought to the front on every show so it draws above the piggy
		// bank widget.
		addActor(piggyBankCountLabel);
		piggyBankCountLabel.toFront();
	}

	@Override
	public void act (float delta) {
		super.act(delta);

		if (API.get(PiggyBankSystem.class).isOfferActive()) {
			piggyBankCountLabel.setVisible(true);
			// Tracks the text bone's world position every frame so the count follows the spine
			// animation. The label is hidden only by setRegularView, not here.
			piggyBankCountLabel.setPosition(piggyBankTextBone.getWorldX() + piggyBankCountLabel.getWidth() * 0.5f - 10, piggyBankTextBone.getWorldY()-10, Align.center);
		}

		if(piggyBankAnimTime >= 1){
			// The gem-obtain animation is started only when the current track-0 animation is
			// neither coin animation, so one that is already playing is not restarted. The counter
			// stays raised until that happens.
			String animationName = piggyBankWidget.getSpineActor().getState().getCurrent(0).getAnimation().getName();
			if(!animationName.equals("get-coins") && !animationName.equals("get-coins-no-place")){
				PiggyBankSystem piggyBankSystem = API.get(PiggyBankSystem.class);
				piggyBankWidget.animateGemObtain(!piggyBankSystem.canBeFilled());
				piggyBankAnimTime = 0;
			}
		}
	}

	@EventHandler
	public void onCurrencyUpdated (CurrencyUpdated event) {
		// Only SC changes matter, since SC affordability is what this dialog's cost prices are
		// checked against.
		if (event.getCurrency() == Currency.SC) {
			reEvaluatePrices();
		}
	}

	private void reEvaluateRescueButtons () {
		// With exactly one unlocked widget, every rescue widget shows its notification. Otherwise
		// all rescue widgets are disabled and lose the notification, including one in the unlocked
		// group. populateWidgets re-enables unlocked widgets before this runs.
		if (unlockedWidgetsContainer.getChildren().size != 1) {
			// not exactly one unlocked perk, do not activate
			for (RescuePerkUnlockWidget rescuePerkUnlockWidget : rescueWidgetMap.values()) {
				rescuePerkUnlockWidget.showNotification(false);
				rescuePerkUnlockWidget.setEnabled(false);
			}
		} else {
			for (ObjectMap.Entry<String, RescuePerkUnlockWidget> entry : rescueWidgetMap) {
				entry.value.showNotification(true);
			}
		}
	}

	private void reEvaluatePrices () {
		// Each enabled cost widget is re-priced from the perk data of the current level, looked up
		// by its map key, so booster or currency changes show without a rebuild.
		for (ObjectMap.Entry<String, CostPerkUnlockWidget> costWidgetEntry : costWidgetMap) {
			CostPerkUnlockWidget emptyWidget = costWidgetEntry.value;
			if (!emptyWidget.isEnabled()) continue;

			BigNumber unlockPrice = GameLogic.getPerkUnlockPrice(GameData.get().getCurrentLevelData().getPerkData(costWidgetEntry.key));
			emptyWidget.changeCost(unlockPrice);
		}
	}

	private void unlockPaidPerk (final String perkName, final Cost<ICurrency> price) {
		// The callback runs only when the transaction goes through. It fires the buy event and
		// then refreshes the dialog through onTransactionComplete.
		API.get(SaveData.class).performTransaction(price, "level_upgrades", () -> {
			TradeActionRequestedEvent.fireBuyNextPerk();
			onTransactionComplete(perkName);
		});
	}

	public void onTransactionComplete(String perkName) {
		// The perk is marked unlocked before populateWidgets runs, so the rebuilt lists skip it
		// and the next perk becomes the upcoming upgrade.
		API.get(PerkManager.class).unlockLevelPerk(perkName);

		if (API.get(PiggyBankSystem.class).isOfferActive()) {
			fillPiggyBank(perkName);
		}

		populateWidgets();
		reEvaluatePrices();
		reEvaluateRescueButtons();
		checkImmediateUpgrade();
	}

	private void fillPiggyBank(String perkName){
		PlayerData playerData = API.get(SaveData.class).get();
		PiggyBankGameData piggyBankData = GameData.get().getPiggyBankGameData();
		PiggyBankSystem piggyBankSystem = API.get(PiggyBankSystem.class);

		if (piggyBankSystem.canBeFilled()) {
			int initialGems = playerData.getPiggyBankGems();
			int initialMilestone = piggyBankData.getNextMilestone();

			// New gem count is capped at the current maximum. Example: max 500, current 480 and 30
			// to add gives 500, not 510.
			playerData.setPiggyBankGems(Math.min(piggyBankSystem.getCurrentMaxAmount(),initialGems + piggyBankData.getGemsToAdd()));
			int currentMilestone = piggyBankData.getNextMilestone();
			// A drop in the next milestone after adding gems is treated as a milestone being
			// crossed, and the event action is chosen by how many times the bank has been broken.
			if (initialMilestone > currentMilestone) {
				PiggyBankEvent.fire(PiggyBankEvent.Action.values()[playerData.getPbBrokenAmount()]);
			}
			piggyBankWidget.update();
		}

		// Converts the progress bar's local point (28, 20) to stage coordinates. The fly-out
		// target is that point offset by (225, 200).
		Vector2 temp = new Vector2();
		temp.set(28, 20);
		piggyBankWidget.getProgressBar().localToStageCoordinates(temp);

		LevelData currentLevelData = GameData.get().getLevelData();
		LevelPerkData perkToUnlock = currentLevelData.getPerkData(perkName);
		CostPerkUnlockWidget currentPerkWidget = costWidgetMap.get(perkToUnlock.getName());
		// The fly-out needs the bought perk's cost button as its source. Without a cached widget,
		// the fly-out and the notification refresh are skipped.
		if(currentPerkWidget == null) return;
		CostPerkUnlockWidget widget = currentPerkWidget;
		JuicyCostButton costButton = widget.getCostButton();

		float targetX = temp.x + 225;
		float targetY = temp.y + 200;

		piggyBankCountLabel.setText(playerData.getPiggyBankGems());

		// Five gem images fly from the cost button to the piggy bank. Each arrival raises
		// piggyBankAnimTime unless "get-coins" is playing, and act uses that counter to trigger
		// the animation. The fly-out runs even when the bank could not be filled.
		FlyOutSystem.execute(FlyOutSystem.make()
			.size(60, 60)
			.sourceActor(costButton)
			.entityGenerator(() -> ImageEntity.make(Currency.HC.getDrawable(), 60))
			.targetCoords(targetX, targetY)
			.onIndividualComplete(() -> {
				boolean isGetCoinsPlaying = piggyBankWidget.getSpineActor().getState().getCurrent(0).getAnimation().getName().equals("get-coins");
				if (!isGetCoinsPlaying && piggyBankAnimTime < PIGGY_BANK_ANIM_THRESHOLD) ++piggyBankAnimTime;
			})
			.count(5)
			.fadeOut(0.45f)
		);

		NotificationsManager.updateNotificationState(PiggyBankNotificationProvider.class);
	}

	@EventHandler
	public void onBoosterMultipliersUpdated (BoosterMultipliersUpdated event) {
		reEvaluatePrices();
	}

	/**
	 * Centers the given actor vertically in the scroll pane and applies the scroll at once instead
	 * of easing to it.
	 */
	public void scrollTo (Actor widget) {
		scrollPane.centerActorY(widget);
		scrollPane.updateVisualScroll();
	}

	/**
	 * Banner placed above the rescue-locked widgets, showing a lock icon and wrapped text naming
	 * the character to rescue.
	 */
	private static class RescueInfoTable extends Table {
		ILabel infoLabel;

		RescueInfoTable () {
			this.pad(18, 41, 18, 21).setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));

			Image lockIcon = new Image(Resources.getDrawable("ui-gear-locked-icon"), Scaling.fit);

			infoLabel = Labels.make(GameFont.BOLD_24, I18NKeys.RESCUE_CHARACTER_INFO.getKey());
			infoLabel.setWrap(true);

			left();
			add(lockIcon).size(45, 61);
			add(infoLabel).spaceLeft(30).grow();
		}

		void setCharacter (CharacterData characterData) {
			Localization localization = API.get(Localization.class);
			// The character title is translated and then formatted into the label's localized info
			// text.
			CharSequence translatedName = localization.getTranslatedKey(characterData.getTitle());
			infoLabel.format(translatedName);
		}
	}

}
