/*
 * Extends the player avatar with a bar under the portrait that shows the mission level. It also
 * replaces the parent's frame with smaller-radius squircles, so the portrait and the level bar
 * read as one card. Every setData overload ends by setting the level. The overload that takes a
 * drawable shows an avatar with no user behind it.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.data.arena.IPlayerFightData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

/**
 * Version of player avatar widget with missions display
 */
public class PlayerMissionsCharacterAvatarWidget extends PlayerCharacterAvatarWidget {

	//ui
	private final ILabel levelLabel;

	private final Table levelWrapper;

	public PlayerMissionsCharacterAvatarWidget () {

		// characterIcon and characterIconCell come from the base widget, whose constructor has
		// already laid out the portrait cell.
		characterIcon.setAlign(Align.top);

		levelLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LV_N.getKey());
		levelLabel.setAlignment(Align.center);

		levelWrapper = new Table();
		Cell<ILabel> cell = levelWrapper.add(levelLabel).growX();
		cell.padBottom(3);

		characterIconCell.size(140).padBottom(0);
		row();
		add(levelWrapper).growX();

		// resets the border to front
		bringBorderFront();

		// Must come after bringBorderFront, otherwise the border would draw over the online
		// indicator.
		onlineStatusOverlay.toFront();
	}

	@Override
	protected Drawable getUIFrameDrawable () {
		return Resources.getDrawable("ui/ui-frame-small");
	}

	public void setData(Drawable icon, int level, boolean vip){
		setIcon(icon);
		setVIP(vip);
		setLevel(level);
		// Clearing the id unregisters any previous user; act then leaves the indicator alone, so
		// it is hidden explicitly on the next line.
		setUserId(null);
		onlineStatusOverlay.setVisible(false);
	}

	@Override
	public void setData (ChatUserInfoModel chatUserInfoModel) {
		super.setData(chatUserInfoModel);
		setLevel((int) chatUserInfoModel.getLevel());
	}

	public void setData(ArenaPlayerData playerData){
		// The general-data overload sets no level, so the mission level is applied here
		// afterwards.
		setData(playerData.getGeneralData());
		setLevel((int) playerData.getMissionLevel());
	}

	@Override
	public void setData(IPlayerFightData generalData){
		super.setData(generalData);
		setLevel(generalData);
	}

	public void setLevel (int levelNum) {
		// Levels are stored zero-based and shown one-based: 0 is formatted as 1, and 4 as 5.
		levelLabel.format(levelNum + 1);
	}

	protected void setLevel(IPlayerFightData playerFightData){
		setLevel((int) playerFightData.getMissionLevel());
	}

	@Override
	protected void setRegularView () {
		// The parent applies the 35-radius frame and removes the VIP badge; the 25-radius
		// drawables below then replace that frame.
		super.setRegularView();

		levelWrapper.setBackground(Squircle.SQUIRCLE_25_BTM.getDrawable(Color.valueOf("#49403d")));

		setBackground(Squircle.SQUIRCLE_25.getDrawable(ColorLibrary.WHITE.getColor()));
		setBorderDrawable(Squircle.SQUIRCLE_25_BORDER.getDrawable(Color.valueOf("#49403d")));
	}

	@Override
	protected void setVipView () {
		super.setVipView();

		levelWrapper.setBackground(Squircle.SQUIRCLE_25_BTM.getDrawable(Color.valueOf("#9e74b2")));

		setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#c6a5d8")));
		setBorderDrawable(Squircle.SQUIRCLE_25_BORDER.getDrawable(ColorLibrary.WHITE.getColor()));

	}
}
