// Stand-in for androidx.activity.result.contract.ActivityResultContracts (AndroidX Activity, AAR only).
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class ActivityResultContracts {
	private ActivityResultContracts() {
	}

	/** Starts the intent as it is and gives back the result code and data. */
	public static final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
		@Override
		public Intent createIntent(Context context, Intent input) {
			return input;
		}

		@Override
		public ActivityResult parseResult(int resultCode, Intent intent) {
			return new ActivityResult(resultCode, intent);
		}
	}
}
