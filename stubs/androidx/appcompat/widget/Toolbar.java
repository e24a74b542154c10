// Stand-in for androidx.appcompat.widget.Toolbar (AndroidX AppCompat, served only as an AAR): the
// platform's Toolbar, which has the navigation button and menu the project uses.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Extends the platform Toolbar, whereas the library's Toolbar is its own ViewGroup subclass that
 * also runs on older Android versions.
 */
public class Toolbar extends android.widget.Toolbar {
	public Toolbar(Context context) {
		super(context);
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
