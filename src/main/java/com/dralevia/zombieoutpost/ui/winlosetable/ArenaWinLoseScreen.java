/*
 * Shows the arena fight result over a dimmed background: the animated win or lose banner, both
 * players' point changes side by side, and a lower area that holds either the win table or the
 * lose table. The constructor builds every part once. The win table reads the free and RW reward
 * payloads from GameData and points their currency fly-outs at the ArenaPage fame icon. setData
 * picks the view from the fight result and fills both player widgets. The win buttons either grant
 * the free payload through TransactionManager or start the RW purchase through SaveData. The lose
 * buttons return to ArenaPage or jump to LootingPage.
 */
package com.dralevia.zombieoutpost.ui.winlosetable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaFightResponseData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyIconTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaPlayerResultWidget;
import com.dralevia.zombieoutpost.ui.widgets.fight.WinLoseAnimatedWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class ArenaWinLoseScreen extends ACustomScreen {
	private final WinLoseAnimatedWidget winLoseAnimatedWidget;
	/**
	 * Both tables are built once in the constructor; setWinView and setLoseView only swap which
	 * one winLoseContainer holds.
	 */
	private final Table winTable, loseTable;
	/**
	 * These are assigned in constructResultSegment, which the constructor calls, so they cannot be
	 * final; setData requires them to exist.
	 */
	private ArenaPlayerResultWidget ownResultWidget, opponentResultWidget;
	private final Container<Table> winLoseContainer;

	public ArenaWinLoseScreen () {
		winLoseAnimatedWidget = new WinLoseAnimatedWidget();
		Table resultSegment = constructResultSegment();
		winTable = constructWinTable();
		loseTable = constructLoseTable();

		setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000bf")));
		setFillParent(true);
		winLoseContainer = new Container<>();
		winLoseContainer.fill();
		// The bottom padding and the expanding top cell push the banner, the result row and the
		// button area toward the lower part of the screen, 400 and 200 units apart.
		padBottom(400f);
		add(winLoseAnimatedWidget).expandY().bottom();
		row();
		add(resultSegment).spaceTop(400f);
		row();
		add(winLoseContainer).spaceTop(200f).growX();
	}

	private Table constructLoseTable () {
		Table table = new Table();

		table.padLeft(131f).padRight(131f);
		TextOffsetButton leaveButton = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_36, I18NKeys.LEAVE.getKey());
		// Closes the top page and hides this screen, then shows ArenaPage only when it is not
		// still open, so it is never opened twice.
		leaveButton.setOnClick(() -> {
			PageManager.close();
			hide();
			if(!PageManager.isOpen(ArenaPage.class)) {
				PageManager.show(ArenaPage.class);
			}
		});
		EasyIconTextButton lootButton = EasyIconTextButton.ICON_TEXT_HORIZONTAL(OffsetButton.Style.ORANGE_BIG, GameFont.BOLD_36, I18NKeys.LOOT.getKey(), Resources.getDrawable("ui-mission-icon"));
		lootButton.getImgCell().padTop(30f).padBottom(33f);
		lootButton.getLabelCell().padBottom(12f).spaceLeft(16f).padRight(15f);
		// closeAll clears every open page before LootingPage is shown, unlike the leave button,
		// which closes only one.
		lootButton.setOnClick(() -> {
			PageManager.closeAll();
			hide();
			PageManager.show(LootingPage.class);
		});
		Table buttons = new Table();
		buttons.defaults().expandX().width(526f).height(204f);
		buttons.add(leaveButton).right();
		buttons.add(lootButton).left().spaceLeft(96f);

		ILabel descriptionLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.WHITE.getColor(), I18NKeys.BECOME_STRONGER_INFO.getKey());
		descriptionLabel.setAlignment(Align.center);
		descriptionLabel.setWrap(true);
		table.add(descriptionLabel).width(870f).expandY().bottom();
		table.row();
		table.add(buttons).growX().expandY().top().spaceTop(133f);

		return table;
	}

	private Table constructWinTable () {
		Table result = new Table();
		Table freeRewardsTable = constructFreeRewardContainer();
		Table rwRewardsTable = constructRWRewardContainer();
		result.padLeft(100f).padRight(100f);
		result.add(freeRewardsTable).grow();
		result.add(rwRewardsTable).grow().spaceLeft(50f);
		return result;
	}

	private Table constructFreeRewardContainer () {
		// The payload is read once while the screen is built, and the same object is claimed from
		// every win this instance shows.
		RewardPayload arenaWinFreeRewardPayload = GameData.get().getArenaRewardsData().getArenaWinFreeRewardPayload();
		for (ARewardPayload reward : arenaWinFreeRewardPayload.getRewards()) {
			// Only currency rewards get their fly-out target redirected to the ArenaPage fame
			// points icon. PageManager must be able to return an ArenaPage when this screen is
			// constructed.
			if(!(reward instanceof CurrencyPayload)) continue;
			CurrencyPayload currencyPayload = (CurrencyPayload)reward;
			currencyPayload.setFlyOutTargetOverride(PageManager.get(ArenaPage.class).getFamePointsTrain().getFamePointsIcon());
		}
		TextOffsetButton claimButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.MISSION_PAGE_CLAIM.getKey());
		claimButton.setOnClick(() -> {
			PageManager.close();
			hide();
			// The claim button becomes the payload's source actor just before the grant. The
			// grant's completion callback does nothing.
			arenaWinFreeRewardPayload.setSourceActor(claimButton);
			API.get(TransactionManager.class).grantReward(arenaWinFreeRewardPayload, new Runnable() {
				@Override
				public void run() {
				}
			});
		});
		return constructRewardContainer(claimButton, arenaWinFreeRewardPayload.getRewards());
	}

	private Table constructRWRewardContainer () {
		RewardPayload arenaWinRWRewardPayload = GameData.get().getArenaRewardsData().getArenaWinRWRewardPayload();
		for (ARewardPayload reward : arenaWinRWRewardPayload.getRewards()) {
			if(!(reward instanceof CurrencyPayload)) continue;
			CurrencyPayload currencyPayload = (CurrencyPayload)reward;
			currencyPayload.setFlyOutTargetOverride(PageManager.get(ArenaPage.class).getFamePointsTrain().getFamePointsIcon());
		}
		// The RW cost carries the sku "rw_win_arena", and the click handler passes the same string
		// to performTransaction.
		Cost rwWinArenaCost = Cost.makeRW();
		rwWinArenaCost.setSku("rw_win_arena");
		CostOffsetButton rwOfferButton = new CostOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_40);
		rwOfferButton.setEnabledLabelColor(ColorLibrary.WHITE.getColor());
		rwOfferButton.setCost(rwWinArenaCost);
		rwOfferButton.setOnClick(() -> {
			PageManager.close();
			hide();
			// The page is closed and the screen hidden first; then the RW payload gets this button
			// as its source actor and the purchase is started with the button's current cost.
			arenaWinRWRewardPayload.setSourceActor(rwOfferButton);
			API.get(SaveData.class).performTransaction(rwOfferButton.getCost(), "rw_win_arena");
		});


		ILabel multiplierLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#ffa749"), I18NKeys.GET_X_N_REWARDS.getKey());
		// format(2) fills the multiplier value into the localized text.
		multiplierLabel.format(2);

		Table mpTable = new Table();
		mpTable.setFillParent(true);
		// mpTable is added as a loose child that fills the reward panel, outside its cell layout.
		// Top alignment with negative padding lifts the label 40 units above the panel's top edge.
		mpTable.add(multiplierLabel).expand().top().padTop(-40f);

		Table rewardTable = constructRewardContainer(rwOfferButton, arenaWinRWRewardPayload.getRewards());
		rewardTable.addActor(mpTable);

		return rewardTable;
	}

	private Table constructRewardContainer (OffsetButton button, Array<ARewardPayload> rewards) {
		// Reward widgets use 175-square cells with 20 spacing; every reward in the list is added,
		// regardless of its type.
		WidgetsContainer<ARewardWidget<?>> widgetsContainer = new WidgetsContainer<>(2);
		widgetsContainer.defaults().size(175f).space(20f);
		widgetsContainer.reserveCells(false);

		for (ARewardPayload reward : rewards) {
			widgetsContainer.add(ARewardWidget.obtain(reward));
		}

		Table result = new Table();
		result.pad(35f, 25f, 35f, 25f);
		result.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000090")));
		result.add(widgetsContainer).expand();
		result.row();
		// The action button spans the panel's width at a height of 180, below the rewards.
		result.add(button).growX().height(180f);

		return result;
	}

	private Table constructResultSegment () {
		Image vsIcon = new Image(Resources.getDrawable("ui-arena-vs-icon"), Scaling.fit);
		ownResultWidget = new ArenaPlayerResultWidget();
		opponentResultWidget = new ArenaPlayerResultWidget();
		Table table = new Table();
		// uniform gives both player widgets the same cell size, which keeps the vs icon centred
		// between them.
		table.add(ownResultWidget).uniform();
		table.add(vsIcon).height(128f).spaceLeft(66f).spaceRight(66f);
		table.add(opponentResultWidget).uniform();
		return table;
	}

	public void setWinView () {
		winLoseAnimatedWidget.playWinAnimation();
		winLoseContainer.setActor(winTable);
	}

	public void setLoseView () {
		winLoseAnimatedWidget.playLoseAnimation();
		winLoseContainer.setActor(loseTable);
	}

	public void setData (ArenaFightResult arenaFightResult) {
		// Any result other than WIN, not just a loss, shows the lose view.
		if (arenaFightResult.getFightResult() == FightSimResult.FightResult.WIN) {
			setWinView();
		} else {
			setLoseView();
		}

		ArenaFightResponseData arenaFightData = arenaFightResult.getArenaFightData();
		int ownPoints = arenaFightData.getOwnPoints();
		int ownPointsChange = arenaFightData.getOwnPointsChange();
		int opponentPoints = arenaFightData.getOpponentPoints();
		int opponentPointsChange = arenaFightData.getOpponentPointsChange();

		// Each side shows its current points and the change this fight caused, taken from the
		// server response data.
		ownResultWidget.setData(arenaFightResult.getOwnData(), ownPoints, ownPointsChange);
		opponentResultWidget.setData(arenaFightResult.getOpponentData(), opponentPoints, opponentPointsChange);
	}
}
