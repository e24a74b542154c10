// Stand-in for androidx.activity.result.ActivityResultLauncher (AndroidX Activity, AAR only).
package androidx.activity.result;

/**
 * Only launch(I) is offered here; the library's launcher also has launch with options, unregister
 * and getContract.
 */
public abstract class ActivityResultLauncher<I> {
	public abstract void launch(I input);
}
