/*
 * Base for a shop section table: build stores the section data, repopulate and animate are empty
 * hooks to override, and subclasses must implement registerItems to put their item widgets into
 * the given map.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.zombieoutpost.ui.IAnimatable;

public abstract class AShopSectionWidget extends Table implements IAnimatable {
	protected ShopOffersData.SectionData sectionData;

	public ShopOffersData.SectionData getSectionData() {
		return sectionData;
	}

	public AShopSectionWidget() {

	}

	public void build(ShopOffersData.SectionData sectionData) {
		this.sectionData = sectionData;
	}

	public void repopulate() {

	}


	@Override
	public void animate(float duration) {

	}

	public abstract void registerItems(ObjectMap<String, AShopWidget> shopEntryWidgetMap);


}
