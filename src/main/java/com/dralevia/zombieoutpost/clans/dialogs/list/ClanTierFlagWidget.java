/*
 * Shows a clan flag with a tier badge laid over it, on a dark see-through strip near the bottom.
 * The overlay tables ignore touch, so presses reach the flag underneath. setData sets the flag and
 * then the tier, and a null input to either one clears both parts. For that reason, a valid flag
 * followed by a null tier ends empty, while a null flag followed by a valid tier keeps only the
 * tier.
 */
package com.dralevia.zombieoutpost.clans.dialogs.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.widgets.ClanTierWidget;
import com.dralevia.zombieoutpost.clans.widgets.ClanTierWidgetData;

public class ClanTierFlagWidget extends Table {

	private final ClanFlagWidget clanFlagWidget;
	private final ClanTierWidget tierWidget;
	private final ClanTierWidgetData tierWidgetData;


	public ClanTierFlagWidget () {
		clanFlagWidget = new ClanFlagWidget();
		tierWidget = new ClanTierWidget();
		// One data object is reused for every tier change instead of creating a new one each time.
		tierWidgetData = new ClanTierWidgetData();

		Table tierHolderTable = new Table();
		// With touch disabled, taps on the badge fall through to the flag's click handler.
		tierHolderTable.setTouchable(Touchable.disabled);
		tierHolderTable.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000055")));
		tierHolderTable.add(tierWidget).pad(0, 28f, 0, 28f).growX().right();

		Table pressableTable = new Table();
		pressableTable.setTouchable(Touchable.disabled);
		pressableTable.setFillParent(true);
		// Fills the widget and pins the badge strip to the bottom centre, 20 units above the edge.
		pressableTable.add(tierHolderTable).expand().bottom().padBottom(20f);

		add(clanFlagWidget).grow();
		addActor(pressableTable);
	}

	public void setOnClanFlagClick(Runnable onClick) {
		// A null handler is ignored, so an earlier handler and the 0.98 press scale stay in place.
		if (onClick == null) return;
		clanFlagWidget.setPressedScale(0.98f);
		clanFlagWidget.setOnClick(onClick);
	}

	public void setData(ClanFlagData clanFlagData, String tierId) {
		setFlagData(clanFlagData);
		setTier(tierId);
	}

	public void setFlagData(ClanFlagData clanFlagData) {
		if (clanFlagData == null) {
			setEmpty();
			return;
		}

		clanFlagWidget.setClanFlagData(clanFlagData);
	}

	public void setTier(String tierId) {
		if (tierId == null) {
			setEmpty();
			return;
		}

		tierWidgetData.setTierId(tierId);
		tierWidget.setData(tierWidgetData);
	}

	/**
	 * Clears the tier badge and the flag together, no matter which input was null.
	 */
	public void setEmpty() {
		tierWidget.setEmpty();
		clanFlagWidget.setEmpty();
	}
}
