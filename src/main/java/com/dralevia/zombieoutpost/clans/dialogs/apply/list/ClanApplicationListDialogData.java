/*
 * Holds the reusable state behind the clan application list dialog. It stores a list of row data
 * entries, three click callbacks and two flags. The class registers a factory with the shared data
 * pool, so instances are meant to be obtained from that pool and freed back to it. Once a row
 * entry is added, this object owns it: clearing the rows, or resetting the whole object, returns
 * every non-null entry to the same pool.
 */
package com.dralevia.zombieoutpost.clans.dialogs.apply.list;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;

public class ClanApplicationListDialogData implements Pool.Poolable {
    /**
     * Entries here are freed to DATA_POOL by clearRowWidgets, so callers must not free them a
     * second time or keep using them after a clear or reset.
     */
    private final Array<ClanAcceptListRowWidgetData> rowWidgets = new Array<>();
    private Runnable onRejectAllCLick;
    private Runnable onAutoApproveEnabled;
    private Runnable onAutoApproveDisabled;

    private boolean autoApproveChecked;
    private boolean rejectAllPending;

    static {
        // Registers a factory so that DATA_POOL can create new instances of this class; it runs
        // once, when the class is first loaded.
        Pooling.DATA_POOL.addPool(ClanApplicationListDialogData::new, ClanApplicationListDialogData.class);
    }

    /**
     * Returns the live array rather than a copy, so anything added through it skips the null check
     * in addRowWidgetData.
     */
    public Array<ClanAcceptListRowWidgetData> getRowWidgets() {
        return rowWidgets;
    }

    public Runnable getOnRejectAllCLick() {
        return onRejectAllCLick;
    }

    public void setOnRejectAllCLick(Runnable onRejectAllCLick) {
        this.onRejectAllCLick = onRejectAllCLick;
    }

    public Runnable getOnAutoApproveEnabled() {
        return onAutoApproveEnabled;
    }

    public void setOnAutoApproveEnabled(Runnable onAutoApproveEnabled) {
        this.onAutoApproveEnabled = onAutoApproveEnabled;
    }

    public Runnable getOnAutoApproveDisabled() {
        return onAutoApproveDisabled;
    }

    public void setOnAutoApproveDisabled(Runnable onAutoApproveDisabled) {
        this.onAutoApproveDisabled = onAutoApproveDisabled;
    }

    public boolean isAutoApproveChecked() {
        return autoApproveChecked;
    }

    public void setAutoApproveChecked(boolean autoApproveChecked) {
        this.autoApproveChecked = autoApproveChecked;
    }

    public boolean isRejectAllPending() {
        return rejectAllPending;
    }

    public void setRejectAllPending(boolean rejectAllPending) {
        this.rejectAllPending = rejectAllPending;
    }

    public void addRowWidgetData(ClanAcceptListRowWidgetData data) {
        // Null is dropped here, so this path never puts an empty slot into the array.
        if (data == null) return;
        rowWidgets.add(data);
    }

    public void clearRowWidgets() {
        for (ClanAcceptListRowWidgetData rowWidget : rowWidgets) {
            // Null slots can only come from direct additions through getRowWidgets; they are
            // skipped because there is nothing to return to the pool.
            if (rowWidget == null) continue;
            Pooling.DATA_POOL.free(rowWidget);
        }
        // The array is cleared after freeing, so it holds no references to entries the pool may
        // hand out again.
        rowWidgets.clear();
    }

    @Override
    public void reset() {
        // Frees the rows first and then drops the callbacks, so a reused instance cannot run a
        // handler left over from an earlier dialog.
        clearRowWidgets();

        onRejectAllCLick = null;
        onAutoApproveEnabled = null;
        onAutoApproveDisabled = null;

        autoApproveChecked = false;
        rejectAllPending = false;
    }
}
