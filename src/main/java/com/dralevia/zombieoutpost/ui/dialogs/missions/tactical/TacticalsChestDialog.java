/*
 * Shows the tactical chest dialog. It has the chest level and the progress toward the next level,
 * an animated Spine chest preview, a line telling how many draws are left until a guaranteed
 * legendary (with a timer), and three draw buttons: x10 and x20 bought through the missions
 * currency manager, and a reward button paid with a configured cost. The constructor registers the
 * dialog with the event module. Matching reward-granted events then run a draw, finished draws
 * refresh the labels, and closing the drop screen compares the saved chest level with the level
 * recorded at show. When the level went up, the bar is filled with animationFlag set, and
 * ChestProgressBar.update then calls onProgressBarMaxed. That method plays the upgrade sequence,
 * restores the background and opens the chest info dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.tactical;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.CostListenerAdapter;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalDrawFinishedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RWTacticalsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.Draw10TacticalsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.Draw20TacticalsNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.misc.WatchedAdsDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.screens.TacticalDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ACurrencyInlineOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class TacticalsChestDialog extends ADialog implements EventListener {

	private ChestProgressBar chestProgressBar;
	private BorderedLabeledProgressBar adWatchProgressBar;

	private Table progressBarInfo;
	private Table levelLabelWrapper;

	private ILabel drawForLegendaryInfoLabel;

	private CostOffsetButton drawX10Button;
	private CostOffsetButton drawX20Button;
	private CostOffsetButton costButton;

	/**
	 * Chest level read from save data in show and overwritten only inside the delayed level-up
	 * action, so onCustomScreenClosedEvent can spot a level gained while the drop screen was open.
	 */
	private int lastChestLevel;

	private GameObjectActor backgroundActor;
	private AnimationState chestAnimationState;
	/**
	 * The "chest-appears" animation, looked up once while the preview is built and set again on
	 * track 0, without looping, on every show.
	 */
	private Animation animation;

    public CostOffsetButton getDrawX20Button() {
        return this.drawX20Button;
    }

    public CostOffsetButton getDrawX10Button() {
        return this.drawX10Button;
    }

    private ACurrencyInlineOfferWidget.TacticalInlineOfferWidget offerWidget;
	private ILabel levelLabel;
	private Table chestPreviewSegment;
	/**
	 * Tactical cost entry taken from the cost configuration map; its SKU is compared with reward
	 * event placements in onAdRewardGrantedEvent.
	 */
	private Cost rwCost;

	/**
	 * Kept together with chestPreviewCell because the highlight system takes both the actor and
	 * its layout cell.
	 */
	private Cell<Table> progressBarInfoCell;
	private Cell<Table> chestPreviewCell;

	public TacticalsChestDialog () {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);

		initDialogBorder();
	}

	@Override
	protected void constructContent (Table table) {
		Table infoSegment = constructInfoSegment();
		this.chestPreviewSegment = constructChestPreviewSegment();
		Table drawInfoSegment = constructDrawInfoSegment();
		Table buttonsSegment = constructButtonsSegment();

		// A default spacing of 50 separates the four stacked segments: info, chest preview, draw
		// info and buttons.
		table.pad(10, 40, 68, 40);
		table.defaults().space(50);

		table.add(infoSegment);
		table.row();
		// The cell is stored so the level-up highlight can pass it to the highlight system along
		// with the segment.
		this.chestPreviewCell = table.add(this.chestPreviewSegment).size(1240, 760);
		table.row();
		table.add(drawInfoSegment).width(980);
		table.row();
		table.add(buttonsSegment);
	}

	@Override
	protected void initCloseButton () {
		this.closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();

		this.closeButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				hide();
			}
		});
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.TACTICAL_CHEST.getKey();
	}

	private Table constructInfoSegment () {
		this.chestProgressBar = new ChestProgressBar();

		// ChestProgressBar.update calls this runnable once the bar reaches its maximum while
		// animationFlag is set.
		this.chestProgressBar.runnable = this::onProgressBarMaxed;

		// The label key takes one argument; setData and onProgressBarMaxed fill it with the saved
		// level plus one.
		this.levelLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LV_N.getKey());

		PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();

		infoButton.setOnClick(() -> {
			DialogManager.show(TacticalsChestInfoDialog.class);
		});

		this.levelLabelWrapper = new Table();
		this.levelLabelWrapper.add(levelLabel).grow();

		this.progressBarInfo = new Table();
		this.progressBarInfo.add(this.chestProgressBar).width(620).height(60);
		this.progressBarInfo.add(this.levelLabelWrapper).padBottom(10).space(5);

		Table segment = new Table();
		this.progressBarInfoCell = segment.add(this.progressBarInfo).height(89);
		segment.add(infoButton).space(5);

		return segment;
	}

	private Table constructChestPreviewSegment () {
		GameObject chestBG = MiscUtils.copyPrefab((Prefab) API.get(Resources.class).getAssetOrLoadSync("chest-bg", GameAssetType.PREFAB).getResource());
		this.backgroundActor = new GameObjectActor(chestBG);

		GameObject chest = MiscUtils.copyPrefab((Prefab) API.get(Resources.class).getAssetOrLoadSync("tacticalChest1", GameAssetType.PREFAB).getResource());

		SpineRendererComponent component = chest.getComponent(SpineRendererComponent.class);
		// The animation and its state are kept so show and onProgressBarMaxed can restart or
		// replace what plays on track 0.
		this.animation = component.skeleton.getData().findAnimation("chest-appears");
		this.chestAnimationState = component.animationState;

		this.chestAnimationState.setAnimation(0, this.animation, false);

		// The chest is attached under the background's "chestPlaceHolder" child, so the chest
		// renders inside the background actor.
		GameObject chestPlaceHolder = chestBG.getChildByName("chestPlaceHolder", true);
		chestPlaceHolder.addGameObject(chest);

		Table segment = new Table();
		segment.add(backgroundActor).grow();

		return segment;
	}

	private Table constructDrawInfoSegment () {
		this.drawForLegendaryInfoLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, I18NKeys.GUARANTEED_CHEST_DIALOG_INFO.getKey());
		this.drawForLegendaryInfoLabel.setAlignment(Align.center);
		this.drawForLegendaryInfoLabel.setWrap(true);

		TimerWidget widget = TimerWidget.MAKE_HORIZONTAL(GameFont.BOLD_28, ColorLibrary.GRAY_MID.getColor(), ColorLibrary.PICTON_BLUE.getColor());
		// When the timer runs out, the saved draw timer is reset, the widget resumes counting, and
		// the guaranteed-rarity label is read again from save data.
		widget.setOnTimerCompleted(() -> {
			API.get(SaveData.class).get().getMissionsData().resetTacticalDrawTimer();
			widget.resume();
			updateDrawForRarityLabel();
		});
		widget.setTimeLeftLabel(I18NKeys.ENDS_IN.getKey());

		// The key "tactical_draw_timer" decides which timer this widget shows.
		widget.setTimerKey("tactical_draw_timer");
		widget.setActive(true);

		Table segment = new Table();

		Drawable background = Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#c2b8b0"));

		segment.setBackground(background);

		segment.pad(40).defaults().space(10);
		segment.add(this.drawForLegendaryInfoLabel).growX();
		segment.row();
		segment.add(widget);

		return segment;
	}

	private Table constructButtonsSegment () {

		this.drawX10Button = CostOffsetButton.makeAboveText(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.STROKED_32, GameFont.BOLD_36,
                I18NKeys.DRAW.getKey());
		// The extra label shows the draw count, here 10, under the "draw" text.
		this.drawX10Button.getAdditionalTextLabel().format(10);
		this.drawX10Button.getAdditionalTextLabel().setEllipsis(true);
		this.drawX10Button.getAdditionalTextLabel().setColor(Color.valueOf("#f4e7de"));
		this.drawX10Button.setCost(GameData.get().getCostConfigData().getTacticalDraw10ChestCost());
		// The purchase call comes first, tagged with the dialog and "tactical-chest-x10" as its
		// source names, and then ten tacticals are drawn.
		this.drawX10Button.setOnClick(() -> {
			API.get(MissionsCurrencyManager.class).purchase(this.drawX10Button.getCost(), "tacticals-chest-dialog", "tactical-chest-x10");
			MissionsManager.Tacticals.draw(10);
		});

		// A press the player can't afford is reported as a failed TACTICAL_VOUCHER transaction
		// instead of a draw.
		drawX10Button.setOnUnaffordable(() -> {
			API.get(GameLogic.class).onMissionCurrencyTransactionFailed(CustomCurrency.TACTICAL_VOUCHER);
		});

		// Registering the button lets the Draw10 notification provider mark it.
		NotificationsManager.registerButton(Draw10TacticalsNotificationProvider.class, this.drawX10Button);

		Table adButtonWrapper = constructAdButtonWrapper();

		this.drawX20Button = CostOffsetButton.makeAboveText(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.STROKED_32, GameFont.BOLD_36,
                I18NKeys.DRAW.getKey());
		this.drawX20Button.getAdditionalTextLabel().format(20);
		this.drawX20Button.getAdditionalTextLabel().setColor(Color.valueOf("#f4e7de"));
		this.drawX20Button.getAdditionalTextLabel().setEllipsis(true);
		this.drawX20Button.setCost(GameData.get().getCostConfigData().getTacticalDraw20ChestCost());
		// Same flow as the x10 button, but it draws 20 and uses the "tacticals-chest-x20" tag.
		this.drawX20Button.setOnClick(() -> {
			API.get(MissionsCurrencyManager.class).purchase(this.drawX20Button.getCost(), "tacticals-chest-dialog", "tacticals-chest-x20");
			MissionsManager.Tacticals.draw(20);
		});
		drawX20Button.setOnUnaffordable(() -> {
			API.get(GameLogic.class).onMissionCurrencyTransactionFailed(CustomCurrency.TACTICAL_VOUCHER);
		});

		NotificationsManager.registerButton(Draw20TacticalsNotificationProvider.class, this.drawX20Button);

		Table segment = new Table();
		// Bottom alignment lines up the buttons of different heights along their lower edge; the
		// reward wrapper sits between them and takes the spare width.
		segment.bottom().defaults().space(50);

		segment.add(this.drawX10Button).size(380, 240);
		segment.add(adButtonWrapper).expandX();
		segment.add(this.drawX20Button).size(380, 240);
		return segment;
	}

	private Table constructAdButtonWrapper () {
		IconButton infoButton = new IconButton(Resources.getDrawable("ui/ui-offer-info-icon"));

		infoButton.setClickBoxPad(65);

		infoButton.setOnClick(() -> {
			DialogManager.show(WatchedAdsDialog.class);
		});

		Table infoButtonWrapper = new Table();
        // Filling the parent lays the info icon over the progress bar, pushed to its right edge.
        infoButtonWrapper.setFillParent(true);
		infoButtonWrapper.add(infoButton).size(45).expandX().right();

		this.adWatchProgressBar = BorderedLabeledProgressBar.MAKE_SMALL_GRAY_BLUE();
		this.adWatchProgressBar.addActor(infoButtonWrapper);

		// Must run before setCost below, because rwCost is null until createCost assigns it.
		createCost();
		this.costButton = CostOffsetButton.makeAboveText(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_24, I18NKeys.DRAW.getKey());

		this.costButton.setEnabledLabelColor(Color.WHITE);
		this.costButton.setEnabledAdditionalLabelColor(Color.WHITE);

		this.costButton.setShowRwLimitLabel(true);
		this.costButton.setCost(this.rwCost);
		this.costButton.setNotificationProvider(RWTacticalsNotificationProvider.class);
		// The extra label shows how many tacticals one reward gives, taken from MissionBalance.
		this.costButton.getAdditionalTextLabel().format(MissionBalance.Tacticals.getTacticalFromAdCount());

		// The click only performs the transaction; the draw and the watch counter are handled in
		// onAdRewardGrantedEvent when the matching placement comes back.
		this.costButton.setOnClick(() -> {
			API.get(ASaveData.class).performTransaction(this.rwCost, "tactical-ad-watched");
		});

		Table segment = new Table();
		segment.add(this.adWatchProgressBar).height(46).growX();

		segment.row();

		segment.add(costButton).size(380, 192).spaceTop(23);

		return segment;
	}

	private void createCost () {
		this.rwCost = API.get(GameData.class).getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.TACTICAL);
		// Each time the cost's sub-cost state changes, the per-reward count label is formatted
		// again, since it is read from MissionBalance on every call.
		this.rwCost.addListener(new CostListenerAdapter() {
			@Override
			public void onSubCostStateChanged () {
				super.onSubCostStateChanged();
				setDrawText();
			}
		});
	}

	private void setDrawText () {
		this.costButton.getAdditionalTextLabel().format(MissionBalance.Tacticals.getTacticalFromAdCount());
	}

	@Override
	public void show () {
		super.show();

		// Passing true refreshes the chest bar and level label as well as the draw and reward
		// info.
		setData(true);

		// The level is recorded after the refresh; at this point it matches the values on screen.
		this.lastChestLevel = API.get(SaveData.class).get().getMissionsData().getTacticalChestLevel();

		this.chestAnimationState.setAnimation(0, this.animation, false);
	}

	@Override
	public void hide () {
		super.hide();
		// The tactical dialog is refreshed on every close, and it is opened again only when the
		// first tactical has been obtained and it isn't already open.
		DialogManager.get(TacticalsDialog.class).setData();
		if (API.get(SaveData.class).get().getMissionsData().isFirstTacticalObtained() &&
                !DialogManager.isOpen(TacticalsDialog.class)) {
			DialogManager.show(TacticalsDialog.class);
		}
	}

	public void setData(boolean updateChest) {

		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();

		if (updateChest) {
			// The saved level is zero-based for display; a saved 0 shows as level 1.
			this.levelLabel.format(missionsData.getTacticalChestLevel() + 1);

			int tacticalChestProgress = missionsData.getTacticalChestProgress();
			int tacticalsNeededForChestUpgrade = MissionBalance.Tacticals.getTacticalsNeededForChestUpgrade();

			// Integer.MAX_VALUE from MissionBalance marks that there is no next upgrade, so the
			// bar is shown full with the MAXED text instead of a ratio.
			if (tacticalsNeededForChestUpgrade == Integer.MAX_VALUE) {
				setChestProgressBarMaxed();
			} else {
				this.chestProgressBar.setProgress(tacticalChestProgress, tacticalsNeededForChestUpgrade, true);
			}
		}

		// Runs whether or not the chest part was updated, so draws refresh the rarity count and
		// the reward bar while the chest bar waits.
		updateDrawForRarityLabel();

		refreshAdProgressBar();
	}

	private void updateDrawForRarityLabel() {
		int tacticalDrawCountTillGuaranteedRarity = API.get(SaveData.class).get().getMissionsData().getTacticalDrawCountTillGuaranteedRarity();

        Localization localization = API.get(Localization.class);

		// Arguments in order: draws left, the translated legendary rarity name, and the translated
		// tactical item type name.
		this.drawForLegendaryInfoLabel.format(tacticalDrawCountTillGuaranteedRarity,
                localization.getTranslatedKey(I18NKeys.RARITY_LEGENDARY.getKey()),
                localization.getTranslatedKey(I18NKeys.GUARANTEED_CHEST_ITEM_TYPE_TACTICAL.getKey()));
	}

	public void refreshAdProgressBar () {
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();

		// In the maxed case the bar becomes 1 of 1 with the MAXED text. Otherwise it shows watched
		// rewards against the next threshold, for example 3 of 5.
		if (MissionBalance.Tacticals.tacticalAdRewardMaxed()) {

			this.adWatchProgressBar.setMaxProgress(1);
			this.adWatchProgressBar.setCurrentProgress(this.adWatchProgressBar.getMaxProgress());
			this.adWatchProgressBar.setCustomText(I18NKeys.MAXED.getKey());
		} else {
			int tacticalAdNextThreshold = MissionBalance.Tacticals.getTacticalAdNextThreshold();
			this.adWatchProgressBar.setProgress(missionsData.getTacticalAdsWatched(), tacticalAdNextThreshold);
		}
	}

	@EventHandler
	public void onAdRewardGrantedEvent (AdRewardGrantedEvent event) {
		// Reward events for other placements are ignored; only the SKU of this dialog's cost
		// triggers a draw.
		if(event.getPlacement().equals(this.rwCost.getSku())) {
			// The draw comes before the watch counter is incremented, and the bar refresh reads
			// the new counter.
			MissionsManager.Tacticals.draw(MissionBalance.Tacticals.getTacticalFromAdCount());

			API.get(SaveData.class).get().getMissionsData().incrementTacticalAdsWatched();

			DialogManager.get(TacticalsChestDialog.class).refreshAdProgressBar();
		}
	}

	@EventHandler
	public void onDrawFinishedEvent (TacticalDrawFinishedEvent event) {
		// False leaves the chest bar as it is; it is updated when the drop screen closes so any
		// level-up can be animated.
		setData(false);
	}

	@EventHandler
	public void onCustomScreenClosedEvent (CustomScreenClosedEvent event) {
		if (event.getAClass().equals(TacticalDropScreen.class)) {

			// A last known level at or above the maximum shows the bar as MAXED, with no
			// animation.
			if (this.lastChestLevel >= MissionBalance.Tacticals.getTacticalMaxChestLevel()) {
				setChestProgressBarMaxed();
			} else {
				MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();

				// If the saved level went past lastChestLevel, the level-up sequence runs: the
				// background switches to the looping "chest-bg-dark", the preview and progress row
				// are highlighted, and the bar gets a short boink.
				if (missionsData.getTacticalChestLevel() > this.lastChestLevel) {
					HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();

					GameObject chestBG = this.backgroundActor.getGameObject().getChildByName("chest-bg", true);
					SpineRendererComponent spine = chestBG.getComponent(SpineRendererComponent.class);
					spine.animationState.setAnimation(0, "chest-bg-dark", true);

					GameUI.getUIHighlightSystem().highlight(this.chestPreviewSegment, this.chestPreviewCell);
					MiscUtils.boinkActor(this.chestProgressBar, 0.89f, 0.05f, false);

					uiHighlightSystem.highlight(this.progressBarInfo, this.progressBarInfoCell);

					// After 0.33 s the bar fills to its maximum with animationFlag set, so
					// ChestProgressBar.update calls onProgressBarMaxed; lastChestLevel catches up
					// in the same action.
					this.chestProgressBar.addAction(Actions.sequence(Actions.delay(0.33f), Actions.run(() -> {
						this.chestProgressBar.animationFlag = true;
						this.chestProgressBar.setCurrentProgress(this.chestProgressBar.getMaxProgress(), false);

						this.lastChestLevel = missionsData.getTacticalChestLevel();
					})));
				} else {

					// When the level didn't change, the bar moves straight to the saved progress
					// against the current requirement.
					int tacticalChestProgress = missionsData.getTacticalChestProgress();
					int tacticalsNeededForChestUpgrade = MissionBalance.Tacticals.getTacticalsNeededForChestUpgrade();

					this.chestProgressBar.setProgress(tacticalChestProgress, tacticalsNeededForChestUpgrade, false);
				}
			}
		}
	}

	private void setChestProgressBarMaxed () {
		// A range of 1 with current set to 1 draws a full bar whatever the earlier values were.
		this.chestProgressBar.setMaxProgress(1);
		this.chestProgressBar.setCurrentProgress(this.chestProgressBar.getMaxProgress());
		this.chestProgressBar.setCustomText(I18NKeys.MAXED.getKey());
	}

	private void onProgressBarMaxed () {
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();

		// Both values are read once, before the queued actions run, and the lambdas capture them.
		int tacticalChestProgress = missionsData.getTacticalChestProgress();
		int tacticalsNeededForChestUpgrade = MissionBalance.Tacticals.getTacticalsNeededForChestUpgrade();

		Animation levelUpAnimation = this.chestAnimationState.getData().getSkeletonData().findAnimation("chest-upgrade");
		// The duration of the upgrade animation sets how long the sequence waits before the
		// cleanup step.
		float duration = levelUpAnimation.getDuration();

		this.chestProgressBar.addAction(Actions.sequence(
				Actions.run(() -> {
					// The bar drops to 0 and then takes the new level's progress, or the MAXED
					// state when no upgrade is left.
					this.chestProgressBar.setCurrentProgress(0, true);
					this.levelLabel.format(missionsData.getTacticalChestLevel() + 1);

					if (tacticalsNeededForChestUpgrade == Integer.MAX_VALUE) {
						setChestProgressBarMaxed();
					} else {
						this.chestProgressBar.setProgress(tacticalChestProgress, tacticalsNeededForChestUpgrade, false);
					}
				}),
				Actions.run(() -> {
					MiscUtils.boinkActor(this.levelLabelWrapper, 1.2f, 0);
					// Tracks are cleared first so the queued "chest-upgrade" has nothing to wait
					// behind and starts right away.
					this.chestAnimationState.clearTracks();
					this.chestAnimationState.addAnimation(0, "chest-upgrade", false, 0);
				}),
				Actions.delay(duration + 0.33f),
				Actions.run(() -> {
					// Runs after the upgrade animation plus 0.33 s: it removes the highlight,
					// brings back the looping "chest-bg" and opens the info dialog with its
					// level-change animation.
					GameUI.getUIHighlightSystem().disableHighlight();

					GameObject chestBG = this.backgroundActor.getGameObject().getChildByName("chest-bg", true);
					SpineRendererComponent spine = chestBG.getComponent(SpineRendererComponent.class);
					spine.animationState.setAnimation(0, "chest-bg", true);

					DialogManager.get(TacticalsChestInfoDialog.class).showWithLevelChangeAnimation();
				})));
	}

	@Override
	protected ExtraContentWidget getExtraContent () {
		// The offer widget is created on first use and reused afterwards, with its fly-out target
		// set to the voucher counter.
		if (offerWidget == null) {
			offerWidget = new ACurrencyInlineOfferWidget.TacticalInlineOfferWidget();
			offerWidget.setFlyOutTarget(GameUI.getCurrencyFlyoutDestination(CustomCurrency.TACTICAL_VOUCHER));
		}
		return offerWidget;
	}

	@Override
	protected void initCurrencyArray () {
		// The order added here is the order of the currencies in the top panel: HC, tactical
		// voucher, RW.
		topPanelCurrencyArray.add(Currency.HC);
		topPanelCurrencyArray.add(CustomCurrency.TACTICAL_VOUCHER);
		topPanelCurrencyArray.add(Currency.RW);
	}

	/**
	 * Progress bar that calls the runnable once after an animated fill reaches the maximum, and
	 * sets its fill speed from the bar's range.
	 */
	private static class ChestProgressBar extends BorderedLabeledProgressBar {

		Runnable runnable;
		boolean animationFlag = false;

		public ChestProgressBar () {
			super("ui/ui-white-squircle-25", "ui/ui-white-squircle-25", "ui/ui-white-squircle-border-25",
					Color.valueOf("6b6b6b"), Color.valueOf("43a6f2"), Color.valueOf("404040"), GameFont.BOLD_20);

			setFillPadding(4);
		}

		@Override
		protected void update (float delta) {
			super.update(delta);

			// The flag is set only by the level-up action and is cleared here after the runnable
			// runs, so the callback fires once per animated fill.
			if (this.animationFlag && this.currentProgress == this.maxProgress) {
				this.runnable.run();
				this.animationFlag = false;
			}
		}

		@Override
		public void setMaxProgress (float maxProgress) {
			super.setMaxProgress(maxProgress);
			// Speed is 0.76 times the range; a maximum of 100 gives a speed of 76, and the MAXED
			// state's maximum of 1 gives 0.76.
			setSpeed(maxProgress * 0.76f);
		}
	}
}
