/*
 * Receives the progress of a RateGifTask: onStart before the request, onRated once the reply is
 * parsed.
 */
package com.interfaces;

public interface RateGifCallback {

    void onStart();

    void onRated(String status, String message, float newRating);
}
