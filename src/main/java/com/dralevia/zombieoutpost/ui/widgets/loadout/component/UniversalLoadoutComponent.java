/*
 * Base for the loadout slot widgets. A holder inside a tinted background table shows either the
 * item view that a subclass places in it or a blank empty view.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public abstract class UniversalLoadoutComponent<T> extends Table implements IDataContainer<T> {

	protected final Table emptyView;

	protected final Container<Actor> container;

	public UniversalLoadoutComponent() {
		emptyView = constructEmptyView();
		container = new Container<>();
		// With fill set, the actor placed in the holder stretches to the holder's full size.
		this.container.fill();
		Table table = new Table();
		table.setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#00000033")));
		table.add(this.container).grow();
		add(table).grow();
	}

	private Table constructEmptyView() {
		return new Table();
	}

	@Override
	public void setEmpty() {
		// Every subclass shown calls this first. Until this or a subclass's setActor runs, the
		// holder has no actor.
		container.setActor(emptyView);
	}
}
