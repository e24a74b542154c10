// Stand-in for com.google.android.play.core.review.ReviewInfo (Play In-App Review, AAR only): the
// permission to launch one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
	ReviewInfo() {
	}
}
