/*
 * Hosts the live fight's overlays: the versus intro, a win/lose banner, and currency fly-outs from
 * fighters to the top panel's currency widgets. Its actions advance at the fight's speed
 * multiplier and stop while the fight is paused. Each public show method except showVersusWidget
 * does nothing unless the looting page is open, which is what isOpen reports.
 */
package com.dralevia.zombieoutpost.logic.livefight.view;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightUILayer;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.worlds.LiveFightWorld;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.entities.FlyOutData;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.entities.WorldImageEntity;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.fight.WinLoseAnimatedWidget;

public class LiveFightUiLayer extends RealtimeFightUILayer<LiveFightWorld> {

	/**
	 * Base icon size, passed through FlyOutCurrency.scaleFlyoutIconSize and then rounded.
	 */
	private static final int BASE_REWARD_FLYOUT_SIZE = 50;

	/**
	 * Shared scratch vector. flyoutRewards writes the fighter's stage position into it and
	 * flyoutCurrency reads it as the fly-out source, so it must be set before flyoutCurrency runs.
	 */
	private static final Vector2 vec2 = new Vector2();

	private final FightVersusWidget fightVersusWidget;

	private final WinLoseAnimatedWidget winLoseWidget;
	
	public LiveFightUiLayer(LiveFightWorld world) {
		super(world);
		// The versus widget sits on the pre-UI overlay layer. The win/lose widget is wrapped into
		// the HUD layer and starts hidden.
		fightVersusWidget = new FightVersusWidget();
		getPreUiOverlayLayer().addActor(fightVersusWidget);

        winLoseWidget = new WinLoseAnimatedWidget(GameFont.STROKED_50);
        winLoseWidget.getSpineActor().setSpineScale(0.6f, 0, 0);
        winLoseWidget.setTouchable(Touchable.disabled);
        winLoseWidget.setVisible(false);

        UIUtils.wrap(winLoseWidget, hudLayer);
	}

	@Override
	public void act (float delta) {
		if (LiveFightSystem.get().isPaused()) return;

		delta *= LiveFightSystem.get().getSpeedManager().getSpeedMul();

		super.act(delta);
	}

	/**
	 * Converts the entity's world position into UI and then stage coordinates before spawning
	 * anything. Only CurrencyPayload entries fly out; other reward types are ignored here.
	 */
	public void flyoutRewards (LiveFighterEntity from, RewardPayload reward) {
		if(!isOpen()) return;
		final Vector2 tmp = vec2;

		tmp.set(from.getPosition());
		worldToUI(tmp);
		localToStageCoordinates(tmp);

		for (ARewardPayload rewardPayload : reward.getRewards()) {
			if (rewardPayload instanceof CurrencyPayload) {
				CurrencyPayload currencyPayload = (CurrencyPayload) rewardPayload;
				flyoutCurrency(currencyPayload);
			}
		}
	}

	/**
	 * The encounter number is the saved encounter plus one, and every fifth one plays the
	 * milestone variant: a saved 4 gives 5, which is a milestone. The banner shows at scale 0.8
	 * instead of the constructor's 0.6, stays 1.1 s, fades over 0.1 s, then hides.
	 */
	public void showWinScreen() {
		if(!isOpen()) return;
		int currEncounter = LiveFightSystem.getSave().getEncounter()+1;
		boolean isMilestone = (currEncounter>0 && currEncounter%5==0);
		winLoseWidget.getSpineActor().setSpineScale(0.8f, 0, 0);
		winLoseWidget.playWinAnimation(isMilestone);
		winLoseWidget.clearActions();
		winLoseWidget.getColor().a = 1;
		winLoseWidget.addAction(Actions.sequence(Actions.delay(1.1f), Actions.fadeOut(0.1f), Actions.visible(false)));
		winLoseWidget.setVisible(true);
	}

	/**
	 * Uses the same scale and timing as the win screen, with no milestone variant.
	 */
	public void showLoseScreen() {
		if(!isOpen()) return;
		winLoseWidget.getSpineActor().setSpineScale(0.8f, 0, 0);
		winLoseWidget.playLoseAnimation();
		winLoseWidget.clearActions();
		winLoseWidget.getColor().a = 1;
		winLoseWidget.addAction(Actions.sequence(Actions.delay(1.1f), Actions.fadeOut(0.1f), Actions.visible(false)));
		winLoseWidget.setVisible(true);
	}

	/**
	 * Skips when the top panel has no widget for this currency or there is no fly-out destination.
	 * At most five icons spawn, so a payload of 12 shows 5. Each icon that arrives bounces the
	 * destination container.
	 */
	private void flyoutCurrency (CurrencyPayload payload) {
		ICurrency curr = payload.getType();
		ACurrencyWidget widget = GameUI.getCurrentTopPanel().getCurrenciesContainer().getCurrencyWidget(curr);
		if (widget == null) return;

		Table destinationContainer = GameUI.getCurrencyFlyoutDestination(curr);
		if (destinationContainer == null) return;

		int iconSize = Math.round(FlyOutCurrency.scaleFlyoutIconSize(BASE_REWARD_FLYOUT_SIZE));

		FlyOutData data = FlyOutSystem.make()
									  .size(iconSize, iconSize);

		FlyOutSystem.executeNonLinearAnimation(data.sourceCoords(vec2.x, vec2.y)
												   .entityGenerator(() -> WorldImageEntity.make(curr.getDrawable(), iconSize))
												   .targetActor(widget)
												   .targetOffset(-86, -10)
												   .onIndividualComplete(() -> MiscUtils.boinkActor(destinationContainer, 0.15f, 0, false))
												   .count(Math.min(5, payload.getCount())));
	}

	@Override
	public boolean isOpen () {
		return PageManager.isOpen(LootingPage.class);
	}

	public void showVersusWidget (String bossName) {
		fightVersusWidget.play(bossName);
	}
}
