/*
 * Builds a clan war header that shows both clans side by side around a shared war progress bar. A
 * full-size decoration layer is drawn first. A central column follows with the war title, the day,
 * the progress bar, and the clan names and tiers. Flag, MVP and server rows are overlaid as
 * fill-parent tables pinned to the bottom. setData always clears everything through setEmpty, then
 * fills the progress widget and each side through applySideData. The Data objects hold nested
 * instances created once, which callers fill and reset in place. Tapping a flag opens that clan's
 * info when its id is known.
 */
package com.dralevia.zombieoutpost.clans.pages.war;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.clans.pages.OwnClanPageHeaderBackground;
import com.dralevia.zombieoutpost.clans.widgets.ClanTierWidget;
import com.dralevia.zombieoutpost.clans.widgets.ClanTierWidgetData;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWithRoleWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class ClanVsClanInfoWidget extends Table implements IDataContainer<ClanVsClanInfoWidget.Data> {

	private static final String EMPTY_TEXT = "";

	private final ClanFlagWidget ownFlagWidget;
	private final ILabel ownClanNameLabel;
	private final ClanTierWidget ownClanTierWidget;
	private final ClanMvpWidget ownMvpWidget;
	private final ILabel ownClanServerLabel;
	private final ClanTierWidgetData ownClanTierData;
	/**
	 * Read by the flag click handler at tap time, so the id from the latest setData is used; null
	 * or empty makes the tap do nothing.
	 */
	private String ownClanId;

	private final ClanFlagWidget opponentFlagWidget;
	private final ILabel opponentClanNameLabel;
	private final ClanTierWidget opponentClanTierWidget;
	private final ClanMvpWidget opponentMvpWidget;
	private final ILabel opponentClanServerLabel;
	private final ClanTierWidgetData opponentClanTierData;
	private String opponentClanId;

	private final ILabel warProgressDayLabel;
	private final ClanWarProgressWidget clanWarProgressWidget;

	public ClanVsClanInfoWidget() {
		ownFlagWidget = new ClanFlagWidget();
		ownFlagWidget.setPressedScale(0.97f);
		ownFlagWidget.setOnClick(() -> {
			if (ownClanId != null && !ownClanId.isEmpty()) {
				ClansManager.showGuildInfo(ownClanId);
			}
		});
		ownClanNameLabel = Labels.make(GameFont.STROKED_28);
		ownClanNameLabel.setAlignment(Align.left);
		ownClanNameLabel.setDynamic(true);
		ownClanTierWidget = new ClanTierWidget(GameFont.STROKED_28);
		ownMvpWidget = new ClanMvpWidget(Align.left);
		ownClanServerLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#dccbc1"));
		ownClanTierData = new ClanTierWidgetData();

		opponentFlagWidget = new ClanFlagWidget();
		opponentFlagWidget.setPressedScale(0.97f);
		opponentFlagWidget.setOnClick(() -> {
			if (opponentClanId != null && !opponentClanId.isEmpty()) {
				ClansManager.showGuildInfo(opponentClanId);
			}
		});
		opponentClanNameLabel = Labels.make(GameFont.STROKED_28);
		opponentClanNameLabel.setAlignment(Align.right);
		opponentClanNameLabel.setDynamic(true);
		opponentClanTierWidget = new ClanTierWidget(GameFont.STROKED_28);
		opponentMvpWidget = new ClanMvpWidget(Align.right);
		opponentClanServerLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#dccbc1"));
		opponentClanTierData = new ClanTierWidgetData();

		// The header text comes from a fixed key. The day label's text is filled by format in
		// setData.
		ILabel warProgressHeaderLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("f1c866"), I18NKeys.WAR_PROGRESS.getKey());
		warProgressDayLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("ffedea"), I18NKeys.DAY_N.getKey());
		clanWarProgressWidget = new ClanWarProgressWidget();

		Table decorationsLayer = constructDecorationsLayer();
		Table flagsLayer = constructFlagsLayer();
		Table infoSegment = constructClanNameTierSegment();
		Table mvpLayer = constructMvpLayer();
		Table serverLayer = constructServerLayer();

		Table contentLayer = new Table();
		contentLayer.add(warProgressHeaderLabel);
		contentLayer.row();
		contentLayer.add(warProgressDayLabel).padTop(-3);
		contentLayer.row();
		contentLayer.add(clanWarProgressWidget).width(880).height(86).spaceTop(4);
		contentLayer.row();
		contentLayer.add(infoSegment).width(720).spaceTop(20);
		// Added as an actor rather than a cell, so the fill-parent flag table overlays the whole
		// content column and pins the flags to its bottom.
		contentLayer.addActor(flagsLayer);

		// Children draw in the order they were added. The decorations are therefore behind the
		// content, and the MVP and server rows below are on top of both.
		addActor(decorationsLayer);
		add(contentLayer).growX().expand().top().padTop(110);

		addActor(mvpLayer);
		addActor(serverLayer);
	}

	private Table constructFlagsLayer() {
		Table table = new Table();
		table.setFillParent(true);

		table.bottom().padLeft(20).padRight(20);
		// Each flag cell is 335 by 344. expandX splits the width, so one flag hugs the left edge
		// and the other the right.
		table.defaults().expandX().size(335, 344);
		table.add(ownFlagWidget).left();
		table.add(opponentFlagWidget).right();
		return table;
	}

	private Table constructClanNameTierSegment() {
		Table table = new Table();
		table.defaults().expandX().space(20);
		table.add(ownClanNameLabel).height(45).left().fillX();
		table.add(opponentClanNameLabel).height(45).right().fillX();

		table.row();
		table.add(ownClanTierWidget).left();
		table.add(opponentClanTierWidget).right();
		return table;
	}

	private Table constructMvpLayer() {
		Table table = new Table();
		table.setFillParent(true);
		table.bottom().padBottom(91).padLeft(55).padRight(55);
		// MVP cards get a fixed height and a minimum width of 340, and sit 91 above the bottom,
		// clear of the server labels at 20.
		table.defaults().height(153).minWidth(340).expandX();
		table.add(ownMvpWidget).left();
		table.add(opponentMvpWidget).right();
		return table;
	}

	private Table constructServerLayer() {
		Table table = new Table();
		table.setFillParent(true);
		table.bottom().padBottom(20).padLeft(55).padRight(55);
		table.defaults().expandX();
		table.add(ownClanServerLabel).left();
		table.add(opponentClanServerLabel).right();
		return table;
	}

	private Table constructDecorationsLayer() {
		Image ribbon1 = new Image(Resources.getDrawable("ui-clan-bg-ribbon"));
		Image ribbon2 = new Image(Resources.getDrawable("ui-clan-bg-ribbon"));

		Image flag1 = new Image(Resources.getDrawable("ui-clan-decor-flag"));
		Image flag2 = new Image(Resources.getDrawable("ui-clan-decor-flag"));

		// With the origin at the top centre, doubling the scale keeps each image's top edge in
		// place and enlarges it downward and sideways.
		ribbon1.setOrigin(Align.top);
		ribbon2.setOrigin(Align.top);
		flag1.setOrigin(Align.top);
		flag2.setOrigin(Align.top);

		ribbon1.setScale(2);
		ribbon2.setScale(2);

		flag1.setScale(2);
		flag2.setScale(2);

		Image bottomLineCrack = new Image(Resources.getDrawable("ui-clan-versus-bottom-line-crack"));
		Image bottomLineLeft = new Image(Resources.getDrawable("ui-clan-versus-bottom-line"));
		Image bottomLineRight = new Image(Resources.getDrawable("ui-clan-versus-bottom-line"));

		Table bottomLineLayer = new Table();
		// The left line grows to fill the remaining width, the crack keeps its own size and the
		// right line is fixed at 400, so the crack sits 400 from the right edge.
		bottomLineLayer.add(bottomLineLeft).growX().expand().bottom();
		bottomLineLayer.add(bottomLineCrack).bottom();
		bottomLineLayer.add(bottomLineRight).width(400).expandY().bottom();


		OwnClanPageHeaderBackground texturedBackground = new OwnClanPageHeaderBackground();
		Table texturesTable = new Table();

		Image pattern1 = new Image(Resources.getDrawable("ui-clan-versus-pattern", Color.valueOf("#6b1c0a")));
		pattern1.setScale(3);

		Image pattern2 = new Image(Resources.getDrawable("ui-clan-versus-pattern", Color.valueOf("#6b1c0a")));
		pattern2.setScale(5);

		Table lowerLayer = new Table();
		lowerLayer.add(pattern1).padRight(-150).padBottom(100);
		lowerLayer.add(pattern2).padBottom(-600).padLeft(-200).growX();

		Table patternsLayer = new Table();
		patternsLayer.setFillParent(true);
		patternsLayer.defaults().grow();
		// The empty texturesTable takes an equal growing share of the width, which pushes the
		// scaled pattern images of lowerLayer into the right-hand part.
		patternsLayer.add(texturesTable);
		patternsLayer.add(lowerLayer).padLeft(-100);

		Image halfWhitePixel = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000030")));


		// Stacking order: solid background colour, then the pattern images, then the animated
		// tiled background, then the wrapped flags, ribbons, dark bottom band and bottom line.
		Table mainLayout = new Table();
		mainLayout.setFillParent(true);
		mainLayout.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#5c7070")));

		mainLayout.addActor(patternsLayer);
		mainLayout.addActor(texturedBackground);

		UIUtils.wrap(flag1, mainLayout).left().padLeft(-30).top().padTop(-40);
		UIUtils.wrap(ribbon1, mainLayout).left().padLeft(319).top().padTop(-200);
		UIUtils.wrap(ribbon2, mainLayout).right().padRight(319).top().padTop(-200);
		UIUtils.wrap(flag2, mainLayout).right().padRight(-50).top().padTop(-40);
		UIUtils.wrap(halfWhitePixel, mainLayout).bottom().height(480).fillX();
		UIUtils.wrap(bottomLineLayer, mainLayout).growX().bottom().padBottom(-9);

		return mainLayout;
	}

	@Override
	public void setData(Data data) {
		// Clearing first means a null Data, or a null side, leaves the widgets blank instead of
		// showing values from an earlier call.
		setEmpty();
		if (data == null) {
			return;
		}

		warProgressDayLabel.format(data.getDay());
		clanWarProgressWidget.setData(data.getWarProgressData());

		// The ids are stored for the flag click handlers; a missing side leaves its id null, so
		// its flag does nothing on tap.
		ownClanId = data.getOwn() == null ? null : data.getOwn().getClanId();
		opponentClanId = data.getOpponent() != null ? data.getOpponent().getClanId() : null;

		applySideData(
				data.getOwn(),
				ownFlagWidget, ownClanNameLabel, ownClanTierWidget, ownClanTierData, ownMvpWidget, ownClanServerLabel
		);
		applySideData(
				data.getOpponent(), opponentFlagWidget,
				opponentClanNameLabel, opponentClanTierWidget, opponentClanTierData, opponentMvpWidget, opponentClanServerLabel
		);
	}

	@Override
	public void setEmpty() {
		warProgressDayLabel.format(EMPTY_TEXT);
		clanWarProgressWidget.setEmpty();

		ownClanId = null;
		ownFlagWidget.setEmpty();
		ownClanNameLabel.setText(EMPTY_TEXT);
		ownClanTierWidget.setEmpty();
		ownMvpWidget.setEmpty();
		ownClanServerLabel.setText(EMPTY_TEXT);

		opponentClanId = null;
		opponentFlagWidget.setEmpty();
		opponentClanNameLabel.setText(EMPTY_TEXT);
		opponentClanTierWidget.setEmpty();
		opponentMvpWidget.setEmpty();
		opponentClanServerLabel.setText(EMPTY_TEXT);
	}

	private void applySideData(
			Data.ClanSideData sideData,
			ClanFlagWidget flagWidget,
			ILabel clanNameLabel,
			ClanTierWidget tierWidget,
			ClanTierWidgetData tierWidgetData,
			ClanMvpWidget mvpWidget,
			ILabel serverLabel
	) {
		// A missing side is skipped, so that side keeps the blank state set by setEmpty.
		if (sideData == null) {
			return;
		}

		flagWidget.setClanFlagData(sideData.getClanFlagData());
		// Null name and namespace are shown as empty text.
		clanNameLabel.setText(sideData.getClanName() == null ? EMPTY_TEXT : sideData.getClanName());
		tierWidgetData.setTierId(sideData.getClanTierId());
		tierWidget.setData(tierWidgetData);
		// The MVP card's setData can call setEmpty, which clears the click handler and disables
		// touch. The handler and touchability must therefore be applied after it.
		mvpWidget.setData(sideData.getMvpData());
		mvpWidget.setOnClick(sideData.getOnMvpClick());
		// Without an MVP click handler the card ignores touches, so it does not play its press
		// animation.
		mvpWidget.setTouchable(sideData.getOnMvpClick() == null ? Touchable.disabled : Touchable.enabled);
		serverLabel.setText(sideData.getNamespaceId() != null ? sideData.getNamespaceId() : EMPTY_TEXT);
	}

	/**
	 * Card showing a clan's MVP avatar, name and badge, with the avatar on the side given by the
	 * alignment.
	 */
	public static class ClanMvpWidget extends PressableTable implements IDataContainer<ClanMvpWidget.Data> {
		private final PlayerAvatarWithRoleWidget playerAvatarWidget;
		private final ILabel username;
		private final Table infoSegment;

		/**
		 * Only left or right alignment adds children; any other value leaves just the rounded
		 * background.
		 */
		public ClanMvpWidget(int align) {
			setPressedScale(0.97f);
			playerAvatarWidget = new PlayerAvatarWithRoleWidget();
			playerAvatarWidget.setTouchable(Touchable.disabled);

			username = Labels.make(GameFont.STROKED_24);
			username.setAlignment(Align.center);
			username.setDynamic(true);

			Image badge = new Image(Resources.getDrawable("ui-clan-mvp-badge"), Scaling.fit);

			infoSegment = new Table();
			infoSegment.add(username).size(250, 38).padLeft(10).padRight(10);
			infoSegment.row();
			infoSegment.add(badge).size(115, 82);

			setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("00000055")));

			if (Align.isLeft(align)) {
				assembleLeft();
			} else if (Align.isRight(align)) {
				assembleRight();
			}

			// Starts untouchable; applySideData enables touch only when a click handler is
			// supplied.
			setTouchable(Touchable.disabled);
		}

		private void assembleLeft() {
			clearChildren();
			// The avatar's width is tied to its own height, which keeps it square as the row grows
			// vertically.
			add(playerAvatarWidget).growY().width(Value.percentHeight(1, playerAvatarWidget));
			add(infoSegment).grow();
		}

		private void assembleRight() {
			clearChildren();
			add(infoSegment).grow();
			add(playerAvatarWidget).growY().width(Value.percentHeight(1, playerAvatarWidget));
		}

		@Override
		public void setData(Data data) {
			if (data == null) {
				setEmpty();
				return;
			}

			ChatUserInfoModel player = data.getPlayer();
			// A player without an icon is treated as no MVP, and the whole card is blanked.
			if (player == null || player.getIcon() == null || player.getIcon().isEmpty()) {
				setEmpty();
				return;
			}

			playerAvatarWidget.setData(player);
			username.setText(player.getUserName() == null ? EMPTY_TEXT : player.getUserName());
		}

		@Override
		public void setEmpty() {
			playerAvatarWidget.setEmpty();
			username.setText(EMPTY_TEXT);

			// Clearing also drops the click handler and disables touch. A caller that blanks the
			// card must set them again to make it tappable.
			setOnClick(null);
			setTouchable(Touchable.disabled);
		}

		public static class Data {
			private final ChatUserInfoModel player;

			public Data() {
				player = new ChatUserInfoModel();
			}

			public ChatUserInfoModel getPlayer() {
				return player;
			}

			public void reset() {
				player.reset();
			}
		}
	}

	public static class ClanWarProgressWidget extends Table implements IDataContainer<ClanWarProgressWidget.Data> {
		private final ILabel selfProgressLabel;
		private final ILabel opponentProgressLabel;
		private final UniversalProgressBar progressBar;

		public ClanWarProgressWidget() {
			selfProgressLabel = Labels.make(GameFont.STROKED_32);
			opponentProgressLabel = Labels.make(GameFont.STROKED_32);

			// The fill colour shows the own clan's share, and the background colour shows through
			// as the opponent's remaining share.
			progressBar = new UniversalProgressBar.Builder("ui-white-pixel", Color.valueOf("#22acfb"))
					.background("ui-white-pixel", Color.valueOf("#f24d31"))
					.border("ui-white-pixel-border", Color.valueOf("#4a3427"))
					.build();

			// Progress is expressed as a fraction from 0 to 1 of the own clan's share.
			progressBar.setMaxProgress(1);
			// Added as an actor and sized to the whole widget, so the bar sits behind the two
			// score labels laid out in cells.
			progressBar.setFillParent(true);
			addActor(progressBar);

			padLeft(80).padRight(80).padBottom(10);

			defaults().expandX();
			add(selfProgressLabel).left();
			add(opponentProgressLabel).right();

			// Starts at 0 against 0 with the bar at the midpoint.
			setEmpty();
		}

		@Override
		public void setData(Data data) {
			setEmpty();
			if (data == null) {
				return;
			}

			int selfProgress = data.getSelfProgress();
			int opponentProgress = data.getOpponentProgress();
			int totalProgress = selfProgress + opponentProgress;
			// The bar shows the own share of the combined score: 30 against 10 gives 30 / 40 =
			// 0.75. A total of zero or less gives an even 0.5, which also avoids dividing by zero.
			float barProgress = totalProgress <= 0 ? 0.5f : (float) selfProgress / totalProgress;

			progressBar.setCurrentProgress(barProgress);
			selfProgressLabel.setText(selfProgress);
			opponentProgressLabel.setText(opponentProgress);
		}

		@Override
		public void setEmpty() {
			selfProgressLabel.setText(0);
			opponentProgressLabel.setText(0);
			progressBar.setCurrentProgress(0.5f);
		}

		/**
		 * Mutable holder for the two raw scores; reset returns both to zero for reuse.
		 */
		public static class Data {
			private int selfProgress;
			private int opponentProgress;

			public int getSelfProgress() {
				return selfProgress;
			}

			public void setSelfProgress(int selfProgress) {
				this.selfProgress = selfProgress;
			}

			public int getOpponentProgress() {
				return opponentProgress;
			}

			public void setOpponentProgress(int opponentProgress) {
				this.opponentProgress = opponentProgress;
			}

			public void reset() {
				selfProgress = 0;
				opponentProgress = 0;
			}
		}
	}

	/**
	 * Holds the day, the scores and both clan sides. The nested objects are created once, so
	 * getters always return the same instances, which callers fill in place.
	 */
	public static class Data {
		private int day;
		private final ClanWarProgressWidget.Data warProgressData;
		private final ClanSideData own;
		private final ClanSideData opponent;

		public Data() {
			warProgressData = new ClanWarProgressWidget.Data();
			own = new ClanSideData();
			opponent = new ClanSideData();
		}

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}

		public ClanWarProgressWidget.Data getWarProgressData() {
			return warProgressData;
		}

		public ClanSideData getOwn() {
			return own;
		}

		public ClanSideData getOpponent() {
			return opponent;
		}

		/**
		 * Clears every nested object in place rather than replacing it, so references obtained
		 * through the getters stay valid.
		 */
		public void reset() {
			day = 0;
			warProgressData.reset();
			own.reset();
			opponent.reset();
		}

		public static class ClanSideData {
			private final ClanFlagData clanFlagData;
			private String clanId;
			private String clanName;
			private String clanTierId;
			private String namespaceId;
			/**
			 * A null handler makes the MVP card untouchable when the data is applied.
			 */
			private Runnable onMvpClick;
			private final ClanMvpWidget.Data mvpData;

			public ClanSideData() {
				clanFlagData = new ClanFlagData();
				mvpData = new ClanMvpWidget.Data();
			}

			public ClanFlagData getClanFlagData() {
				return clanFlagData;
			}

			public String getClanId() {
				return clanId;
			}

			public void setClanId(String clanId) {
				this.clanId = clanId;
			}

			public String getClanName() {
				return clanName;
			}

			public void setClanName(String clanName) {
				this.clanName = clanName;
			}

			public String getClanTierId() {
				return clanTierId;
			}

			public void setClanTierId(String clanTierId) {
				this.clanTierId = clanTierId;
			}

			public String getNamespaceId() {
				return namespaceId;
			}

			public void setNamespaceId(String namespaceId) {
				this.namespaceId = namespaceId;
			}

			public Runnable getOnMvpClick() {
				return onMvpClick;
			}

			public void setOnMvpClick(Runnable onMvpClick) {
				this.onMvpClick = onMvpClick;
			}

			public ClanMvpWidget.Data getMvpData() {
				return mvpData;
			}

			/**
			 * Clears all text fields and the handler to null, and resets the flag and MVP data
			 * objects in place.
			 */
			public void reset() {
				clanFlagData.reset();
				clanId = null;
				clanName = null;
				clanTierId = null;
				namespaceId = null;
				onMvpClick = null;
				mvpData.reset();
			}
		}
	}
}
