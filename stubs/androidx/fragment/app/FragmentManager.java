// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment, served only as an AAR):
// adds fragments' views into their containers and keeps the back stack of transactions.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class FragmentManager {
	private final FragmentActivity host;
	private final Deque<List<FragmentTransaction.Op>> backStack = new ArrayDeque<>();

	FragmentManager(FragmentActivity host) {
		this.host = host;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	void execute(List<FragmentTransaction.Op> ops, boolean addToBackStack) {
		for (FragmentTransaction.Op op : ops) {
			ViewGroup container = host.findViewById(op.containerViewId);
			if (container == null) {
				throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(op.containerViewId)
					+ " for fragment " + op.fragment);
			}
			View view = op.fragment.attach(host, container);
			if (view != null) {
				container.addView(view);
			}
		}
		if (addToBackStack) {
			backStack.push(ops);
		}
	}

	/** Undoes the last transaction put on the back stack; false when there is none. */
	public boolean popBackStackImmediate() {
		List<FragmentTransaction.Op> ops = backStack.poll();
		if (ops == null) {
			return false;
		}
		for (FragmentTransaction.Op op : ops) {
			View view = op.fragment.getView();
			if (view != null && view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// A popped fragment gets no onDestroyView or onDestroy call here, unlike the library.
			op.fragment.detach();
		}
		return true;
	}
}
