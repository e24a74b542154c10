/*
 * Shows one mission stat as an icon beside a StatWidget label and value, and is registered with
 * the widget pool so containers can obtain and reuse instances. The icon cell stays empty until
 * setStat places the stat's drawable in it, and setEmpty clears it again, so a reused widget shows
 * no stale icon.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

public class BaseStatWidget extends Table {

	static {
		// The pool creates instances through the no-argument constructor, so pooled widgets always
		// use STROKED_28 fonts in white.
		Pooling.WIDGET_POOL.addPool(BaseStatWidget::new, BaseStatWidget.class);
	}

	private final StatWidget statWidget;
	private final Image statIcon;
	private final Cell<?> iconCell;

	public StatWidget getStatWidget () {
		return statWidget;
	}

	public BaseStatWidget () {
		this(GameFont.STROKED_28, GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());
	}

	public BaseStatWidget (GameFont labelFont, GameFont valueFont, Color labelColor, Color valueColor) {
		super();
		statWidget = StatWidget.MAKE(labelFont, valueFont, labelColor, valueColor);
		statIcon = new Image();
		statIcon.setScaling(Scaling.fill);

		// The cell is created empty with its padding set; an Image is only placed in it by
		// setStat.
		iconCell = add().padTop(10).padRight(12);
		add(statWidget);
	}

	public void setStat (MStat mStat, float value, boolean showSign, boolean highlight) {
		statWidget.setStat(mStat, value, showSign, highlight);
		statIcon.setDrawable(mStat.getDrawable());
		iconCell.setActor(statIcon);
	}

	public void setValue (MStat mStat, float value, boolean showSign) {
		// Converts the number to text with MissionsManager's stat formatting, then routes it
		// through the String overload, which changes only the value, not the icon or name.
		String formatted = MissionsManager.formatStatValue(mStat, value, showSign);
		setValue(formatted);
	}

	public void setValue (String value) {
		statWidget.setValue(value);
	}

	public void setEmpty () {
		iconCell.setActor(null);
		statWidget.setEmpty();
	}
}
