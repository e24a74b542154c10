// Stand-in for androidx.core.app.ActivityCompat (AndroidX Core, served only as an AAR).
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
	protected ActivityCompat() {
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
		activity.startActivityForResult(intent, requestCode, options);
	}
}
