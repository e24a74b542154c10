// Stand-in for androidx.core.graphics.Insets (AndroidX Core, served only as an AAR).
package androidx.core.graphics;

/** Insets of the four edges, in pixels. */
public final class Insets {
	public final int left;
	public final int top;
	public final int right;
	public final int bottom;

	private Insets(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/** The compat copy of a platform Insets. */
	public static Insets toCompatInsets(android.graphics.Insets insets) {
		return new Insets(insets.left, insets.top, insets.right, insets.bottom);
	}
}
