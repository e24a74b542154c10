// Stand-in for androidx.core.view.WindowInsetsCompat (AndroidX Core, served only as an AAR).
// It wraps the platform WindowInsets of API 30 and up, where its only caller (libGDX's
// AndroidXKeyboardHeightProvider) runs; there the compat type bits are the platform's.
package androidx.core.view;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public class WindowInsetsCompat {
	private final WindowInsets insets;

	private WindowInsetsCompat(WindowInsets insets) {
		this.insets = insets;
	}

	public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
		return new WindowInsetsCompat(insets);
	}

	public WindowInsets toWindowInsets() {
		return insets;
	}

	/** Whether the insets of every type in typeMask are shown. */
	public boolean isVisible(int typeMask) {
		return insets.isVisible(typeMask);
	}

	/** The insets that the types in typeMask take together. */
	public Insets getInsets(int typeMask) {
		return Insets.toCompatInsets(insets.getInsets(typeMask));
	}

	/** The inset types, as bit masks. */
	public static final class Type {
		private Type() {
		}

		public static int ime() {
			return WindowInsets.Type.ime();
		}

		public static int systemBars() {
			return WindowInsets.Type.systemBars();
		}

		public static int displayCutout() {
			return WindowInsets.Type.displayCutout();
		}

		public static int mandatorySystemGestures() {
			return WindowInsets.Type.mandatorySystemGestures();
		}
	}
}
