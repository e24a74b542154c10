/*
 * Builds a panel that lists travel rewards: a rounded background holds a wrapped title above a
 * container of reward widgets. setRewards clears the container and may add a pooled badge for
 * mission levels unlocked at the player's next global level. It then adds one widget per reward
 * payload, with feature unlocks sorted ahead of the rest. The badge shows the unlocked level and,
 * when tapped, a localized toast whose text setData prepares.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.utils.RarityUtils;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class TravelRewardsWidget extends Table {

	public static class MissionLevelUnlockWidget extends PressableTable {

		/**
		 * Read by the click handler when the badge is tapped, so it reflects the most recent
		 * setData call.
		 */
		private String toastText = "";

		private final ILabel levelLabel;

		public MissionLevelUnlockWidget() {
			setBackground(RarityUtils.getBackgroundFromRarity(Rarity.COMMON.ordinal()));

			Image image = new Image(Resources.getDrawable("ui/icons/ui-gear-unlocked"), Scaling.fit);
			Table imageTable = new Table();
			imageTable.setFillParent(true);
			// The gear icon is sized to 42% of the overlay table's width, pinned to the top-left
			// and shifted 6 px up and left by the negative padding so it overhangs the corner.
			imageTable.add(image).size(Value.percentWidth(0.42f, imageTable)).expand().top().left().pad(-6, -6, 0, 0);

			Image starImage = new Image(Resources.getDrawable("ui/icons/unlocks/ui-feature-unlock-star"), Scaling.fit);
			levelLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#005aa0"));

			Table labelTable = new Table();
			labelTable.setFillParent(true);
			labelTable.add(levelLabel).padRight(5).padTop(2);

			// The star sits in the table's normal cell layout; the two fill-parent overlays are
			// added after it, so they draw on top of it in that order.
			add(starImage);
			addActor(imageTable);
			addActor(labelTable);

			setOnClick(() -> {
				ToastSystem.getInstance().showToast(this, toastText, GameFont.BOLD_22);
			});
		}

		public void setData(int level) {
			// Shows the value one higher than the argument, e.g. setData(3) shows "4", and the
			// toast formats the same 4.
			levelLabel.setText(String.valueOf(level + 1));

			toastText = ((Localization) (API.get(Localization.class))).format(I18NKeys.UNLOCKS_MISSION_LEVELS.getKey(), level + 1).toString();
		}
	}

	private final WidgetsContainer<Table> rewardWidgetContainer;

	public TravelRewardsWidget() {
		ILabel titleLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#887a75"), I18NKeys.REWARDS_AND_UNLOCKED_FEATURES.getKey());
		titleLabel.setAlignment(Align.center);
		titleLabel.setWrap(true);

		rewardWidgetContainer = new WidgetsContainer<>(144, 5, 15);
		rewardWidgetContainer.reserveCells(false);

		setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));

		top().pad(6f, 41f, 25f, 41f);

		add(titleLabel).growX();
		row();
		add(rewardWidgetContainer).expand().spaceTop(27f);
	}

	public void setRewards(RewardPayload rewardPayload) {
		// Empties the container first so repeated calls replace the previous rewards instead of
		// appending to them.
		this.rewardWidgetContainer.freeChildren();

		final Array<ARewardPayload> rewards = new Array<>(rewardPayload.getRewards());
		// Places UnlockFeaturePayload entries before all other payloads.
		rewards.sort((o1, o2) -> {
			final boolean unlockPayload1 = o1 instanceof UnlockFeaturePayload;
			final boolean unlockPayload2 = o2 instanceof UnlockFeaturePayload;
			if (unlockPayload1 && unlockPayload2) return 0;
			if (unlockPayload1) return -1;
			return 1;
		});

		int level = ((PlayerData) ((SaveData) (API.get(SaveData.class))).get()).globalLevel;

		// Queries the level after the current one, e.g. a player at global level 4 gets the
		// mission unlocks for level 5.
		final int missionLevelUnlockedAtGlobalLevel = MissionBalance.getMissionUnlockLevelsForGlobalLevel(level + 1);

		// A result of zero or less means no mission level unlocks, so no badge is added.
		if (missionLevelUnlockedAtGlobalLevel > 0) {
			// The pooled instance is reused, and setData overwrites both its label and its toast
			// text.
			MissionLevelUnlockWidget widget = Pools.obtain(MissionLevelUnlockWidget.class);
			widget.setData(missionLevelUnlockedAtGlobalLevel);
			rewardWidgetContainer.add(widget);
		}

		for (ARewardPayload reward : rewards) {
			ARewardWidget widget = ARewardWidget.make(reward);
			this.rewardWidgetContainer.add(widget);
		}
	}
}
