// Stand-in for com.google.android.material.tabs.TabLayout (Material Components, served only as an
// AAR): a scrolling row of text tabs, one of them selected; a touch on a tab selects it, and the
// listeners hear of each selection.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

	public interface OnTabSelectedListener {
		void onTabSelected(Tab tab);

		void onTabUnselected(Tab tab);

		void onTabReselected(Tab tab);
	}

	private final LinearLayout strip;
	private final List<Tab> tabs = new ArrayList<>();
	private final List<OnTabSelectedListener> listeners = new ArrayList<>();
	private Tab selected;

	public TabLayout(Context context) {
		this(context, null);
	}

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		strip = new LinearLayout(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
		addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void addOnTabSelectedListener(OnTabSelectedListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public Tab newTab() {
		return new Tab(this);
	}

	/** Adds the tab at the end; the first tab added becomes the selected one. */
	public void addTab(Tab tab) {
		if (tab.parent != this) {
			throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
		}
		tab.position = tabs.size();
		tabs.add(tab);
		strip.addView(tab.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		if (selected == null) {
			selectTab(tab);
		}
	}

	public Tab getTabAt(int index) {
		return index < 0 || index >= tabs.size() ? null : tabs.get(index);
	}

	public int getSelectedTabPosition() {
		return selected != null ? selected.position : -1;
	}

	/** Scrolls the row so that the tab at {@code position}, moved on by {@code positionOffset} of a tab, is at the left. */
	public void setScrollPosition(int position, float positionOffset, boolean updateSelectedTabView) {
		Tab tab = getTabAt(position);
		if (tab == null) {
			return;
		}
		scrollTo(tab.view.getLeft() + Math.round(positionOffset * tab.view.getWidth()), 0);
		if (updateSelectedTabView) {
			for (Tab each : tabs) {
				each.view.setSelected(each == tab);
			}
		}
	}

	void selectTab(Tab tab) {
		Tab previous = selected;
		if (previous == tab) {
			for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
				listener.onTabReselected(tab);
			}
			return;
		}
		selected = tab;
		if (previous != null) {
			previous.view.setSelected(false);
			previous.view.setTypeface(Typeface.DEFAULT);
		}
		tab.view.setSelected(true);
		// Material marks the selected tab with its text colour and an indicator line. This stub
		// shows the selection only through bold text and the view's selected state.
		tab.view.setTypeface(Typeface.DEFAULT_BOLD);
		// Material first tells every listener of the unselected tab and then tells every listener
		// of the selected one. This loop interleaves the two calls listener by listener, so a
		// listener can see onTabSelected before a later listener hears onTabUnselected.
		for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
			if (previous != null) {
				listener.onTabUnselected(previous);
			}
			listener.onTabSelected(tab);
		}
	}

	public static class Tab {
		private final TabLayout parent;
		private final TextView view;
		private int position = -1;

		Tab(TabLayout parent) {
			this.parent = parent;
			this.view = new TextView(parent.getContext());
			int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
			view.setPadding(padding, 0, padding, 0);
			view.setGravity(Gravity.CENTER);
			view.setOnClickListener(v -> select());
		}

		public Tab setText(CharSequence text) {
			view.setText(text);
			return this;
		}

		public int getPosition() {
			return position;
		}

		public void select() {
			if (position < 0) {
				throw new IllegalArgumentException("Tab not attached to a TabLayout");
			}
			parent.selectTab(this);
		}
	}
}
