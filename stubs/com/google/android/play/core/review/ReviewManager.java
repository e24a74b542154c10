// Stand-in for com.google.android.play.core.review.ReviewManager (Play In-App Review, served only as
// an AAR). As with Play, whether the review card shows is never told; here it never shows, and the
// flow completes.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager {

	ReviewManager() {
	}

	public Task<ReviewInfo> requestReviewFlow() {
		TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
		source.setResult(new ReviewInfo());
		return source.getTask();
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		TaskCompletionSource<Void> source = new TaskCompletionSource<>();
		if (reviewInfo == null) {
			source.setException(new IllegalArgumentException("ReviewInfo is required"));
		} else {
			source.setResult(null);
		}
		return source.getTask();
	}
}
