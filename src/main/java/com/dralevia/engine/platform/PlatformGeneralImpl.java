/*
 * Implements the engine's platform interface on Android. After inject receives the launcher
 * wrapper, it requests in-app review info, records whether the device looks rooted, tracks soft
 * keyboard height through both libGDX and window IME insets, and registers a network callback that
 * fires connection events on the libGDX thread. Most queries read device state straight from the
 * activity or from Build. Native text input uses a hidden one-pixel EditText: open, set-text and
 * close each hop to the UI thread, and every listener call is posted back through
 * Gdx.app.postRunnable. The window soft-input mode is saved when native input opens and restored
 * when it closes, and inject must run first because most methods dereference the launcher it
 * stores.
 */
package com.dralevia.engine.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.net.NetworkConnectionLostEvent;
import com.dralevia.engine.events.net.NetworkConnectionRestoredEvent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("SimplifiableIfStatement")
public class PlatformGeneralImpl implements IPlatformGeneral<AndroidLauncherWrapper> {

	/**
	 * Null until inject runs; nearly every method below reaches the activity through it.
	 */
	private AndroidLauncherWrapper androidLauncher;
	/**
	 * taskResult stays null until the review-flow request started in inject succeeds, and
	 * showRatePopup does nothing until then.
	 */
	private ReviewManager manager;
	private ReviewInfo taskResult;
	/**
	 * Kept so that dispose can unregister the same instance that inject registered.
	 */
	private ConnectivityManager.NetworkCallback networkCallback;
	/**
	 * Holds the networks reported available and not yet lost, so the lost event fires only when
	 * the last one goes away.
	 */
	private final Set<Network> availableNetworks = new HashSet<>();
	/**
	 * Computed once in inject and only read afterwards.
	 */
	private boolean isDeviceRooted;
	/**
	 * Fed by the libGDX keyboard observer and reset to 0 when the keyboard hides.
	 */
	private int softKeyboardHeight;
	/**
	 * The bottom IME inset from the latest insets dispatch on API 30 and above; on older devices
	 * it stays 0.
	 */
	private int nativeInputTotalHeight;
	private NativeTextInputConfiguration nativeTextInputConfiguration;
	private EditText nativeTextInputView;
	/**
	 * While true, afterTextChanged ignores edits, so text set by code is not reported back as user
	 * typing.
	 */
	private boolean nativeTextInputUpdating;
	/**
	 * -1 means no mode is saved; any other value is the window's soft-input mode from before
	 * native input opened.
	 */
	private int nativeTextInputPreviousSoftInputMode = -1;

