// Stands in for Play core's com.google.android.play.core.review.ReviewInfo: the app's own
// review.ReviewInfoData extends it and carries the data.
package com.google.android.play.core.review;

public class ReviewInfo {
}
