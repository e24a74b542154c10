/*
 * A pooled holder for the list of row data used by the clan list dialog. Rows added here belong to
 * this object: clearRowWidgets, and reset when this object goes back to its pool, return each row
 * to the data pool and empty the list.
 */
package com.dralevia.zombieoutpost.clans.dialogs.list;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;

public class ClanListDialogData implements Pool.Poolable {

	static {
		Pooling.DATA_POOL.addPool(ClanListDialogData::new, ClanListDialogData.class);
	}

	private final Array<ClanListRowWidgetData> rowWidgets;

	public ClanListDialogData() {
		rowWidgets = new Array<>();
	}

	/**
	 * Returns the live array, so any change the caller makes also changes this object's list.
	 */
	public Array<ClanListRowWidgetData> getRowWidgets() {
		return rowWidgets;
	}

	public void addRowWidgetData(ClanListRowWidgetData data) {
		// Null entries are dropped, so the list holds only real rows.
		if (data == null) return;
		rowWidgets.add(data);
	}

	public void clearRowWidgets() {
		for (ClanListRowWidgetData data : rowWidgets) {
			if (data == null) continue;
			// Each row goes back to the data pool here, so callers must not free rows they added
			// or keep using them after a clear.
			Pooling.DATA_POOL.free(data);
		}
		rowWidgets.clear();
	}

	@Override
	public void reset() {
		clearRowWidgets();
	}

}
