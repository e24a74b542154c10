/*
 * Places three stat widgets side by side, with ATK, HP and DEF from left to right. A static block
 * registers the class with the widget pool when it loads.
 */
package com.dralevia.zombieoutpost.ui.dialogs.info;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class MainStatsRowWidget extends Table {
	static {
		Pooling.WIDGET_POOL.addPool(MainStatsRowWidget::new, MainStatsRowWidget.class);
	}
	private final IconStatWidget hp = new IconStatWidget();
	private final IconStatWidget atk = new IconStatWidget();
	private final IconStatWidget def = new IconStatWidget();

	public MainStatsRowWidget() {
		defaults().expand();
		add(atk);
		add(hp);
		add(def);
	}

	/**
	 * A stat missing from the map is shown as 0.
	 */
	public void setData(ObjectFloatMap<MStat> hp_atk_def) {
		hp.setData(MStat.HP, hp_atk_def.get(MStat.HP, 0f));
		atk.setData(MStat.ATK, hp_atk_def.get(MStat.ATK, 0f));
		def.setData(MStat.DEF, hp_atk_def.get(MStat.DEF, 0f));
	}
}
