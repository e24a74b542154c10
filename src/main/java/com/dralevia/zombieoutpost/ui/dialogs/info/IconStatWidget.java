/*
 * Shows one stat as an icon next to a label of the form "translated title : value". setData swaps
 * the icon and rebuilds the text, with the value formatted by BigNumber's friendly string.
 */
package com.dralevia.zombieoutpost.ui.dialogs.info;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class IconStatWidget extends Table {
	public ILabel label;
	public Image icon;

	public IconStatWidget() {
		label = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
		icon = new Image();
		// Scaling.fit keeps the icon's aspect ratio within its fixed 55-unit height, while the
		// label grows into the remaining width.
		icon.setScaling(Scaling.fit);

		add(icon).height(55f);
		add(label).grow().spaceLeft(6f);
	}

	public void setData(MStat stat, float value) {
		icon.setDrawable(stat.getDrawable());

		final Localization localization = API.get(Localization.class);

		label.setText(MiscUtils.append(localization.getTranslatedKey(stat.getTitle()), " : ", BigNumber.getFriendlyString(value)));
	}
}
