// Stand-in for androidx.cardview.widget.CardView (AndroidX CardView, served only as an AAR): a
// frame whose card look (corners, shadow) is left out.
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout, so it has no setRadius or setCardBackgroundColor and ignores the card
 * attributes that the library's CardView reads from XML.
 */
public class CardView extends FrameLayout {
	public CardView(Context context) {
		super(context);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
