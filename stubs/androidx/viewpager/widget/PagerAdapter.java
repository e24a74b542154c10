// Stand-in for androidx.viewpager.widget.PagerAdapter (AndroidX ViewPager, served only as an AAR):
// the pages of a pager. As in the library, a subclass must make its own pages.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	/** The library's own version refuses: instantiateItem must be overridden without calling it. */
	public Object instantiateItem(ViewGroup container, int position) {
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}
}
