// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX RecyclerView, served only
// as an AAR): places a RecyclerView's items one under the other, from the item it was scrolled to.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	private int anchorPosition;
	private int anchorOffset;

	/**
	 * The context is ignored and the list always runs vertically from top to bottom; the library's
	 * other constructors, which set orientation and reverse layout, are absent.
	 */
	public LinearLayoutManager(Context context) {
	}

	/**
	 * Shows the item at {@code position} with its top {@code offset} pixels below the top of the
	 * list; as in the library, the list is not scrolled past its first or last item.
	 */
	public void scrollToPositionWithOffset(int position, int offset) {
		anchorPosition = Math.max(0, position);
		anchorOffset = offset;
		if (recyclerView != null) {
			recyclerView.requestLayout();
		}
	}

	@Override
	void layoutChildren(RecyclerView parent, int width, int height) {
		int count = parent.getChildCount();
		if (count == 0) {
			return;
		}
		int anchor = Math.min(anchorPosition, count - 1);
		int top = parent.getPaddingTop() + anchorOffset;
		for (int i = 0; i < anchor; i++) {
			top -= parent.getChildAt(i).getMeasuredHeight();
		}
		int total = 0;
		for (int i = 0; i < count; i++) {
			total += parent.getChildAt(i).getMeasuredHeight();
		}
		int visible = height - parent.getPaddingTop() - parent.getPaddingBottom();
		int lowest = parent.getPaddingTop() - Math.max(0, total - visible);
		top = Math.max(lowest, Math.min(parent.getPaddingTop(), top));
		int left = parent.getPaddingLeft();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			top += child.getMeasuredHeight();
		}
	}
}
