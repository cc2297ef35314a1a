// Stand-in for Play Core 1.x's ReviewInfo: the token of a review flow that shows nothing.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
