/*
 * Receives the progress of a GetGifRatingTask: onStart before the request, onResult after it.
 */
package com.interfaces;

public interface GetGifRatingCallback {

    void onStart();

    void onResult(String status, String message, float score);
}
