/*
 * Base table for a character tab. On construction it registers itself for engine events, asks the
 * subclass to fill a separate bottom-panel table, and adds a scroll pane around a container of
 * character widgets as its only cell. Subclasses supply showing, repopulating, widget-state and
 * action-button logic, and reEvaluateTab runs the widget-state pass before the action-button pass.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.BasicCharacterWidget;

public abstract class ACharacterTabContent extends Table implements EventListener {

	/**
	 * Built in the constructor but never added to this table; callers reach it through the getter
	 * and place it themselves.
	 */
	public Table bottomPanelContent;
	private CustomScrollPane scrollPane;
	private WidgetsContainer<BasicCharacterWidget> charactersTable;


	public Table getBottomPanelContent () {
		return bottomPanelContent;
	}

	public CustomScrollPane getScrollPane () {
		return scrollPane;
	}

	public WidgetsContainer<BasicCharacterWidget> getCharactersTable () {
		return charactersTable;
	}

	public ACharacterTabContent() {
		// Runs in the superclass constructor, so this call and the abstract
		// constructBottomPanelContent below execute before any subclass field initializers.
		API.get(EventModule.class).registerEventListener(this);

		bottomPanelContent = new Table();
		constructBottomPanelContent(bottomPanelContent);

		Actor characterSegment = constructCharacterSegment();
		add(characterSegment).growY();
	}

	private CustomScrollPane constructCharacterSegment() {
		charactersTable = new WidgetsContainer<>(240, 320, 4, 75);
		charactersTable.pad(20f);
		scrollPane = WidgetLibrary.SCROLL_PANE(charactersTable);
		return scrollPane;
	}

	public void reEvaluateTab () {
		reEvaluateWidgetStates();
		reEvaluateActionButton();
	}

	protected abstract void showCharacter (String characterID);
	public abstract void repopulateCharacters ();
	public abstract void reEvaluateWidgetStates ();
	public abstract void constructBottomPanelContent (Table bottomPanelContent);
	public void onSelect () {};
	public abstract void reEvaluateActionButton ();
}