	@Override
	public void inject(AndroidLauncherWrapper application) {
		// Assigned first because every helper called below reads it.
		this.androidLauncher = application;

		// Review info is requested up front, so a later showRatePopup can launch the flow without
		// waiting.
		manager = ReviewManagerFactory.create(androidLauncher.getActivity());
		Task<ReviewInfo> request = manager.requestReviewFlow();

		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> task) {
				if (task.isSuccessful()) {
					// We can get the ReviewInfo object
					taskResult = task.getResult();
				} else {
					// There was some problem, log or handle the error code.
					Log.d("Review Popup", String.valueOf(task.getException()));
				}
			}
		});

		initRecording();

		// Either check alone marks the device as rooted.
		isDeviceRooted = CommonUtils.isRooted() || isRootAvailable();

		Gdx.input.setKeyboardHeightObserver(new Input.KeyboardHeightObserver() {
			@Override
			public void onKeyboardHeightChanged(int height) {
				softKeyboardHeight = height;
			}

			@Override
			public void onKeyboardShow(int height) {
				softKeyboardHeight = height;
			}

			@Override
			public void onKeyboardHide() {
				softKeyboardHeight = 0;
			}
		});
		// Adds a second keyboard-height source alongside the libGDX observer;
		// getNativeInputTotalHeight takes the larger of the two.
		installNativeInputHeightTracker();

		initNetworkCallBack();
	}

	private void installNativeInputHeightTracker() {
		// WindowInsets.Type.ime needs API 30, so older devices skip the tracker and keep
		// nativeInputTotalHeight at 0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return;
		}
		final View contentView = androidLauncher.getActivity().findViewById(android.R.id.content);
		if (contentView == null) {
			return;
		}
		// Passing the insets to v.onApplyWindowInsets keeps the view's default inset handling
		// while recording the IME height.
		contentView.setOnApplyWindowInsetsListener((v, insets) -> {
			android.graphics.Insets imeInsets = insets.getInsets(android.view.WindowInsets.Type.ime());
			nativeInputTotalHeight = imeInsets.bottom;
			return v.onApplyWindowInsets(insets);
		});
	}

	private void initNetworkCallBack() {
		// Transport types are alternatives, so this matches any Wi-Fi or cellular network that has
		// internet capability.
		NetworkRequest request = new NetworkRequest.Builder()
				.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
				.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
				.build();

		networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				super.onAvailable(network);
				// The set is updated before the Gdx.app check so it stays accurate even if the app
				// is not running yet.
				availableNetworks.add(network);

				if(Gdx.app == null) return;

				// Events fire on the libGDX thread, and the restored event fires for each network
				// that becomes available, even when another was already up.
				Gdx.app.postRunnable(() -> {
					EventModule eventModule = API.get(EventModule.class);
					eventModule.quickFire(NetworkConnectionRestoredEvent.class);
				});
			}

			@Override
			public void onLost(Network network) {
				super.onLost(network);
				availableNetworks.remove(network);
				// Example: with Wi-Fi and cellular both available, losing Wi-Fi leaves cellular in
				// the set, so no lost event fires.
				if(!availableNetworks.isEmpty()) return;
				if(Gdx.app == null) return;
				Gdx.app.postRunnable(() -> {
					EventModule eventModule = API.get(EventModule.class);
					eventModule.quickFire(NetworkConnectionLostEvent.class);
				});
			}
		};

		ConnectivityManager connectivityManager = (ConnectivityManager) androidLauncher.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.registerNetworkCallback(request, networkCallback);
	}

	@Override
	public boolean hasTopSafeInset() {
		// Display cutouts exist only from API 28; root insets are null while the decor view is not
		// attached.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;

		WindowInsets windowInsets = androidLauncher.getActivity().getWindow().getDecorView().getRootWindowInsets();
		if(windowInsets == null) return false;
		DisplayCutout displayCutout = windowInsets.getDisplayCutout();

		return (displayCutout != null && displayCutout.getSafeInsetTop() > 0);
	}

	@Override
	public int getTopSafeInset() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0;

		WindowInsets windowInsets = androidLauncher.getActivity().getWindow().getDecorView().getRootWindowInsets();
		if(windowInsets == null) return 0;
		DisplayCutout displayCutout = windowInsets.getDisplayCutout();

		return (displayCutout != null ? displayCutout.getSafeInsetTop(): 0);
	}

	@Override
	public int getBottomSafeInset() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0;

		WindowInsets windowInsets = androidLauncher.getActivity().getWindow().getDecorView().getRootWindowInsets();
		if(windowInsets == null) return 0;
		DisplayCutout displayCutout = windowInsets.getDisplayCutout();

		return (displayCutout != null ? displayCutout.getSafeInsetBottom(): 0);
	}

	@Override
	public boolean hasBottomSafeInset() {
		// Shares the cutout lookup with getBottomSafeInset, so it is false whenever that returns
		// 0.
		return getBottomSafeInset() > 0;
	}

	@Override
	public String getPlatformName() {
		return "Android";
	}

	@Override
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix check is case-sensitive: manufacturer "acme" with model "acme X1" gives "Acme
		// X1", and model "X1" also gives "Acme X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	@Override
	public long getBootTime() {
		// Milliseconds since boot, counting time spent in deep sleep.
		return SystemClock.elapsedRealtime();
	}

	@Override
	public String getPackageName() {
		return androidLauncher.getAppPackage();
	}

	@Override
	public String getIDFV() {
		return "";
	}

	@Override
	public void requestTrackingAuthorization(Runnable runnable) {
		throw new UnsupportedOperationException("Not intended to be used on Android.");
	}

	@Override
	public TrackingAuthorizationStatus getTrackingAuthorizationStatus() {
		throw new UnsupportedOperationException("Not intended to be used on Android.");
	}

	private String capitalize(String s) {
		// Null or empty input gives "", and only the first character is ever changed.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	@Override
	public void startRecording() {

	}

	@Override
	public void stopRecording() {

	}

	@Override
	public void showRatePopup () {
        // Does nothing when review info has not arrived or the request failed.
        if(taskResult != null) {
            Task<Void> flow = manager.launchReviewFlow(androidLauncher.getActivity(), taskResult);
			flow.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {

				}
			});
        }
    }

	@Override
	public void initRecording() {

	}

	@Override
	public void setIncentive(String value) {

	}

	@Override
	public String getNotificationId() {
		return androidLauncher.getNotificationId();
	}

	@Override
	public void dispose() {
		// Removes the callback registered in inject.
		ConnectivityManager connectivityManager = (ConnectivityManager) androidLauncher.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager != null) {
			connectivityManager.unregisterNetworkCallback(networkCallback);
			System.err.println("killed callback");
		}
	}

	@Override
	public void showVersionUpdateDialog() {
		// The dialog layout and button ids come from the wrapper, and the dialog is built on the
		// UI thread.
		androidLauncher.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(androidLauncher.getActivity());
				View dialogView = androidLauncher.getActivity().getLayoutInflater().inflate(androidLauncher.getAlertDialogResource(), null);
				builder.setView(dialogView);

				Button buttonUpdate = dialogView.findViewById(androidLauncher.getButtonUpdateResource());
				final AlertDialog dialog = builder.create();
				// Only touches outside the dialog are stopped from dismissing it.
				dialog.setCanceledOnTouchOutside(false);
				buttonUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Opens the store page for this app's own package.
						Gdx.app.getNet().openURI("https://play.google.com/store/apps/details?id=" + androidLauncher.getAppPackage());
					}
				});

				dialog.show();
			}
		});
	}

	@Override
	public void didBecomeActive() {

	}

	@Override
	public Platform getPlatform () {
		return Platform.ANDROID;
	}

	@Override
	public Locale getNativeLocale () {
		return Locale.getDefault();
	}

	@Override
	public String getCountryCodeByLocale () {
		// From API 24 the configuration carries a locale list whose first entry is the primary
		// one; older versions expose a single locale field.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			return androidLauncher.getActivity().getResources().getConfiguration().getLocales().get(0).getCountry();
		} else {
			return androidLauncher.getActivity().getResources().getConfiguration().locale.getCountry();
		}
	}

	@Override
	public String getOSVersion () {
		return Build.VERSION.RELEASE;
	}

	// Maps the mobile country code of the CDMA home operator to an ISO country code
	private static String getCDMACountryIso() {
		// Reads a system property through the hidden SystemProperties class via reflection; the
		// static get method is invoked with the class object as receiver, and any caught failure
		// returns null.
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			Object[] params = new Object[1];
			params[0] = new String("ro.cdma.home.operator.numeric");
			String networkOperator = (String) get.invoke(systemProperties, params);
			// Only the first three digits are used; a shorter or null value, or digits not listed
			// below, give null.
			if (networkOperator != null && networkOperator.length() >= 3) {
				String mcc = networkOperator.substring(0, 3);
				switch (Integer.parseInt(mcc)) {
					case 204:
						return "NL";
					case 232:
						return "AT";
					case 247:
						return "LV";
					case 255:
						return "UA";
					case 262:
						return "DE";
					case 283:
						return "AM";
					case 310:
					case 311:
					case 312:
					case 316:
						return "US";
					case 330:
						return "PR";
					case 414:
						return "MM";
					case 434:
						return "UZ";
					case 450:
						return "KR";
					case 455:
						return "MO";
					case 460:
						return "CN";
					case 619:
						return "SL";
					case 634:
						return "SD";
					default:
						return null;
				}
			}
		} catch (ClassNotFoundException ignored) {

		} catch (NoSuchMethodException ignored) {

		} catch (IllegalAccessException ignored) {

		} catch (InvocationTargetException ignored) {

		} catch (NullPointerException ignored) {

		}
		return null;
	}

	@Override
	public long currentTimeMillis() {
		// Wall-clock milliseconds from libGDX TimeUtils.
		return TimeUtils.millis();
	}

	@Override
	public void setExtraTempMillis(long temp) {
		// do nothing
	}

	@Override
	public long extraTimeMillis() {
		return 0;
	}

	@Override
	public int getOsMajorVersion() {
		throw new UnsupportedOperationException("Not intended to be used on Android.");
	}

	@Override
	public String getIncentive() {
		String notificationId = androidLauncher.getNotificationId();
		// With no notification id the incentive is "standard".
		if(notificationId == null) return "standard";

		return notificationId;
	}

	@Override
	public boolean isDiscordInstalled() {
		PackageManager pm = androidLauncher.getActivity().getPackageManager();
		// Walks every installed application and returns true at the first one whose package name
		// matches.
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if ("com.discord".equals(packageInfo.packageName)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void showInfoDialog(String dialogText, String buttonText, Runnable buttonCallback) {
		// Defaults to a dialog that can be dismissed by touching outside it.
		showInfoDialog(dialogText, buttonText, buttonCallback, false);
	}

	@Override
	public void showInfoDialog(String dialogText, String buttonText, Runnable buttonCallback, boolean cannotDismiss) {
		androidLauncher.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(androidLauncher.getActivity()).create();
				alertDialog.setMessage(dialogText);
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, buttonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The button callback runs on the libGDX thread, and a null callback just
						// closes the dialog.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								if(buttonCallback != null) {
									buttonCallback.run();
								}
							}
						});
					}
				});

				alertDialog.show();
				// Set after show and only blocks outside touches.
				if(cannotDismiss) {
					alertDialog.setCanceledOnTouchOutside(false);
				}
			}
		});

	}

	@Override
	public String getMainBundlePath() {
		return null;
	}

	@Override
	public boolean isDeviceRooted() {
		return isDeviceRooted;
	}

	@Override
	public int getRAM() {
		final ActivityManager activityManager = (ActivityManager) androidLauncher.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		// Divides by 2^30 bytes per GiB and rounds up, so 3.6e9 bytes (about 3.35 GiB) reports 4.
		final double totalMemoryGiB = memoryInfo.totalMem / 1.073741824E9;
		return (int) Math.ceil(totalMemoryGiB);
	}

	@Override
	public String getAdvertiserId() {
		return "";
	}

	public static boolean isRootAvailable() {
		// Scans each PATH directory for a file named su.
		for(String pathDir : System.getenv("PATH").split(":")){
			if(new File(pathDir, "su").exists()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getSoftKeyboardHeight() {
		return softKeyboardHeight;
	}

	@Override
	public int getNativeInputTotalHeight() {
		// Takes the largest of three sources; for example, observer 0, insets 800 and frame 780
		// give 800.
		return Math.max(
				softKeyboardHeight,
				Math.max(
						nativeInputTotalHeight,
						getCurrentNativeInputFrameHeight()
				)
		);
	}

	private int getCurrentNativeInputFrameHeight() {
		// Any missing activity, window or decor view yields 0.
		if (androidLauncher == null || androidLauncher.getActivity() == null) {
			return 0;
		}
		Window window = androidLauncher.getActivity().getWindow();
		if (window == null) {
			return 0;
		}
		View decorView = window.getDecorView();
		if (decorView == null) {
			return 0;
		}

		int insetBottom = 0;
		// On API 30 and above, the IME bottom inset is read directly and clamped to be
		// non-negative.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowInsets insets = decorView.getRootWindowInsets();
			if (insets != null) {
				android.graphics.Insets imeInsets = insets.getInsets(android.view.WindowInsets.Type.ime());
				insetBottom = Math.max(0, imeInsets.bottom);
			}
		}

		Rect visibleFrame = new Rect();
		decorView.getWindowVisibleDisplayFrame(visibleFrame);
		View rootView = decorView.getRootView();
		if (rootView == null) {
			return insetBottom;
		}
		int rootHeight = rootView.getHeight();
		if (rootHeight <= 0) {
			return insetBottom;
		}

		// Example: with root height 2400 and visible bottom 1500, 900 is above 15% (360), so 900
		// is returned. A 100-pixel navigation bar with no other keyboard signal yields 0.
		int obscuredBottom = rootHeight - visibleFrame.bottom;
		if (obscuredBottom > rootHeight * 0.15f || softKeyboardHeight > 0 || nativeInputTotalHeight > 0 || insetBottom > 0) {
			return Math.max(insetBottom, Math.max(0, obscuredBottom));
		}
		return 0;
	}

	@Override
	public void openNativeTextInput(final NativeTextInputConfiguration configuration) {
		// A null configuration is ignored without touching the UI.
		if (configuration == null) {
			return;
		}
		androidLauncher.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openNativeTextInputOnUi(configuration);
			}
		});
	}

	private void openNativeTextInputOnUi(NativeTextInputConfiguration configuration) {
		// An existing field is reused: only the configuration (and thus the listener) is swapped,
		// and its text and input type stay as they were.
		if (nativeTextInputView != null) {
			nativeTextInputConfiguration = configuration;
			preventNativeInputWindowAdjustment();
			ensureNativeKeyboardVisible(nativeTextInputView);
			return;
		}

		nativeTextInputConfiguration = configuration;
		// The window's mode is saved and replaced before the field is added, so the keyboard
		// appearing does not resize or pan the game view.
		preventNativeInputWindowAdjustment();
		Activity activity = androidLauncher.getActivity();
		final EditText editText = new EditText(activity);
		// The field is fully transparent, has no cursor and is tiny, so only the keyboard is
		// visible while it gathers input.
		editText.setAlpha(0f);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setTextColor(Color.TRANSPARENT);
		editText.setHighlightColor(Color.TRANSPARENT);
		editText.setCursorVisible(false);
		editText.setTextSize(1f);
		editText.setPadding(0, 0, 0, 0);
		editText.setIncludeFontPadding(false);
		editText.setSingleLine(true);
		editText.setInputType(resolveNativeInputType(configuration));
		// These flags keep the keyboard out of fullscreen extract mode and give it a send action.
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
		// A max length of 0 or less adds no length filter.
		if (configuration.getMaxLength() > 0) {
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(configuration.getMaxLength())});
		}

		nativeTextInputUpdating = true;
		try {
			editText.setText(configuration.getText());
			// Only selectionEnd is used, clamped into the text, and it places a caret rather than
			// a range.
			editText.setSelection(clampNativeSelection(configuration.getSelectionEnd(), editText.getText().length()));
		} finally {
			nativeTextInputUpdating = false;
		}

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (nativeTextInputUpdating) {
					return;
				}
				final String text = s.toString();
				// Text and selection are copied into finals on the UI thread before posting, so
				// the libGDX thread sees the values as they were at this change.
				final int selectionStart = editText.getSelectionStart();
				final int selectionEnd = editText.getSelectionEnd();
				// The configuration is read at change time, so reopening with a new configuration
				// redirects later edits to the new listener.
				final NativeTextInputConfiguration.Listener listener = nativeTextInputConfiguration == null
						? null
						: nativeTextInputConfiguration.getListener();
				if (listener != null) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							listener.onTextChanged(text, selectionStart, selectionEnd);
						}
					});
				}
			}
		});

		editText.setOnEditorActionListener((v, actionId, event) -> {
			// Submit on the done, go or send actions, or on an Enter key-down; returning true
			// marks the action as handled.
			boolean shouldSubmit = actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
			if (!shouldSubmit) {
				return false;
			}
			final NativeTextInputConfiguration.Listener listener = nativeTextInputConfiguration == null
					? null
					: nativeTextInputConfiguration.getListener();
			if (listener != null) {
				// Submitting only notifies the listener; the field stays open until
				// closeNativeTextInput is called.
				Gdx.app.postRunnable(listener::onSubmit);
			}
			return true;
		});

		ViewGroup contentView = activity.findViewById(android.R.id.content);
		// The field is placed as a 1x1 view at the top-start corner of the content view.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
		params.gravity = Gravity.START | Gravity.TOP;
		contentView.addView(editText, params);
		// Assigned before the keyboard is requested, so the posted identity check in
		// ensureNativeKeyboardVisible matches this field.
		nativeTextInputView = editText;
		ensureNativeKeyboardVisible(editText);
	}

	private void ensureNativeKeyboardVisible(final EditText editText) {
		editText.requestFocus();
		// The show request is posted so it runs after the view is attached, and it is skipped if
		// the field was closed or replaced in the meantime.
		editText.post(new Runnable() {
			@Override
			public void run() {
				if (editText != nativeTextInputView) {
					return;
				}
				InputMethodManager inputMethodManager = (InputMethodManager) androidLauncher.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	private void preventNativeInputWindowAdjustment() {
		if (androidLauncher == null || androidLauncher.getActivity() == null) {
			return;
		}
		Window window = androidLauncher.getActivity().getWindow();
		if (window == null) {
			return;
		}
		// Saved only once until restored, so a repeated open does not overwrite the original mode
		// with ADJUST_NOTHING.
		if (nativeTextInputPreviousSoftInputMode < 0) {
			nativeTextInputPreviousSoftInputMode = window.getAttributes().softInputMode;
		}
		// Clears only the adjust bits and sets ADJUST_NOTHING, keeping the saved state bits as
		// they were.
		int softInputMode = (nativeTextInputPreviousSoftInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
		window.setSoftInputMode(softInputMode);
	}

	private void restoreNativeInputWindowAdjustment() {
		// A no-op when nothing is saved; otherwise it restores the mode and clears the saved value
		// back to -1.
		if (nativeTextInputPreviousSoftInputMode < 0 || androidLauncher == null || androidLauncher.getActivity() == null) {
			return;
		}
		Window window = androidLauncher.getActivity().getWindow();
		if (window != null) {
			window.setSoftInputMode(nativeTextInputPreviousSoftInputMode);
		}
		nativeTextInputPreviousSoftInputMode = -1;
	}

	private int resolveNativeInputType(NativeTextInputConfiguration configuration) {
		int inputType;
		// NumberPad, PhonePad and Password return without suggestion flags; Email, URI and plain
		// text also get auto-correct or no-suggestions. For example, Email with suggestions off
		// gives TEXT | EMAIL_ADDRESS | NO_SUGGESTIONS.
		switch (configuration.getKeyboardType()) {
			case NumberPad:
				return InputType.TYPE_CLASS_NUMBER;
			case PhonePad:
				return InputType.TYPE_CLASS_PHONE;
			case Email:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			case URI:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
				break;
			case Password:
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			default:
				inputType = InputType.TYPE_CLASS_TEXT;
				break;
		}
		if (configuration.isSuggestionsEnabled()) {
			inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		} else {
			inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		return inputType;
	}

	@Override
	public void setNativeTextInputText(final String text, final int selectionStart, final int selectionEnd, final Runnable onApplied) {
		androidLauncher.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no open field, only onApplied runs, so the caller is still told the request
				// finished.
				if (nativeTextInputView != null) {
					nativeTextInputUpdating = true;
					try {
						String value = text == null ? "" : text;
						// setText runs only when the text differs, so an unchanged value does not
						// reset the field's contents.
						if (!nativeTextInputView.getText().toString().equals(value)) {
							nativeTextInputView.setText(value);
						}
						int textLength = nativeTextInputView.getText().length();
						int clampedSelectionEnd = clampNativeSelection(selectionEnd, textLength);
						nativeTextInputView.setSelection(clampedSelectionEnd);
						InputMethodManager inputMethodManager = (InputMethodManager) androidLauncher.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (inputMethodManager != null) {
							// Restarting input makes the keyboard pick up the replaced text and
							// caret.
							inputMethodManager.restartInput(nativeTextInputView);
						}
					} finally {
						nativeTextInputUpdating = false;
					}
				}
				if (onApplied != null) {
					// onApplied is posted to the libGDX thread after the update and the flag
					// reset.
					Gdx.app.postRunnable(onApplied);
				}
			}
		});
	}

	@Override
	public void closeNativeTextInput(final boolean submit) {
		androidLauncher.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeNativeTextInputOnUi(submit);
			}
		});
	}

	private void closeNativeTextInputOnUi(boolean submit) {
		// Closing with no field still clears the configuration and restores the window mode.
		if (nativeTextInputView == null) {
			nativeTextInputConfiguration = null;
			restoreNativeInputWindowAdjustment();
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) androidLauncher.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// The keyboard is hidden while the field is still attached, because its window token
			// comes from the field.
			inputMethodManager.hideSoftInputFromWindow(nativeTextInputView.getWindowToken(), 0);
		}
		ViewGroup parent = (ViewGroup) nativeTextInputView.getParent();
		if (parent != null) {
			parent.removeView(nativeTextInputView);
		}
		// The listener is captured before the fields are cleared, so it can still be notified
		// afterwards.
		final NativeTextInputConfiguration.Listener listener = nativeTextInputConfiguration == null
				? null
				: nativeTextInputConfiguration.getListener();
		nativeTextInputView = null;
		nativeTextInputConfiguration = null;
		restoreNativeInputWindowAdjustment();
		if (listener != null) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// On submit, onSubmit runs before onClosed, both on the libGDX thread.
					if (submit) {
						listener.onSubmit();
					}
					listener.onClosed();
				}
			});
		}
	}

	@Override
	public boolean connectedToNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) androidLauncher.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager == null) return false;

		// Checks that the active network declares internet capability, without checking whether
		// the connection has been validated.
		Network networkConnection = connectivityManager.getActiveNetwork();
		if(networkConnection == null) return false;

		NetworkCapabilities connection = connectivityManager.getNetworkCapabilities(networkConnection);
		return connection != null && connection.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
	}

	@Override
	public Array<String> getSimCountryCodes() {
		// Returns at most one upper-cased ISO code, or an empty array when neither source gives
		// one.
		Array<String> countryCodes = new Array<>();
		TelephonyManager telephonyManager = (TelephonyManager) androidLauncher.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return countryCodes;
		}
		String simCountryIso = telephonyManager.getSimCountryIso();
		// The SIM country is preferred and returns early when present.
		if (simCountryIso != null && !simCountryIso.isEmpty()) {
			countryCodes.add(simCountryIso.toUpperCase(Locale.US));
			return countryCodes;
		}
		// The network country is used only on phones whose type is not CDMA; CDMA phones without a
		// SIM country get an empty array.
		if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
			String networkCountryIso = telephonyManager.getNetworkCountryIso();
			if (networkCountryIso != null && !networkCountryIso.isEmpty()) {
				countryCodes.add(networkCountryIso.toUpperCase(Locale.US));
			}
		}
		return countryCodes;
	}

	private int clampNativeSelection(int selection, int textLength) {
		// Example: -1 becomes 0, and 10 with a text length of 4 becomes 4.
		if (selection < 0) {
			return 0;
		}
		if (selection > textLength) {
			return textLength;
		}
		return selection;
	}
}
