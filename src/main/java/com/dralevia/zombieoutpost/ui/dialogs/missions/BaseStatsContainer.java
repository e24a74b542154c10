/*
 * Lays out a horizontal row of pooled BaseStatWidgets, one per MStat, with a map from stat to
 * widget so that setting a stat again updates its existing widget. freeStats returns the widgets
 * to the pool and clears the map in the same call, which keeps the two in step.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class BaseStatsContainer extends Table {

	static {
		Pooling.WIDGET_POOL.addPool(BaseStatsContainer::new, BaseStatsContainer.class);
	}

	private final WidgetsContainer<BaseStatWidget> widgetsContainer;
	private final ObjectMap<MStat, BaseStatWidget> statContainers = new ObjectMap<>();

	public BaseStatsContainer () {
		super();

		this.pad(0, 36, 0, 36);

		this.widgetsContainer = WidgetsContainer.makeHorizontal();
		this.widgetsContainer.defaults().expandX().center();
		add(widgetsContainer).growX();
	}

	/**
	 * Aligns the first widget left and the newest widget right, and turns the previous last widget
	 * to center. For example, adding a third stat centers the second cell and right-aligns the new
	 * one, while the first stays left; a lone widget keeps the default center.
	 */
	public void addStat (MStat mStat, float value, boolean showSign, boolean highlight) {
		BaseStatWidget baseStatWidget = Pooling.WIDGET_POOL.obtain(BaseStatWidget.class);
		baseStatWidget.setStat(mStat, value, showSign, highlight);
		this.statContainers.put(mStat, baseStatWidget);

		if (widgetsContainer.getWidgets().size == 1) {
			widgetsContainer.getCells().first().left();
		} else if (widgetsContainer.getWidgets().size > 1) {
			widgetsContainer.getCells().peek().center();
		}

		widgetsContainer.add(baseStatWidget);

		if (widgetsContainer.getWidgets().size != 1) {
			widgetsContainer.getCells().peek().right();
		}
	}

	/**
	 * An existing stat is updated in place; otherwise a new pooled widget is appended.
	 */
	public void setStat (MStat mStat, float value, boolean showSign, boolean highlight) {
		if (statContainers.containsKey(mStat)) {
			statContainers.get(mStat).setStat(mStat, value, showSign, highlight);
		} else {
			this.addStat(mStat, value, showSign, highlight);
		}
	}

	/**
	 * Returns every widget to the pool and forgets the stat mapping, so the next setStat builds a
	 * fresh row.
	 */
	public void freeStats () {
		widgetsContainer.freeChildren();
		statContainers.clear();
	}

	public void setEmpty () {
		freeStats();
	}
}
