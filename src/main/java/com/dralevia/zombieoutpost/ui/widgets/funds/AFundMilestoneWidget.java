/*
 * Pressable milestone badges for the fund progressions, each a fill-parent icon behind a number
 * label, with one subclass per fund type. Each subclass picks its active and inactive icon
 * drawables. It also decides what number the label shows for the milestone index passed to
 * setIndex, mostly by asking FundsManager for that fund's required progress at the index. The base
 * constructor shows the inactive icon before any subclass constructor body runs, so subclass
 * constructors only adjust the label or layout. Callers switch states with setActive and
 * setInactive, and the number is filled in only when setIndex is called.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public abstract class AFundMilestoneWidget extends PressableTable {


	/**
	 * Set through setIndex, which also refreshes the label; writing it directly leaves the label
	 * stale.
	 */
	protected int index;

	protected final Image icon;
	protected final ILabel label;

	protected final Cell<Label> labelCell;

	protected AFundMilestoneWidget() {
		// The badge shrinks to 95% while pressed.
		setPressedScale(0.95f);
		icon = new Image();
		icon.setScaling(Scaling.fit);
		icon.setFillParent(true);
		label = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
		addActor(icon);
		labelCell = add(label);
		// This runs the subclass override from the base constructor. The overrides only touch
		// icon, which is assigned above, so the call works before the subclass constructor has
		// run.
		setInactive();
	}

	/**
	 * @param index index of the milestone in a progression
	 */
	public void setIndex(int index) {
		this.index = index;
		updateLabel();
	}

	public abstract void setActive();

	public abstract void setInactive();

	protected abstract void updateLabel();


	public ILabel getLabel() {
		return label;
	}

	public static class VeteranFundMilestoneWidget extends AFundMilestoneWidget {
		public VeteranFundMilestoneWidget() {
			// Negative bottom padding shifts the label downward on the badge.
			labelCell.padBottom(-8);
		}

		@Override
		public void setActive() {
			icon.setDrawable(Resources.getDrawable("ui-funds-veteran-level-icon"));
		}

		@Override
		public void setInactive() {
			icon.setDrawable(Resources.getDrawable("ui-funds-veteran-level-icon-disabled"));
		}

		@Override
		public void updateLabel() {
			// The required progress is narrowed to int and shown plus one; for example, a
			// requirement of 4 reads "5".
			int level = (int) FundsManager.getRequiredProgress(FundsManager.FundType.VETERAN_FUND, this.index);
			label.setText(level + 1);
		}
	}

	public static class ZombiePassMilestoneWidget extends AFundMilestoneWidget {
		public ZombiePassMilestoneWidget() {
			labelCell.padBottom(-60);
		}

		@Override
		public void setActive() {
			icon.setDrawable(Resources.getDrawable("ui-funds-zombie-hunt-level-icon"));
		}

		@Override
		public void setInactive() {
			icon.setDrawable(Resources.getDrawable("ui-funds-zombie-hunt-level-icon-disabled"));
		}

		@Override
		public void updateLabel() {
			int level = (int) FundsManager.getRequiredProgress(FundsManager.FundType.ZOMBIE_HUNT_FUND, this.index);
			// Unlike the veteran badge, the required progress is shown as is, without adding one.
			label.setText(level);
		}
	}

	public static class TravelFundMilestoneWidget extends AFundMilestoneWidget {
		@Override
		public void setActive() {
			icon.setDrawable(Resources.getDrawable("ui-funds-level-pass-level-icon"));
		}

		@Override
		public void setInactive() {
			icon.setDrawable(Resources.getDrawable("ui-funds-level-pass-level-icon-disabled"));
		}

		@Override
		public void updateLabel() {
			int level = (int) FundsManager.getRequiredProgress(FundsManager.FundType.TRAVEL_FUND, this.index);

			GameData gameData = GameData.get();
			// The level number is formatted through GameData rather than printed raw.
			label.setText(gameData.getFormattedLevelNumber(level));
		}
	}

	public static class HarborPassMilestoneWidget extends AFundMilestoneWidget {
		@Override
		public void setActive() {
			icon.setDrawable(Resources.getDrawable("ui-funds-harbor-pass-level-icon"));
		}

		@Override
		public void setInactive() {
			icon.setDrawable(Resources.getDrawable("ui-funds-harbor-pass-level-icon-disabled"));
		}

		@Override
		public void updateLabel() {
			// Shows the one-based index without consulting FundsManager, so index 0 reads "1".
			label.setText(this.index + 1);
		}
	}

	public static class ShovelFundMilestoneWidget extends AFundMilestoneWidget {
		@Override
		public void setActive() {
			icon.setDrawable(Resources.getDrawable("ui-shovel-pass-level-icon"));
		}

		@Override
		public void setInactive() {
			icon.setDrawable(Resources.getDrawable("ui-shovel-pass-level-icon-disabled"));
		}

		@Override
		public void updateLabel() {
			int level = (int) FundsManager.getRequiredProgress(FundsManager.FundType.SHOVEL_FUND, this.index);
			label.setText(level + 1);
		}
	}

	public static class ShovelHandleFundMilestoneWidget extends AFundMilestoneWidget {

		public ShovelHandleFundMilestoneWidget() {
			// The label holds the LVL_N localized template in a smaller font; updateLabel later
			// fills the template through format.
			label.setText(I18NKeys.LVL_N.getKey());
			label.setStyle(API.get(com.dralevia.engine.resources.Resources.class).getLabelStyle(GameFont.STROKED_28.getFontName()));
			Table table = new Table();
			table.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("00000050")));
			table.add(label).padLeft(30).padRight(23);
			// The label, now wrapped in a rounded tinted background, replaces the plain label in
			// the base cell.
			labelCell.setActor(table);
			labelCell.padBottom(-130);
			// The icon leaves fill-parent mode and sits in its own overlay table. There it is
			// pinned to the top at 107 by 106 and pushed up and right past the edge by negative
			// padding.
			icon.setFillParent(false);
			Table iconTable = new Table();
			iconTable.setFillParent(true);
			iconTable.add(icon).expand().top().size(107, 106).padRight(-15).padTop(-15);
			addActor(iconTable);
		}


		@Override
		public void setActive() {
			// Both states use the same star drawable, so this badge looks the same whether it is
			// active or inactive.
			icon.setDrawable(Resources.getDrawable("ui-funds-handle-fund-level-star"));
		}

		@Override
		public void setInactive() {
			icon.setDrawable(Resources.getDrawable("ui-funds-handle-fund-level-star"));
		}

		@Override
		public void updateLabel() {
			int level = (int) FundsManager.getRequiredProgress(FundsManager.FundType.SHOVEL_HANDLE_FUND, this.index);
			// Fills the LVL_N template with the required progress plus one.
			label.format(level+1);
		}
	}


}
