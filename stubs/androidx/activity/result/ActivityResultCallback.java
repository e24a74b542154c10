// Stand-in for androidx.activity.result.ActivityResultCallback (AndroidX Activity, AAR only).
package androidx.activity.result;

public interface ActivityResultCallback<O> {
	void onActivityResult(O result);
}
