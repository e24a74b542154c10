// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment, served only as an
// AAR): fragments to add; commit carries them out at once.
package androidx.fragment.app;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
	static final class Op {
		final int containerViewId;
		final Fragment fragment;

		Op(int containerViewId, Fragment fragment) {
			this.containerViewId = containerViewId;
			this.fragment = fragment;
		}
	}

	private final FragmentManager manager;
	private final List<Op> ops = new ArrayList<>();
	private boolean addToBackStack;
	private boolean committed;

	FragmentTransaction(FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		ops.add(new Op(containerViewId, fragment));
		return this;
	}

	public FragmentTransaction add(int containerViewId, Class<? extends Fragment> fragmentClass, Bundle args) {
		Fragment fragment;
		try {
			fragment = fragmentClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Unable to instantiate fragment " + fragmentClass.getName()
				+ ": make sure class name exists, is public, and has an empty constructor that is public", e);
		}
		fragment.setArguments(args);
		return add(containerViewId, fragment);
	}

	public FragmentTransaction addToBackStack(String name) {
		addToBackStack = true;
		return this;
	}

	/** The operations run at once and in order, so reordering changes nothing. */
	public FragmentTransaction setReorderingAllowed(boolean reorderingAllowed) {
		return this;
	}

	/**
	 * Runs the operations at once and returns how many there were; the library's commit only
	 * schedules them and returns the back stack entry id, or a negative number.
	 */
	public int commit() {
		if (committed) {
			throw new IllegalStateException("commit already called");
		}
		committed = true;
		manager.execute(ops, addToBackStack);
		return ops.size();
	}
}
