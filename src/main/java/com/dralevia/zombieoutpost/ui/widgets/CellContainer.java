/*
 * A table with one cell holding at most one actor; setActor swaps it, setSize gives the cell the
 * same size, and the deprecated add methods mark other ways of adding children.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class CellContainer<T extends Actor> extends Table {
	protected final Cell<T> cell;
	private T actor;


	public CellContainer() {
		this.cell = this.add();
	}

	public T getActor() {
		return this.actor;
	}

	public void setActor(T actor) {
		this.actor = actor;
		this.cell.setActor(actor);
	}

	public void setSize(float width, float height) {
		super.setSize(width, height);
		this.cell.size(width, height);
	}

	@Deprecated
	public void addActor(Actor actor) {
		super.addActor(actor);
	}

	@Deprecated
	public Table add(Actor... actors) {
		return super.add(actors);
	}
}
