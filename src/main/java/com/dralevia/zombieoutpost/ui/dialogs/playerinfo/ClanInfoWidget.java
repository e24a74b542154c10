/*
 * Makes a pressable row that shows a player's clan flag and formatted clan tag, and opens that
 * clan's info when pressed. The flag sits in an overlay table that fills the widget, and the tag
 * label lies beside it in the widget's own layout. setData fills both from the dialog data or
 * clears them, and the click handler reads the clan id that setData stored.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.clans.ClanTagUtils;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ClanInfoWidget extends PressableTable {

	private final ClanFlagWidget clanFlagWidget;
	private final ILabel clanTagLabel;

	private String clanId;

	public ClanInfoWidget() {
		setPressedScale(0.97f);
		setClickBoxPad(0, 28);

		clanFlagWidget = new ClanFlagWidget();
		// Every child is made untouchable so that touches reach the PressableTable itself and
		// trigger its press scale and click.
		clanFlagWidget.setTouchable(Touchable.disabled);
		clanTagLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
		clanTagLabel.setAlignment(Align.left);
		clanTagLabel.setTouchable(Touchable.disabled);

		Table flagTable = new Table();
		flagTable.setFillParent(true);
		flagTable.setTouchable(Touchable.disabled);
		// Width and height are both 1.2 times the widget's height, so the square flag is larger
		// than the row it sits in.
		flagTable.add(clanFlagWidget)
				.expand()
				.left()
				.height(Value.percentHeight(1.2f, this))
				.width(Value.percentHeight(1.2f, this));

		addActor(flagTable);

		add(clanTagLabel)
				.growX()
				.left()
				.padLeft(80).padRight(20).padTop(-10);

		setOnClick(() -> {
			// With no clan, setData has set clanId to null, so pressing does nothing.
			if (clanId != null && !clanId.isEmpty()) {
				ClansManager.showGuildInfo(clanId);
			}
		});
	}

	public void setData(IPlayerInfoDialogData data) {
		// A null data object is treated like a player without a clan, so the widget is reset
		// rather than left showing a previous clan.
		if (data != null && data.hasClanInfo()) {
			clanId = data.getClanId();

			clanFlagWidget.setClanFlagData(data.getClanFlagData());
			clanTagLabel.setColor(data.getClanTagData().getColor());
			clanTagLabel.setText(ClanTagUtils.formatDisplay(data.getClanTagData().getTag()));
		} else {
			clanId = null;

			clanFlagWidget.setEmpty();
			clanTagLabel.setText("");
		}
	}
}
