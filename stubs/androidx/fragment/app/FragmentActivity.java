// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment, served only as an AAR): an
// activity with a FragmentManager; Back pops the fragment back stack before it leaves.
package androidx.fragment.app;

import androidx.activity.ComponentActivity;

public class FragmentActivity extends ComponentActivity {
	private final FragmentManager fragmentManager = new FragmentManager(this);

	public FragmentManager getSupportFragmentManager() {
		return fragmentManager;
	}

	@Override
	public void onBackPressed() {
		if (fragmentManager.popBackStackImmediate()) {
			return;
		}
		super.onBackPressed();
	}
}
