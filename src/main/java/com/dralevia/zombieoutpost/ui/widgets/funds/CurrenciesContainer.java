package com.dralevia.zombieoutpost.ui.widgets.funds;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.CurrencyGlossaryWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

/**
 * This is the element that holds the static currencies widgets.
 * Automatically registers itself as an event listener.
 * This class provides API to get a specific currency widget on the UI stage.
 */
public class CurrenciesContainer extends Table implements EventListener {
	private final ObjectMap<ICurrency, ACurrencyWidget> currentlyDisplayedCurrencies = new ObjectMap<>();
	private int widgetsSpace;
	private final WidgetsContainer<ACurrencyWidget> container;
	private final CurrencyGlossaryWidget glossaryWidget;
	private final Cell<CurrencyGlossaryWidget> glossaryWidgetCell;

	public CurrenciesContainer(int widgetsSpace) {
		// Registers itself with the event module as soon as it is constructed.
		API.get(EventModule.class).registerEventListener(this);

		this.widgetsSpace = widgetsSpace;
		this.container = WidgetsContainer.makeHorizontal();
		this.container.defaults().space(widgetsSpace).width(Value.prefWidth);

		this.glossaryWidget = new CurrencyGlossaryWidget();

		left();
		add(container);
		glossaryWidgetCell = add(glossaryWidget).space(widgetsSpace);
	}

	public CurrencyGlossaryWidget getGlossaryWidget() {
		return glossaryWidget;
	}

	/**
	 * Retrieves the container holding all the currency widget on this {@link CurrenciesContainer}
	 */
	public WidgetsContainer<ACurrencyWidget> getContainer() {
		return container;
	}

	/**
	 * Clear all the currency widget on view and displays only the ones in array.
	 */
	public void showCurrencies(Array<ICurrency> currencies) {
		// Replaces everything shown. An empty array leaves no widgets. A duplicate currency gets
		// two widgets, but the map keeps only the last one.
		currentlyDisplayedCurrencies.clear();
		container.freeChildren();

		for (ICurrency currency : currencies) {
			ACurrencyWidget currencyWidget = ACurrencyWidget.obtain(currency, ACurrencyWidget.Style.TOP_PANEL);
			container.add(currencyWidget);
			currentlyDisplayedCurrencies.put(currency, currencyWidget);
		}

	}

	/**
	 * Shows the currency glossary widget when currencies are enabled
	 *
	 * @param animate whether we should pop the glossary widget to focus the player on one element that has just been unlocked
	 */
	public void showGlossaryWidget(boolean animate) {
		var missionsBank = API.get(SaveData.class).get().getMissionsData().getBank();
		if (missionsBank.hasUnlockedCurrency()) {
			enableGlossary(animate);
		} else {
			disableGlossary();
		}
	}

	public ACurrencyWidget getCurrencyWidget(ICurrency currency) {
		// A currency that is not displayed falls back to the glossary widget, so callers get the
		// glossary instead of null.
		return currentlyDisplayedCurrencies.get(currency, glossaryWidget);
	}

	public void enableGlossary(boolean animate) {
		// Re-attaches the widget and restores the spacing that disableGlossary zeroed.
		glossaryWidgetCell.setActor(glossaryWidget);
		glossaryWidgetCell.space(widgetsSpace);
		if (animate) {
			MiscUtils.boinkActor(glossaryWidget);
		}
	}

	public void disableGlossary() {
		// Zero spacing leaves no trailing gap where the glossary was.
		glossaryWidgetCell.clearActor();
		glossaryWidgetCell.space(0);
	}

	/**
	 * Set the spacing between each widget container in all directions when displaying currencies
	 *
	 * @param widgetsSpace Space between currencies.
	 */
	public void setWidgetSpace(int widgetsSpace) {
		// Updates the defaults for future cells and also every existing cell. The glossary cell is
		// only changed while shown, so a hidden glossary keeps zero spacing.
		this.widgetsSpace = widgetsSpace;

		this.container.defaults().space(widgetsSpace);
		if (glossaryWidgetCell.hasActor()) {
			glossaryWidgetCell.space(widgetsSpace);
		}
		for (Cell<?> cell : container.getCells()) {
			cell.space(widgetsSpace);
		}
	}

}
