// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment, served only as an AAR): a part of
// an activity's screen, with its arguments and the view of its layout.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
	private final int contentLayoutId;
	private Bundle arguments;
	private FragmentActivity activity;
	private View view;

	public Fragment() {
		this(0);
	}

	public Fragment(int contentLayoutId) {
		this.contentLayoutId = contentLayoutId;
	}

	public void setArguments(Bundle args) {
		this.arguments = args;
	}

	public final Bundle getArguments() {
		return arguments;
	}

	public final FragmentActivity getActivity() {
		return activity;
	}

	public Context getContext() {
		return activity;
	}

	public View getView() {
		return view;
	}

	/** Inflates the layout given to the constructor, if any. */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return contentLayoutId != 0 ? inflater.inflate(contentLayoutId, container, false) : null;
	}

	/** Called once the fragment's view exists, before it is shown. */
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	public void startActivity(Intent intent) {
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		activity.startActivity(intent);
	}

	/**
	 * Only onCreateView and onViewCreated run here, at once and with a null saved state; the
	 * library also calls onAttach, onCreate, onStart and onResume, which this stub does not have.
	 */
	View attach(FragmentActivity host, ViewGroup container) {
		this.activity = host;
		this.view = onCreateView(LayoutInflater.from(host), container, null);
		if (view != null) {
			onViewCreated(view, null);
		}
		return view;
	}

	void detach() {
		view = null;
		activity = null;
	}
}
