// Stand-in for androidx.activity.ComponentActivity (AndroidX Activity, served only as an AAR): an
// activity that hands results to the launchers registered with registerForActivityResult.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.HashMap;
import java.util.Map;

public class ComponentActivity extends Activity {
	/** Request codes of registered launchers start here, above the ones activities pick. */
	private static final int FIRST_LAUNCHER_REQUEST_CODE = 0x10000;

	private final Map<Integer, Registration<?>> registrations = new HashMap<>();

	/**
	 * Registration is accepted at any point in the lifecycle here, whereas the library throws an
	 * IllegalStateException when an activity registers after it has reached STARTED.
	 */
	public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
		ActivityResultCallback<O> callback) {
		final int requestCode = FIRST_LAUNCHER_REQUEST_CODE + registrations.size();
		registrations.put(requestCode, new Registration<>(contract, callback));
		return new ActivityResultLauncher<I>() {
			@Override
			public void launch(I input) {
				startActivityForResult(contract.createIntent(ComponentActivity.this, input), requestCode);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Registration<?> registration = registrations.get(requestCode);
		if (registration != null) {
			registration.deliver(resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static final class Registration<O> {
		private final ActivityResultContract<?, O> contract;
		private final ActivityResultCallback<O> callback;

		Registration(ActivityResultContract<?, O> contract, ActivityResultCallback<O> callback) {
			this.contract = contract;
			this.callback = callback;
		}

		void deliver(int resultCode, Intent data) {
			callback.onActivityResult(contract.parseResult(resultCode, data));
		}
	}
}
