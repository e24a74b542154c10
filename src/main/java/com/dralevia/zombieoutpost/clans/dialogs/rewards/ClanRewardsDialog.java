/*
 * Builds a clan rewards dialog with four stacked parts: a total-points strip, a scrollable column
 * that pairs a progress bar with milestone reward rows, a tier badge over a horizontal strip of
 * war-finish rewards, and a claim button. setData copies the caller's Data into the dialog's own
 * Data and then pushes each part into its widget. setEmpty and hide clear every widget and return
 * the pooled row copies. The claim button claims every claimable row through the rewards system,
 * marks the matching rows claimed, shows the combined rewards and then runs the caller's callback.
 */
package com.dralevia.zombieoutpost.clans.dialogs.rewards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.clans.ClanTierData;
import com.dralevia.zombieoutpost.clans.widgets.ClanTierWidget;
import com.dralevia.zombieoutpost.clans.widgets.ClanTierWidgetData;
import com.dralevia.zombieoutpost.clanwar.ClanWarPointRewardsSystem;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class ClanRewardsDialog extends AUniversalDialog implements IDataContainer<ClanRewardsDialog.Data> {

	private static final float DIALOG_WIDTH = 1320;
	private static final float TOTAL_POINTS_MIN_WIDTH = 970;
	private static final float SEGMENT_SIDE_PAD = 32;
	private static final String SQUIRCLE_COLOR = "#dccbc1";

	/**
	 * Dialog-owned copy, filled by setFrom; the claim handler reads its currentRewards, so the
	 * claimed rows match the rows that were built.
	 */
	private final Data data = new Data();
	/**
	 * Reused on every setTierData call; only the tier id is written into it before it is passed to
	 * the widget.
	 */
	private final ClanTierWidgetData tierWidgetData = new ClanTierWidgetData();

	/**
	 * These widget fields are assigned by the construct methods, and the setters use them without
	 * null checks, so they need constructContent to have run first.
	 */
	private ILabel totalPointsAmountLabel;
	private ClanTierWidget tierWidget;
	private PressableTable warRewardsInfoButton;
	private ClanRewardsProgressWidget progressBarWidget;
	private WidgetsContainer<ClanPointsRewardsWidget> pointsRewardsWidgets;
	private CustomScrollPane currentRewardsScrollPane;
	private WidgetsContainer<ARewardWidget<?>> warFinishRewardsContainer;
	private JuicyTextButton claimButton;

	public ClanRewardsDialog () {
		super();
		makeTitleFancy();
		dialogCell.width(DIALOG_WIDTH);
	}

	@Override
	protected void constructContent (Table parent) {
		Table totalPointsSegment = constructTotalPointsSegment();
		Table currentRewardsSegment = constructCurrentRewardsSegment();
		Table warFinishRewardsSegment = constructWarFinishRewardsSegment();
		Table bottomSegment = constructBottomSegment();

		// The total-points strip keeps at least 970 wide, and the rows below use fixed heights
		// (88, 955, 310) plus vertical spacing between segments.
		parent.add(totalPointsSegment).height(88).minWidth(TOTAL_POINTS_MIN_WIDTH).padLeft(32).padRight(32).padTop(80);
		parent.row();

		parent.add(currentRewardsSegment).growX().height(955).padLeft(32).padRight(32).spaceTop(21);
		parent.row();

		parent.add(warFinishRewardsSegment).growX().spaceTop(97);
		parent.row();

		parent.add(bottomSegment).growX().height(310).spaceTop(83);
	}

	private Table constructTotalPointsSegment () {
		ILabel totalPointsTitleLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#ffffff"), I18NKeys.TOTAL_POINTS_LABEL.getKey());
		totalPointsAmountLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#89e52e"));

		Table table = new Table();
		table.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf(SQUIRCLE_COLOR)));
		table.padLeft(250).padRight(250);
		table.defaults().space(10f);
		table.add(totalPointsTitleLabel);
		table.add(totalPointsAmountLabel);
		return table;
	}

	private Table constructCurrentRewardsSegment () {
		progressBarWidget = new ClanRewardsProgressWidget();

		pointsRewardsWidgets = new WidgetsContainer<>(927, 265, 1, 37);
		pointsRewardsWidgets.pad(30);

		Table content = new Table();
		content.defaults().growY();
		// The progress bar sits left of the reward rows in the same scrolled content, with 150
		// padding above and below.
		content.add(progressBarWidget).width(150).padTop(150).padBottom(150).expand().left().padLeft(20);
		content.add(pointsRewardsWidgets);

		// Kept in a field so scrollToCurrentInProgressRow can move this pane.
		currentRewardsScrollPane = WidgetLibrary.SCROLL_PANE(content);

		Table root = new Table();
		root.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf(SQUIRCLE_COLOR)));
		root.add(currentRewardsScrollPane).grow().pad(15, 30, 20, 3);

		return root;
	}

	private Table constructWarFinishRewardsSegment () {
		Table tierInfoSegment = constructTierInfoSegment();
		Table rewardsSegment = constructWarFinishRewardsRewardsSegment();

		Table root = new Table();
		root.add(tierInfoSegment).height(88).minWidth(TOTAL_POINTS_MIN_WIDTH);
		root.row();
		root.add(rewardsSegment).height(282).padLeft(SEGMENT_SIDE_PAD).padRight(SEGMENT_SIDE_PAD).spaceTop(24).growX();
		return root;
	}

	private Table constructTierInfoSegment () {
		ILabel warRewardsLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#ffffff"), I18NKeys.CLAN_WAR_REWARDS.getKey());
		tierWidget = new ClanTierWidget(GameFont.STROKED_24);
		warRewardsInfoButton = WidgetLibrary.BLUE_INFO_BUTTON();

		Table table = new Table();
		table.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf(SQUIRCLE_COLOR)));
		table.pad(0, 31, 10, 31);
		// An empty 51-sized cell on the left with expandX mirrors the 51-sized info button on the
		// right, so the tier badge and label stay between two equal expanding sides.
		table.add().size(51).expandX().right();
		table.add(tierWidget).spaceRight(10f);
		table.add(warRewardsLabel);
		table.add(warRewardsInfoButton).size(51).expandX().right();
		return table;
	}

	private Table constructWarFinishRewardsRewardsSegment () {
		warFinishRewardsContainer = WidgetsContainer.makeHorizontal();
		// Every war-finish reward cell is 189 by 194 with 24 between cells.
		warFinishRewardsContainer.defaults().size(189, 194).space(24);

		CustomScrollPane warFinishRewardsScrollPane = WidgetLibrary.SCROLL_PANE_HORIZONTAL(warFinishRewardsContainer);

		Table table = new Table();
		table.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf(SQUIRCLE_COLOR)));
		table.add(warFinishRewardsScrollPane).expand().padLeft(SEGMENT_SIDE_PAD + 2).padRight(SEGMENT_SIDE_PAD + 2);
		return table;
	}

	private Table constructBottomSegment () {
		claimButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_55_20, GameFont.STROKED_36, I18NKeys.CLAIM.getKey());

		Table table = new Table();
		table.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
		table.add(claimButton).minWidth(460).height(210);
		return table;
	}

	@Override
	public void setData (Data data) {
		// Clears first, so a call with new data never keeps rows from the previous data, and a
		// null argument leaves the dialog fully empty.
		setEmpty();
		if (data == null) {
			return;
		}

		this.data.setFrom(data);

		setTotalPoints(this.data.getTotalPoints());
		setTierData(this.data.getTierData());
		setProgressData(this.data.getProgressData());
		setPointRewards(this.data.getCurrentRewards());
		setWarFinishRewards(this.data.getWarFinishRewards());
		setOnWarRewardsInfoClick(this.data.getOnWarRewardsInfoClick());
		setOnClaimAllClick(this.data.getOnClaimAllClick());
		// Runs after the rows are rebuilt, so it sees the new widgets.
		scrollToCurrentInProgressRow();
	}

	@Override
	public void setEmpty () {
		setTotalPoints("");
		setTierData(null);
		setProgressData(null);
		setPointRewards(null);
		setWarFinishRewards(null);
		setOnWarRewardsInfoClick(null);
		setOnClaimAllClick(null);
		// Resetting the copy also frees its pooled row data back to the data pool.
		data.reset();
	}

	public void setTotalPoints (CharSequence totalPoints) {
		totalPointsAmountLabel.setText(totalPoints == null ? "" : totalPoints);
	}

	public void setTierData (ClanTierData tierData) {
		if (tierData == null) {
			tierWidget.setEmpty();
			return;
		}

		String tierId = tierData.getId();
		// A tier with no id is shown the same as having no tier.
		if (tierId == null) {
			tierWidget.setEmpty();
			return;
		}

		tierWidgetData.setTierId(tierId);
		tierWidget.setData(tierWidgetData);
	}

	public void setProgressData (ClanRewardsProgressWidget.Data progressData) {
		if (progressData == null) {
			progressBarWidget.setEmpty();
			return;
		}

		progressBarWidget.setData(progressData);
	}

	public void setPointRewards (Array<ClanPointsRewardsWidget.Data> rewards) {
		// Old row widgets are freed before rebuilding; with a null list the container simply stays
		// empty.
		pointsRewardsWidgets.freeChildren();

		if (rewards == null) {
			return;
		}

		for (int i = 0; i < rewards.size; i++) {
			ClanPointsRewardsWidget.Data rewardData = rewards.get(i);
			// Null entries are skipped, so a list of 5 with one null gives 4 rows.
			if (rewardData == null) {
				continue;
			}

			ClanPointsRewardsWidget widget = Pooling.WIDGET_POOL.obtain(ClanPointsRewardsWidget.class);
			widget.setData(rewardData);
			// Each row re-runs the scroll after it is claimed, so the view moves on to the next
			// unclaimed row.
			widget.setOnClaimedCallback(this::scrollToCurrentInProgressRow);
			pointsRewardsWidgets.add(widget);
		}
	}

	// Centers the first unclaimed row, or scrolls to the end when every row is claimed
	private void scrollToCurrentInProgressRow () {
		// Posted to run later on the application thread instead of right away; the null check
		// inside covers the case where the fields are not set when it runs.
		Gdx.app.postRunnable(() -> {
			if (currentRewardsScrollPane == null || pointsRewardsWidgets == null) {
				return;
			}

			ClanPointsRewardsWidget target = null;
			// Searches in container order, so the first unclaimed row wins even if later rows are
			// also unclaimed.
			for (ClanPointsRewardsWidget widget : pointsRewardsWidgets.getWidgets()) {
				if (!widget.isRowClaimed()) {
					target = widget;
					break;
				}
			}

			if (target == null) {
				// When no row is unclaimed, for example 5 of 5 claimed, the pane scrolls to its
				// maximum Y instead of centering a row.
				currentRewardsScrollPane.setScrollY(currentRewardsScrollPane.getMaxY());
				return;
			}

			currentRewardsScrollPane.centerActorY(target);
		});
	}

	public void setWarFinishRewards (RewardPayload rewardPayload) {
		// Old reward widgets are freed first; a null payload or a null reward list leaves the
		// strip empty.
		warFinishRewardsContainer.freeChildren();

		if (rewardPayload == null) {
			return;
		}

		@SuppressWarnings("unchecked")
		Array<ARewardPayload> rewards = rewardPayload.getRewards();
		if (rewards == null) {
			return;
		}

		for (int i = 0; i < rewards.size; i++) {
			ARewardPayload rewardPayloadData = rewards.get(i);
			if (rewardPayloadData == null) {
				continue;
			}

			// The widget type is chosen from the payload by ARewardWidget.obtain, and null payload
			// entries are skipped.
			ARewardWidget<?> widget = ARewardWidget.obtain(rewardPayloadData);
			warFinishRewardsContainer.add(widget);
		}
	}

	public void setOnWarRewardsInfoClick (Runnable onClick) {
		warRewardsInfoButton.setOnClick(onClick);
	}

	public void setOnClaimAllClick (Runnable onClick) {
		// The bulk claim runs before the caller's callback; the callback still runs when nothing
		// was claimed or the rewards system is missing.
		claimButton.setOnClick(() -> {
			claimAllClaimableRows();
			if (onClick != null) {
				onClick.run();
			}
		});
	}

	/**
	 * Scratch arrays kept in fields and cleared at the start of each claim, so claims do not
	 * allocate new arrays.
	 */
	private final Array<String> tmpClaimedIds = new Array<>();
	private final Array<ARewardPayload> tmpAggregatedRewards = new Array<>();

	@SuppressWarnings("unchecked")
	private void claimAllClaimableRows () {
		// Without a registered rewards system nothing is claimed and no widget changes.
		ClanWarPointRewardsSystem rewardsSystem = API.get(ClanWarPointRewardsSystem.class);
		if (rewardsSystem == null) {
			return;
		}

		tmpClaimedIds.clear();
		tmpAggregatedRewards.clear();
		// Fills tmpClaimedIds with the ids of the milestones it claimed and tmpAggregatedRewards
		// with their rewards, working from the dialog's own copy of the row data.
		rewardsSystem.claimAllMilestonesSilent(data.getCurrentRewards(), tmpClaimedIds, tmpAggregatedRewards);

		// Zero claims means no row state change, no reward display and no scroll.
		if (tmpClaimedIds.size == 0) {
			return;
		}

		for (ClanPointsRewardsWidget widget : pointsRewardsWidgets.getWidgets()) {
			// contains with identity false compares by equals, so milestone ids match by value
			// even when they are different String instances.
			if (tmpClaimedIds.contains(widget.getMilestoneId(), false)) {
				widget.setStateClaimed();
			}
		}

		// Rewards are shown only when the claim produced at least one.
		if (tmpAggregatedRewards.size > 0) {
			TransactionManager transactionManager = API.get(TransactionManager.class);
			transactionManager.visuallyGrantRewards(tmpAggregatedRewards, null);
		}

		scrollToCurrentInProgressRow();
	}

	@Override
	public void hide () {
		// Clearing before hiding frees the pooled row widgets and data each time the dialog
		// closes.
		setEmpty();
		super.hide();
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.CLAN_REWARDS.getKey();
	}

	/**
	 * Poolable holder for everything the dialog shows; the static block registers it with the data
	 * pool so it can be obtained by class.
	 */
	public static class Data implements Pool.Poolable {

		static {
			Pooling.DATA_POOL.addPool(Data::new, Data.class);
		}

		public Data () {
		}

		private CharSequence totalPoints;
		private ClanTierData tierData;

		/**
		 * These three fields are final and are copied into and cleared, never replaced, so getters
		 * always return the same objects.
		 */
		private final ClanRewardsProgressWidget.Data progressData = new ClanRewardsProgressWidget.Data();
		private final Array<ClanPointsRewardsWidget.Data> currentRewards = new Array<>();

		/**
		 * Holds war-finish rewards plus the restore and silent flags, which setFrom and reset keep
		 * in step with the list.
		 */
		private final RewardPayload warFinishRewards = new RewardPayload();

		private Runnable onWarRewardsInfoClick;
		private Runnable onClaimAllClick;

		public CharSequence getTotalPoints () {
			return totalPoints;
		}

		public void setTotalPoints (CharSequence totalPoints) {
			this.totalPoints = totalPoints;
		}

		public ClanTierData getTierData () {
			return tierData;
		}

		public void setTierData (ClanTierData tierData) {
			this.tierData = tierData;
		}

		public ClanRewardsProgressWidget.Data getProgressData () {
			return progressData;
		}

		public Array<ClanPointsRewardsWidget.Data> getCurrentRewards () {
			return currentRewards;
		}

		public RewardPayload getWarFinishRewards () {
			return warFinishRewards;
		}

		public Runnable getOnWarRewardsInfoClick () {
			return onWarRewardsInfoClick;
		}

		public void setOnWarRewardsInfoClick (Runnable onWarRewardsInfoClick) {
			this.onWarRewardsInfoClick = onWarRewardsInfoClick;
		}

		public Runnable getOnClaimAllClick () {
			return onClaimAllClick;
		}

		public void setOnClaimAllClick (Runnable onClaimAllClick) {
			this.onClaimAllClick = onClaimAllClick;
		}

		public void setFrom (Data source) {
			// A null source or the instance itself is treated as a reset instead of a copy.
			if (source == null || source == this) {
				reset();
				return;
			}

			// Frees this instance's old row copies before adding new ones, so repeated setFrom
			// calls do not leak pooled data.
			freePooledChildren();

			this.totalPoints = source.totalPoints;
			this.tierData = source.tierData;

			this.progressData.setFrom(source.progressData);

			for (int i = 0; i < source.currentRewards.size; i++) {
				ClanPointsRewardsWidget.Data rewardData = source.currentRewards.get(i);
				if (rewardData == null) {
					continue;
				}

				// Each row gets its own pooled copy, so later changes to the source rows do not
				// reach this instance; null source rows are dropped.
				ClanPointsRewardsWidget.Data copiedData = Pooling.DATA_POOL.obtain(ClanPointsRewardsWidget.Data.class);
				copiedData.setFrom(rewardData);
				this.currentRewards.add(copiedData);
			}

			// The war-finish list is a shallow copy: the same ARewardPayload objects are shared
			// with the source.
			this.warFinishRewards.getRewards().clear();
			this.warFinishRewards.getRewards().addAll(source.warFinishRewards.getRewards());
			this.warFinishRewards.setRestore(source.warFinishRewards.isRestore());
			this.warFinishRewards.setSilent(source.warFinishRewards.isSilent());

			this.onWarRewardsInfoClick = source.onWarRewardsInfoClick;
			this.onClaimAllClick = source.onClaimAllClick;
		}

		@Override
		public void reset () {
			// Frees the pooled row copies first, then clears the other fields; the tier data and
			// callbacks are only dropped, not freed.
			freePooledChildren();

			totalPoints = null;
			tierData = null;

			progressData.reset();

			warFinishRewards.getRewards().clear();
			warFinishRewards.setRestore(false);
			warFinishRewards.setSilent(false);

			onWarRewardsInfoClick = null;
			onClaimAllClick = null;
		}

		private void freePooledChildren () {
			// Returns every non-null row copy to the data pool, then empties the list so no freed
			// object stays referenced.
			for (int i = 0; i < currentRewards.size; i++) {
				ClanPointsRewardsWidget.Data dataForWidget = currentRewards.get(i);
				if (dataForWidget != null) {
					Pooling.DATA_POOL.free(dataForWidget);
				}
			}
			currentRewards.clear();
		}
	}
}
