/*
 * Shows web pages in a WebView laid over the game screen and hands links with listed app schemes
 * to external apps. inject must run first: it stores the launcher and, on the UI thread, adds a
 * full-screen FrameLayout to the activity holding a hidden LinearLayout overlay. openWebView
 * creates the WebView on first use, loads the URL and makes the layers visible. hideWebView hides
 * them and gives focus back to the activity content, and dispose detaches every view. The client
 * reports page starts, and URLs containing closewebview, to the listener set by setListener.
 */
package com.dralevia.engine.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.safedk.android.utils.Logger;

/**
 * Hosts one WebView inside a full-screen FrameLayout laid over the activity content. Every view
 * change in this class is posted to the UI thread.
 */
public class WebViewManagerImpl implements IWebViewManager<AndroidLauncherWrapper> {

	/**
	 * Created lazily by openWebView and left null if construction fails, so every use checks it
	 * first.
	 */
	private WebView webView;

	/**
	 * May be null; each callback checks it before calling.
	 */
	private IWebViewListener webViewListener;

	private FrameLayout frameLayout;
	/**
	 * Overlay that starts GONE and is shown by openWebView while the page reports less than 100
	 * progress.
	 */
	private LinearLayout linearLayout;

	private AndroidLauncherWrapper launcherWrapper;

	@Override
	public void inject(AndroidLauncherWrapper launcher) {
		launcherWrapper = launcher;

		// Views must be built on the UI thread, so only the wrapper is stored right away;
		// openWebView and hideWebView also post to the UI thread, so they run after this block.
		launcher.getActivity().runOnUiThread(()->{

			frameLayout = new FrameLayout(launcherWrapper.getActivity());

			initLinearLayout();

			frameLayout.addView(linearLayout);

			linearLayout.setVisibility(View.GONE);

			// MATCH_PARENT in both directions makes the layer cover the whole content area above
			// the existing content views.
			launcher.getActivity().addContentView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		});
	}

	private void initLinearLayout() {
		Activity activity = launcherWrapper.getActivity();

		linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation (LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 0x01 has a zero alpha byte, so the overlay is fully transparent while still filling the
		// layer.
		linearLayout.setBackgroundColor(0x01);
	}

	private void initWebView() {
		try {
			// WebView construction can throw on devices without a working WebView; returning
			// leaves webView null, and openWebView then does nothing.
			webView = new WebView(launcherWrapper.getActivity());
		} catch (AndroidRuntimeException | IllegalArgumentException e) {
			return;
		}

		initWebViewSettings();
		webView.setWebViewClient(new WebViewClient() {

			final String[] availableSchemes = {
					"tinkoffbank",
					"mirpay",
					"bank",
					"yoomoney",
					"sberpay",
					"sbolpay"
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				if (webViewListener != null) {
					webViewListener.onPageStarted(url);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				view.getContext();

				// A URL containing closewebview anywhere is reported through onPageStarted, and
				// returning true stops the WebView from loading it.
				if (url.contains("closewebview")) {
					if (webViewListener != null) {
						webViewListener.onPageStarted(url);
					}
					return true;
				}

				try {
					// Payment app schemes are handed over to the external app
					if(checkURLScheme(request, availableSchemes)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						// NEW_TASK with CLEAR_TASK starts the target app as a fresh task;
						// returning true keeps the WebView from loading the custom scheme itself.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(launcherWrapper.getActivity(), intent);
						return true;
					}

					URLUtil.isNetworkUrl(url);
				} catch (ActivityNotFoundException e) {
					// No installed app handles the scheme; returning true still keeps the WebView
					// from trying to load it.
					Log.w("CustomTag", "Application is not found (ActivityNotFoundException). URL: " + url);
					return true;
				}

				// Any other URL, including http and https, loads inside this WebView.
				return false;
			}

			private boolean checkURLScheme(WebResourceRequest request, String[] availableSchemes) {

				String urlScheme = request.getUrl().getScheme();

				if(urlScheme == null) return false;

				// Matching is by prefix, so a scheme such as bankapp matches the bank entry; a URL
				// with no scheme never matches.
				for (String scheme : availableSchemes) {
					if(urlScheme.startsWith(scheme)) {
						return true;
					}
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// Logs a fixed message, then starts the activity unless the intent is null.
			public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent params1) {
				Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
				if(params1 == null){
					return;
				}
				activity.startActivity(params1);
			}
		});

	}

	private void initWebViewSettings() {

		// A scale of 0 leaves the initial zoom to the WebView's default.
		webView.setInitialScale(0);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings ws = webView.getSettings();

		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		ws.setUseWideViewPort(true);
		// LOAD_NO_CACHE makes every page load come from the network instead of the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

		ws.setDatabaseEnabled(true);
		ws.setDomStorageEnabled(true);
	}

	@Override
	public void dispose() {
		// Nothing was built if inject never ran.
		if(launcherWrapper == null) return;
		launcherWrapper.getActivity().runOnUiThread(()->{
			if(webView != null) {
				// Children are removed first, then the FrameLayout is detached from the activity
				// content, so a later inject builds a fresh one.
				frameLayout.removeView(webView);
				webView = null;
			}
			if(linearLayout!=null) {
				frameLayout.removeView(linearLayout);
				linearLayout = null;
			}
			if(frameLayout!=null) {
				ViewGroup viewGroup = (ViewGroup) frameLayout.getParent();
				if(viewGroup!=null) {
					viewGroup.removeView(frameLayout);
				}
				frameLayout = null;
			}
		});
	}

	@Override
	public void openWebView(String url) {
		launcherWrapper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				CookieManager.getInstance().setCookie("test","off ");

				// The first call builds the WebView and adds it after the overlay, so it draws on
				// top of it in the FrameLayout.
				if(webView == null) {
					initWebView();
					if(webView != null) {
						frameLayout.addView(webView);
					}
				}

				if(webView == null || frameLayout == null) return;

				webView.loadUrl(url);

				// Progress is read right after loadUrl; below 100 the overlay is made visible too.
				int loadingProgress = webView.getProgress();
				if(loadingProgress < 100) {
					if(linearLayout != null) {
						linearLayout.setVisibility(View.VISIBLE);
					}
				}

				frameLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.VISIBLE);
				webView.requestFocus();

			}
		});
	}

	@Override
	public void hideWebView() {
		launcherWrapper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hiding the FrameLayout hides the WebView and overlay with it; the WebView is
				// kept for the next openWebView.
				frameLayout.setVisibility(View.GONE);

				if(webView == null) {
					return;
				}
				webView.setVisibility(View.GONE);

				// restoreDefaultFocus exists from API 26; older versions fall back to requestFocus
				// on the activity content.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					((ViewGroup)frameLayout.getParent()).restoreDefaultFocus();
				} else {
					((ViewGroup)frameLayout.getParent()).requestFocus();
				}
			}
		});
	}

	@Override
	public void setListener(IWebViewListener listener) {
		// Not posted to the UI thread; passing null clears the listener.
		this.webViewListener = listener;
	}


}
