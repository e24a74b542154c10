// Stand-in for androidx.core.view.ViewCompat (AndroidX Core, served only as an AAR).
package androidx.core.view;

import android.view.View;

public class ViewCompat {
	protected ViewCompat() {
	}

	/** Hands the insets dispatched to the view to the listener, in their compat form; null removes it. */
	public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
		if (listener == null) {
			view.setOnApplyWindowInsetsListener(null);
			return;
		}
		view.setOnApplyWindowInsetsListener((v, insets) ->
				listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets)).toWindowInsets());
	}
}
