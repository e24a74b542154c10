/*
 * Shows one manager's card: a spine avatar framed in its rarity colours, the level, descriptions,
 * a preview of the stats gained at the next level (or several levels with a card bonus), and an
 * upgrade button. constructContent builds every widget once; each show call binds a manager and
 * refills them through updateStats, which also runs after every upgrade. The upgrade button leads
 * to upgradeClicked, which either spends cards and currency directly or opens a dialog to buy the
 * shortfall with gems. getExtraContent can attach an inline shop offer for whatever the upgrade is
 * missing. Every method after construction reads the manager field, so show must run first.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.awesome.ASMLteManagerUpgrade;
import com.dralevia.zombieoutpost.events.awesome.ASMUpgradeCurrencyEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.TimeManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.TimeManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.LTEOfferSystem;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.OfferData;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.customScreens.ASMOfferPage;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.ConfirmDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ASMOfferInLineWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMDescriptorWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerProgressbar;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ManagerImproveWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ManagerTimeWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.ASMManagerUpgradeWidget;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

public class ASMManagerInfoDialog extends ADialog implements EventListener {
	//@formatter:off
	private ILabel levelLabel, nameLabel, shortDescriptionLabel, rarityLabel, descriptionLabel;
	private BorderedTable avatarTable;
	private SpineActor spineActor;
	private Manager<?> manager;
	private ManagerImproveWidget mainImproveWidget;
	private ManagerImproveTimeWidget timeWidget;
	private Table valuesTable;
	private ASMManagerProgressbar progressBar;
	private ASMManagerUpgradeWidget upgradeWidget;
	private Cell<ASMManagerUpgradeWidget> upgradeButtonCell;
	private ManagerTimeWidget managerTimeWidget;
	private ASMDescriptorWidget descriptorWidget;
	//@formatter:on

	public ASMManagerUpgradeWidget getUpgradeWidget() {
		return upgradeWidget;
	}

	public ASMManagerInfoDialog() {
		API.get(EventModule.class).registerEventListener(this);
		initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#807065")));
	}

	@Override
	protected void constructContent(Table content) {
		this.spineActor = new SpineActor( );
		spineActor.setSkeletonRenderer(GameUI.get( ).getSkeletonRenderer( ));
		spineActor.setSpineScale(210,0,0);
		avatarTable = constructAvatarTable( );

		Table info = constructManagerInfoSegment( );

		Table mainOffersTable = new Table( );
		mainOffersTable.left( );
		mainOffersTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
		mainOffersTable.add(avatarTable).width(390).growY( );
		mainOffersTable.add(info).spaceLeft(16).grow( );

		mainImproveWidget = new ManagerImproveWidget( );
		timeWidget = new ManagerImproveTimeWidget( );
		valuesTable = new Table( );

		upgradeWidget = new ASMManagerUpgradeWidget( );
		// The button is wired once here; all later clicks act on whatever manager the latest show
		// call set.
		upgradeWidget.getUpgradeButton( ).setOnClick(this::upgradeClicked);

		content.pad(0, 50, 60, 50);
		content.add(mainOffersTable).width(1250).minHeight(550);
		content.row( );

		content.add(valuesTable).grow( ).spaceTop(73).growX( );
		content.row( );
		// The cell is kept so show can swap the widget out and collapse the row for managers that
		// cannot be improved.
		upgradeButtonCell = content.add(upgradeWidget).spaceTop(75).size(974, 318);
	}

	private BorderedTable constructAvatarTable() {
		levelLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor( ), I18NKeys.LEVEL_N.getKey( ));

		descriptorWidget = new ASMDescriptorWidget( );
		Table overLayTable = new Table( );
		overLayTable.setFillParent(true);
		// The negative top and right pads let the descriptor badge overhang the avatar frame's top
		// edge and right edge.
		overLayTable.add(descriptorWidget).expand( ).top( ).padTop(-30).growX( ).padRight(-22).height(84).padLeft(5);

		BorderedTable avatarTable = new BorderedTable( );
		avatarTable.padBottom(10);
		avatarTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#b29984")));
		avatarTable.setPressedScale(1.0f);
		avatarTable.add(spineActor).growY( );
		avatarTable.row( );
		avatarTable.add(levelLabel);
		// Added with addActor instead of add, so the fill-parent overlay sits on top of the avatar
		// rather than taking a slot in the table layout.
		avatarTable.addActor(overLayTable);

		return avatarTable;
	}

	private Table constructManagerInfoSegment() {
		nameLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#443a39"));
		nameLabel.setWrap(true);
		rarityLabel = Labels.make(GameFont.STROKED_32);

		descriptionLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#757575"));
		shortDescriptionLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#757575"));
		shortDescriptionLabel.setAlignment(Align.left);
		descriptionLabel.setWrap(true);

		Table nameTable = new Table( );
		nameTable.add(nameLabel).expandX( ).left( ).width(400);
		nameTable.add(rarityLabel).expandX( ).right( ).padRight(13).padBottom(5);

		progressBar = new ASMManagerProgressbar( );
		managerTimeWidget = new ManagerTimeWidget( );

		Table timeProgressTable = new Table( );
		timeProgressTable.add(progressBar).width(300);
		timeProgressTable.add(managerTimeWidget).growX( ).spaceLeft(52).minWidth(380);

		Table info = new Table( );
		info.padTop(10).padBottom(10).padLeft(15);

		info.top( ).left( );
		info.add(nameTable).growX( );
		info.row( );
		info.add(shortDescriptionLabel).growX( );
		info.row( );
		info.add(timeProgressTable).spaceTop(25).expandX( ).left( ).padLeft(30);
		info.row( );
		info.add(descriptionLabel).spaceTop(42).growX( ).padRight(20);

		return info;
	}

	public void show(Manager<?> manager) {
		show(manager, true);
	}

	/**
	 * Defaults to no extra card bonus, so the preview shows exactly the next level.
	 */
	public void show(Manager<?> manager, boolean canImprove) {
		show(manager, canImprove, 0);
	}

	public void show(Manager<?> manager, boolean canImprove, int extraCardsBonus) {
		// The manager is set before super.show() so that any override reached from the base show,
		// such as getExtraContent, reads the new manager rather than the previous one.
		this.manager = manager;

		super.show( );

		descriptorWidget.setManager(manager);

		PeacefulRarity rarity = manager.getRarity( );
		RarityStyle rarityStyle = rarity.getStyle( );
		rarityLabel.setText(rarity.getTitle( ));
		rarityLabel.setColor(rarityStyle.getTextColor( ));
		avatarTable.set(
				Squircle.SQUIRCLE_35.getDrawable(rarityStyle.getAccentColor( )),
				Squircle.SQUIRCLE_42_BORDER.getDrawable(rarityStyle.getBorderColor( ))
		);
		descriptionLabel.setText(manager.getData( ).getDescription( ));
		shortDescriptionLabel.setText(manager.getData( ).getShortDescription( ));

		// Only time managers get the duration widget; for others it is hidden but keeps its cell
		// in the layout.
		if (manager instanceof TimeManager timeManager) {
			managerTimeWidget.setManager(timeManager);
			managerTimeWidget.setVisible(true);
		} else {
			managerTimeWidget.setVisible(false);
		}

		updateStats(extraCardsBonus);
		if (canImprove) {
			// Restores the spacing and height that the hidden branch zeroes; the 974 width set at
			// construction is still on the cell.
			upgradeButtonCell.setActor(upgradeWidget).spaceTop(75).height(318);
		} else {
			// Removing the actor and zeroing space and height makes the row take no room, so
			// pack() shrinks the dialog.
			upgradeButtonCell.setActor(null).space(0f).height(0);
		}

		pack( );
	}

	private void updateStats(int extraCardsBonus) {
		nameLabel.setText(manager.getData( ).getTitle( ));
		String assetPath = this.manager.getData( ).getPrefabPath( );
		spineActor.setFromAssetRepository(assetPath, ASMRushController.get( ).getModel( ).getMapName( ));
		AnimationState animationState = spineActor.getState( );
		// Tracks are cleared first so a looping animation from a previously shown manager cannot
		// keep playing on top of the idle loop.
		animationState.clearTracks( );
		animationState.setAnimation(0, "idle", true);

		// Negative levels are clamped to 0 and the label shows level plus one, so a stored level
		// of 0 reads as level 1.
		int level = Math.max(manager.getLevel( ), 0);
		this.levelLabel.format((level + 1));

		this.progressBar.setData(manager);

		int requiredCardsForUpgrade = manager.getRequiredCardsForLevelUp( );
		int cardCount = manager.getCards( );
		int requiredCurrencyForUpgrade = manager.getRequiredCurrencyForLevelUp( );

		if (manager.isMaxLevel()) {
			upgradeWidget.setMaxed();
		} else {
			upgradeWidget.refresh(requiredCardsForUpgrade, cardCount, requiredCurrencyForUpgrade);
		}

		// Rows are cleared because updateStats runs on each show and after each upgrade while
		// reusing the same widgets.
		valuesTable.clearChildren( );
		// By default the preview compares with the next level, e.g. level 2 against 3; with a card
		// bonus the manager system computes the level the owned cards plus the bonus could reach.
		int deltaLevel = level + 1;
		if(extraCardsBonus != 0) {
			ManagerData data = manager.getData();
			deltaLevel = ASMRushController.get().getManagerSystem().getPossibleLevelAfterUpgrades(data, level, cardCount + extraCardsBonus);

		}

		this.mainImproveWidget.setFrom(manager, deltaLevel);
		valuesTable.add(mainImproveWidget).spaceTop(35).growX( );
		valuesTable.row( );

		// A stat row is added only if it changes: for time managers when the action duration at
		// the target level differs, for station managers when a speed multiplier list exists. The
		// single timeWidget serves whichever branch applies.
		if (manager.getData( ) instanceof TimeManagerData timeManagerData) {
			if (timeManagerData.getActionDuration(level) != timeManagerData.getActionDuration(deltaLevel)) {
				timeWidget.setForTimedClaimManager((TimeManager) manager, deltaLevel);

				valuesTable.add(timeWidget).spaceTop(35).growX( );
			}
		} else if (manager.getData( ) instanceof StationManagerData stationManagerData) {
			if (!stationManagerData.getSpeedMulList().isEmpty()) {
				timeWidget.setForStationProductionSpeed(manager, stationManagerData, deltaLevel);
				valuesTable.add(timeWidget).spaceTop(35).growX( );
			}
		}
	}

	/**
	 * Whole numbers print without decimals, others with one, using a dot regardless of device
	 * locale: 3.0 gives "3", 2.5 gives "2.5".
	 */
	public static String getPrettyNumber(float value) {
		int integerValue = (int) value;

		if (value == integerValue) {
			return String.format(Locale.US, "%d", integerValue);
		} else {
			return String.format(Locale.US, "%.1f", value);
		}
	}

	private void upgradeClicked() {
		int maxPossibleLevel = this.manager.getData( ).getMaxPossibleLevel( );
		int level = Math.max(manager.getLevel( ), 0);

		// Clicking at or above the data's maximum level does nothing.
		if (level >= maxPossibleLevel) {
			return;
		}

		ASMLteState state = ASMRushController.get( ).getSaveState( ).getState( );
		// With enough cards and currency the upgrade runs at once; otherwise the shortfall is
		// offered for gems.
		if (manager.canAffordCards( ) && state.canAffordCurrency(manager.getRequiredCurrencyForLevelUp( ))) {
			performUpgrade( );
		} else {

			// Note that requiredCards holds the owned card count, which is subtracted from the
			// cards the manager system requires.
			int currentUC = state.getUpgradeCurrency( );
			int requiredToUpgradeCurrency = manager.getRequiredCurrencyForLevelUp( );
			int requiredCards = manager.getCards( );

			int requiredToUpgradeCards = ASMRushController.get( ).getManagerSystem( ).getRequiredCardsForUpgrade(manager);

			// Shortfalls are clamped at zero: needing 500 currency with 320 owned gives 180, while
			// owning 12 of 10 required cards gives 0 cards.
			int needUC = Math.max(requiredToUpgradeCurrency - currentUC, 0);
			int needCards = Math.max(requiredToUpgradeCards - requiredCards, 0);

			// On confirm the gem price is the balance's conversion of both shortfalls, charged in
			// one HC transaction.
			ASMManagerMissingDialog.show(manager, needUC, needCards, new ConfirmDialog.ConfirmHandlerAdapter( ) {
				@Override
				public void confirm() {
					ASMLteBalance balance = ASMRushController.get( ).getBalance( );
					int requiredGems = balance.ucToGem(needUC) + balance.managerCardToGem(manager.getName( ), needCards);

					Cost cost = Cost.make(Currency.HC, requiredGems);
					cost.setSku("manager-upgrade-with-gems");

					SaveData saveData = API.get(SaveData.class);
					// The callback grants exactly the missing currency and cards before
					// performUpgrade, so performUpgrade's spending is covered.
					saveData.performTransaction(cost, "managerMissingCurrency", "lte", () -> {
						ASMRushController.get( ).addUpgradeCurrency(needUC, cost.getSku( ), "currency");

						state.addCard(manager.getName( ), cost.getSku( ), "currency", needCards);

						PlatformUtils platformUtils = API.get(PlatformUtils.class);

						boolean feature_asm_uc_convert = platformUtils.Firebase( ).getRCBoolean("feature_asm_uc_convert");

						// A remote config flag decides whether the bought currency is also
						// recorded as purchased.
						if (feature_asm_uc_convert) {
							ASMRushController.addPurchasedUC(needUC);
						}

						performUpgrade( );
						// The missing-items dialog is hidden only from inside the callback, so it
						// stays open unless this callback runs.
						DialogManager.get(ASMManagerMissingDialog.class).hide( );
					});
				}
			});
		}
	}

	/**
	 * Cards and currency are spent at the requirements of the current level, before
	 * manager.upgrade() changes it.
	 */
	private void performUpgrade() {
		ASMLteState state = ASMRushController.get( ).getSaveState( ).getState( );
		state.spendUpgradeCurrency(manager.getRequiredCurrencyForLevelUp( ));
		manager.spendCards(manager.getRequiredCardsForLevelUp( ));

		// Requirements are read again after spending but before upgrade(), so the sink and upgrade
		// events get the values as they stand before the level changes.
		int currentRequiredCards = manager.getRequiredCardsForLevelUp( );
		int currentRequiredCurrency = manager.getRequiredCurrencyForLevelUp( );

		ASMUpgradeCurrencyEvent.fireSink(manager.getName( ), "manager_upgrade", currentRequiredCurrency);
		manager.upgrade( );
		ASMLteManagerUpgrade.fire(manager, currentRequiredCards, currentRequiredCurrency);

		// The bonus is reset to 0 because after an upgrade the preview should show the plain next
		// level.
		updateStats(0);

		SaveData saveData = API.get(SaveData.class);
		saveData.save( );
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.CARD_INFO.getKey( );
	}

	/**
	 * Reused scratch arrays and a lazily built offer widget spare allocations each time the extra
	 * content is asked for.
	 */
	private final Array<OfferData> offersTemp = new Array<>( );
	private final Array<OfferData> ucCompareTemp = new Array<>( );
	private ASMOfferInLineWidget offerInLineWidget;

	/**
	 * Returning null means no inline offer: when the remote flag is off, the manager is maxed or
	 * locked, the offer page is already open, or nothing is missing.
	 */
	@Override
	protected ExtraContentWidget getExtraContent() {
		PlatformUtils platformUtils = API.get(PlatformUtils.class);
		
		if(!platformUtils.Firebase( ).getRCBoolean("feature_manager_inline_offer")){
			return null;
		}

		int maxPossibleLevel = this.manager.getData( ).getMaxPossibleLevel( );
		int level = Math.max(manager.getLevel( ), 0);

		if(level >= maxPossibleLevel) {
			return null;
		}

		if(PageManager.isOpen(ASMOfferPage.class)) {
			return null;
		}

		if(manager.isLocked()) {
			return null;
		}

		if(!missingCardsForUpgrade() && !missingUcForUpgrade()) {
			return null;
		}

		// Missing cards take precedence over missing currency; the offer shown must contain this
		// manager.
		if(missingCardsForUpgrade()) {
			LTEOfferSystem offerSystem = API.get(LTEOfferSystem.class);
			offersTemp.clear();
			offerSystem.findOffersWith(manager, offersTemp);
			if(offersTemp.isEmpty()) return null;

			if(offerInLineWidget == null){
				offerInLineWidget = new ASMOfferInLineWidget();
			}
			// After sorting with offerPriceComparator, peek takes the last element. For prices 5,
			// 20, 80, 100 the order becomes 80, 100, 5, 20, so the 20 offer wins.
			offersTemp.sort(offerPriceComparator);
			OfferData bestOffer = offersTemp.peek();

			offerInLineWidget.refreshColors();
			offerInLineWidget.setData(bestOffer, manager, true);


			return offerInLineWidget;
		} else if(missingUcForUpgrade() && !missingCardsForUpgrade()){
			LTEOfferSystem offerSystem = API.get(LTEOfferSystem.class);
			offersTemp.clear();
			offerSystem.findOffersWith(UpgradeCurrencyPayload.class, offersTemp);
			if(offersTemp.isEmpty()) return null;
			OfferData bestOffer = getBestUcOffer(offersTemp, manager);
			if(bestOffer == null){
				return null;
			}



			if(offerInLineWidget == null){
				offerInLineWidget = new ASMOfferInLineWidget();
			}
			offerInLineWidget.refreshColors();
			offerInLineWidget.setData(bestOffer, manager, false);


			return offerInLineWidget;
		} else {
			return null;
		}
	}

	/**
	 * The first offer, in array order, whose only reward is upgrade currency is returned at once.
	 * Otherwise an offer qualifies if its currency plus the owned amount reaches the requirement:
	 * needing 500 with 300 owned, an offer of 250 qualifies and one of 150 does not. Null means
	 * none qualifies.
	 */
	private OfferData getBestUcOffer(Array<OfferData> offersTemp, Manager<?> manager) {
		ucCompareTemp.clear();

		ASMLteState state   = ASMRushController.get().getSaveState().getState();
		int  requiredUC     = ASMRushController.get().getManagerSystem().getRequiredCurrencyForUpgrade(manager);
		int currentUc       = state.getUpgradeCurrency();

		for (OfferData offerData : offersTemp) {
			Array<ARewardPayload> rewards = offerData.getReward( ).getRewards( );
			if(rewards.size == 1){
				ARewardPayload payload0 = rewards.first( );
				if(payload0 instanceof UpgradeCurrencyPayload){
					return offerData;
				}
			}
			int currentOfferUc = findUcAmountInOffer(offerData);
			if(currentOfferUc + currentUc >= requiredUC){
				ucCompareTemp.add(offerData);
			}
		}

		if(ucCompareTemp.isEmpty()) {
			return null;
		}

		// Offers containing this manager's cards sort after the others, so peek prefers an offer
		// that also helps with cards.
		ucCompareTemp.sort((o1, o2) -> {
			boolean hasManager1 = hasManagerInOffer(o1, manager);
			boolean hasManager2 = hasManagerInOffer(o2, manager);

			if(hasManager1 && !hasManager2){
				return 1;
			} else if(!hasManager1 && hasManager2){
				return -1;
			} else {
				return 0;
			}
		});

		return ucCompareTemp.peek();
	}

	/**
	 * Only the first upgrade-currency reward counts; an offer with none yields 0 and can qualify
	 * only if the owned currency already suffices.
	 */
	private int findUcAmountInOffer(OfferData offerData) {
		Array<ARewardPayload> rewards = offerData.getReward( ).getRewards( );

		for (ARewardPayload payload : rewards) {
			if(payload instanceof UpgradeCurrencyPayload){
				return ((UpgradeCurrencyPayload) payload).getRealCount();
			}
		}
		return 0;
	}

	private boolean hasManagerInOffer(OfferData offerData, Manager<?> manager) {
		Array<ARewardPayload> rewards = offerData.getReward( ).getRewards( );

		for (ARewardPayload reward : rewards) {
			if(reward instanceof ManagerCardPayload) {
				String managerName = ((ManagerCardPayload)reward).getName();
				// Each card reward is resolved by name through the manager system and matched by
				// comparing data instances by identity.
				if(ASMRushController.get().getManagerSystem().getManager(managerName).getData() == manager.getData()){
					return true;
				}
			}
		}

		return false;
	}

	private boolean missingUcForUpgrade() {
		ASMLteState state = ASMRushController.get( ).getSaveState( ).getState( );
		if (!state.canAffordCurrency(manager.getRequiredCurrencyForLevelUp( ))) {
			return true;
		}
		return false;
	}

	private boolean missingCardsForUpgrade() {
		if (!manager.canAffordCards( )) {
			return true;
		}
		return false;
	}

	/**
	 * Prices above 70 sort before those at or below 70, and each group is ascending. Because
	 * callers take the last element, this picks the costliest offer at or below 70, or the
	 * costliest overall when every price is above 70.
	 */
	private final Comparator<OfferData> offerPriceComparator = (o1, o2) -> {
		float price1 = o1.getPriceUSDRounded( );
		float price2 = o2.getPriceUSDRounded( );
		if (price1 > 70 && price2 > 70) {
			return Float.compare(price1, price2);
		} else if (price1 > 70) {
			return -1;
		} else if (price2 > 70) {
			return 1;
		} else {
			return Float.compare(price1, price2);
		}
	};
}
