// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX RecyclerView, served only as an
// AAR): a list that binds each of its adapter's items into a view and lets its LayoutManager place
// them. Unlike the library it binds every item, not only the visible ones, and rebinds them all
// when the adapter reports a change; views are reused by view type.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class RecyclerView extends ViewGroup {
	private Adapter adapter;
	private LayoutManager layoutManager;
	private final List<ViewHolder> bound = new ArrayList<>();
	private final SparseArray<Deque<ViewHolder>> recycled = new SparseArray<>();

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setLayoutManager(LayoutManager layout) {
		if (layoutManager != null) {
			layoutManager.recyclerView = null;
		}
		layoutManager = layout;
		if (layout != null) {
			// The library throws IllegalArgumentException when the manager is already attached to
			// another RecyclerView. This stub moves it over without a check.
			layout.recyclerView = this;
		}
		requestLayout();
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.observers.remove(this);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.observers.add(this);
		}
		recycled.clear();
		bindAll();
	}

	/** Binds every item of the adapter into a view, reusing the views of the same type. */
	@SuppressWarnings("unchecked")
	void bindAll() {
		for (ViewHolder holder : bound) {
			Deque<ViewHolder> pool = recycled.get(holder.itemViewType);
			if (pool == null) {
				pool = new ArrayDeque<>();
				recycled.put(holder.itemViewType, pool);
			}
			pool.push(holder);
		}
		bound.clear();
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemCount();
		for (int position = 0; position < count; position++) {
			int viewType = adapter.getItemViewType(position);
			Deque<ViewHolder> pool = recycled.get(viewType);
			ViewHolder holder = pool != null && !pool.isEmpty() ? pool.pop() : adapter.onCreateViewHolder(this, viewType);
			holder.itemViewType = viewType;
			adapter.onBindViewHolder(holder, position);
			bound.add(holder);
			addView(holder.itemView);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The library leaves measuring to the LayoutManager. This stub measures every child at the
		// full padded width and adds up their heights.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int contentHeight = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int childHeightSpec = lp != null && lp.height >= 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			contentHeight += child.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (layoutManager != null) {
			layoutManager.layoutChildren(this, r - l, b - t);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Fixed here. The library asks the LayoutManager and throws IllegalStateException when
		// none is set.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		final List<RecyclerView> observers = new ArrayList<>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			for (RecyclerView recyclerView : new ArrayList<>(observers)) {
				recyclerView.bindAll();
			}
		}

		public final void notifyItemRangeInserted(int positionStart, int itemCount) {
			notifyDataSetChanged();
		}

		public final void notifyItemRemoved(int position) {
			notifyDataSetChanged();
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;
		int itemViewType;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}

		public final int getItemViewType() {
			return itemViewType;
		}
	}

	public abstract static class LayoutManager {
		RecyclerView recyclerView;

		/** Places the bound item views inside a list of the given size. */
		abstract void layoutChildren(RecyclerView parent, int width, int height);
	}
}
