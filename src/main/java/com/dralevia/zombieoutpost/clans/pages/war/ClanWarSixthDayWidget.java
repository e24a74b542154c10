/*
 * Builds a scene2d panel for the sixth day of a clan war. It has a header with a countdown to the
 * end of the day and a scrollable body holding an attack button and a victory-points row. Below
 * them, one slot swaps between a pre-fight panel (arrange button and start countdown) and a
 * post-fight result panel with a replay button. The constructor creates every actor once. setData
 * then stores a Data snapshot and sets visibility, button state and which sub-panel is shown, and
 * act refreshes both countdowns each frame from that snapshot against the current clock.
 */
package com.dralevia.zombieoutpost.clans.pages.war;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.TimeUtils;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanWarSixthDayWidget extends Table implements IDataContainer<ClanWarSixthDayWidget.Data> {

	/**
	 * Mutable snapshot read by the widget; the two timestamps are compared with
	 * TimeUtils.millis(), so they are epoch milliseconds, and a value of zero or below means no
	 * time is known.
	 */
	static public class Data {
		private long dayFinishTimeStamp;
		private int victoryPoints;
		private boolean wonTotalBrawl;
		private long fightStartTimeStamp;
		private boolean teamBrawlOpen;
		private boolean totalBrawlComplete;
		private boolean canArrangeClan;

		public void setCanArrangeClan(boolean canArrangeClan) {
			this.canArrangeClan = canArrangeClan;
		}

		public void setDayFinishTimeStamp(long dayFinishTimeStamp) {
			this.dayFinishTimeStamp = dayFinishTimeStamp;
		}

		public void setFightStartTimeStamp(long fightStartTimeStamp) {
			this.fightStartTimeStamp = fightStartTimeStamp;
		}

		public void setTeamBrawlOpen(boolean teamBrawlOpen) {
			this.teamBrawlOpen = teamBrawlOpen;
		}

		public void setTotalBrawlComplete(boolean totalBrawlComplete) {
			this.totalBrawlComplete = totalBrawlComplete;
		}

		public void setVictoryPoints(int victoryPoints) {
			this.victoryPoints = victoryPoints;
		}

		public void setWonTotalBrawl(boolean wonTotalBrawl) {
			this.wonTotalBrawl = wonTotalBrawl;
		}

		public long getDayFinishTimeStamp() {
			return dayFinishTimeStamp;
		}

		public int getVictoryPoints() {
			return victoryPoints;
		}

		public boolean isWonTotalBrawl() {
			return wonTotalBrawl;
		}

		public long getFightStartTimeStamp() {
			return fightStartTimeStamp;
		}

		public boolean isTeamBrawlOpen() {
			return teamBrawlOpen;
		}

		public boolean isTotalBrawlComplete() {
			return totalBrawlComplete;
		}

		public boolean isCanArrangeClan() {
			return canArrangeClan;
		}

		/**
		 * After reset, both has-time checks return false and every flag is false, so setData with
		 * this object clears the brawl slot and disables the attack button.
		 */
		public void reset () {
			dayFinishTimeStamp = 0;
			victoryPoints = 0;
			wonTotalBrawl = false;
			fightStartTimeStamp = 0;
			teamBrawlOpen = false;
			totalBrawlComplete = false;
			canArrangeClan = false;
		}

		/**
		 * The started and ended states come only from the two flags, never from
		 * fightStartTimeStamp, so the start countdown can reach zero while attacks are still
		 * refused.
		 */
		public boolean fightStarted () {
			return teamBrawlOpen;
		}

		public boolean fightEnded () {
			return totalBrawlComplete;
		}

		public boolean canArrangeClan () {
			return canArrangeClan;
		}

		/**
		 * The check is strictly greater than zero, so the zero left by reset counts as unset.
		 */
		public boolean hasDayFinishTime () {
			return dayFinishTimeStamp > 0;
		}

		public boolean hasFightStartTime () {
			return fightStartTimeStamp > 0;
		}

	}

	/**
	 * These fields are filled by the construct methods called from the constructor; setData and
	 * act use them without null checks, so they must exist before either runs.
	 */
	private JuicyTextButton attackButton;

	private ILabel totalBrawlResultLabel;
	private ILabel pointsLabel;
	private Container<Table> brawlStateContainer;
	private Table notStartedBrawlWidget;
	private Table endedBrawlWidget;
	private Table arrangeButtonWrapper;
	private Cell<Table> arrangeClanButtonCell;
	private ILabel fightStartTimerLabel;
	private Table fightStartTimerWidget;
	private final ILabel timerLabel;
	private final Table timerWidget;

	private Data clanWarDayData;

	public ClanWarSixthDayWidget() {
		ILabel titleLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.SIXTH_DAY_ACTIONS.getKey());

		ILabel endsInLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8dec2f"), I18NKeys.ENDS_IN.getKey());
		timerLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8dec2f"));

		timerWidget = new Table();
		timerWidget.defaults().space(10);
		timerWidget.add(endsInLabel);
		timerWidget.add(timerLabel);

		Table headerTable = new Table();
		headerTable.setBackground(Squircle.SQUIRCLE_60_TOP.getDrawable(Color.valueOf("#bdada2")));
		{
			headerTable.add(titleLabel);
			headerTable.row();
			headerTable.add(timerWidget);
		}


		// constructContent runs inside the constructor, which is what assigns attackButton,
		// pointsLabel and the brawl widgets before any setData or act call.
		CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(constructContent());

		BorderedTable borderedTable = new BorderedTable();
		borderedTable.set(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de")), Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
		borderedTable.setPressedScale(1);

		borderedTable.add(headerTable).growX().height(151);
		borderedTable.row();
		borderedTable.add(scrollPane);

		add(borderedTable).expandY().top();
	}

	private Table constructContent() {
		ILabel infoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#453735"), I18NKeys.DEFEAT_RIVAL_CLAN_MEMBERS.getKey());
		infoLabel.setEllipsis(true);
		ILabel counterLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), "-");

		Table battleResultTable = new Table();
		battleResultTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
		{
			battleResultTable.add(infoLabel).padLeft(35).width(1100);
			battleResultTable.add(counterLabel).expandX().right().padRight(35);
		}

		attackButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_20, GameFont.STROKED_32, I18NKeys.ATTACK.getKey());
		// The button is only visually disabled by setData, so clicks still arrive here and these
		// guards decide: no data does nothing, a fight not started or already finished shows a
		// toast, and only an open fight opens the opponent dialog.
		attackButton.setOnClick(() -> {
			if (clanWarDayData == null) {
				return;
			}
			if (!clanWarDayData.fightStarted()) {
				ToastSystem.getInstance().showToast(attackButton, "Fight hasn't started yet", 500, GameFont.BOLD_24);
				return;
			}
			if (clanWarDayData.fightEnded()) {
				ToastSystem.getInstance().showToast(attackButton, "Fight has already finished", 500, GameFont.BOLD_24);
				return;
			}
			ClansManager.showChooseWarOpponentDialog();
		});

		Table middleTable = new Table();
		middleTable.defaults().space(30);
		// Twelve 77-wide bars with 30 spacing make a divider row 12×77 + 11×30 = 1254 wide, close
		// to the 1253 width of the rows around it.
		for (int i = 0; i < 12; i++) {
			Image img = new Image(Squircle.SQUIRCLE_10.getDrawable(Color.valueOf("#dccbc1")));
			middleTable.add(img).size(77, 10);
		}

		ILabel pointsInfoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#453735"), I18NKeys.WIN_THE_ALL_OUT_BRAWL.getKey());
		pointsInfoLabel.setEllipsis(true);
		pointsLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

		Table pointsTable = new Table();
		pointsTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
		{
			pointsTable.add(pointsInfoLabel).padLeft(35).width(1000);
			pointsTable.add(pointsLabel).expandX().right().padRight(35);
		}

		notStartedBrawlWidget = constructNotStartedBrawlWidget();
		endedBrawlWidget = constructEndedBrawlWidget();
		brawlStateContainer = new Container<>();
		// fill makes whichever sub-panel is swapped in stretch to the container's size.
		brawlStateContainer.fill();

		Table contentTable = new Table();
		contentTable.pad(24, 32, 24, 32);
		{
			contentTable.add(battleResultTable).size(1253, 129);
			contentTable.row();
			contentTable.add(attackButton).size(460, 200).padTop(24);
			contentTable.row();
			contentTable.add(middleTable).growX().pad(35, 0, 35, 0);
			contentTable.row();
			contentTable.add(pointsTable).size(1253, 129);
			contentTable.row();
			contentTable.add(brawlStateContainer).pad(18);
		}

		return contentTable;
	}

	private Table constructNotStartedBrawlWidget() {
		// arrange clan
		JuicyTextButton arrangeClanButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_55_20, GameFont.STROKED_32, I18NKeys.ARRANGE_CLAN.getKey());
		arrangeClanButton.setOnClick(ClansManager::showArrangeClanDialog);

		// The wrapper is kept in a field so setData can take it out of its cell and put it back
		// later without rebuilding the button.
		arrangeButtonWrapper = new Table();
		arrangeButtonWrapper.add(arrangeClanButton).size(461, 208);

		// fight starts timer
		ILabel endsInLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8dec2f"), I18NKeys.STARTS_IN.getKey());
		fightStartTimerLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8dec2f"));

		fightStartTimerWidget = new Table();
		fightStartTimerWidget.defaults().space(10);
		fightStartTimerWidget.add(endsInLabel);
		fightStartTimerWidget.add(fightStartTimerLabel);

		Table table = new Table();
		table.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
		{
			// The cell is kept so setData can empty the arrange row with zero padding, collapsing
			// its space, and restore it with padding 10.
			arrangeClanButtonCell = table.add(arrangeButtonWrapper).pad(10);
			table.row();
			table.add(fightStartTimerWidget).pad(5, 20, 15, 20);
		}

		return table;
	}

	private Table constructEndedBrawlWidget() {

		// Colour and text are set later by setData depending on whether the total brawl was won.
		totalBrawlResultLabel = Labels.make(GameFont.STROKED_28);

		IconOffsetButton watchReplyButton = new IconOffsetButton(OffsetButton.Style.BLUE_SQUARE_SMALL_BOLD, "ui-clan-replay-icon");
		watchReplyButton.setOnClick(ClansManager::showWarReplay);

		Table table = new Table();
		table.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
		{
			table.add(totalBrawlResultLabel).padLeft(88).height(205);
			table.add(watchReplyButton).size(103, 105).pad(35);
		}

		return table;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// The day timer runs every frame even without data, so it hides itself; the start timer
		// stops once the fight has ended because the ended panel has no start countdown.
		updateDeyFinishTimer();
		if (clanWarDayData != null && !clanWarDayData.fightEnded()) {
			updateFightStartTimer();
		}
	}

	private void updateDeyFinishTimer() {
		if (clanWarDayData != null && clanWarDayData.hasDayFinishTime()) {
			timerWidget.setVisible(true);
			// Past deadlines clamp to zero instead of going negative; e.g. finish at 1,000,090,500
			// with now 1,000,000,000 gives 90,500 ms, floored to 90 seconds by the integer
			// division.
			long ms = Math.max(0, clanWarDayData.getDayFinishTimeStamp() - TimeUtils.millis());
			int totalSeconds = (int) (ms / 1000);
			timerLabel.setText(MiscUtils.formatSeconds(totalSeconds, 2));
		} else {
			timerWidget.setVisible(false);
			timerLabel.setText("");
		}
	}

	private void updateFightStartTimer() {
		// Without a start time the whole "starts in" row is hidden, so the pre-fight panel may
		// show only the arrange button.
		if (clanWarDayData != null && clanWarDayData.hasFightStartTime()) {
			fightStartTimerWidget.setVisible(true);
			long ms = Math.max(0, clanWarDayData.getFightStartTimeStamp() - TimeUtils.millis());
			int totalSeconds = (int) (ms / 1000);
			fightStartTimerLabel.setText(MiscUtils.formatSeconds(totalSeconds, 2));
		} else {
			fightStartTimerWidget.setVisible(false);
			fightStartTimerLabel.setText("");
		}
	}

	@Override
	public void setData(Data data) {
		this.clanWarDayData = data;

		// A null snapshot clears the points text, empties the brawl slot, disables the attack
		// button and, through updateDeyFinishTimer seeing null, hides the day countdown.
		if (data == null) {
			pointsLabel.setText("");
			brawlStateContainer.setActor(null);
			attackButton.setVisuallyEnabled(false);
			updateDeyFinishTimer();
			return;
		}

		pointsLabel.setText(MiscUtils.append("+", data.getVictoryPoints()));

		// The button looks enabled only inside the open window: started and not yet ended.
		attackButton.setVisuallyEnabled(data.fightStarted() && !data.fightEnded());

		// Refreshing here updates the countdown at once instead of waiting for the next act call.
		updateDeyFinishTimer();

		// The ended panel wins whenever the fight has ended, regardless of the started flag.
		if (data.fightEnded()) {
			brawlStateContainer.setActor(endedBrawlWidget);
			if (data.wonTotalBrawl) {
				totalBrawlResultLabel.setColor(Color.valueOf("#8dec2f"));
				totalBrawlResultLabel.setText(I18NKeys.VICTORY.getKey());
			} else {
				totalBrawlResultLabel.setColor(Color.valueOf("#ff4a2b"));
				totalBrawlResultLabel.setText(I18NKeys.DEFEAT.getKey());
			}
		} else {
			// Refreshed here so the start countdown shows correct text before the panel becomes
			// visible.
			updateFightStartTimer();
			// The pre-fight panel appears if the clan may be arranged or a start time is known;
			// with neither, the slot is left empty.
			if (data.canArrangeClan() || data.hasFightStartTime()) {
				brawlStateContainer.setActor(notStartedBrawlWidget);
				if (data.canArrangeClan()) {
					arrangeClanButtonCell.setActor(arrangeButtonWrapper).pad(10);
				} else {
					arrangeClanButtonCell.setActor(null).pad(0);
				}
			} else {
				brawlStateContainer.setActor(null);
			}
		}
	}

	/**
	 * Clearing the widget is done through setData(null), which resets the points, panel, button
	 * and timer.
	 */
	@Override
	public void setEmpty() {

	}

}
