/*
 * A shop section that optionally shows a title banner above a grid of item widgets. build sets up
 * the grid with the section's row size, creates one widget per item in populate, keyed by item
 * name in itemMap, then calls repopulate. repopulate keeps only the items whose filter passes and
 * rebuilds the grid only when that filtered list differs from the last one shown. registerItems
 * copies the widgets into a caller's map, and animate advances the banner.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class ShopSectionWidget extends AShopSectionWidget {

	protected Table content;
	protected WidgetsContainer itemContainer;

	protected JuicyBanner banner;
	protected Actor bannerWrapper;

	protected final ObjectMap<String, AShopWidget> itemMap = new ObjectMap<>();

	/**
	 * These two arrays hold the last shown item list and the one just computed, for change
	 * detection in repopulate.
	 */
	private final Array<ShopOffersData.ShopItemData> previousFilteredData = new Array<>();
	private final Array<ShopOffersData.ShopItemData> currentFilteredData = new Array<>();

	/**
	 * This constructor builds nothing; build must be called before the section is used.
	 */
	public ShopSectionWidget () {

	}

	public ShopSectionWidget (ShopOffersData.SectionData data) {
		build(data);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public void build (ShopOffersData.SectionData data) {
		super.build(data);

		itemContainer = new WidgetsContainer(sectionData.getRowSize());
		itemContainer.defaults()
				.space(50)
				.growX()
				.uniformX();

		content = new Table();

		content
				.add(itemContainer)
				.grow()
				.pad(30);
		content.row();

		String title = data.getTitle();

		// An empty title adds no banner, which leaves banner null so animate skips it.
		if (!title.isEmpty()) {
			addTitleSegment(title);
		}

		// The banner row is added before content, so it sits above the items.
		add(content)
				.growX();

		row();

		// populate must run first, because repopulate looks widgets up in itemMap by item name.
		populate();
		repopulate();
	}

	private void addTitleSegment (String title) {
		banner = constructBanner(title);

		bannerWrapper = constructBannerWrapper();
		add(bannerWrapper)
				.growX()
				.height(200)
				.padLeft(20)
				.padRight(20);
		row();
	}

	/**
	 * Subclasses can override this to wrap the banner in another actor. The base version returns
	 * the banner itself.
	 */
	protected Actor constructBannerWrapper() {
		return this.banner;
	}

	protected JuicyBanner constructBanner (String title) {
		JuicyBanner banner = new JuicyBanner(title);
		banner.forceDisplay();
		return banner;
	}

	@Override
	public void registerItems (ObjectMap<String, AShopWidget> map) {
		// Entries already in the map with the same item names are overwritten.
		map.putAll(itemMap);
	}

	protected void populate () {
		for (ShopOffersData.ShopItemData itemData : sectionData.getItems()) {
			AShopWidget widget = itemData.createWidget();

			if (widget == null) continue;

			widget.setSectionName(sectionData.getName());
			// Two items with the same name keep only the widget created later.
			itemMap.put(itemData.getName(), widget);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void repopulate () {
		super.repopulate();

		Array<ShopOffersData.ShopItemData> items = sectionData.getItems();
		currentFilteredData.clear();

		for (ShopOffersData.ShopItemData itemData : items) {
			boolean passes = API.get(GameData.class).getShopOffersData().passesFilter(itemData.getFilter());

			if (!passes) continue;

			currentFilteredData.add(itemData);
		}

		// Array.equals compares element by element in order. The same items in the same order skip
		// the rebuild, and on the first call an empty filtered list matches the empty previous
		// list and also skips it.
		if (currentFilteredData.equals(previousFilteredData)) {
			// no need to rebuild anything
			return;
		}

		previousFilteredData.clear();
		previousFilteredData.addAll(currentFilteredData);

		itemContainer.clearChildren();
		for (ShopOffersData.ShopItemData itemData : currentFilteredData) {
			// Each widget is cast to Table, so every widget the section shows must be a Table.
			itemContainer.add((Table) itemMap.get(itemData.getName()));
		}
	}

	@Override
	public void animate (float dt) {
		super.animate(dt);

		if (banner != null) {
			banner.display(dt);
		}
	}
}
