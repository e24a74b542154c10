/*
 * Shows a scrolling grid of selectable widgets, three per row. Each show asks the subclass for its
 * items, rebuilds the grid and attaches a click handler that calls selectionMade, then the
 * registered listener with the item's id, then hides the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

public abstract class ASelectorDialog extends ADialog {

	protected CustomScrollPane scrollPane;
	protected Table inner;
	protected SelectionListener listener;

	@Override
	protected void constructContent (Table content) {
		inner = new Table();
		inner.top();
		scrollPane = WidgetLibrary.SCROLL_PANE(inner);
		content.add(scrollPane).padTop(25).padLeft(10).padRight(10).padBottom(25).width(880).height(1000);
	}

	@Override
	public void show () {
		Array<ISelectionItem> selectionList = getSelectionList();
		inner.clearChildren();

		// i is incremented before the check, so a new row starts after the 3rd, 6th, and every
		// later third item.
		int i = 0;

		for (ISelectionItem gear : selectionList) {
			i++;
			addToContent(gear.getWidget());
			if (i%3 == 0) {
				inner.row();
			}
			gear.getWidget().addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					ASelectorDialog.this.selectionMade(gear);
					if (listener != null) {
						listener.onSelected(gear.getId());
					}
					ASelectorDialog.this.hide();
				}
			});
		}

		super.show();
	}

	/**
	 * Each cell is 230 pixels square with 20 pixels of padding; subclasses may override this to
	 * change the layout.
	 */
	protected void addToContent (Actor actor) {
		inner.add(actor).size(230).pad(20).expandX();
	}



	/**
	 * Holds a single listener; a later call replaces the earlier one, and null disables the
	 * callback.
	 */
	public void onChoose(SelectionListener listener) {
		this.listener = listener;
	}

	public interface SelectionListener {
		void onSelected(String id);
	}

	protected abstract Array<ISelectionItem> getSelectionList ();

	protected abstract void selectionMade(ISelectionItem item);


	@Data @Setter @Getter
	public class ISelectionItem {
		Actor widget;
		String id;
	}


}
